/* Stand-in for Google Mobile Ads SDK (outside ad service, not available here): only the members the workers call. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
    private String mUnitId;
    private AdSize mSize;
    private AdListener mListener;
    private boolean mLoaded, mImpressed, mPaused, mDestroyed;

    public PublisherAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            AdListener l = mListener;
            if (!mLoaded || mPaused || l == null) return;
            l.onAdClicked();
            l.onAdOpened();
        });
    }

    public String getAdUnitId() { return mUnitId; }
    public void setAdUnitId(String adUnitId) { mUnitId = adUnitId; }
    public AdListener getAdListener() { return mListener; }
    public void setAdListener(AdListener listener) { mListener = listener; }
    public void pause() { mPaused = true; }
    public void resume() { mPaused = false; }

    public void setAdSizes(AdSize... sizes) {
        mSize = sizes != null && sizes.length > 0 ? sizes[0] : null;
        requestLayout();
    }

    /**
     * Unlike the Google SDK, this stub sends nothing over the network. A non-blank unit id always
     * loads on the next main-looper turn, and a blank one fails with ERROR_CODE_INVALID_REQUEST.
     */
    public void loadAd(PublisherAdRequest request) {
        boolean blank = mUnitId == null || mUnitId.isBlank();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = mListener;
            if (mDestroyed) return;
            if (blank) {
                if (l != null) l.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            mLoaded = true;
            setBackgroundColor(0xFFFFB74D);
            if (l != null) l.onAdLoaded();
            impress();
        });
    }

    private void impress() {
        AdListener l = mListener;
        if (!mLoaded || mImpressed || l == null || !isAttachedToWindow()) return;
        mImpressed = true;
        l.onAdImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        if (mSize == null) super.onMeasure(widthSpec, heightSpec);
        else setMeasuredDimension(Math.round(mSize.width * d), Math.round(mSize.height * d));
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mListener = null;
        setBackground(null);
    }
}
