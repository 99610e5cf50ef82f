/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }

    final String mAdUnitId;
    private final MoPubStaticNativeAdRenderer mRenderer;
    private MoPubNativeEventListener mListener;
    private boolean mImpressed;

    public NativeAd(Context context, String adUnitId, MoPubStaticNativeAdRenderer renderer) {
        mAdUnitId = adUnitId;
        mRenderer = renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return mRenderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        mRenderer.renderAdView(view, this);
    }

    public void prepare(View view) {
        view.setOnClickListener(v -> {
            MoPubNativeEventListener l = mListener;
            if (l != null) l.onClick(v);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                impress(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
        });
        // Fires the impression on first attach while a listener is set, unlike MoPub, which waits
        // until the view is sufficiently visible for a set time.
        if (view.isAttachedToWindow()) impress(view);
    }

    private void impress(View view) {
        MoPubNativeEventListener l = mListener;
        if (mImpressed || l == null) return;
        mImpressed = true;
        l.onImpression(view);
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }
}
