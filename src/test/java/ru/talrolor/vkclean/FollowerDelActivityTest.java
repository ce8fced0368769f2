/*
 * Checks the follower screen against the server's shipped data. It covers the list of five
 * followers, the filter dialog for sex and banned-only, toggling the selection, deleting after
 * confirmation with progress and a toast, and opening a profile on long press. Each test starts
 * from a screen that openScreen has opened and fully loaded. The tests read activity fields such
 * as userNames, selectButton, filterButton and emptyPanel directly, so those fields must keep
 * these names.
 */
package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class FollowerDelActivityTest extends ScreenTest {
    FollowerDelActivity activity;

    @Before
    public void openScreen() throws Exception {
        activity = open(FollowerDelActivity.class);
    }

    List<String> names() {
        // Read again on every call, so it sees the names after each reload.
        return activity.userNames;
    }

    Dialog openFilter() {
        // Relies on the click showing a dialog, so getLatestDialog returns the filter dialog.
        activity.findViewById(R.id.nastroiView).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static int background(Dialog dialog, int id) {
        // getCreatedFromResId gives the drawable resource a background was built from. This tells
        // the chosen sex button (btn_start2) apart from the others (btn_start).
        return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsFollowersWithAvatarsLeavingOutDeletedProfiles() throws Exception {
        assertEquals("Подписчики", title(activity));
        assertEquals(Arrays.asList("Anna Smirnova", "Maria Ivanova", "Olga Kuznetsova", "Petr Sokolov", "Dmitry Popov"), names());
        // Avatars load asynchronously, so the test waits rather than asserting at once. A row
        // reads as the name plus " [image]" once its ImageView has a drawable.
        waitUntil(() -> rows(activity).get(0).equals("Anna Smirnova [image]"));
        assertTrue(activity.selectButton.isEnabled());
        assertEquals(View.INVISIBLE, activity.emptyPanel.getVisibility());
    }

    @Test
    public void filterBySexAndBannedOnly() throws Exception {
        Dialog dialog = openFilter();
        assertEquals("Пол", ((TextView) dialog.findViewById(R.id.polText)).getText().toString());
        // butt_1 starts out chosen; clicking butt_2 moves the btn_start2 background over to it.
        assertEquals(R.drawable.btn_start2, background(dialog, R.id.butt_1));
        dialog.findViewById(R.id.butt_2).performClick();
        assertEquals(R.drawable.btn_start, background(dialog, R.id.butt_1));
        assertEquals(R.drawable.btn_start2, background(dialog, R.id.butt_2));
        // liner_primenit applies the filter and starts a reload, so the names are read only after
        // waitForLoad.
        dialog.findViewById(R.id.liner_primenit).performClick();
        waitForLoad(activity);
        // With butt_2 chosen, three of the five followers remain; adding blockCheck then narrows
        // them to one.
        assertEquals(Arrays.asList("Anna Smirnova", "Maria Ivanova", "Olga Kuznetsova"), names());

        dialog = openFilter();
        dialog.findViewById(R.id.blockCheck).performClick();
        dialog.findViewById(R.id.liner_primenit).performClick();
        waitForLoad(activity);
        assertEquals(Arrays.asList("Olga Kuznetsova"), names());
    }

    @Test
    public void noFollowerDisablesSelectAndFilterAndShowsTheEmptyPanel() throws Exception {
        Dialog dialog = openFilter();
        // butt_3 together with banned-only matches no follower in the shipped data, which produces
        // the empty case.
        dialog.findViewById(R.id.butt_3).performClick();
        dialog.findViewById(R.id.blockCheck).performClick();
        dialog.findViewById(R.id.liner_primenit).performClick();
        waitForLoad(activity);
        assertTrue(names().isEmpty());
        // With no rows, the select and filter buttons are both disabled and the empty panel shows
        // its hint.
        assertFalse(activity.selectButton.isEnabled());
        assertFalse(activity.filterButton.isEnabled());
        assertEquals(View.VISIBLE, activity.emptyPanel.getVisibility());
        assertEquals("Здесь ничего нет", activity.listHint.getText().toString());
    }

    @Test
    public void tapsAndSelectAllToggleRowsAndTheTitleCounts() {
        // The title switches from the screen name to the number selected: taps on rows 0 and 2
        // give "2", and delete appears.
        tap(activity, 0);
        tap(activity, 2);
        assertEquals("2", title(activity));
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());
        assertTrue(rows(activity).get(2).endsWith("[selected]"));

        // The first press selects all five (title "5"); the second clears them all, which restores
        // the title and hides delete.
        activity.selectButton.performClick();
        assertEquals("5", title(activity));
        activity.selectButton.performClick();
        assertEquals("Подписчики", title(activity));
        assertEquals(View.INVISIBLE, activity.deleteButton.getVisibility());

        // Two taps on the same row cancel out, leaving the unselected state.
        tap(activity, 1);
        tap(activity, 1);
        assertEquals("Подписчики", title(activity));
        assertEquals(View.INVISIBLE, activity.deleteButton.getVisibility());
        assertFalse(rows(activity).get(1).contains("[selected]"));
    }

    @Test
    public void removeBansTheSelectedFollowersAfterConfirmation() throws Exception {
        // Rows 0 and 3 are Anna Smirnova and Petr Sokolov, which is why those two are missing
        // after the delete.
        tap(activity, 0);
        tap(activity, 3);
        activity.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Удалить выбранных подписчиков?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("Отмена", ((TextView) dialog.findViewById(R.id.close)).getText().toString());
        // Cancel closes the dialog without deleting, so all five names stay.
        dialog.findViewById(R.id.liner_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, names().size());

        // The watcher is attached before confirming, so it records every progress text, including
        // the brief "1/2" step.
        List<String> progress = textsShown(activity.progressText);
        confirmDelete(activity);
        // The filter is disabled while the delete runs and enabled again after the reload.
        assertFalse(activity.filterButton.isEnabled());
        waitForDeleteAndReload(activity);
        assertTrue(activity.filterButton.isEnabled());
        assertTrue(progress.contains("Удаление подписчиков\n1/2"));
        // The toast counts the deleted followers, and the reload leaves three names with the title
        // back to the screen name.
        assertEquals("Удалено 2 подписчиков", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Maria Ivanova", "Olga Kuznetsova", "Dmitry Popov"), names());
        assertEquals("Подписчики", title(activity));
    }

    @Test
    public void longPressOpensTheProfile() {
        // Row 1 is Maria Ivanova, so the started intent carries her profile URL.
        assertEquals("https://vk.com/id102", longPress(activity, 1).getData().toString());
    }
}
