/* Stand-in for the GameAnalytics SDK, which is not served here: called members only; it logs each event it is given. */
package com.gameanalytics.sdk;

public enum GAAdError {
    Unknown, Offline, NoFill, InternalError
}
