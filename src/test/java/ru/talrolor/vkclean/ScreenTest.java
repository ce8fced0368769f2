/*
 * Shared base for the screen tests: it starts a VK server before each test and stops it after. It
 * also provides static helpers that open a screen, run the main looper until a condition holds,
 * and read or touch the rows of the list or grid. Requests answer on background threads and post
 * their results to the main looper, which Robolectric runs only when asked. That is why every
 * helper that inspects the screen idles the looper first.
 */
package ru.talrolor.vkclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vkstub.VkApiServer;

/** Runs each test against a fresh VK stand-in server on its shipped data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    VkApiServer server;

    @Before
    public void startServer() throws Exception {
        server = VkApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the screen and waits for its first load. */
    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // setup runs create, start, resume and visible, so the screen's first load has begun
        // before the wait.
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitForLoad(activity);
        return activity;
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds with an AssertionError instead of hanging the test run.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks already posted, so a condition they satisfy is seen
            // on this pass; the 20 ms sleep lets background threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the screen did not settle");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a load to end: the loading panel hidden. */
    static void waitForLoad(Activity activity) throws InterruptedException {
        // Returns at once if the panel is already hidden, so it only waits out a load that is
        // under way. GONE and INVISIBLE both count as hidden.
        waitUntil(() -> activity.findViewById(R.id.linearLayout_2).getVisibility() != View.VISIBLE);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleView)).getText().toString();
    }

    static AdapterView<?> items(Activity activity) {
        View list = activity.findViewById(R.id.listView);
        // Falls back to gridView when the screen has no listView.
        return (AdapterView<?>) (list != null ? list : activity.findViewById(R.id.gridView));
    }

    /** The rows on screen, each as its text, whether its image has loaded and whether it is marked. */
    static List<String> rows(Activity activity) {
        // Idles first so that posted updates, such as loaded images, are in the views. Only the
        // children currently laid out are read, not every adapter item. A row reads like "Anna
        // Smirnova [image] [selected]", or " [image]" for a cell with empty text.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> items = items(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text)).getText()
                    + (((ImageView) row.findViewById(R.id.image)).getDrawable() != null ? " [image]" : "")
                    + (row.findViewById(R.id.mark).getVisibility() == View.VISIBLE ? " [selected]" : ""));
        }
        return rows;
    }

    static void tap(Activity activity, int position) {
        AdapterView<?> items = items(activity);
        // The position is also passed as the id, matching PhotoAdapter.getItemId. The child index
        // equals the position only while the list is scrolled to the top.
        items.performItemClick(items.getChildAt(position), position, position);
    }

    static Intent longPress(Activity activity, int position) {
        AdapterView<?> items = items(activity);
        // Calls the long-click listener directly, then returns the intent the screen started, or
        // null if it started none.
        items.getOnItemLongClickListener().onItemLongClick(items, items.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text the view shows from now on, in order. */
    static List<String> textsShown(TextView view) {
        List<String> texts = new ArrayList<>();
        // onTextChanged receives the whole new text, so each setText adds one entry in order.
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                texts.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        return texts;
    }

    /** Delete, then OK in the confirm dialog. */
    static void confirmDelete(Activity activity) {
        activity.findViewById(R.id.delView).performClick();
        // liner_ok is the confirm button of the dialog that the delete click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.liner_ok).performClick();
    }

    /** Waits for the toast that ends a delete run, then for the reload after it. */
    static void waitForDeleteAndReload(Activity activity) throws InterruptedException {
        // Any toast counts, so a toast left from an earlier run satisfies this wait at once.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        waitForLoad(activity);
    }
}
