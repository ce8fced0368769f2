package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class VideoActivityTest extends ScreenTest {
    VideoActivity activity;

    @Before
    public void open() throws Exception {
        activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        waitForLoad(activity);
    }

    @Test
    public void gridShowsTheUsersVideos() throws Exception {
        assertEquals("Видеозаписи", title(activity));
        assertEquals(Arrays.asList("301", "302", "303"), activity.videoIds);
        waitUntil(() -> rows(activity).stream().allMatch(row -> row.equals(" [image]")));
        assertTrue(activity.selectButton.isEnabled());
    }
}
