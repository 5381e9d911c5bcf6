/* Stand-in for Google Mobile Ads, which cannot be had here: only what the native full-screen views use. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view a native ad is shown in; a click on its call to action is a click on the ad.
 */
public class NativeAdView extends FrameLayout {

    private View callToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /**
     * Wires only the call to action; the real view also counts impressions.
     */
    public void setNativeAd(NativeAd ad) {
        if (callToActionView != null) callToActionView.setOnClickListener(v -> ad.click());
    }
}
