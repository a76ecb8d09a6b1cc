package com.elvilia.toponlib;

/**
 * Receives the ad events (onReward, onRewardClose) for analytics.
 */
public interface TdEventListener {
    void event(String event);
}
