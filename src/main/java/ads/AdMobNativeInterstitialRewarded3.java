/*
 * Adds no behavior to AdMobNativeFullScreenInterstitial; its constructor forwards context and
 * attributes unchanged.
 */
package ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdMobNativeInterstitialRewarded3 extends AdMobNativeFullScreenInterstitial {

    public AdMobNativeInterstitialRewarded3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
