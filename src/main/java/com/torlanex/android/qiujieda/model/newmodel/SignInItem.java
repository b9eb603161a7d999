/*
 * Holds a boolean firstTime and an int coinDelta with plain accessors; the boolean getter is named
 * getFirstTime, and the defaults are false and 0.
 */
package com.torlanex.android.qiujieda.model.newmodel;

public class SignInItem {
    private boolean firstTime;

    private int coinDelta;

    public boolean getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public int getCoinDelta() {
        return coinDelta;
    }

    public void setCoinDelta(int coinDelta) {
        this.coinDelta = coinDelta;
    }
}
