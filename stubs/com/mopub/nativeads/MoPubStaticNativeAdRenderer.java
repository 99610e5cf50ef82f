/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder mBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mBinder.layoutId, parent, false);
    }

    /**
     * Fixed texts and solid colours are set here, where MoPub's renderer binds the ad's own title,
     * text and images.
     */
    public void renderAdView(View view, NativeAd ad) {
        ViewBinder b = mBinder;
        if (view.findViewById(b.titleId) instanceof TextView t) t.setText("Sample ad");
        if (view.findViewById(b.textId) instanceof TextView t) t.setText("Ad unit " + ad.mAdUnitId);
        if (view.findViewById(b.callToActionId) instanceof TextView t) t.setText("Open");
        paint(view, b.mainImageId, 0xFF90CAF9);
        paint(view, b.iconImageId, 0xFF1565C0);
        paint(view, b.privacyInformationIconImageId, 0xFF9E9E9E);
    }

    private static void paint(View root, int id, int color) {
        if (root.findViewById(id) instanceof ImageView v) v.setImageDrawable(new ColorDrawable(color));
    }
}
