/*
 * Checks the photo grid against the server's shipped data. It covers the user's five photos and a
 * filter dialog whose wall and saved boxes exclude each other. It also covers deleting in two
 * rounds down to the empty state, the error text when the server is down, and opening a photo page
 * on long press. Cells have no caption, so a loaded cell reads " [image]".
 */
package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class PhotoActivityTest extends ScreenTest {
    PhotoActivity activity;

    @Before
    public void openScreen() throws Exception {
        activity = open(PhotoActivity.class);
    }

    @Test
    public void gridShowsEveryPhotoOfTheUser() throws Exception {
        assertEquals("Фотографии", title(activity));
        // photoIds is the activity's id list in display order.
        assertEquals(Arrays.asList("201", "202", "203", "204", "205"), activity.photoIds);
        waitUntil(() -> rows(activity).stream().allMatch(row -> row.equals(" [image]")));
        assertTrue(activity.selectButton.isEnabled());
    }

    @Test
    public void filterListsTheSavedAlbumAndKeepsTheTitle() throws Exception {
        activity.filterButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox wall = (CheckBox) dialog.findViewById(R.id.wallCheck);
        CheckBox saved = (CheckBox) dialog.findViewById(R.id.repostCheck);
        assertEquals("Сохранённые фотографии", saved.getText().toString());
        assertTrue(wall.isChecked());
        // The two boxes act like radio buttons: checking saved clears wall and the other way
        // round. The last click leaves only saved checked.
        saved.performClick();
        assertFalse(wall.isChecked());
        wall.performClick();
        assertFalse(saved.isChecked());
        saved.performClick();
        dialog.findViewById(R.id.liner_primenit).performClick();
        waitForLoad(activity);
        // The saved album holds photos 204 and 205, and the title does not change with the album.
        assertEquals(Arrays.asList("204", "205"), activity.photoIds);
        assertEquals("Фотографии", title(activity));
    }

    @Test
    public void deleteRemovesTheSelectedPhotosAfterConfirmation() throws Exception {
        // Cells 0 and 1 are photos 201 and 202, so 203 to 205 remain afterwards.
        tap(activity, 0);
        tap(activity, 1);
        activity.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Удалить выбранные фотографии?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.liner_close).performClick();
        assertFalse(dialog.isShowing());

        List<String> progress = textsShown(activity.progressText);
        confirmDelete(activity);
        assertFalse(activity.filterButton.isEnabled());
        waitForDeleteAndReload(activity);
        assertTrue(activity.filterButton.isEnabled());
        assertTrue(progress.contains("Удаление фотографий\n1/2"));
        assertEquals("Удалено 2 фотографий", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("203", "204", "205"), activity.photoIds);

        // Select all picks the three photos left. This test waits on the exact toast text, because
        // the earlier toast is still the latest one and would satisfy waitForDeleteAndReload at
        // once.
        activity.selectButton.performClick();
        confirmDelete(activity);
        waitUntil(() -> "Удалено 3 фотографий".equals(ShadowToast.getTextOfLatestToast()));
        // The reload then ends empty: select is disabled and the empty panel shows its hint.
        waitForLoad(activity);
        assertTrue(activity.photoIds.isEmpty());
        assertFalse(activity.selectButton.isEnabled());
        assertEquals(View.VISIBLE, activity.emptyPanel.getVisibility());
        assertEquals("Здесь ничего нет", activity.listText.getText().toString());
    }

    @Test
    public void failedUserRequestSaysSo() throws Exception {
        // With the server stopped before the screen is built, its first request fails. The test
        // builds the screen without open and waits for the failure text on progressText.
        server.stop();
        PhotoActivity failed = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        waitUntil(() -> "Не удалось загрузить данные".equals(failed.progressText.getText().toString()));
    }

    @Test
    public void longPressOpensThePhoto() {
        // Cell 0 is photo 201 of user 1001.
        assertEquals("https://vk.com/photo1001_201", longPress(activity, 0).getData().toString());
    }
}
