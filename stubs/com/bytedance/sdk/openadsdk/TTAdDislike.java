/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): the dislike callback type of a banner.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
