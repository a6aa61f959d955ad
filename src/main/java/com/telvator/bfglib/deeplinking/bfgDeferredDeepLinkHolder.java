/*
 * A plain value object for a deferred deep link, holding its error message, provider id and launch
 * time in milliseconds. Two objects compare equal only when all four fields match.
 */
package com.telvator.bfglib.deeplinking;

/**
 * Holds the data of a deferred deep link
 */
@Deprecated
public class bfgDeferredDeepLinkHolder {

    private String mDeferredDeepLink;
    private String mErrorMessage;
    private int mProviderId;
    private long mLaunchTimeInMillis;

    public bfgDeferredDeepLinkHolder(String deferredDeepLink, String errorMessage, int providerId, long launchTimeInMillis) {

        mDeferredDeepLink = deferredDeepLink;
        mErrorMessage = errorMessage;
        mProviderId = providerId;
        mLaunchTimeInMillis = launchTimeInMillis;
    }

    public String getDeferredDeepLink() {
        return mDeferredDeepLink;
    }

    public void setDeferredDeepLink(String deferredDeepLink) {
        mDeferredDeepLink = deferredDeepLink;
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

    public long getLaunchTimeInMillis() {
        return mLaunchTimeInMillis;
    }

    public void setLaunchTimeInMillis(long launchTimeInMillis) {
        mLaunchTimeInMillis = launchTimeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        bfgDeferredDeepLinkHolder that = (bfgDeferredDeepLinkHolder) o;

        // The primitive fields are compared first; the strings are compared null-safely, and two
        // nulls count as equal.
        if (mProviderId != that.mProviderId) return false;
        if (mLaunchTimeInMillis != that.mLaunchTimeInMillis) return false;
        if (mDeferredDeepLink != null ? !mDeferredDeepLink.equals(that.mDeferredDeepLink) : that.mDeferredDeepLink != null)
            return false;
        return mErrorMessage != null ? mErrorMessage.equals(that.mErrorMessage) : that.mErrorMessage == null;

    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding the next field, so field order affects the
        // hash, and a null string adds 0.
        int result = mDeferredDeepLink != null ? mDeferredDeepLink.hashCode() : 0;
        result = 31 * result + (mErrorMessage != null ? mErrorMessage.hashCode() : 0);
        result = 31 * result + mProviderId;
        // Folds the 64-bit time into an int by XORing its high and low halves: a time of 2^32 + 5
        // gives 5 XOR 1 = 4.
        result = 31 * result + (int) (mLaunchTimeInMillis ^ (mLaunchTimeInMillis >>> 32));
        return result;
    }
}
