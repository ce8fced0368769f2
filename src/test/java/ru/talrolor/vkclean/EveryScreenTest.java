/*
 * Runs the same checks over all three screens: the language and keep-screen-on preferences, the
 * back button, and the ad flow. Each test writes shared preferences before opening any screen, so
 * the value is already in place when the screen is created. Ad behaviour is observed only through
 * log lines under the AdView and InterstitialAd tags, collected with the logged helper.
 */
package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EveryScreenTest extends ScreenTest {
    /**
     * The order matters: the language test expects the titles in this order, and it taps the last
     * screen it opened, which is the video screen.
     */
    static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(FollowerDelActivity.class, PhotoActivity.class, VideoActivity.class);

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static boolean keepsScreenOn(Activity activity) {
        // Tests only the keep-screen-on bit of the window flags and ignores all the others.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void languageOneShowsTheEnglishTexts() throws Exception {
        // commit writes synchronously, so language 1 is stored before the first screen is created.
        prefs("Pref_lang").edit().putInt("lang", 1).commit();
        List<String> titles = new ArrayList<>();
        Activity activity = null;
        for (Class<? extends Activity> screen : SCREENS) {
            activity = open(screen);
            titles.add(title(activity));
            assertEquals("Nothing here", ((TextView) activity.findViewById(R.id.listText)).getText().toString());
        }
        assertEquals(Arrays.asList("Followers", "Photos", "Videos"), titles);
        // activity now holds the video screen, the last of SCREENS, which is why the dialog text
        // speaks of videos. Tapping row 0 selects an item first, so there is something to delete.
        tap(activity, 0);
        activity.findViewById(R.id.delView).performClick();
        assertEquals("Delete the selected videos?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void screenStaysOnUnlessTheSettingIsOff() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            assertTrue(keepsScreenOn(open(screen)));
        }
        // The key is literally named "true". While it has no value every screen keeps the window
        // on, as the first loop checks; storing false turns the flag off.
        prefs("Pref_display").edit().putBoolean("true", false).commit();
        for (Class<? extends Activity> screen : SCREENS) {
            assertFalse(keepsScreenOn(open(screen)));
        }
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            activity.findViewById(R.id.nazadView).performClick();
            // isFinishing becomes true as soon as finish() has been called, before Robolectric
            // runs the destroy steps.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void bannerLoadsAndLeavingShowsAnInterstitial() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            // The log is cleared for each screen so that every pass sees only its own lines.
            ShadowLog.clear();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            waitForLoad(controller.get());
            // Exactly one 320x50 banner load per screen, and no interstitial before the screen is
            // left.
            assertEquals(Arrays.asList("load demo-banner-yandex 320x50"), logged("AdView"));
            assertTrue(logged("InterstitialAd").isEmpty());
            // Taking the screen through pause, stop and destroy produces the interstitial's load
            // line followed by its show line.
            controller.pause().stop().destroy();
            assertEquals(Arrays.asList("load demo-interstitial-yandex", "show demo-interstitial-yandex"),
                    logged("InterstitialAd"));
        }
    }

    @Test
    public void everyTenthTapShowsAnInterstitial() throws Exception {
        Activity activity = open(FollowerDelActivity.class);
        // Nine taps (i from 1 to 9) leave the count one short of ACTIONS_PER_AD, so nothing is
        // logged yet; the tenth tap then gives both the load and the show.
        for (int i = 1; i < AdController.ACTIONS_PER_AD; i++) {
            tap(activity, 0);
        }
        assertTrue(logged("InterstitialAd").isEmpty());
        tap(activity, 0);
        assertEquals(Arrays.asList("load demo-interstitial-yandex", "show demo-interstitial-yandex"),
                logged("InterstitialAd"));
    }
}
