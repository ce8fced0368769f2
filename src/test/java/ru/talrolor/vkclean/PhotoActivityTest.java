package ru.talrolor.vkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class PhotoActivityTest extends ScreenTest {
    PhotoActivity activity;

    @Before
    public void open() throws Exception {
        activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        waitForLoad(activity);
    }

    @Test
    public void gridShowsEveryPhotoOfTheUser() throws Exception {
        assertEquals("Фотографии", title(activity));
        assertEquals(Arrays.asList("201", "202", "203", "204", "205"), activity.photoIds);
        waitUntil(() -> rows(activity).stream().allMatch(row -> row.equals(" [image]")));
        assertTrue(activity.selectButton.isEnabled());
    }
}
