/*
 * A button that draws a filled and outlined rounded rectangle behind its normal text.
 * setButtonColor derives the fill, the outline and a readable text color from one ARGB color.
 * onDraw paints the fill, then the outline, then lets Button draw the text on top. init sets pixel
 * sizes from dp, creates the paint and applies a black default, and it must run before the first
 * draw because onDraw uses bounds and paint.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

//--------------------------------------------------------------------------------------------------
// ColorButtonClass
//--------------------------------------------------------------------------------------------------
public class ColorButtonClass extends Button 
{
	//-----------------------------------------------------------------------------------------------------
	// Private Members
	//-----------------------------------------------------------------------------------------------------
	private int cornerRadiusX;
	private int cornerRadiusY;
	private int insetY;
	private int strokeWidth;
	private int fillColor;
	private int strokeColor;
	private RectF bounds; 
	private Paint paint;
	
	/**
	 * Rounds to the nearest pixel. Example: 3 dp at density 1.5 is 4.5, plus 0.5, truncated to 5.
	 */
	private int dpToPx( int dp ){ return( (int)( getContext().getResources().getDisplayMetrics().density*dp+0.5f) ); }
	//-----------------------------------------------------------------------------------------------------
	// setButtonColor
	// 
	//-----------------------------------------------------------------------------------------------------
	public final void setButtonColor( int color )
	{
		int  B = (color>>>0)&0xFF;
		int  G = (color>>>8)&0xFF;
		int  R = (color>>>16)&0xFF;
		int  A = (color>>>24)&0xFF;
		
		// The weights 30, 59 and 11 sum to 100, so 12800 is a mid brightness of 128 scaled by 100.
		// Example: pure blue scores 2805 and gets white text, while yellow scores 22695 and gets
		// black. Any translucent color gets black text.
		if( ( A>=255 )&&( R*30+G*59+B*11 <= 12800 ) )
			setTextColor( Color.WHITE );
		else
			setTextColor( Color.BLACK );
		
		// A translucent color gives a fill of 0, which is fully transparent, and a black outline.
		if( A < 255 )								// do not paint background
		{
			fillColor = 0;
			strokeColor = Color.BLACK;
		}
		else										// paint background
		{
			// Opaque colors fill at half alpha with the same RGB and are outlined at full
			// strength.
			fillColor = Color.argb(128,R,G,B);
			strokeColor = color;
		}			
	}
	//-----------------------------------------------------------------------------------------------------
	// onDraw
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void onDraw(Canvas canvas) 
	{
		// The rectangle is inset by the corner radii on every side and raised by insetY.
		bounds.left = cornerRadiusX;
		bounds.top = cornerRadiusY-insetY;
		bounds.right = getWidth()-cornerRadiusX-0;
		bounds.bottom = getHeight()-cornerRadiusY-insetY;
		
		// Fill comes before stroke so the outline shows over the fill, and super.onDraw runs last
		// so the text stays above both.
		paint.setColor( fillColor );
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect( bounds, cornerRadiusX, cornerRadiusY, paint );
		
		paint.setColor( strokeColor );
		paint.setStyle( Paint.Style.STROKE );
		canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

	    super.onDraw(canvas);
	}
	//-----------------------------------------------------------------------------------------------------
	// init
	//-----------------------------------------------------------------------------------------------------
	private void init( Context context )
	{
		cornerRadiusX = dpToPx( 4 );
		cornerRadiusY = dpToPx( 4 );
		insetY = dpToPx( 1 );
		strokeWidth = dpToPx( 3 );

		paint = new Paint();
		
		paint.setStrokeWidth( strokeWidth );
		paint.setStrokeMiter( strokeWidth );

		setButtonColor( Color.BLACK );
		
	    // The dimension is already in pixels, so it is set with COMPLEX_UNIT_PX to avoid scaling
	    // it a second time.
	    float textSize = context.getResources().getDimension( DimenIds.colorButtonText );
	    setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

	    bounds = new RectF();
	}
	//-----------------------------------------------------------------------------------------------------
	// ColorButtonClass
	//-----------------------------------------------------------------------------------------------------
    public ColorButtonClass( Context context ) 
    {
        super( context );
        init( context );
    }
	//-----------------------------------------------------------------------------------------------------
	// ColorButtonClass
	//-----------------------------------------------------------------------------------------------------
    public ColorButtonClass( Context context,AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }
	//-----------------------------------------------------------------------------------------------------
	// ColorButtonClass
	//-----------------------------------------------------------------------------------------------------
    public ColorButtonClass( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init( context );
    }
	//-----------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------
}
