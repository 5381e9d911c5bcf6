/*
 * Shows a cross-promotion for other games in two forms: a full-screen interstitial and a
 * back-button exit panel. Both are filled from parallel string-array resources, chosen by whether
 * the user is detected in country "IN". createLanviTec stores the activity and ads callback, lists
 * which promoted packages are not installed, then runs initLanviTec. initLanviTec picks the game
 * by rotating through that list, using a package name and counter kept in SharedPreferences, and
 * binds both panels' views and click listeners. Each show method reruns initLanviTec before making
 * its panel visible, and shows, clicks and closes are reported through callFlurry to GameAnalytics
 * and Singular.
 */
package lanvitec;

import ads.IAds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gameanalytics.sdk.GameAnalytics;
import com.singular.sdk.Singular;
import com.unity3d.player.App;
import com.unity3d.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.CountryChecker;

public class LanviTecManager {




    /**
     * True while the interstitial was opened by showLanviTecInterstitialOnResume; the
     * interstitial's click handlers read it to choose between the crossOnResume and
     * crossInterstitial event names.
     */
    boolean  lanviTecOnResume = false;
    /**
     * Position bound to the interstitial by the latest initInterstitial, read only to fill the
     * "app" analytics value; while it is -1, sources[-1] throws and the try blocks around it let
     * the event go out without "app".
     */
    int crossInterstitialLast = -1;

    /**
     * Indices into packages, and the arrays read alongside it, of games not installed when
     * createLanviTec ran. It is not refreshed on later shows, so a game installed meanwhile
     * stays in rotation until createLanviTec runs again.
     */
    private  List<Integer> nonInstaledApps;

    /**
     * Same role for the exit panel, set by initExitPanel and read by the exit events.
     */
    int crossExit = -1;

    /**
     * Whether the exit panel counts as open; showLanviTecExit sets it and closeLanviTecExit clears
     * it, which lets a second back press close the panel.
     */
    boolean isShowed = false;

    /**
     * Activity the panels live in; every view lookup, resource read and preference access goes
     * through it.
     */
    private  Activity mActivity;
    private IAds iAds;

    /**
     * Root views of the two panels, looked up again on each init; only their visibility is toggled
     * here.
     */
    private   RelativeLayout lanviTecInterstitial;
    private   ConstraintLayout lanviTecExit;

    /**
     * Parallel arrays from one region: index i in each describes the game whose package is
     * packages[i], and sources holds a drawable name prefix that gets "_fullscreen", "_icon" or
     * "_feature" appended.
     */
    String[] sources;
    String[] titles;
    String[] descriptions;

    String[] packages;
    String[] links;

    private int interstitialCrossCount = 0;

    private static LanviTecManager singleton;

    /**
     * Index into packages of the game chosen by the latest initLanviTec run.
     */
    int lastShowed ;


    /**
     * One shared instance. createLanviTec must run before any other method, because the rest use
     * mActivity, iAds and the panel views it sets up.
     */
    public static LanviTecManager getInstance() {
        if (singleton == null) {
            singleton  = new LanviTecManager();
        }
        return singleton;
    }

    // create cross promo
    public void createLanviTec(Activity act, IAds ad) {
        // The activity must already hold the promo layout, since initLanviTec looks its views up
        // right away; the installed check runs first because both the rotation and the guard in
        // initLanviTec read nonInstaledApps.
        mActivity  = act;
        iAds = ad;


        getNonInstaledApps();

        initLanviTec();

    }

    //init cross promo start if cross ads start or cross exit
    private void initLanviTec() {


        Log.e("detectedCountry" , "Country: " + CountryChecker.getSimCountry(mActivity));

        // Users detected in country "IN" get their own set of arrays; every other user gets the
        // default set.
        if (CountryChecker.isUserInAnyOf(mActivity, "IN")) {

            sources = mActivity.getResources().getStringArray(R.array.cross_img_india);
            links = mActivity.getResources().getStringArray(R.array.cross_link_india);
            titles = mActivity.getResources().getStringArray(R.array.cross_title_india);
            packages = mActivity.getResources().getStringArray(R.array.cross_packages_india);
            descriptions = mActivity.getResources().getStringArray(R.array.cross_description_india);

        } else {

            sources = mActivity.getResources().getStringArray(R.array.cross_img);
            links = mActivity.getResources().getStringArray(R.array.cross_link);
            titles = mActivity.getResources().getStringArray(R.array.cross_title);
            packages = mActivity.getResources().getStringArray(R.array.cross_packages);
            descriptions = mActivity.getResources().getStringArray(R.array.cross_description);

        }


        // With every listed game installed, nothing is chosen and neither panel is bound; the show
        // methods test the same list and then do nothing.
        if (nonInstaledApps.size() > 0) {

            // Default used when the saved package is not in the current array, for example after
            // the detected region changes.
            lastShowed = nonInstaledApps.get(0);

            // Finds where the saved package sits; getShowedLanviTecPackage reads preferences on
            // every pass and, when nothing is saved yet, stores packages[0]. If a package name
            // repeats, the last match wins.
            for (int  i = 0; i < packages.length; i++)  {

                if (getShowedLanviTecPackage().equals(packages[i]))  {

                    lastShowed = i;

                }

            }


            // A negative counter stores the current game without advancing; otherwise the rotation
            // moves one game on.
            if (getShowedLanviTec() < 0)  {


                setShowedLanviTec(packages[lastShowed], false);

            }  else   {

              // Example: packages has 4 entries and nonInstaledApps is [1, 3]; a saved packages[1]
              // gives 1, incremented to 2, which is installed, so the loop moves to 3, which is
              // not, and stops. The next run starts at 3, increments to 4, reaches the end and
              // wraps to 1.
              if (packages.length <= ++lastShowed)  {

                  lastShowed = nonInstaledApps.get(0);

              }  else {


                  // Check if next game is not installed, otherwise fall back to the first one

                  while (!isNonIstaled(lastShowed)) {

                      // Running past the end wraps to the first non-installed game rather than to
                      // index 0, which may be installed.
                      if (packages.length <= ++lastShowed) {

                          lastShowed = nonInstaledApps.get(0);
                          break;

                      }

                  }




              }

                // Saves the chosen package for the next run and resets the counter to 0.
                setShowedLanviTec(packages[lastShowed], true);




            }

              Log.e("CrossShTest123" , "initLanviTec: " + lastShowed);



            // Both panels are bound to the same choice, except that the interstitial applies the
            // first-run rule and the exit panel does not.
            initInterstitial();
            initExitPanel();


        }


    }

    //init cross promo interstitial
    private void initInterstitial() {

        // Views are found by id on each call, so the activity's content view must contain them, or
        // the listener setup below fails with a NullPointerException.
        ImageView crossIcon = mActivity.findViewById(R.id.cross_icon);
        ImageView crossFeature = mActivity.findViewById(R.id.cross_feature);
        TextView crossTitle = mActivity.findViewById(R.id.cross_title);
        TextView crossDescription = mActivity.findViewById(R.id.cross_description);
        TextView crossContinue = mActivity.findViewById(R.id.cross_continue);
        ImageView closeX = mActivity.findViewById(R.id.close_x);
        TextView crossButton = mActivity.findViewById(R.id.cross_button);

        ImageView crossInstallBtn = mActivity.findViewById(R.id.cross_install_btn);

        ImageView fullscreenImage = mActivity.findViewById(R.id.imageView3);

        lanviTecInterstitial = mActivity.findViewById(R.id.main_cross_promo_wrapper);


        // Index 0 is used when there is at most one source or no uninstalled game.
        int position = 0;

        if (sources != null && sources.length > 1 && nonInstaledApps != null &&  nonInstaledApps.size() >  0) {

               position = lastShowed;
            // On the first run the first non-installed game is shown instead of the rotated one.
            // showLanviTecInterstitial clears the flag after this runs.
            if (getFirstRun()) position = nonInstaledApps.get(0);

        }
        // Kept so the show methods and click handlers can report which game was on screen.
        crossInterstitialLast = position;
        // Captured per init. Each show re-runs initLanviTec, and setOnClickListener replaces the
        // earlier listener, so a click acts on the game currently shown.
        final int finalPosition = position;

        try {
            // Drawable names are built from the source prefix, and getIdentifier returns 0 when
            // none matches; any exception or Error here, including a bad index, is swallowed and
            // only skips this image.
            fullscreenImage.setImageResource(getResourseId(mActivity, sources[position] + "_fullscreen", "drawable", mActivity.getPackageName()));
        } catch (Exception | Error e) {

        }

        try {
            crossIcon.setImageResource(getResourseId(mActivity, sources[position] + "_icon", "drawable", mActivity.getPackageName()));
        } catch (Exception | Error e) {

        }


        try {
            // Title and description share one try, so a failure on the title also skips the
            // description.
            crossTitle.setText(titles[position]);
            crossDescription.setText(descriptions[position]);
        }  catch (Exception | Error e) {

        }



        crossInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks that a link exists for the captured position before building the intent.
                if (links != null && finalPosition < links.length && links[finalPosition] != null) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(links[finalPosition]));


                    // resolveActivity returns null when no installed app can open the URI; then a
                    // toast is shown and the panel closes, while on success the panel stays open
                    // behind the opened link.
                    if (i.resolveActivity(mActivity.getPackageManager()) != null) {

                        mActivity.startActivity(i);

                    } else {

                        Toast.makeText(mActivity, "There is no application that can handle this action", Toast.LENGTH_SHORT).show();

                        closeLanviTecInterstitial();

                    }


                }  else {

                    Toast.makeText(mActivity, "Invalid link", Toast.LENGTH_SHORT).show();
                    closeLanviTecInterstitial();

                }

                // The click is reported whatever happened above, with the system locale's language
                // and country and, when the index is valid, the game's source name.
                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();

                Map<String, String> params = new HashMap<>();

                params.put("language", language);
                params.put("country", country);
                try {
                    params.put("app", sources[crossInterstitialLast]);
                } catch (Throwable t) {

                }

                // lanviTecOnResume is read at click time, so the event name follows the most
                // recent show.
                if (lanviTecOnResume) {
                    callFlurry("crossOnResumeClick", params);
                } else {
                    callFlurry("crossInterstitialClick", params);

                }


            }
        });


        crossContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first hides the panel and tells the ads object before the event is sent.
                closeLanviTecInterstitial();

                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();

                Map<String, String> params = new HashMap<>();

                params.put("language", language);
                params.put("country", country);

                try {
                    params.put("app", sources[crossInterstitialLast]);
                } catch (Throwable t) {

                }

                if (lanviTecOnResume) {
                    callFlurry("crossOnResumeClose", params);
                } else {
                    callFlurry("crossInterstitialClose", params);

                }

            }
        });


        // Handled like the continue text; both count as a close.
        closeX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLanviTecInterstitial();
                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();

                Map<String, String> params = new HashMap<>();

                params.put("language", language);
                params.put("country", country);

                try {
                    params.put("app", sources[crossInterstitialLast]);
                } catch (Throwable t) {

                }

                if (lanviTecOnResume) {
                    callFlurry("crossOnResumeClose", params);

                } else {
                    callFlurry("crossInterstitialClose", params);

                }
            }
        });

    }

    // init cross promo exit panel
    private void initExitPanel() {

        // Exit counterpart of initInterstitial, using the "_feature" image instead of
        // "_fullscreen" and always following the rotation.
        ImageView crossIconExit = mActivity.findViewById(R.id.cross_icon_exit);
        ImageView crossFeatureExit = mActivity.findViewById(R.id.cross_feature_exit);
        TextView crossTitleExit = mActivity.findViewById(R.id.cross_title_exit);
        TextView crossDescriptionExit = mActivity.findViewById(R.id.cross_description_exit);
        TextView crossContinueExit = mActivity.findViewById(R.id.cross_continue_exit);
        ImageView closeXExit = mActivity.findViewById(R.id.close_x_exit);
          TextView crossButtonExit = mActivity.findViewById(R.id.cross_button_exit);



        lanviTecExit = mActivity.findViewById(R.id.cross_promo_exit);


        int position = 0;

        if (sources != null && sources.length > 1 && nonInstaledApps != null &&  nonInstaledApps.size() >  0) {

            position = lastShowed;

        }

        crossExit = position;
        final int finalPosition = position;

        try {
            crossFeatureExit.setImageResource(getResourseId(mActivity, sources[position] + "_feature", "drawable", mActivity.getPackageName()));
        } catch (Exception | Error e) {

        }

        try {
            crossIconExit.setImageResource(getResourseId(mActivity, sources[position] + "_icon", "drawable", mActivity.getPackageName()));
        } catch (Exception | Error e) {

        }
        try {
            crossTitleExit.setText(titles[position]);
            crossDescriptionExit.setText(descriptions[position]);
        }  catch (Exception | Error  e) {

        }

         crossButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No resolveActivity check here; a missing handler is caught, and the panel is
                    // closed either way.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[finalPosition])));
                } catch (ActivityNotFoundException anf) {
                    // no app can open the link
                }
                closeLanviTecExit();

                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();

                Map<String, String> params = new HashMap<>();

                params.put("language", language);
                params.put("country", country);

                try {
                    params.put("app", sources[crossExit]);
                } catch (Throwable t) {

                }

                    callFlurry("crossExitClick", params);


            }
        });


        crossContinueExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLanviTecExit();

                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();

                Map<String, String> params = new HashMap<>();

                params.put("language", language);
                params.put("country", country);

                try {
                    params.put("app", sources[crossExit]);
                } catch (Throwable t) {

                }

                    callFlurry("crossExitClose", params);


            }
        });


        closeXExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLanviTecExit();

                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();

                Map<String, String> params = new HashMap<>();

                params.put("language", language);
                params.put("country", country);

                try {
                    params.put("app", sources[crossExit]);
                } catch (Throwable t) {

                }

                callFlurry("crossExitClose", params);


            }
        });

        // Declining only hides the panel; no event is sent.
        Button noButton = mActivity.findViewById(R.id.cross_cancel_btn);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLanviTecExit();
            }
        });

        // Confirming exit hides the panel, sets App.onResumeFlag, then finishes the activity.
        Button yesButton = mActivity.findViewById(R.id.cross_exit_btn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mActivity != null) {

                    closeLanviTecExit();

                    App.onResumeFlag = true;
                    mActivity.finish();

                }
            }
        });
        // Opens a fixed store page; a missing handler is ignored, and the panel is closed either
        // way.
        Button moreButton = mActivity.findViewById(R.id.cross_more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                } catch (ActivityNotFoundException anf) {
                    //if play market app not installed
                }
                closeLanviTecExit();
            }
        });
    }

    // list of not installed games
    private void getNonInstaledApps() {

        // Reads the same region arrays as initLanviTec, so the stored indices line up with
        // packages there.
        String[] packages;

        if (CountryChecker.isUserInAnyOf(mActivity, "IN")) {

            packages = mActivity.getResources().getStringArray(R.array.cross_packages_india);

        } else {

            packages = mActivity.getResources().getStringArray(R.array.cross_packages);

        }

        // Rebuilt from scratch on each call, holding indices, not names, in ascending order.
        nonInstaledApps = new ArrayList<>();

        for(int i = 0; i < packages.length; i++) {

            Log.e("crossPromotest", "getNonInstaledApps: " + packages[i]);
            // isPackageInstalled gives false when the package manager cannot find the name, so
            // such games stay in the list.
            if (!(isPackageInstalled(packages[i], mActivity.getPackageManager())))
            {
                Log.e("2crossPromotest", "getNonInstaledApps2: " + packages[i]);
                nonInstaledApps.add(i);
            }
        }
    }


    // check if game is not installed
    public boolean isNonIstaled(int pos) {

        // Linear search; the list is never longer than packages.
        boolean is = false;

        for(int i = 0; i < nonInstaledApps.size(); i++) {

              if (pos == nonInstaledApps.get(i))  {
                  is = true;
                  break;
              }

        }

        return is;

    }


    //is package installed
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
        // false.
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // get Showad game package name
    public String getShowedLanviTecPackage() {
        // Rotation state lives in the private "RATE_MANAGER_DATA" preferences file under two keys,
        // one for the package name and one for the counter.
        SharedPreferences data = mActivity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);

        if (data != null) {

            String gamePkg = data.getString("ShowedLanviTecPckInt", "");

            // An empty saved value means nothing was stored yet, so packages[0] is saved and
            // returned. This needs packages already filled by initLanviTec.
            if (gamePkg.equals("")) {
                gamePkg = packages[0];
                setShowedLanviTec(gamePkg, false);
            }
            return gamePkg;
        }

        else {
            setShowedLanviTec(packages[0], false);
            return packages[0];
        }

    }

    // get how many times the cross promo was shown
    public int getShowedLanviTec() {
        // Gives 0 when nothing is stored yet.
        SharedPreferences data = mActivity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);

        if (data != null) {
            //numb already showed
            return data.getInt("ShowedLanviTecInt", 0);
        }
        else return 0;
    }


    // set Showad game package name and counter
    public void setShowedLanviTec(String pkg, boolean reset) {
        // The package name is replaced on every call; apply writes to disk in the background,
        // while later reads through SharedPreferences see the new values at once.
        SharedPreferences data = mActivity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = data.edit();

        // Example: a stored counter of 2 becomes 3 when reset is false and 0 when reset is true.
        int number = getShowedLanviTec();

        number++;

        if (reset)    number =0;

        editor.putInt("ShowedLanviTecInt", number);
        editor.putString("ShowedLanviTecPckInt", pkg);

        editor.apply();
    }

    // get is first run
    public boolean getFirstRun() {
        // Defaults to true until setFirstRun has stored a value.
        SharedPreferences data = mActivity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);

        if (data != null) {
            return data.getBoolean("getFirstRun", true);
        }
        else return true;
    }

    // set is first run
    public void setFirstRun(boolean rr) {
        SharedPreferences data = mActivity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = data.edit();


        // Stores false under the key, so getFirstRun returns false from then on.
        editor.putBoolean("getFirstRun", false);

        editor.apply();
    }



    /**
     * Looks up a resource id by name, type and package; getIdentifier returns 0 when nothing
     * matches, and any exception is wrapped in a RuntimeException.
     */
    public static int getResourseId(Context pContext, String pVariableName, String pResourcename, String pPackageName)
        throws RuntimeException
    {
        try {
            return pContext.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            throw new RuntimeException("Error getting Resource ID.", e);
        }
    }
    // hide cross promo interstitial
    private void closeLanviTecInterstitial() {

        // Runs on the caller's thread; the click handlers that call it run on the UI thread.
        lanviTecInterstitial.setVisibility(View.GONE);
        // Pairs with the lanviTecOpen call in the show methods.
        iAds.lanviTecClose();

    }

    // hide cross promo exit
    private void closeLanviTecExit() {
        // Visibility is changed on the UI thread because showLanviTecExit may be called from
        // another thread, while isShowed is cleared at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lanviTecExit.setVisibility(View.GONE);


            }
        });
        isShowed = false;

    }

    //show cross promo interstitial
    public void showLanviTecInterstitial() {

        // Nothing happens when every game was installed at createLanviTec time.
        if (nonInstaledApps != null && nonInstaledApps.size() > 0) {

            lanviTecOnResume = false;
            TextView crossContinue = mActivity.findViewById(R.id.cross_continue);

            // Label comes from a string resource here, while the on-resume variant sets literal
            // text.
            crossContinue.setText(mActivity.getResources().getString(R.string.tap_to_continue_label));


            // Made visible before initLanviTec rebinds it, so the rotation advances and the new
            // game's views are filled within this same call.
            lanviTecInterstitial.setVisibility(View.VISIBLE);

            initLanviTec();

            // Tells the ads object a promo is on screen; closeLanviTecInterstitial sends the
            // matching lanviTecClose.
            iAds.lanviTecOpen();


            String language = Resources.getSystem().getConfiguration().locale.getLanguage();
            String country = Resources.getSystem().getConfiguration().locale.getCountry();

            Map<String, String> params = new HashMap<>();

            params.put("language", language);
            params.put("country", country);
            try {
                // crossInterstitialLast was just set by initLanviTec, so the event names the game
                // now shown.
                params.put("app", sources[crossInterstitialLast]);
            } catch (Throwable t) {

            }
            // Written after initLanviTec, so the first show still uses the first-run choice and
            // later shows use the rotation.
            setFirstRun(false);

                callFlurry("crossInterstitialShow", params);



        }

    }


    // show cross promo on resume
    public void showLanviTecInterstitialOnResume() {

        // Same as showLanviTecInterstitial, but it flags on-resume mode for the click events,
        // binds before showing and leaves the first-run flag untouched.
        if (nonInstaledApps != null && nonInstaledApps.size() > 0) {

            lanviTecOnResume = true;

            TextView crossContinue = mActivity.findViewById(R.id.cross_continue);
            crossContinue.setText("Continue to app");

            initLanviTec();

            lanviTecInterstitial.setVisibility(View.VISIBLE);

            iAds.lanviTecOpen();

            String language = Resources.getSystem().getConfiguration().locale.getLanguage();
            String country = Resources.getSystem().getConfiguration().locale.getCountry();

            Map<String, String> params = new HashMap<>();

            params.put("language", language);
            params.put("country", country);
            try {
                params.put("app", sources[crossInterstitialLast]);
            } catch (Throwable t) {

            }



                callFlurry("crossOnResumeShow", params);



        }
    }

    /**
     * Same test showLanviTecExit applies before opening the panel.
     */
    public boolean haveExitCross()  {

          // True when at least one listed game was not installed when createLanviTec ran.
          return (nonInstaledApps != null && nonInstaledApps.size() > 0);

    }

    //try show cross promo on back button.. Return true if show cross promo
    public boolean showLanviTecExit() {

        // Works as a toggle for the back button: an open panel is closed, otherwise the panel
        // opens when there is a game to show; false comes back only when the panel is closed and
        // no uninstalled game exists.
        Log.e("Exit", "ShowExitPanel: isShowed: " + isShowed  );

        if (isShowed) {
            closeLanviTecExit();
            return true;

        } else if  (nonInstaledApps != null && nonInstaledApps.size() > 0) {

            // Set before the runnable is posted, so a second call arriving before the UI thread
            // runs it takes the close branch.
            isShowed = true;
            Log.e("Exit", "ShowExitPanel: fffff " );
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lanviTecOnResume = false;
                    lanviTecExit.setVisibility(View.VISIBLE);

                    // Rebinding happens inside the UI-thread runnable because it touches views.
                    initLanviTec();


                    String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                    String country = Resources.getSystem().getConfiguration().locale.getCountry();

                    Map<String, String> params = new HashMap<>();

                    params.put("language", language);
                    params.put("country", country);
                    try {
                        // crossExit was set by initLanviTec just above in the same runnable.
                        params.put("app", sources[crossExit]);
                    } catch (Throwable t) {

                    }


                        callFlurry("crossExitShow", params);

                }

            });

            return true;

        }


        return false;

    }

    // send analytics event to GameAnalytics and Singular
    public void callFlurry(String event, Map<String, String> param) {

        // Runs through AsyncTask.execute on a background executor so callers on the UI thread are
        // not blocked; any Throwable, including a JSONException, is swallowed, and the event is
        // then dropped without notice.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {

                    StringBuilder pairs = new StringBuilder();

                    for (Map.Entry<String, String> entry : param.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        // Each pair is written as key:value with nothing between pairs, in HashMap
                        // iteration order; event "crossExitShow" with language "en", country "US"
                        // and app "x" can give "crossExitShow:language:encountry:USapp:x".
                        pairs.append(key + ":" + value);

                    }

                    final String combined = event + ":" + pairs.toString();

                    Log.e("eventTest", "comb AdManager: " + combined);


                    GameAnalytics.addDesignEvent(combined);
                        
        // Singular receives the event name and the same pairs as a JSON object.
        JSONObject data = new JSONObject();
        
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                    
                }

                Singular.eventJSON(event, data);
                

                

                } catch (Throwable t) {

                }
            }
        };

        AsyncTask.execute(runnable);

    }


}
