/*
 * Draws one ribbon icon and handles its touches in two modes chosen by owner.multiSelect. In
 * single-select mode a press marks the button and a release selects it through the ribbon. Holding
 * for one second instead shows a tooltip toast fetched from the native side; the pressed flag is
 * the state that the touch handler and the delayed PressHoldRunnable share. In multi-select mode a
 * press toggles whether owner.itemView is this button. The view id indexes DialogHelper.itemIds
 * and itemChecked, and the grandparent view must be a StripBarClass.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public final class StripIconButton extends View implements View.OnTouchListener {
	
	private final class PressHoldRunnable implements Runnable {
		
		@Override
		public void run() {
			// The runnable fires only while the button is still pressed and then clears pressed,
			// so the following ACTION_UP skips the selection.
			if (pressed) {
				showTip();
				pressed = false;
				invalidate();
			}
		}
	}

	/**
	 * Centers the strip menu horizontally under this button. For example, left 100, scrollX 20,
	 * padding 8, menu width 200 and button width 40 give 100 - 20 + 8 - 100 + 20 = 8. A result
	 * beyond frameWidth - menuWidth or below 0 is clamped.
	 */
	public int computePopupX(boolean notPopuped) {
		
		int menuWidth, ribbonLeftEdge, x;
		
		// A menu not yet shown has no laid-out width, so it is measured first.
		if (notPopuped) {
			MainGarleRaClass.stripMenu.measure(-1, -1);
			menuWidth = MainGarleRaClass.stripMenu.getMeasuredWidth();
		} else
			menuWidth = MainGarleRaClass.stripMenu.getWidth();
		StripBarClass ribbonView = (StripBarClass) getParent().getParent();
		ribbonLeftEdge = getLeft() - ribbonView.getScrollX();
		x = ribbonLeftEdge + ribbonView.getPaddingLeft() - (menuWidth >> 1) + (getWidth() >> 1);
		if (x > MainGarleRaClass.frameView.getWidth() - menuWidth)
			x = MainGarleRaClass.frameView.getWidth() - menuWidth;
		if (x < 0)
			x = 0;
		return x;
	}

	private PressHoldRunnable pressRunnable;
	
	public void showTip() {
		
		int i, n, xOffset;
		StripBarClass ribbonView;
		
		// The tooltip request is wrapped in a stream lock. The lock is set, the item id is written
		// as a dword at offset 0, the code waits for the lock status, the tooltip is queried, and
		// the lock is cleared. The reply overwrites the same 256-byte buffer.
		MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
		byte[] buffer = new byte[256];
		MainGarleRaClass.putDword(buffer, 0, DialogHelper.itemIds[getId()]);
		MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
		MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETTOOLTIP, buffer.length, buffer);
		MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
		// The tip text is UTF-16LE and ends with a zero character
		for (i = 0; !(buffer[i] == 0 && buffer[i + 1] == 0); i += 2);
		// An empty tip, with the terminator at offset 0, shows nothing.
		if (i > 0) {
			byte[] string = new byte[i];
			for (i = 0, n = string.length; i < n; i += 1)
				string[i] = buffer[i];
			try {
				ribbonView = (StripBarClass)getParent().getParent();
				DialogHelper.lastToast = Toast.makeText(MainGarleRaClass.thisClass, new String(string, "UTF-16LE"), Toast.LENGTH_LONG);
				// The x offset moves the toast from the center to this button's center, measured
				// against the frame width. For example, left 100, scrollX 20, padding 8, width 40
				// and frame 400 give 100 - 20 + 8 + 20 - 200 = -92.
				xOffset = getLeft() - ribbonView.getScrollX()
						+ ribbonView.getPaddingLeft()
						+ (getWidth() >> 1)
						- (MainGarleRaClass.frameView.getWidth() >> 1);

				// The vertical offset is the ribbon's top minus its height.
				n = ribbonView.getTop() - ribbonView.getHeight();
				DialogHelper.lastToast.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL,
							xOffset, n);
				DialogHelper.lastToast.show();
				
			} catch (UnsupportedEncodingException e) { }
		}
	}

	public Bitmap icon;
	public Paint paint = new Paint();
	/**
	 * inset is the gap on each side between the view's edge and the area the bitmaps are centered
	 * in.
	 */
	public int inset = DialogHelper.dpToPx(10);
	public int iconMargin = DialogHelper.dpToPx(5); // left / right icon margin
	public boolean pressed;
	private Rect bounds;
	public Handler handler;
	
	final StripBarClass owner;
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		boolean showAsSelected;
		
		// The shared Rect is reset on each draw to the view size shrunk by inset on every side.
		// With width 60 and inset 10 it spans 10 to 50, and a 20-pixel icon is drawn at (10 + 50 -
		// 20) >> 1 = 20.
		final Rect bounds = this.bounds;
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = getWidth();
		bounds.bottom = getHeight();
		bounds.left += inset;
		bounds.top += inset;
		bounds.right -= inset;
		bounds.bottom -= inset;
		
		// In multi-select mode only the chosen button shows as selected; otherwise a live press or
		// the item's checked flag selects it.
		if (owner.multiSelect)
			showAsSelected = (owner.itemView == this);
		else
			showAsSelected = pressed || (DialogHelper.itemChecked[getId()] != false);
		
		if (showAsSelected)
			canvas.drawBitmap(DialogHelper.checkedHighlight,
					(bounds.left + bounds.right - DialogHelper.checkedHighlight.getWidth()) >> 1,
					(bounds.top + bounds.bottom - DialogHelper.checkedHighlight.getHeight()) >> 1,
					paint);
		
		canvas.drawBitmap(icon,
				(bounds.left + bounds.right - icon.getWidth()) >> 1,
				(bounds.top + bounds.bottom - icon.getHeight()) >> 1,
				paint);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		int action = motionEvent.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (owner.multiSelect) {
				if (owner.itemView == this) {
					owner.itemView = null;
					invalidate();
				} else {
					if (owner.itemView != null)
						owner.itemView.invalidate();
					owner.itemView = this;
					invalidate();
				}
			} else {
				// A new press hides any tooltip still showing and restarts the 1000 ms hold timer,
				// so only one tip is pending at a time.
				if (DialogHelper.lastToast != null && DialogHelper.lastToast.getView().isShown())
					DialogHelper.lastToast.cancel();
				handler.removeCallbacks(pressRunnable);
				handler.postDelayed(pressRunnable, 1000);
				pressed = true;
			}
			invalidate();
			break;

		case MotionEvent.ACTION_UP:

			// A release after the hold tip fired finds pressed false and selects nothing.
			if (!owner.multiSelect && pressed) {
				pressed = false;
				((StripBarClass) getParent().getParent()).onItemSelected(this);
				invalidate();
			}
			break;

		case MotionEvent.ACTION_CANCEL:

			// Cancel drops a multi-select choice held by this button, or a pending single-select
			// press. The hold timer stays queued but does nothing once pressed is false.
			if (owner.multiSelect) {
				if (owner.itemView == this) {
					owner.itemView = null;
					invalidate();
				}
			} else
				pressed = false;
			invalidate();
			break;
		}

		// Every touch is consumed, including moves, which change nothing.
		return true;
	}
	
	public StripIconButton(StripBarClass owner, Context context) {
		super(context);
		this.owner = owner;
		setOnTouchListener(this);
		// The Handler is bound to the looper of the creating thread, where the hold runnable later
		// runs.
		handler = new Handler();
		pressRunnable = new PressHoldRunnable();
		bounds = new Rect();
	}
}
