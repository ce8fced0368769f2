/*
 * Checks the video grid against the server's shipped data. It covers the three videos listed,
 * select-all followed by delete with confirmation and progress, the empty state afterwards, and
 * opening a video page on long press.
 */
package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class VideoActivityTest extends ScreenTest {
    VideoActivity activity;

    @Before
    public void openScreen() throws Exception {
        activity = open(VideoActivity.class);
    }

    @Test
    public void gridShowsTheUsersVideos() throws Exception {
        assertEquals("Видеозаписи", title(activity));
        assertEquals(Arrays.asList("301", "302", "303"), activity.videoIds);
        waitUntil(() -> rows(activity).stream().allMatch(row -> row.equals(" [image]")));
        assertTrue(activity.selectButton.isEnabled());
    }

    @Test
    public void deleteRemovesTheSelectedVideosAfterConfirmation() throws Exception {
        // One cell is tapped and the dialog cancelled; select all afterwards still gives all
        // three, title "3".
        tap(activity, 1);
        activity.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.liner_close).performClick();
        assertFalse(dialog.isShowing());
        activity.selectButton.performClick();
        assertEquals("3", title(activity));

        List<String> progress = textsShown(activity.progressText);
        confirmDelete(activity);
        waitForDeleteAndReload(activity);
        // Progress starts at the first of three steps. After the reload the list is empty, select
        // is disabled, the empty panel shows and the title returns to the screen name.
        assertTrue(progress.contains("Удаление видеозаписей\n1/3"));
        assertEquals("Удалено 3 видеозаписей", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.videoIds.isEmpty());
        assertFalse(activity.selectButton.isEnabled());
        assertEquals(View.VISIBLE, activity.emptyPanel.getVisibility());
        assertEquals("Видеозаписи", title(activity));
    }

    @Test
    public void longPressOpensTheVideo() {
        // Cell 1 is video 302 of user 1001.
        assertEquals("https://vk.com/video1001_302", longPress(activity, 1).getData().toString());
    }
}
