// Stand-in for the Flurry ads SDK's FlurryAdNativeListener: told the result of a native ad fetch.
package com.flurry.android.ads;

public interface FlurryAdNativeListener {
    void onFetched(FlurryAdNative nativeAd);

    void onError(FlurryAdNative nativeAd, FlurryAdErrorType type, int errorCode);
}
