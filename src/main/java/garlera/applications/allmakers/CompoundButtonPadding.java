/*
 * Gives a compound button extra room by folding a left and a right inset into its padding. The
 * constructor starts from the button's current padding and lets theme attributes from attr
 * override the insets and the top, right and bottom padding. It then sets the sums as the button's
 * padding. applyInset translates a canvas passed in by the caller by the right inset.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CompoundButton;

final class CompoundButtonPadding {

	CompoundButton button = null;
	
	private float paddingLeft, paddingTop, paddingRight, paddingBottom;
	private float insetLeft = 0.0f;
	private float insetRight = 0.0f;
	
	/**
	 * Shifts the canvas horizontally by the right inset.
	 */
	public void applyInset(final Canvas canvas) {
		if(button != null) {
			// Nothing moves when no button was given.
			canvas.translate(insetRight, 0);
		}
	}
	
	/** Reads the inset and padding attributes and applies them as padding of the button */
    public CompoundButtonPadding(final CompoundButton paddingView, final Context context, final AttributeSet attr) {
    	button = paddingView;
    	
    	if(button != null) {
        	paddingLeft = button.getPaddingLeft();
        	insetLeft = 0.0f;
        	insetRight = 0.0f;
        	paddingRight = button.getPaddingRight();
        	paddingTop = button.getPaddingTop();
        	paddingBottom = button.getPaddingBottom();
    		
            if (attr != null) {
                // Values missing from attr keep the defaults read from the button. paddingLeft has
                // no attribute and keeps the button's own value.
                final TypedArray a = context.getTheme().obtainStyledAttributes(attr, StyleConstants.attrIds, 0, 0);
                try {
                	insetLeft 	= a.getDimension(StyleConstants.insetLeftIndex, insetLeft);
                	insetRight 	= a.getDimension(StyleConstants.insetRightIndex, insetRight);
                	paddingRight 	= a.getDimension(StyleConstants.paddingRightIndex, paddingRight);
                	paddingTop 	= a.getDimension(StyleConstants.paddingTopIndex, paddingTop);
                	paddingBottom = a.getDimension(StyleConstants.paddingBottomIndex, paddingBottom);
                } finally {
                    a.recycle();
                }
            }
                
        	// Adding 0.5 before the int cast rounds to the nearest pixel: paddingLeft 4.6 plus
        	// insetLeft 6.0 gives 11.1, which truncates to 11.
        	button.setPadding((int)(paddingLeft + insetLeft + 0.5f),
        						(int)(paddingTop + 0.5f),
        						(int)(paddingRight + insetRight + 0.5f),
        						(int)(paddingBottom + 0.5f));
    	}
    }
}
