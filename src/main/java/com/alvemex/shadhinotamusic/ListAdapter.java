/*
 * Builds each row as a bare TextView in code, reusing any row the list passes back and renewing
 * only its text.
 */
package com.alvemex.shadhinotamusic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The song list: each row shows the title at its position in the bangla.ttf typeface. The
 * resource argument is unused (SectionOne passes 0), since the rows are built here.
 */
public class ListAdapter extends ArrayAdapter<String> {
    private final Typeface font;

    public ListAdapter(Context context, int resource, String[] values) {
        super(context, resource, values);
        // Loaded once here and shared by every row, instead of being read from the assets on each
        // getView call.
        font = Typeface.createFromAsset(context.getAssets(), "bangla.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            // 12 dp as whole pixels: density 2.0 gives 24.
            int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTypeface(font);
        }
        // Set on every call, since a reused row still shows its old title.
        row.setText(getItem(position));
        return row;
    }
}
