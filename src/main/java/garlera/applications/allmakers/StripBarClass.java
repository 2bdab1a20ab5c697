/*
 * A horizontally scrolling strip whose StripIconRow holds StripIconButtons. The strip paints its
 * own band and gradient background, sizes and centres itself against the frame, and routes button
 * presses. onItemSelected looks the pressed button up in DialogHelper's parallel static tables, by
 * using its view id as the index. From there it opens the color dialog, toggles an animated sub
 * strip, pops up the shared StripMenuClass list next to the button, or sends a command through
 * sendStripSize. Strips chain through subStripBar and parentStripBar: padding changes and hiding
 * pass down the chain. Layout state is shared through MainGarleRaClass statics such as stripMenu,
 * frameView, openGlLayer and fullScreenFlags.
 */
package garlera.applications.allmakers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class StripBarClass extends HorizontalScrollView {
    /**
     * Milliseconds the sub strip waits before its hide animation starts.
     */
    public static int showDelay = 150;
    /**
     * Length in milliseconds of both the slide and the fade animations.
     */
    public static int showDuration = 120;
    /**
     * Pixels the sub strip slides on translationY when it appears or leaves.
     */
    public static int slideOffset = 20;
    public Context context;
    /**
     * The button row. Its pressed flag is reused by onDraw to record that the children were made
     * visible once.
     */
    public StripIconRow container;
    /**
     * Row size seen by the last draw. onDraw compares it with the current row width to detect a
     * resize.
     */
    public int contentHeight;
    public int contentWidth;
    public StripIconButton itemView = null;
    /**
     * Row height minus paddingTop, latched on the first snapped draw and used as the base for the
     * four-pixel snap.
     */
    public int anchorTop = -1;
    /**
     * Total top padding of the row (band height plus gap), set by setStripPadding.
     */
    public int paddingTop = -1;
    /**
     * getBottom() at the top-level strip's last snap. A different bottom forces a new snap.
     */
    public int lastBottom = -1;
    public Paint paint;
    /**
     * Pixel height of the top band. The row's top padding starts below it.
     */
    public int stripHeight = 0;
    public boolean isVisibleFlag = false;
    /**
     * When set, the black band is skipped and the gradient rows are drawn inset from both sides.
     */
    public boolean useGradient = false;
    public int pendingTop = -1;
    /**
     * Despite its name, this holds the layout height that updateWidth applies. -1 means the height
     * has not been snapped, so the layout height is left alone.
     */
    public int fixedWidth = -1;
    /**
     * Strip that animateStrip slides in and out. setStripPadding and hiding also pass down to it.
     */
    public StripBarClass subStripBar = null;
    /**
     * Non-null marks a sub strip, which onDraw snaps by anchorTop alone.
     */
    public StripBarClass parentStripBar = null;
    // strip index of the row StripIconRow shows; -1 until setSelectedStrip builds it
    public int selectedIndex = -1;
    // buttons toggle their checked state (strip-customising dialog) instead of sending commands
    public boolean multiSelect;
    // set on a frame size change; the idle loop then recomputes the strip width
    public boolean needsLayout;

    /**
     * Every constructor starts the recorded content size at zero. The first draw with a non-empty
     * row therefore takes the resize path in onDraw.
     */
    public StripBarClass(Context ctx) {
        super(ctx);
        contentWidth = 0;
        contentHeight = 0;
        initStrip(ctx);
    }

    public StripBarClass(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        contentWidth = 0;
        contentHeight = 0;
        initStrip(ctx);
    }

    public StripBarClass(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        contentWidth = 0;
        contentHeight = 0;
        initStrip(ctx);
    }

    /**
     * Clipping is turned off on both the strip and the row so children can draw outside their
     * bounds. The row fills the strip and lays out horizontally.
     */
    private void initStrip(Context ctx) {
        pendingTop = -1;
        paint = new Paint();
        paint.setAntiAlias(false);
        context = ctx;
        setClipChildren(false);
        setClipToPadding(false);
        setForegroundGravity(Gravity.CENTER);
        container = new StripIconRow(this, context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setClipChildren(false);
        container.setClipToPadding(false);
        addView(container);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return 0.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 0.0f;
    }

    /**
     * Child ids are indices into the DialogHelper item tables, so this redraws only the buttons
     * for that item. The loop is skipped entirely while the strip is not shown.
     */
    public final void invalidateChildWithId(int id) {
        if (isShown()) {
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = container.getChildAt(i);
                if (child != null && child.getId() == id) {
                    child.invalidate();
                }
            }
        }
    }

    /**
     * Sends a 12-byte request with three dwords at offsets 0, 4 and 8: GUICOMMAND_AUI_EXECUTE_STRIPCMD, itemCount
     * and stripType. The send happens between libIO 7 and libIO 8, after waiting for the server
     * response.
     */
    public static void sendStripSize(int itemCount, int stripType) {
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
        byte[] request = new byte[12];
        MainGarleRaClass.putDword(request, 0, MainGarleRaClass.GUICOMMAND_AUI_EXECUTE_STRIPCMD);
        MainGarleRaClass.putDword(request, 4, itemCount);
        MainGarleRaClass.putDword(request, 8, stripType);
        MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 12, request);
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (MainGarleRaClass.stripMenu.anchorItem != null) {
            int xPos = MainGarleRaClass.stripMenu.anchorItem.computePopupX(false);
            MainGarleRaClass.stripMenu.setLeftMargin(xPos);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height;
        int width;
        int effectiveHeight;
        int bWidth = container.getWidth();
        int bHeight = container.getHeight();
        // Snapping only happens when bit 0 of clientControlFlags is set and openGlSuccessStage is
        // 4. Otherwise the row height is used as is.
        if ((MainGarleRaClass.clientControlFlags & 1) != 0 && MainGarleRaClass.openGlSuccessStage == 4) {
            if (anchorTop == -1) {
                anchorTop = bHeight - paddingTop;
            }
            // Snap the strip height so that it lines up on a multiple of four pixels
            if (fixedWidth != -1 && (parentStripBar != null || getBottom() == lastBottom)) {
                // Already snapped: a sub strip keeps its height for good, and the top strip keeps
                // it until its bottom edge moves.
                effectiveHeight = bHeight;
            } else if (parentStripBar == null) {
                lastBottom = getBottom();
                // Example: lastBottom 100 and anchorTop 40 give (99-40)&3 = 3, so the height
                // becomes 39. In cases 1 to 3, contentWidth is set one below the row width so that
                // the size check further down calls updateWidth and applies the new height.
                switch ((lastBottom - 1 - anchorTop) & 3) {
                    case 1:
                        fixedWidth = anchorTop + 1;
                        contentWidth = bWidth - 1;
                        effectiveHeight = bHeight;
                        break;
                    case 2:
                        fixedWidth = anchorTop + 2;
                        contentWidth = bWidth - 1;
                        effectiveHeight = bHeight;
                        break;
                    case 3:
                        fixedWidth = anchorTop - 1;
                        contentWidth = bWidth - 1;
                        effectiveHeight = bHeight;
                        break;
                    default:
                        fixedWidth = anchorTop;
                        effectiveHeight = bHeight;
                        break;
                }
            } else {
                // A sub strip snaps by anchorTop alone. For example, 42&3 = 2 gives a height of
                // 40.
                switch (anchorTop & 3) {
                    case 1:
                        fixedWidth = anchorTop - 1;
                        contentWidth = bWidth - 1;
                        effectiveHeight = bHeight;
                        break;
                    case 2:
                        fixedWidth = anchorTop - 2;
                        contentWidth = bWidth - 1;
                        effectiveHeight = bHeight;
                        break;
                    case 3:
                        fixedWidth = anchorTop + 1;
                        contentWidth = bWidth - 1;
                        effectiveHeight = bHeight;
                        break;
                    default:
                        fixedWidth = anchorTop;
                        effectiveHeight = bHeight;
                        break;
                }
            }
        } else {
            effectiveHeight = bHeight;
        }
        // On a width change, record the new size, resize the layout through updateWidth and ask
        // for another draw. Nothing is painted on this pass.
        if (contentWidth != bWidth) {
            contentWidth = bWidth;
            contentHeight = effectiveHeight;
            updateWidth(getWidth());
            invalidate();
            return;
        }
        // The first draw after the row has a width makes all its children visible. Setting
        // container.pressed keeps this from repeating.
        if (contentWidth != 0 && !container.pressed) {
            container.pressed = true;
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        contentWidth = bWidth;
        contentHeight = effectiveHeight;
        // Paints the larger of the view and the row in each direction, so the background covers
        // both a centred narrow row and a scrolled wide one.
        if (getWidth() > contentWidth) {
            width = getWidth();
        } else {
            width = contentWidth;
        }
        if (getHeight() > contentHeight) {
            height = getHeight();
        } else {
            height = contentHeight;
        }
        if (!useGradient && stripHeight > 0) {
            paint.setARGB(255, 0, 0, 0);
            canvas.drawRect(0.0f, 0.0f, (float) width, (float) stripHeight, paint);
        }
        // Below the band, each row gets a gray level that falls from 255 by up to 51 across the
        // span. With a span of 51, row 0 is 255 and row 50 is 255-50 = 205.
        if (height > stripHeight) {
            int startY = stripHeight;
            int endY = height - 1;
            int startX = stripHeight;
            if (useGradient) {
                // As written, d always computes to 0 when radius > 0, so every row is inset by radius
                // pixels on both sides. When radius is 0 the inset stays 0.
                int radius = DialogHelper.dpToPx(2);
                int prevD = radius * radius;
                int startD = radius > 0 ? 0 : -1;
                int row = 0;
                int inset = 0;
                int startD2 = startD;
                while (row < endY - stripHeight) {
                    int d;
                    if (startD2 >= 0) {
                        d = prevD - (radius * radius);
                        if (d < startD2) {
                            inset = 0;
                            d = -1;
                        } else {
                            inset = radius - ((int) Math.sqrt((double) d));
                        }
                    } else {
                        d = startD2;
                    }
                    int rgb = 255 - ((row * 51) / (endY - stripHeight));
                    Log.d("rgb", "i=" + row + " rgb= " + rgb);
                    paint.setARGB(255, rgb, rgb, rgb);
                    canvas.drawLine(inset, stripHeight + row, width - inset, stripHeight + row, paint);
                    row++;
                    startD2 = d;
                }
            } else {
                // Without the gradient inset, each line spans the full width.
                for (int row = 0; row < endY - stripHeight; row++) {
                    int rgb = 255 - ((row * 51) / (endY - stripHeight));
                    Log.d("rgb", "i=" + row + " rgb= " + rgb);
                    paint.setARGB(255, rgb, rgb, rgb);
                    canvas.drawLine(0.0f, stripHeight + row, width, stripHeight + row, paint);
                }
            }
        } else {
            // When the view is no taller than the band, a mid-gray rectangle is drawn instead of
            // the gradient.
            paint.setARGB(255, 128, 128, 128);
            canvas.drawRect(new Rect(0, stripHeight, width, height), paint);
        }
    }

    /**
     * Arguments are in dp: horizontal padding, band height and gap below the band. The sub strip
     * is updated first. The row's top padding is the band plus the gap, so the buttons sit below
     * the band. Its bottom padding is left to updateWidth. paddingTop is kept for the anchorTop
     * calculation in onDraw.
     */
    public final void setStripPadding(int dhPt, int dvPt, int dvPb) {
        if (subStripBar != null) {
            subStripBar.setStripPadding(dhPt, dvPt, dvPb);
        }
        int dh = DialogHelper.dpToPx(dhPt);
        int dvb = DialogHelper.dpToPx(dvPb);
        stripHeight = DialogHelper.dpToPx(dvPt);
        int dv = stripHeight + dvb;
        container.setPadding(dh, dv, dh, 0);
        paddingTop = dv;
    }

    public final void updateWidth(int width) {
        // The cast requires the strip to sit in a RelativeLayout. The height is overwritten only
        // once onDraw has snapped a value.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
        layout.width = width;
        if (fixedWidth != -1) {
            layout.height = fixedWidth;
        }
        setLayoutParams(layout);
        // A row narrower than the strip is centred by left padding. For example, width 480 and
        // content 400 give 40 pixels.
        if (contentWidth != 0 && contentWidth < width) {
            setPadding((width - contentWidth) >> 1, 0, 0, 0);
        } else {
            setPadding(0, 0, 0, 0);
        }
        if (MainGarleRaClass.stripMenu.anchorItem != null) {
            int dx = MainGarleRaClass.stripMenu.anchorItem.computePopupX(false);
            MainGarleRaClass.stripMenu.setLeftMargin(dx);
        }
        // The row gets bottom room equal to the scrollbar height only when it fills the strip or
        // its size is still unknown, which is when scrolling can occur. Otherwise the bottom
        // padding is 0.
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), (contentWidth == 0 || contentWidth >= width) ? getHorizontalScrollbarHeight() : 0);
        requestLayout();
        container.requestLayout();
    }

    /**
     * Showing sizes the strip to the frame before making it visible, and shows the menu again only
     * if it still has an anchor. Hiding sets FSFM_FORBIDRESIZE in fullScreenFlags, hides the sub strip
     * first, hides the menu and clears the row.
     */
    public final void setStripShown(boolean shown) {
        if (shown) {
            updateWidth(MainGarleRaClass.frameView.getWidth());
            setVisibility(View.VISIBLE);
            // The menu may not exist yet. In that case, the strip is shown and nothing else is
            // done.
            if (MainGarleRaClass.stripMenu == null) {
                return;
            }
            if (MainGarleRaClass.stripMenu.anchorItem != null) {
                int dx = MainGarleRaClass.stripMenu.anchorItem.computePopupX(false);
                MainGarleRaClass.stripMenu.setLeftMargin(dx);
                MainGarleRaClass.stripMenu.setMenuVisible(true);
                return;
            }
            MainGarleRaClass.stripMenu.setMenuVisible(false);
            return;
        }
        MainGarleRaClass.fullScreenFlags |= MainGarleRaClass.FSFM_FORBIDRESIZE;
        if (subStripBar != null) {
            subStripBar.setStripShown(false);
        }
        setVisibility(View.GONE);
        if (MainGarleRaClass.stripMenu != null) {
            MainGarleRaClass.stripMenu.setMenuVisible(false);
        }
        container.clearStrip();
    }

    /**
     * The button's view id indexes the parallel tables itemIds, itemGroups and itemChecked. The
     * first matching branch decides the action.
     */
    final void onItemSelected(StripIconButton item) {
        boolean pressed = true;
        int itemIndex = item.getId();
        // Item 1613 only calls SetImeKeyboard with false.
        if (DialogHelper.itemIds[itemIndex] == 1613) {
            MainGarleRaClass.SetImeKeyboard(false, 2);
        } else if (DialogHelper.itemIds[itemIndex] == 1610 || DialogHelper.itemIds[itemIndex] == 1611) {
            if (MainGarleRaClass.stripMenu.isShown()) {
                MainGarleRaClass.stripMenu.setMenuVisible(false);
            }
            int buttonId = DialogHelper.itemIds[itemIndex];
            for (int colorIndex = 0; colorIndex < DialogHelper.groupIds.length; colorIndex++) {
                if (buttonId == DialogHelper.groupIds[colorIndex]) {
                    DialogHelper.colorDialogTitle = DialogHelper.groupNames[colorIndex][0];
                    colorIndex = DialogHelper.groupIds.length;
                }
            }
            DialogHelper.colorIndex = -1;
            DialogHelper.altColorIndex = 0;
            DialogHelper.itemCount = buttonId == 1611 ? 1 : 0;
            DialogHelper.pendingSelection = 2;
            DialogHelper.paletteRgb = DialogHelper.rgbTable;
            DialogHelper.parsedItems = null;
            DialogHelper.stripBar = this;
            MainGarleRaClass.thisClass.removeDialog(3);
            MainGarleRaClass.thisClass.showDialog(3);
            item.invalidate();
        } else if (DialogHelper.itemGroups[itemIndex] == 0) {
            boolean wasShown = !subStripBar.isShown() ? false : true;
            if (DialogHelper.itemChecked[itemIndex]) {
                pressed = false;
            }
            DialogHelper.setStripChecked(item, pressed);
            // Unchecking while the sub strip is visible hides it. Checking loads the selectedIds
            // row with the same item id into the sub strip. It animates in only if it was hidden,
            // so switching between toggles swaps the row in place.
            if (wasShown && !DialogHelper.itemChecked[itemIndex]) {
                animateStrip(false);
            } else if (DialogHelper.itemChecked[itemIndex]) {
                int itemId = DialogHelper.itemIds[itemIndex];
                for (int idx = 0; idx < DialogHelper.selectedIds.length; idx++) {
                    if (itemId == DialogHelper.selectedIds[idx]) {
                        subStripBar.container.setSelectedStrip(idx);
                        idx = DialogHelper.selectedIds.length;
                    }
                }
                if (!wasShown) {
                    animateStrip(true);
                }
            }
        } else if (DialogHelper.itemGroups[itemIndex] == 2) {
            if (DialogHelper.itemChecked[itemIndex]) {
                pressed = false;
            }
            DialogHelper.setStripChecked(item, pressed);
            if (DialogHelper.itemChecked[itemIndex]) {
                int itemId = DialogHelper.itemIds[itemIndex];
                for (int idx = 0; idx < DialogHelper.groupIds.length; idx++) {
                    if (itemId == DialogHelper.groupIds[idx]) {
                        MainGarleRaClass.stripMenu.loadItems(itemId, DialogHelper.groupNames[idx]);
                        idx = DialogHelper.groupIds.length;
                    }
                }
                MainGarleRaClass.stripMenu.attachToItem(item);
                MainGarleRaClass.stripMenu.setMenuVisible(true);
                int dx = item.computePopupX(true);
                MainGarleRaClass.stripMenu.setLeftMargin(dx);
            }
        } else if (DialogHelper.itemGroups[itemIndex] == 1) {
            if (MainGarleRaClass.stripMenu.isShown()) {
                MainGarleRaClass.stripMenu.setMenuVisible(false);
            }
            sendStripSize(0, DialogHelper.itemIds[item.getId()]);
            item.invalidate();
        }
    }

    /**
     * Does nothing without a sub strip. Both paths set FSFM_FORBIDRESIZE and place openGlLayer
     * above the stripBar view. Showing sizes the sub strip, makes it visible, then slides it up
     * from slideOffset while fading it in. Hiding waits showDelay, then slides and fades it out.
     * On Honeycomb and later, ObjectAnimators are used, with only the translation animator
     * carrying the completion listener. Older versions use a view animation loaded from resources.
     */
    public final void animateStrip(boolean show) {
        if (subStripBar != null) {
            MainGarleRaClass.fullScreenFlags |= MainGarleRaClass.FSFM_FORBIDRESIZE;
            if (show) {
                subStripBar.updateWidth(MainGarleRaClass.frameView.getWidth());
                subStripBar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams glParams = (RelativeLayout.LayoutParams) MainGarleRaClass.openGlLayer.getLayoutParams();
                glParams.addRule(RelativeLayout.ABOVE, ViewIds.stripBar);
                MainGarleRaClass.openGlLayer.setLayoutParams(glParams);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                    ObjectAnimator translateY = ObjectAnimator.ofFloat(subStripBar, "translationY", slideOffset, 0.0f);
                    translateY.setDuration(showDuration);
                    translateY.setInterpolator(interpolator);
                    translateY.addListener(new StripBarShowListener(this));
                    translateY.start();
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(subStripBar, "alpha", 0.0f, 1.0f);
                    fadeIn.setDuration(showDuration);
                    fadeIn.setInterpolator(interpolator);
                    fadeIn.start();
                    return;
                }
                Animation slideIn = AnimationUtils.loadAnimation(context, AnimIds.stripSlideIn);
                slideIn.setAnimationListener(new StripBarShowAnimListener(this));
                subStripBar.startAnimation(slideIn);
                return;
            }
            RelativeLayout.LayoutParams glParams = (RelativeLayout.LayoutParams) MainGarleRaClass.openGlLayer.getLayoutParams();
            glParams.addRule(RelativeLayout.ABOVE, ViewIds.stripBar);
            MainGarleRaClass.openGlLayer.setLayoutParams(glParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                ObjectAnimator translateUp = ObjectAnimator.ofFloat(subStripBar, "translationY", 0.0f, slideOffset);
                translateUp.setDuration(showDuration);
                translateUp.setStartDelay(showDelay);
                translateUp.setInterpolator(interpolator);
                translateUp.addListener(new StripBarHideListener(this));
                translateUp.start();
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(subStripBar, "alpha", 1.0f, 0.0f);
                fadeOut.setDuration(showDuration);
                fadeOut.setStartDelay(showDelay);
                fadeOut.setInterpolator(interpolator);
                fadeOut.start();
                return;
            }
            Animation slideOut = AnimationUtils.loadAnimation(context, AnimIds.stripSlideOut);
            slideOut.setAnimationListener(new StripBarHideAnimListener(this));
            subStripBar.startAnimation(slideOut);
        }
    }
}
