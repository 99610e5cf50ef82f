/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.nativeads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd ad);
        void onNativeFail(NativeErrorCode code);
    }

    private final Context mContext;
    private final String mAdUnitId;
    private MoPubNativeNetworkListener mListener;
    private MoPubStaticNativeAdRenderer mRenderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Unlike MoPub, this stub sends no request. The outcome is fixed at call time from the unit
     * id, connectivity and renderer, and it is delivered on the next main-looper turn.
     */
    public void makeRequest(RequestParameters parameters) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        MoPubStaticNativeAdRenderer renderer = mRenderer;
        NativeErrorCode error = mAdUnitId == null || mAdUnitId.isBlank() ? NativeErrorCode.INVALID_REQUEST_URL
                : net == null || !net.isConnected() ? NativeErrorCode.CONNECTION_ERROR
                : renderer == null ? NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubNativeNetworkListener l = mListener;
            if (l == null) return;
            if (error != null) l.onNativeFail(error);
            else l.onNativeLoad(new NativeAd(mContext, mAdUnitId, renderer));
        });
    }

    public void destroy() {
        mListener = null;
    }
}
