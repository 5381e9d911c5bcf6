/* Stand-in for the App Set ID of Google Play services, which cannot be had here: called members only. */
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
