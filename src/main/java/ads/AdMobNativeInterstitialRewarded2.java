/*
 * Same behavior as AdMobNativeFullScreenInterstitial; a separately named class whose constructor
 * passes its arguments up.
 */
package ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdMobNativeInterstitialRewarded2 extends AdMobNativeFullScreenInterstitial {

    public AdMobNativeInterstitialRewarded2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
