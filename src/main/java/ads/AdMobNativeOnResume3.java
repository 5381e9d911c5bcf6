/*
 * A distinct AdMobNativeOnResume class with nothing added; it passes context and attributes
 * straight up.
 */
package ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdMobNativeOnResume3 extends AdMobNativeOnResume {

    public AdMobNativeOnResume3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
