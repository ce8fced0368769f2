/*
 * A runner rather than an assertion test: it opens the chosen screen and waits for every row's
 * image. If the wait times out it still reports, printing the title, any empty hint and each row
 * numbered from 1. It then draws the window's decor view into a bitmap and writes it out as PNG.
 */
package ru.talrolor.vkclean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: Robolectric hosts one screen, named by -Dscreen=followers|photos|videos (followers by
 * default), against the VK stand-in server on its shipped data. It runs the looper until the
 * screen settles, prints its title and rows, and saves a picture of it to target/screen-NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends ScreenTest {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "followers");
        // Any other value, a typo included, falls back to the follower screen, but the file name
        // still uses the value as given.
        Class<? extends Activity> type = screen.equals("photos") ? PhotoActivity.class
                : screen.equals("videos") ? VideoActivity.class : FollowerDelActivity.class;
        Activity activity = open(type);
        try {
            // allMatch is true when there are no rows, so an empty screen does not wait.
            waitUntil(() -> rows(activity).stream().allMatch(row -> row.contains("[image]")));
        } catch (AssertionError imagesStillLoading) {
            // print what the screen shows all the same
        }
        List<String> rows = rows(activity);
        System.out.println("screen: " + type.getSimpleName());
        System.out.println("title: " + title(activity));
        // The empty hint is printed only while linearLayout_3 is visible.
        if (activity.findViewById(R.id.linearLayout_3).getVisibility() == View.VISIBLE) {
            System.out.println("empty panel: " + ((TextView) activity.findViewById(R.id.listText)).getText());
        }
        for (int i = 0; i < rows.size(); i++) {
            System.out.println("row " + (i + 1) + ": " + rows.get(i));
        }
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets Robolectric draw real pixels here. createBitmap needs a
        // nonzero size, so this relies on the decor view having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create folders.
        String file = "target/screen-" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
