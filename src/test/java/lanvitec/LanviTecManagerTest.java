/*
 * Checks the cross-promotion panels through the running activity. The interstitial panel and the
 * exit panel each show one game from a list, picked in rotation, skipping installed packages and
 * varying by country. Tests set up installed packages, the saved rotation or the scripted country
 * answer first, then build the activity, because the choices are made during creation. Outcomes
 * are read from views, started intents, toasts, the host calls with this feature's prefix and
 * analytics log lines.
 */
package lanvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.App;
import com.unity3d.player.Loopback;
import com.unity3d.player.MainActivity;
import com.unity3d.player.R;
import com.unity3d.player.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LanviTecManagerTest {

    /**
     * Store link prefix; a package suffix such as blockpuzzle completes it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";

    @Test
    public void createFillsBothPanels() throws Exception {
        MainActivity activity = TestHost.start();

        assertEquals(View.GONE, activity.findViewById(R.id.main_cross_promo_wrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cross_promo_exit).getVisibility());
        assertEquals("Tile Match", text(activity, R.id.cross_title));
        assertEquals("Match three tiles and clear the board.", text(activity, R.id.cross_description));
        assertEquals(R.drawable.tile_match_fullscreen, image(activity, R.id.imageView3));
        assertEquals(R.drawable.tile_match_icon, image(activity, R.id.cross_icon));
        assertEquals("Word Hunt", text(activity, R.id.cross_title_exit));
        assertEquals("Find hidden words in the letter grid.", text(activity, R.id.cross_description_exit));
        assertEquals(R.drawable.word_hunt_feature, image(activity, R.id.cross_feature_exit));
        assertEquals(R.drawable.word_hunt_icon, image(activity, R.id.cross_icon_exit));
    }

    @Test
    public void interstitialPanelOpensAndClosesInBothForms() throws Exception {
        MainActivity activity = TestHost.start();
        View panel = activity.findViewById(R.id.main_cross_promo_wrapper);

        LanviTecManager.getInstance().showLanviTecInterstitial();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Tap to continue", text(activity, R.id.cross_continue));
        activity.findViewById(R.id.close_x).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Both forms use the same panel, and only the continue button's text tells them apart.
        LanviTecManager.getInstance().showLanviTecInterstitialOnResume();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Continue to app", text(activity, R.id.cross_continue));
        activity.findViewById(R.id.cross_continue).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Each show and each close sends exactly one call, in this order.
        assertEquals(List.of("lanviTecOpen()", "lanviTecClose()", "lanviTecOpen()", "lanviTecClose()"), crossCalls());
        assertTrue(TestHost.awaitLog("GameAnalytics", designEvent("crossInterstitialShow", "tile_match")));
        // The show event comes from the plain form, while closing the resume form logs its own
        // close event.
        assertTrue(TestHost.awaitLog("GameAnalytics", designEvent("crossOnResumeClose", "tile_match")));
    }

    @Test
    public void backShowsExitPanelAndEachButtonClosesIt() throws Exception {
        MainActivity activity = TestHost.start();
        View panel = activity.findViewById(R.id.cross_promo_exit);

        // Each round presses back once and clicks one button. By the end of the loop the exit
        // panel shows Block Puzzle.
        for (int button : new int[] {R.id.close_x_exit, R.id.cross_continue_exit, R.id.cross_cancel_btn, R.id.cross_button_exit}) {
            activity.onBackPressed();
            assertEquals(View.VISIBLE, panel.getVisibility());
            activity.findViewById(button).performClick();
            assertEquals(View.GONE, panel.getVisibility());
        }
        assertEquals("Block Puzzle", text(activity, R.id.cross_title_exit));
        // The first intent started during the loop must be the store page for blockpuzzle.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(STORE + "blockpuzzle", opened.getDataString());
        // None of the four buttons ends the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void indiaGetsTheIndiaList() throws Exception {
        TestHost.newProcess();
        // This is scripted after newProcess, which resets Loopback, and before setup, because the
        // panels are already filled when setup returns.
        Loopback.answer("ipwho.is", "{\"success\":true,\"country_code\":\"IN\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Cricket Run", text(activity, R.id.cross_title));
        assertEquals(R.drawable.cricket_run_fullscreen, image(activity, R.id.imageView3));
        assertEquals("Tile Match", text(activity, R.id.cross_title_exit));
    }

    @Test
    public void firstShowUsesTheFirstGameNotInstalled() throws Exception {
        TestHost.newProcess();
        // Installed before setup, so the choice made at creation already skips it.
        install("com.example.tilematch");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        LanviTecManager.getInstance().showLanviTecInterstitial();
        // With tilematch installed, the first game not installed is Word Hunt, and the exit panel
        // takes the next one, Block Puzzle.
        assertEquals("Word Hunt", text(activity, R.id.cross_title));
        assertEquals("Block Puzzle", text(activity, R.id.cross_title_exit));
        // The show clears the first-run flag.
        assertFalse(preferences().getBoolean("getFirstRun", true));
    }

    @Test
    public void rotationResumesFromPreferencesAndSkipsInstalledGames() throws Exception {
        TestHost.newProcess();
        install("com.example.wordhunt");
        // commit writes synchronously, so the saved rotation is in place before the activity is
        // built.
        preferences().edit().putString("ShowedLanviTecPckInt", "com.example.tilematch")
                .putBoolean("getFirstRun", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resuming after tilematch and skipping the installed wordhunt lands on Block Puzzle.
        assertEquals("Block Puzzle", text(activity, R.id.cross_title));

        LanviTecManager.getInstance().showLanviTecInterstitial();
        // The next show wraps past the end of the three games back to Tile Match and saves that
        // package with index 0.
        assertEquals("Tile Match", text(activity, R.id.cross_title));
        assertEquals("com.example.tilematch", preferences().getString("ShowedLanviTecPckInt", ""));
        assertEquals(0, preferences().getInt("ShowedLanviTecInt", -1));
    }

    @Test
    public void secondBackClosesTheExitPanel() throws Exception {
        MainActivity activity = TestHost.start();

        activity.onBackPressed();
        // A back press while the exit panel is open closes the panel instead of leaving.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.cross_promo_exit).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyGameInstalledShowsNothingAndBackLeaves() throws Exception {
        TestHost.newProcess();
        for (String game : new String[] {"tilematch", "wordhunt", "blockpuzzle"}) install("com.example." + game);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With all three packages installed no game is left to show, so haveExitCross is false and
        // back falls through to finishing the activity.
        assertFalse(LanviTecManager.getInstance().haveExitCross());
        LanviTecManager.getInstance().showLanviTecInterstitial();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.main_cross_promo_wrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cross_promo_exit).getVisibility());
        assertTrue(crossCalls().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installOpensTheLinkOnlyWhereAnAppCanOpenIt() throws Exception {
        MainActivity activity = TestHost.start();
        View panel = activity.findViewById(R.id.main_cross_promo_wrapper);

        LanviTecManager.getInstance().showLanviTecInterstitial();
        activity.findViewById(R.id.cross_install_btn).performClick();
        // No activity resolves the view intent, so the click shows this toast, still closes the
        // panel and starts nothing.
        assertEquals("There is no application that can handle this action", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(List.of("lanviTecOpen()", "lanviTecClose()"), crossCalls());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Registers a resolver for exactly this intent. After that the click starts the intent and
        // leaves the panel open.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "tilematch")), store);
        LanviTecManager.getInstance().showLanviTecInterstitial();
        activity.findViewById(R.id.cross_install_btn).performClick();
        assertEquals(STORE + "tilematch", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(TestHost.awaitLog("GameAnalytics", designEvent("crossInterstitialClick", "tile_match")));
    }

    @Test
    public void moreGamesOpensTheDeveloperPageAndExitLeaves() throws Exception {
        MainActivity activity = TestHost.start();

        activity.onBackPressed();
        activity.findViewById(R.id.cross_more_btn).performClick();
        // The more-games button opens the developer page and also closes the exit panel.
        assertEquals("https://play.google.com/store/apps/dev?id=1234567890123456789",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.cross_promo_exit).getVisibility());

        activity.onBackPressed();
        activity.findViewById(R.id.cross_exit_btn).performClick();
        // The exit button sets App.onResumeFlag and finishes the activity.
        assertTrue(App.onResumeFlag);
        assertTrue(activity.isFinishing());
    }

    // The exit panel's events name the game it shows, not the interstitial's first-run game.
    @Test
    public void exitEventNamesTheGameOnTheExitPanelOnFirstRun() throws Exception {
        MainActivity activity = TestHost.start();

        activity.onBackPressed();
        assertEquals("Block Puzzle", text(activity, R.id.cross_title_exit));
        String expected = designEvent("crossExitShow", "block_puzzle");
        assertTrue(TestHost.logs("GameAnalytics").toString(), TestHost.awaitLog("GameAnalytics", expected));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(MainActivity activity, int id) {
        // Compares the resource id the drawable was created from, read through the shadow, rather
        // than the drawable objects.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> crossCalls() {
        // Keeps only this feature's host calls, selected by prefix, in logging order.
        return TestHost.hostCalls().stream().filter(call -> call.startsWith("lanviTec")).collect(Collectors.toList());
    }

    private static SharedPreferences preferences() {
        // The manager's rotation and first-run keys are read from this preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, the shadow package manager reports the package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The GameAnalytics line: the pairs in the order a HashMap filled like the manager's gives them. */
    private static String designEvent(String event, String app) {
        // Uses the system locale, so the expected language and country match whatever the test
        // environment runs with.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        Map<String, String> params = new HashMap<>();
        params.put("language", locale.getLanguage());
        params.put("country", locale.getCountry());
        params.put("app", app);
        StringBuilder line = new StringBuilder("design " + event + ":");
        // Each pair is written as key:value straight after the previous one with no separator. The
        // expected text therefore only matches if the manager iterates an equal HashMap.
        params.forEach((key, value) -> line.append(key).append(':').append(value));
        return line.toString();
    }
}
