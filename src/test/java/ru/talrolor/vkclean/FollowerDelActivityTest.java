package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class FollowerDelActivityTest extends ScreenTest {
    FollowerDelActivity activity;

    @Before
    public void open() throws Exception {
        activity = Robolectric.buildActivity(FollowerDelActivity.class).setup().get();
        waitForLoad(activity);
    }

    List<String> names() {
        return activity.userNames;
    }

    @Test
    public void listsFollowersWithAvatarsLeavingOutDeletedProfiles() throws Exception {
        assertEquals("Подписчики", title(activity));
        assertEquals(Arrays.asList("Anna Smirnova", "Maria Ivanova", "Olga Kuznetsova", "Petr Sokolov", "Dmitry Popov"), names());
        waitUntil(() -> rows(activity).get(0).equals("Anna Smirnova [image]"));
        assertTrue(activity.selectButton.isEnabled());
        assertEquals(View.INVISIBLE, activity.overlayLayout.getVisibility());
    }
}
