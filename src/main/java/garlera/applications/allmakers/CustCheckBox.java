/*
 * A check box that hands its canvas to a CompoundButtonPadding before the standard drawing, so
 * whatever applyInset changes on the canvas applies to the box and its label. Each constructor
 * builds the drawer after super returns and passes the attributes, or null when there are none.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

//--------------------------------------------------------------------------------------------------
// CustCheckBox
//--------------------------------------------------------------------------------------------------
public class CustCheckBox extends CheckBox 
{
	CompoundButtonPadding drawer;
	//-----------------------------------------------------------------------------------------------------
	// CustCheckBox
	//-----------------------------------------------------------------------------------------------------
	public CustCheckBox( Context context )
	{
		super(context);
		
		drawer =  new CompoundButtonPadding(this,context,null);
	}
	//-----------------------------------------------------------------------------------------------------
	// CustCheckBox
	//-----------------------------------------------------------------------------------------------------
	public CustCheckBox(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		drawer = new CompoundButtonPadding(this,context,attrs);
	}
	//-----------------------------------------------------------------------------------------------------
	// CustCheckBox
	//-----------------------------------------------------------------------------------------------------
	public CustCheckBox( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		
		drawer = new CompoundButtonPadding(this,context,attrs);
	}
	//-----------------------------------------------------------------------------------------------------
	// onDraw
	//-----------------------------------------------------------------------------------------------------
    @Override
    public void onDraw(Canvas canvas) 
    {    	
    	// The inset is skipped whenever drawer is null, for example for a draw before a
    	// constructor assigns it.
    	if( drawer != null )
    	{
    		drawer.applyInset(canvas);
    	}
        
    	// Drawing after applyInset places the standard box and label under the canvas change.
    	super.onDraw(canvas);
    }
	//-----------------------------------------------------------------------------------------------------
}
