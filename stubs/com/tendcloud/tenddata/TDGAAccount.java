/*
 * Stand-in for the TalkingData game analytics account (a remote service, not rebuilt here). It
 * logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum AccountType { ANONYMOUS }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "account " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " type " + type);
    }

    public void setGameServer(String gameServer) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " server " + gameServer);
    }
}
