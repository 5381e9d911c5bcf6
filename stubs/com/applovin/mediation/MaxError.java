/* Stand-in for the AppLovin MAX SDK, which cannot be had here: called members only. */
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
