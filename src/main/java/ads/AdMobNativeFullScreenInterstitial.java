/*
 * Wraps one AdMob native ad in a full-screen layer that runs through load, show and close.
 * loadNativeAd fills nativeAd later, on the main thread. showInterstitial copies the ad's
 * headline, body and call-to-action text into the inflated views, binds the ad and raises the
 * layer. Closing hides the layer, destroys the ad and clears nativeAd, so isNativeAdLoaded turns
 * false until another load succeeds. Every step is reported through the optional listener; when no
 * listener is set, the reports are skipped and the behavior is otherwise the same.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.R;

/**
 * A native AdMob ad shown over the whole screen. Hidden until shown; an ad that was shown and
 * closed is used up, so a new one must be loaded. The numbered views in the layout are this view.
 */
public class AdMobNativeFullScreenInterstitial extends FrameLayout {

    public interface AdMobNativeFullScreenInterface {
        void onInterstitialFailedToLoad(LoadAdError adError);

        void onInterstitialLoaded();

        void onInterstitalShown();

        void onInterstitialClosed();

        void OnNativeOpened();
    }

    private AdMobNativeFullScreenInterface adInterface;
    /**
     * Non-null only between a successful load and the next close, so it is the single test for
     * "ready to show".
     */
    private NativeAd nativeAd;

    private final NativeAdView adView;
    private final TextView headline;
    private final TextView body;
    private final Button callToAction;

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.admob_native_fullscreen, this);
        adView = findViewById(R.id.native_ad_view);
        headline = findViewById(R.id.native_headline);
        body = findViewById(R.id.native_body);
        callToAction = findViewById(R.id.native_call_to_action);
        // Registering the button as the call-to-action view makes the ad SDK treat taps on it as
        // ad clicks, which come back as onAdClicked in loadNativeAd.
        adView.setCallToActionView(callToAction);
        // The close control goes through closeInterstitial, so a tap while the layer is hidden
        // does nothing.
        findViewById(R.id.native_close).setOnClickListener(v -> closeInterstitial());
        // Starts hidden; isVisible and closeInterstitial go by this visibility, not by nativeAd.
        setVisibility(View.GONE);
    }

    public void setAdInterface(AdMobNativeFullScreenInterface adInterface) {
        this.adInterface = adInterface;
    }

    /**
     * The answer comes later, on the main thread. A new ad replaces one not yet shown.
     */
    public void loadNativeAd(Activity activity, String adUnitId) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(ad -> {
                    // Destroying the previous ad first keeps at most one live NativeAd per view; a
                    // second load before a show replaces the first ad rather than queueing it.
                    if (nativeAd != null) nativeAd.destroy();
                    nativeAd = ad;
                    if (adInterface != null) adInterface.onInterstitialLoaded();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (adInterface != null) adInterface.onInterstitialFailedToLoad(adError);
                    }

                    @Override
                    public void onAdClicked() {
                        if (adInterface != null) adInterface.OnNativeOpened();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public boolean isNativeAdLoaded() {
        return nativeAd != null;
    }

    public void showInterstitial() {
        // With nothing loaded it returns without any callback, so a caller must check
        // isNativeAdLoaded to know whether anything appeared.
        if (nativeAd == null) return;
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
        setVisibility(View.VISIBLE);
        // Raises this layer above its sibling views in the parent so it is drawn over them.
        bringToFront();
        if (adInterface != null) adInterface.onInterstitalShown();
    }

    public void closeInterstitial() {
        // The visibility guard means that two close calls in a row report onInterstitialClosed
        // only once.
        if (!isVisible()) return;
        setVisibility(View.GONE);
        // The ad is used up here; clearing it makes later shows refuse until loadNativeAd succeeds
        // again.
        nativeAd.destroy();
        nativeAd = null;
        if (adInterface != null) adInterface.onInterstitialClosed();
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }
}
