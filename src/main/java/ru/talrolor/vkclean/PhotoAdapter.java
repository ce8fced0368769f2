/*
 * Binds the entry at each position of three parallel lists (text, image URL and a 0/1 selection
 * flag) into an inflated or recycled item view. The universal image loader fetches each image
 * asynchronously. The item count comes from texts alone, so imageUrls (when images are shown) and
 * selectedFlags must be at least as long, or getView throws IndexOutOfBoundsException. The image
 * loader is a process-wide singleton that the first adapter built initialises.
 */
package ru.talrolor.vkclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Grid cells: the image loaded from its URL, the caption and the selected mark. It reads the
 * activity's parallel lists live, so a notifyDataSetChanged shows what they hold now.
 */
public class PhotoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> texts;
    private final ArrayList<String> imageUrls;
    private final ArrayList<Integer> selectedFlags;
    private final boolean showImages;
    private final int itemLayout;

    public PhotoAdapter(Context context, ArrayList<String> texts, ArrayList<String> imageUrls,
                        ArrayList<Integer> selectedFlags, boolean showImages) {
        // The public constructor uses the grid cell layout item_photo.
        this(context, texts, imageUrls, selectedFlags, showImages, R.layout.item_photo);
    }

    PhotoAdapter(Context context, ArrayList<String> texts, ArrayList<String> imageUrls,
                 ArrayList<Integer> selectedFlags, boolean showImages, int itemLayout) {
        inflater = LayoutInflater.from(context);
        this.texts = texts;
        this.imageUrls = imageUrls;
        this.selectedFlags = selectedFlags;
        this.showImages = showImages;
        this.itemLayout = itemLayout;
        // ImageLoader's init must run only once per process, so this guard lets every adapter be
        // constructed without initialising it again. The application context keeps the activity
        // out of the singleton.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the lists change. ScreenTest.tap
        // passes the position as the id to match this.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when it is given. Inflating with attachToRoot false lets the
        // AdapterView attach the row itself.
        View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(texts.get(position));
        if (showImages) {
            ImageLoader.getInstance().displayImage(imageUrls.get(position), (ImageView) view.findViewById(R.id.image));
        }
        // Only a flag of exactly 1 shows the mark; 0 or any other value hides it. INVISIBLE keeps
        // the row's size, and a null flag would throw on unboxing.
        view.findViewById(R.id.mark).setVisibility(selectedFlags.get(position) == 1 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
