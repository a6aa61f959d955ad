/*
 * Carries a deep link together with its provider's conversion data, an error message and a
 * provider id, and turns itself into JSON and back with Gson. Gson maps the instance fields by
 * name, so those field names form the stored format.
 */
package com.telvator.bfglib.deeplinking;

import androidx.annotation.Nullable;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.google.gson.Gson;

import java.util.Hashtable;
import java.util.Map;

/**
 * Used for serialization of the bfgDeepLink object
 */
public class bfgDeepLinkHolder {
    private final static String TAG = "bfgDeepLinkHolder";

    private String mDeepLink;
    /**
     * Stored as a Hashtable copy when set through the constructor or setter, so later changes to
     * the caller's map do not show up here.
     */
    private Map<String, String> mConversionData;
    private String mErrorMessage;
    private int mProviderId;

    public bfgDeepLinkHolder(String deepLink, Map<String, String> conversionData, String errorMessage, int providerId) {
        setDeepLink(deepLink);
        setErrorMessage(errorMessage);
        setProviderId(providerId);
        setConversionData(conversionData);
    }

    public String serialize() {
        Gson gson = new Gson();
        // Gson writes the four instance fields and leaves out the static TAG.
        return gson.toJson(this);
    }

    @Nullable
    public static bfgDeepLinkHolder deserialize(String serialized) {
        bfgDeepLinkHolder deepLinkHolder = null;

        // A null input returns null without calling Gson.
        if (serialized != null) {
            try {
                Gson gson = new Gson();
                // Gson fills the fields directly instead of calling the setters, so conversion
                // data read back is not copied into a Hashtable.
                deepLinkHolder = gson.fromJson(serialized, bfgDeepLinkHolder.class);
            } catch (Exception e) {
                // Malformed JSON is logged and yields null instead of an exception.
                bfgLog.e(TAG, "Exception while deserializing object", e);
            }
        }

        return deepLinkHolder;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public Map<String,String> getConversionData() {
        return mConversionData;
    }

    public void setConversionData(Map<String,String> conversionData) {
        if (conversionData != null) {
            // Hashtable rejects null keys and values, so a map containing either makes this throw
            // NullPointerException.
            mConversionData = new Hashtable<>(conversionData);
        }
        else {
            mConversionData = null;
        }
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public int getProviderId() {
        return mProviderId;
    }

    public void setProviderId(int providerId) {
        mProviderId = providerId;
    }

    /**
     * Equality uses the provider id, deep link and error message and ignores conversion data, so
     * holders that differ only in that map are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        bfgDeepLinkHolder that = (bfgDeepLinkHolder) o;

        if (mProviderId != that.mProviderId) return false;
        if (mDeepLink != null ? !mDeepLink.equals(that.mDeepLink) : that.mDeepLink != null)
            return false;
        return mErrorMessage != null ? mErrorMessage.equals(that.mErrorMessage) : that.mErrorMessage == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal holders always get equal hashes.
        int result = mDeepLink != null ? mDeepLink.hashCode() : 0;
        result = 31 * result + (mErrorMessage != null ? mErrorMessage.hashCode() : 0);
        result = 31 * result + mProviderId;
        return result;
    }
}
