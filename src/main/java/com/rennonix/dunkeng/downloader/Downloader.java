package com.rennonix.dunkeng.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url over HTTP. code, length and isSupportRange describe the last download and stay
 * readable after relase.
 */
public class Downloader {
    private HttpURLConnection mConnection;
    private int mCode;
    private int mLength;
    private boolean mSupportRange;

    /**
     * Returns the body from byte range on (a Range request when range > 0), or null on failure.
     */
    public InputStream download(String url, int range) {
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            if (range > 0) {
                mConnection.setRequestProperty("Range", "bytes=" + range + "-");
            }
            mCode = mConnection.getResponseCode();
            // A 206 body starts at range, so the whole length adds it back.
            mLength = mConnection.getContentLength() + (mCode == 206 ? range : 0);
            mSupportRange = mCode == 206 || "bytes".equals(mConnection.getHeaderField("Accept-Ranges"));
            return mConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int code() {
        return mCode;
    }

    /**
     * the whole length, from Content-Length
     */
    public int length() {
        return mLength;
    }

    public boolean isSupportRange() {
        return mSupportRange;
    }

    public void relase() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }
}
