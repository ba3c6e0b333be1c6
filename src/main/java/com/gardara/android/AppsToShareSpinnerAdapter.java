/*
 * Adapts a list of App objects for a Spinner by filling one row layout per item with the app's
 * icon and label. The drop-down delegates to the same row builder, so the closed spinner and its
 * popup rows look alike.
 */
package com.gardara.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each app's icon and name, both in the spinner and in its drop-down.
 */
public class AppsToShareSpinnerAdapter extends ArrayAdapter<App> {

    public AppsToShareSpinnerAdapter(Context context, List<App> apps) {
        super(context, R.layout.app_to_share_row, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the spinner offers one; inflating with attachToRoot false
        // lets the parent add the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.app_to_share_row, parent, false);
        // Both views are overwritten on every call, so a recycled row never keeps the previous
        // app's icon or name.
        App app = getItem(position);
        ((ImageView) row.findViewById(R.id.appIcon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.appName)).setText(app.getAppName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
