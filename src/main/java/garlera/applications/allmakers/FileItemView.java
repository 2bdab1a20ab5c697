/*
 * Row view for a file list. It inflates the fileItem layout into itself and exposes an icon, a
 * title, an int extra and a background color. FileItemAdapter reads these getters from model
 * instances and writes them with the setters onto the rows it shows. The color is stored in a
 * field and applied through the superclass, because this class's own setBackgroundColor override
 * ignores its argument.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FileItemView extends LinearLayout {
    private ImageView icon;
    private TextView title;
    int extra;
    int color;

    public FileItemView(Context context, String mTitle, Drawable mIcon, int extra, int color) {
        super(context);
        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // lookups below must come after this call.
        LayoutInflater.from(context).inflate(LayoutIds.fileItem, this);
        this.icon = ((ImageView) findViewById(ViewIds.fileItemIcon));
        this.title = ((TextView) findViewById(ViewIds.fileItemTitle));
        setTitle(mTitle);
        setIcon(mIcon);
        this.extra = extra;
        setColor(color);
    }

    public final CharSequence getTitle() {
        return this.title.getText();
    }

    public final void setColor(int color) {
        this.color = color;
        // The call must go to super, since the overridden setBackgroundColor does nothing and the
        // color would never show.
        super.setBackgroundColor(this.color);
    }

    public final void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public final void setTitle(String mTitle) {
        this.title.setText(mTitle);
    }

    public final Drawable getIcon() {
        return this.icon.getDrawable();
    }

    public final void setExtra(int extra) {
        this.extra = extra;
    }

    public final int getExtra() {
        return this.extra;
    }

    public final int getColor() {
        return this.color;
    }

    // The background is only changed through setColor
    @Override
    public final void setBackgroundColor(int color) {
    }
}
