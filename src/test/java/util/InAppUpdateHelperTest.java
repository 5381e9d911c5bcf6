/*
 * Robolectric tests of MainActivity's InAppUpdateHelper. AppUpdateManager.offerUpdate sets which
 * update types are offered. The helper is observed through the activities it starts with
 * REQ_CODE_UPDATE, its log lines under TAG, and the host calls counted by TestHost. A flexible
 * download is expected to be reported once 2000 ms of TestHost.idle have passed.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.unity3d.player.MainActivity;
import com.unity3d.player.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateHelperTest {

    private static final String TAG = "InAppUpdateUnity";

    /**
     * The offer is static, so it is cleared after each test to keep it from reaching the next one.
     */
    @After
    public void offerNoUpdate() {
        AppUpdateManager.offerUpdate();
    }

    @Test
    public void immediateUpdateOfferedAtStartIsStartedAndOnlyItsResultLogged() throws Exception {
        TestHost.newProcess();
        // The offer is set before the activity is built, so the startup check already finds the
        // immediate update.
        AppUpdateManager.offerUpdate(AppUpdateType.IMMEDIATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(0);

        IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppUpdateHelper.REQ_CODE_UPDATE, flow.requestCode);
        Intent other = new Intent("other");
        // A result for another request code arrives first and must be ignored; the exact list
        // below allows only the flow's own log line.
        activity.startActivityForResult(other, 1);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("Update flow accepted"), TestHost.logs(TAG));
    }

    @Test
    public void immediateCheckReportsNoUpdateWhenOnlyFlexibleIsAllowed() throws Exception {
        MainActivity activity = TestHost.start();
        AppUpdateManager.offerUpdate(AppUpdateType.FLEXIBLE);
        // The count is taken as a baseline, so calls made before this point do not affect the
        // check.
        int noUpdates = TestHost.countCalls("onNoUpdate()");

        // Only FLEXIBLE is offered, so the immediate check starts no flow and reports onNoUpdate
        // once.
        activity.inAppUpdateHelper.checkAndStartImmediate();
        TestHost.idle(0);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(noUpdates + 1, TestHost.countCalls("onNoUpdate()"));
    }

    @Test
    public void flexibleUpdateIsReportedWhenDownloadedUntilCompleted() throws Exception {
        TestHost.newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppUpdateManager.offerUpdate(AppUpdateType.FLEXIBLE);

        activity.inAppUpdateHelper.checkAndStartFlexible();
        // At 1999 ms the flow has started but the download is not yet reported; one more
        // millisecond makes 2000, and it is reported once.
        TestHost.idle(1999);
        assertEquals(InAppUpdateHelper.REQ_CODE_UPDATE,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(0, TestHost.countCalls("onFlexibleDownloaded()"));
        TestHost.idle(1);
        assertEquals(1, TestHost.countCalls("onFlexibleDownloaded()"));

        // The resume and the explicit check below each report the waiting download again, taking
        // the count from 1 to 3.
        controller.pause().resume();
        activity.inAppUpdateHelper.checkAndStartFlexible();
        TestHost.idle(0);
        assertEquals(3, TestHost.countCalls("onFlexibleDownloaded()"));

        activity.inAppUpdateHelper.completeFlexibleUpdate();
        // The baseline is taken after completing, so the resume must add exactly one onNoUpdate
        // and no further download report.
        int noUpdates = TestHost.countCalls("onNoUpdate()");
        controller.pause().resume();
        TestHost.idle(0);
        assertEquals(noUpdates + 1, TestHost.countCalls("onNoUpdate()"));
        assertEquals(3, TestHost.countCalls("onFlexibleDownloaded()"));
    }

    @Test
    public void destroyedActivityNoLongerHearsTheDownload() throws Exception {
        TestHost.newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppUpdateManager.offerUpdate(AppUpdateType.FLEXIBLE);
        controller.get().inAppUpdateHelper.checkAndStartFlexible();
        TestHost.idle(0);

        // The activity is destroyed before the 2000 ms pass, so the download must never reach the
        // host.
        controller.pause().stop().destroy();
        TestHost.idle(2000);

        assertFalse(TestHost.hostCalls().contains("onFlexibleDownloaded()"));
    }
}
