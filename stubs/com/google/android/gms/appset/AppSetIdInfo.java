/* Stand-in for the App Set ID of Google Play services, which cannot be had here: called members only. */
package com.google.android.gms.appset;

public class AppSetIdInfo {

    private final String id;

    public AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
