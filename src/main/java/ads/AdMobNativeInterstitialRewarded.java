/*
 * Inherits every rule of AdMobNativeFullScreenInterstitial unchanged; the class only forwards the
 * view constructor.
 */
package ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdMobNativeInterstitialRewarded extends AdMobNativeFullScreenInterstitial {

    public AdMobNativeInterstitialRewarded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
