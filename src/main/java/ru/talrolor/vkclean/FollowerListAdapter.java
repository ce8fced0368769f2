/*
 * Reuses PhotoAdapter's binding unchanged and only swaps in the item_follower layout. That layout
 * must therefore still contain views with the ids text, image and mark.
 */
package ru.talrolor.vkclean;

import android.content.Context;

import java.util.ArrayList;

/**
 * List rows: the follower's avatar, name and selected mark, laid out as a row instead of a cell.
 */
public class FollowerListAdapter extends PhotoAdapter {

    public FollowerListAdapter(Context context, ArrayList<String> names, ArrayList<String> photoUrls,
                               ArrayList<Integer> selectedFlags, boolean showImages) {
        super(context, names, photoUrls, selectedFlags, showImages, R.layout.item_follower);
    }
}
