/*
 * A ListView used as the popup for group-2 strip buttons. attachToItem anchors it above the
 * button's strip, and setLeftMargin moves it sideways to the button. loadItems fills a
 * StripMenuAdapter, either with the given names or with a list fetched through libIO, and restores
 * the selected position. setMenuVisible(false) hides the menu, drops its adapter and unchecks the
 * anchor button. setupMenu turns the padding into pixels and installs the click listener.
 * onMeasure widens the list to its widest item within limits, and onDraw paints its border.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

import garlera.applications.filemanager.StringList;

public class StripMenuClass extends ListView {
    private final int defaultMinWidth = 100;
    private final int defaultPadding = 20;
    /**
     * Left, top, right and bottom padding in dp, converted in place to pixels by setupMenu. onDraw
     * reads the pixel values for the border inset.
     */
    private final int[] padding = {1, 1, 1, 0};
    public StripIconButton anchorItem = null;
    public Context context;
    public RelativeLayout.LayoutParams layoutParams = null;
    public int maxItemWidth;
    int menuMinWidth;
    /**
     * Despite its name, this is extra width (20 dp) added in onMeasure, not top padding.
     */
    int menuPaddingTop;
    public Paint paint = null;

    public StripMenuClass(Context ctx) {
        super(ctx);
        context = ctx;
    }

    public StripMenuClass(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
    }

    public StripMenuClass(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        context = ctx;
    }

    /**
     * The buffer is read as a StringList. If the first string is "0", the second is a label, and
     * the first adapter item equal to it becomes selected. With no match, the selection is
     * unchanged. Otherwise the second string is a position, where 9999 means no selection. For
     * example, "1" and "3" select position 3.
     */
    private void restoreSelection(byte[] buffer) {
        StringList saved = new StringList(buffer, (byte) 0);
        StripMenuAdapter adapter = (StripMenuAdapter) getAdapter();
        if (saved.getString(0).equals("0")) {
            int idx = 0;
            while (idx < adapter.getCount()) {
                if (adapter.getItem(idx).equals(saved.getString(1))) {
                    adapter.selectedPosition = idx;
                    return;
                }
                idx++;
            }
            return;
        }
        int pos = (int) Long.parseLong(saved.getString(1));
        if (pos == 9999) {
            adapter.selectedPosition = -1;
        } else {
            adapter.selectedPosition = pos;
        }
    }

    public final void setupMenu() {
        // A zero cache color hint keeps the list from filling its background with a solid color
        // while scrolling, so the border paint in onDraw stays visible.
        setCacheColorHint(0);
        setVerticalFadingEdgeEnabled(false);
        menuMinWidth = DialogHelper.dpToPx(100);
        maxItemWidth = 0;
        for (int i = 0; i < 4; i++) {
            if (padding[i] > maxItemWidth) {
                maxItemWidth = padding[i];
            }
            padding[i] = DialogHelper.dpToPx(padding[i]);
            menuPaddingTop = DialogHelper.dpToPx(20);
        }
        setPadding(padding[0], padding[1], padding[2], padding[3]);
        setOnItemClickListener(new StripMenuItemClickListener(this));
    }

    /**
     * Has no effect until attachToItem has created the layout parameters.
     */
    public final void setLeftMargin(int leftMargin) {
        if (layoutParams != null) {
            layoutParams.leftMargin = leftMargin;
            setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    /**
     * All libIO traffic happens between MAINLOOP_REQUEST_SOFTSET and CLEAR. If
     * waitForServerResponse returns less than 2, the given names are shown with no selection.
     */
    public final void loadItems(int group, String[] items) {
        byte[] selectionData = null;
        int selectedPosition = -1;
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_MAINLOOP_REQUEST_SOFTSET, 0, null);
        if (MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true) >= 2) {
            // A single name beginning with '\b' asks the library for the list. Its second
            // character 'a' selects request type 1, and anything else selects 0.
            if (items.length == 1 && items[0].charAt(0) == '\b') {
                byte type = items[0].charAt(1) == 'a' ? (byte) 1 : 0;
                byte[] request = {type};
                int size = MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETCOMBOSIZE, 1, request);
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    buffer[0] = type;
                    MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETCOMBODATA, size, buffer);
                    // The reply holds a dword count, then for each entry a dword byte length and
                    // that many UTF-16LE bytes. The last entry is the selected position as decimal
                    // text and is not shown. For example, a count of 3 gives two menu items.
                    int listSize = MainGarleRaClass.getDword(buffer, 0);
                    String[] allItems = new String[listSize];
                    int offset = 0 + 4;
                    for (int i = 0; i < listSize; i++) {
                        int itemLen = MainGarleRaClass.getDword(buffer, offset);
                        int textOffset = offset + 4;
                        byte[] itemBytes = new byte[itemLen];
                        System.arraycopy(buffer, textOffset, itemBytes, 0, itemLen);
                        try {
                            allItems[i] = new String(itemBytes, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            allItems[i] = "";
                        }
                        offset = textOffset + itemLen;
                    }
                    items = new String[(listSize - 1)];
                    System.arraycopy(allItems, 0, items, 0, listSize - 1);
                    selectedPosition = (int) Long.parseLong(allItems[listSize - 1]);
                } else {
                    items = new String[0];
                    selectedPosition = -1;
                }
            } else {
                // Otherwise only the stored selection for this group is fetched. The first byte is
                // a marker and the group id is at offset 4. The reply buffer is at least 8 bytes
                // so that both fields fit.
                byte[] request = new byte[8];
                request[0] = Byte.MAX_VALUE;
                MainGarleRaClass.putDword(request, 4, group);
                int size = MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETCOMBOSIZE, 1, request);
                if (size > 0) {
                    if (size < 8) {
                        selectionData = new byte[8];
                    } else {
                        selectionData = new byte[size];
                    }
                    selectionData[0] = Byte.MAX_VALUE;
                    MainGarleRaClass.putDword(selectionData, 4, group);
                    MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETCOMBODATA, size, selectionData);
                }
            }
        }
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR, 0, null);
        StripMenuAdapter adapter = new StripMenuAdapter(this, context, items);
        adapter.selectedPosition = selectedPosition;
        setAdapter(adapter);
        // Selection data can only be applied once the adapter is set, since restoreSelection
        // searches its items.
        if (selectionData != null) {
            restoreSelection(selectionData);
        }
        setSelectionFromTop(adapter.selectedPosition, 0);
    }

    public final void attachToItem(StripIconButton item) {
        this.anchorItem = item;
        // The button's parent is the row and its grandparent the strip. The menu sits above the
        // strip, aligned with its left edge, until setLeftMargin shifts it.
        StripBarClass parent = (StripBarClass) item.getParent().getParent();
        // Creating the paint is what turns on the border drawing in onDraw.
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStrokeWidth(0.0f);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(RelativeLayout.ALIGN_LEFT, parent.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, parent.getId());
        setLayoutParams(this.layoutParams);
    }

    public final void setMenuVisible(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
            return;
        }
        setVisibility(View.GONE);
        // Hiding also drops the items and releases the anchor. The anchor button is unchecked, and
        // strip scrolling and resizing stop repositioning the menu.
        setAdapter(null);
        if (this.anchorItem != null) {
            DialogHelper.setStripChecked(this.anchorItem, false);
            this.anchorItem = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the whole view with the border color. Before Honeycomb, the area inside the
        // padding is then filled with the light background, leaving a border as wide as the
        // padding.
        if (this.paint != null) {
            int backgroundColor = AppUtils.getAppContext().getResources().getColor(ColorIds.stripMenuBorder);
            this.paint.setColor(backgroundColor);
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), this.paint);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                this.paint.setColor(getResources().getColor(android.R.color.background_light));
                canvas.drawRect(new Rect(this.padding[0], this.padding[1], getWidth() - this.padding[2], getHeight() - this.padding[3]), this.paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int maxWidth;
        // The height from the normal ListView measure is kept. Only the width is replaced.
        super.onMeasure(widthSpec, heightSpec);
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int widest = 0;
            int count = adapter.getCount();
            int i = 0;
            while (i < count) {
                // Each item view is built fresh, without a recycled view, and measured with the
                // parent's specs.
                View child = adapter.getView(i, null, null);
                if (child != null) {
                    child.measure(widthSpec, heightSpec);
                    int childWidth = child.getMeasuredWidth();
                    if (childWidth <= widest) {
                        childWidth = widest;
                    }
                    maxWidth = childWidth;
                } else {
                    maxWidth = widest;
                }
                i++;
                widest = maxWidth;
            }
            // The width is the widest item plus the side padding and the extra 20 dp, then clamped
            // to at least 100 dp and at most the frame width. The frame limit wins: widest 150,
            // padding 2+2 and extra 40 give 194, which a 180-pixel frame cuts to 180.
            int totalWidth = getPaddingLeft() + widest + getPaddingRight() + menuPaddingTop;
            if (totalWidth < menuMinWidth) {
                totalWidth = menuMinWidth;
            }
            if (totalWidth > MainGarleRaClass.frameView.getWidth()) {
                totalWidth = MainGarleRaClass.frameView.getWidth();
            }
            setMeasuredDimension(totalWidth, getMeasuredHeight());
        }
    }
}
