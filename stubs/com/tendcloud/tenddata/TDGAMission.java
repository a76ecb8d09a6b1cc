/*
 * Stand-in for the TalkingData game analytics level calls (a remote service, not rebuilt here).
 * It logs each call.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {

    public static void onBegin(String missionId) {
        Log.i(TalkingDataGA.TAG, "mission begin " + missionId);
    }

    public static void onCompleted(String missionId) {
        Log.i(TalkingDataGA.TAG, "mission completed " + missionId);
    }

    public static void onFailed(String missionId, String cause) {
        Log.i(TalkingDataGA.TAG, "mission failed " + missionId + " cause " + cause);
    }
}
