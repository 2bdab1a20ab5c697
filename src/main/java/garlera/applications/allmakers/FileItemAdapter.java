/*
 * List adapter whose data items are FileItemView instances used as models. Each row is built by
 * copying the model's title, icon, extra value and color into a new or recycled FileItemView.
 * Callers fill it with clear and addItem. Neither method calls notifyDataSetChanged, so the caller
 * must notify the list after changing it.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FileItemAdapter extends BaseAdapter {
    private Context context;
    private List<FileItemView> items = new ArrayList<FileItemView>();

    public FileItemAdapter(Context context) {
        this.context = context;
    }

    public final void clear() {
        items = null;
        items = new ArrayList<FileItemView>();
    }

    public final void addItem(FileItemView it) {
        items.add(it);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are cleared or reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileItemView itemView = items.get(position);
        // With no recycled row a fresh view is built from the model. The stored model itself is
        // never returned, so it is never attached to a list as a row.
        if (convertView == null) {
            return new FileItemView(itemView.getContext(), (String) itemView.getTitle().toString(), itemView.getIcon(), itemView.getExtra(), itemView.getColor());
        } else {
            // The cast holds because this adapter only ever hands out FileItemView rows.
            FileItemView rowView = (FileItemView) convertView;
            rowView.setTitle(itemView.getTitle().toString());
            rowView.setIcon(itemView.getIcon());
            rowView.setExtra(itemView.getExtra());
            rowView.setColor(itemView.getColor());
            return rowView;
        }
    }
}
