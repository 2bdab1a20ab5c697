/*
 * Draws one color cell of a swatch grid. A selected cell gets a cyan rounded shape, and an opaque
 * cell gets its color as a rectangle inset by cornerRadius on top of it, so on a selected cell the
 * cyan shows only as a ring. The public fields are set by the caller and read on each onDraw.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

import java.util.Arrays;

public final class ColorSwatchView extends TextView {
	public Paint paint;
	public boolean selected;
	public int red, green, blue, alpha;
	public int strokeWidth, cornerRadius;	
	
	private Canvas canvas;
	private Rect bounds;
	private RectF boundsF;

	final DialogHelper owner;

	public ColorSwatchView(final DialogHelper owner, Context context) {
        super(context);
        this.owner = owner;

        paint = new Paint();
		selected = false;
		canvas = new Canvas();
		bounds = new Rect();	
		boundsF = new RectF();
    }
	
	@Override    
    protected final void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();

		// Insets by half the stroke width on each side; with strokeWidth 5 and width 100 the box
		// runs from 2 to 98.
		bounds.left = bounds.top = strokeWidth >> 1;
		bounds.right = w - (strokeWidth >> 1);
		bounds.bottom = h - (strokeWidth >> 1);

		if (selected) {
			// Draw a border
			paint.setARGB(255, 0, 255, 255);
			if (alpha == 0) {
				// Transparent swatch: draw only the border, clear the inner area
				final Bitmap bmp = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
				final int[] c = new int[bounds.right * bounds.bottom];
				Arrays.fill(c, (byte) 0);
				bmp.setPixels(c, 0, bounds.right, 0, 0, bounds.right, bounds.bottom);
				this.canvas.setBitmap(bmp);
				boundsF.left = bounds.left;
				boundsF.top = bounds.top;
				boundsF.right = bounds.right;
				boundsF.bottom = bounds.bottom;
				this.canvas.drawRoundRect(boundsF, cornerRadius, cornerRadius, paint);
				// Rebinds the reused canvas to another bitmap before bmp is recycled, so it no
				// longer draws into the recycled one.
				this.canvas.setBitmap(MainGarleRaClass.frameView.dummyBitmap);
				bmp.setPixels(c, 0, bounds.right - (cornerRadius << 1), cornerRadius, cornerRadius, bounds.right - (cornerRadius << 1), bounds.bottom - (cornerRadius << 1));
				canvas.drawBitmap(bmp, bounds.left, bounds.top, MainGarleRaClass.frameView.bitmapPaint);
				bmp.recycle();
			} else {
				boundsF.left = bounds.left;
				boundsF.top = bounds.top;
				boundsF.right = bounds.right;
				boundsF.bottom = bounds.bottom;
				canvas.drawRoundRect(boundsF, cornerRadius, cornerRadius, paint);
			}
		}
		if (alpha != 0) {
			// Draw the color itself
			bounds.left += cornerRadius;
			bounds.top += cornerRadius;
			bounds.right -= cornerRadius;
			bounds.bottom -= cornerRadius;
			paint.setARGB(alpha, red, green, blue);
			canvas.drawRect(bounds, paint);
		}
	}    
}
