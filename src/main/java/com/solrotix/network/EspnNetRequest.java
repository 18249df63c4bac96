/*
 * Holds one network request and its result: the URL, HTTP method and payload type set at
 * construction, the listener to notify, dialog flags, and public response fields. The Facebook
 * handler builds one with type JSON, hands it to the network manager, and later reads mSuccess and
 * mResponse from it in onNetworkResponse.
 */
package com.solrotix.network;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

public class EspnNetRequest {

    /** Request types allowed */
    public static final int JSON = 0;
    public static final int BYTE = 1;
    /**
     * mType takes one of these three codes; the Facebook handler passes JSON and reads the reply
     * from mResponse.
     */
    public static final int BITMAP = 2;

    /* HTTP Request Strings */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_DELETE = "DELETE";
    public static final String HTTP_PUT = "PUT";
    public static final String HTTP_HEAD = "HEAD";
    public static final String HTTP_OPTIONS = "OPTIONS";
    public static final String HTTP_TRACE = "TRACE";

    public String mHttpRequestType;
    public String mUrl;
    public EspnNetListener mListener;
    public boolean mCancelled;
    public int mExtra;
    public int mCurrentTab;

    /**
     * A null value here is reported by the Facebook handler as Error even when mSuccess is true.
     */
    public String mResponse;
    public byte[] mByteResponse;
    public Bitmap mBitmapResponse;
    public Map<String, String> mHeaders;

    public String mStringExtra;

    public boolean mAllowDialogs = true;
    public boolean mAllowDialogOkay = true;
    public boolean mAllowDialogRetry = true;

    public long mImageExpiration;

    /**
     * Stays false until the request completes (a reply other than 200 completes it with no
     * response); listeners check it before reading the response fields.
     */
    public boolean mSuccess = false;
    public int mType;

    private final Context mContext;

    /**
     * Same as the four-argument constructor called with JSON.
     */
    public EspnNetRequest(Context aContext, EspnNetListener aListener, String aUrl) {
        mContext = aContext;
        mListener = aListener;
        mUrl = aUrl;
        // default to json
        mType = JSON;
        mHttpRequestType = HTTP_GET;
    }

    public EspnNetRequest(Context aContext, EspnNetListener aListener, String aUrl, int aType) {
        mContext = aContext;
        mListener = aListener;
        mUrl = aUrl;
        mType = aType;
        mHttpRequestType = HTTP_GET;
    }

    public Context getContext() {
        return mContext;
    }
}
