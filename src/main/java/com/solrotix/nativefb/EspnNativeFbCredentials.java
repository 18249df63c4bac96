/*
 * Holds four credential strings filled in through setters and read back through matching getters;
 * every field starts null, and nothing here checks or combines the values, so whatever a setter
 * receives is what its getter returns.
 */
package com.solrotix.nativefb;

/**
 * The credentials the server hands back when a Facebook login is complete.
 */
public class EspnNativeFbCredentials {
    private String mBlue;
    private String mRed;
    private String mSwid;
    private String mEspnAuth;

    public String getBlue() {
        return mBlue;
    }

    public void setBlue(String blue) {
        mBlue = blue;
    }

    public String getRed() {
        return mRed;
    }

    public void setRed(String red) {
        mRed = red;
    }

    public String getSwid() {
        return mSwid;
    }

    public void setSwid(String swid) {
        mSwid = swid;
    }

    public String getEspnAuth() {
        return mEspnAuth;
    }

    public void setEspnAuth(String espnAuth) {
        mEspnAuth = espnAuth;
    }
}
