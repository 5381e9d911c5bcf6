/*
 * MainActivity implements all three; the tests count these calls in its log.
 */
package ads.applovinmax;

/**
 * What the game hears from the AppLovin MAX ads.
 */
public interface AppLovinMaxInterface {
    void nativeInterstitialOpen();

    void nativeInterstitialClose();

    void videoRewarded();
}
