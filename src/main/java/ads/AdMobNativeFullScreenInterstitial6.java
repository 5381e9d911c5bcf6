/*
 * Identical in behavior to AdMobNativeFullScreenInterstitial; only the constructor is forwarded,
 * under this class name.
 */
package ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdMobNativeFullScreenInterstitial6 extends AdMobNativeFullScreenInterstitial {

    public AdMobNativeFullScreenInterstitial6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
