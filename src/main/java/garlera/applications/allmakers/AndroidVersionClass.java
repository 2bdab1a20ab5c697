/*
 * Static helpers used with the text view: byte-to-string encoding and decoding, a debug log
 * written to a file, SDK checks keyed by three-digit version numbers, and pinch tracking that
 * reports the distance between two fingers to the native engine. It also has getters for KeyEvent
 * constants and a handshake that returns the engine's level. handleMultiTouch keeps its finger
 * ids, last distance and active flag in MainGarleRaClass statics, so one gesture spans several
 * calls. syncWithNativeText calls checkLicenseLevel and reads text only when the result is 4.
 * Apart from these helpers, the class adds only pass-through constructors to AVCoreTextView.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

//--------------------------------------------------------------------------------------------------
// AndroidVersionClass
//--------------------------------------------------------------------------------------------------
public class AndroidVersionClass extends AVCoreTextView
{
	/**
	 * The text view sets this to 7, 8 or 10 on particular paths and resets it to 0 after a sync.
	 */
	public static int  eventCode = 0;
	// arrow key downs still owed to the engine: bit 1 left, bit 2 right
	public static int  pendingArrowKeys = 0;
		
	/**
	 * Set after the first IOException; from then on debugLog writes nothing.
	 */
	static boolean logFailed=false;
	//-----------------------------------------------------------------------------------------------------
	// encodeBytes
	//-----------------------------------------------------------------------------------------------------
	static String encodeBytes( byte[] inData )
	{
		// On FROYO and later this is Base64 DEFAULT, which breaks long output into lines; older
		// systems get two letters per byte.
		String outStr = "";
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO )
			outStr = Base64.encodeToString( inData, Base64.DEFAULT );
		else
		{
			int len = inData.length;
				
			outStr = new String("");
						
			for( int i=0; i < len; i++ ) 
			{
				// Each nibble becomes one of 'a' to 'p', low nibble first. Example: byte 0x3C
				// gives 'm' then 'd'. The 0xF mask discards the sign bits a negative byte gains
				// when widened.
				char lowNibble = (char)(( ( inData[i]>>> 0 ) &0xF) + (int)'a');
				char highNibble = (char)(( ( inData[i]>>> 4 ) &0xF) + (int)'a');
	
				outStr += lowNibble;
				outStr += highNibble;
	            	
			}
		}
		return( outStr );
	}
	//-----------------------------------------------------------------------------------------------------
	// debugLog
	//-----------------------------------------------------------------------------------------------------
	public static void debugLog( boolean resetLog, int checkFlag, String line )
	{
		if( !logFailed )
		{
			// checkFlag 0 always logs; otherwise at least one of its bits must be set in
			// debugType. Bit 0x100 in debugType suppresses the write even then.
			if( ( checkFlag == 0 ) || ( ( MainGarleRaClass.debugType & checkFlag ) != 0 ) )
			{
				try
				{
					if( ( MainGarleRaClass.debugType & 0x100 ) == 0 )											
					{
						// With resetLog true the file is opened without append, so it is
						// truncated; otherwise lines are appended. The file is opened and closed
						// on each call.
						FileWriter writer = new FileWriter( "/sdcard/jdbg.txt", !resetLog );
						PrintWriter xTxt = new PrintWriter( writer );
						// Each line starts with the milliseconds since appStartTime, measured on
						// the uptime clock.
						xTxt.println( (SystemClock.uptimeMillis()-MainGarleRaClass.appStartTime)+" >;< "+line );
						xTxt.flush();
						xTxt.close();
					}
			    }
			    catch( IOException xe )
			    {
			    	logFailed = true;
			    }
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------
	// isSdkAtLeast
	//-----------------------------------------------------------------------------------------------------
	private static boolean isSdkAtLeast( int testVersion )
	{
		// Maps a three-digit version number to an SDK constant, using the highest threshold it
		// reaches. Example: 250 checks FROYO and 200 checks ECLAIR; anything below 160 returns
		// false.
		if( testVersion >= 300 )
		{
			return( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1 );
		}
		else if( testVersion >= 220 )						
		{
			return( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO );
		}
		else if( testVersion >= 201 )
		{
			return( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_0_1 );
		}
		else if( testVersion >= 200 )
		{
			return( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR );
		}
		else if( testVersion >= 160 )
		{
			return( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.DONUT );
		}
		return( false );
	}
	//-----------------------------------------------------------------------------------------------------
	// handleMultiTouch
	//-----------------------------------------------------------------------------------------------------
	static boolean handleMultiTouch( MotionEvent ev, byte[] mbuf )
	{
		boolean eventHandled = false;;
		
		// Before ECLAIR nothing is tracked and the event is reported as unhandled.
		if (isSdkAtLeast(200))
		{
			int ixp = -1;
			int ixF = -1;
			
			// Only DOWN and MOVE start or continue a gesture, and only with at least two pointers.
			if ((ev.getAction() == MotionEvent.ACTION_DOWN) || (ev.getAction() == MotionEvent.ACTION_MOVE))
			{
				if (ev.getPointerCount() >= 2)			// two touch points
				{
					// During an active gesture only MOVE events count, and pointer indexes are
					// found again by id because indexes can change between events.
					if (MainGarleRaClass.bMultiTouch)
					{						
						if (ev.getAction() == MotionEvent.ACTION_MOVE)
						{
							for (int pi = 0; pi < ev.getPointerCount(); pi++) 			// search for existing indexes
							{																// to identify which finger
								if (ev.getPointerId(pi) == MainGarleRaClass.multiId1)		// was moved.
									ixF = pi;
								else if (ev.getPointerId(pi) == MainGarleRaClass.multiId2)
									ixp = pi;
							}									
						}
					}
					else if ((MainGarleRaClass.multiId1 == 0) && (MainGarleRaClass.multiId2 == 0))
					{							// start with new multi touch point
						if (ev.getPointerCount() == 2)	  // 2 touch points
						{
							MainGarleRaClass.multiId1 = ev.getPointerId( 0 );	// remember first multi touch finger
							MainGarleRaClass.multiId2 = ev.getPointerId( 1 );	// remember second multi touch finger
							ixF = 0;
							ixp = 1;
						}
					}
						
					// Both fingers must be found; otherwise nothing is sent and the event stays
					// unhandled.
					if ((ixF != -1) && (ixp != -1))				// finger found in existing multi touch points...
					{
						int xF = (int) ev.getX( ixF );
						int yF = (int) ev.getY( ixF );	
						int xp = (int) ev.getX( ixp );
						int yp = (int) ev.getY( ixp );										
						// Euclidean distance between the two fingers, truncated to whole pixels.
						int line = (int) Math.sqrt( ( xF - xp )*( xF - xp )+( yF - yp )*( yF - yp ) );
							
						// Distances up to 20 dp are ignored. Example: at density 2 the limit is 40
						// px.
						if( line>(int)(20.0f*MainGarleRaClass.thisClass.getResources().getDisplayMetrics().density) )
						{
							boolean sendLine = true;
							
							if( MainGarleRaClass.bMultiTouch )
							{
								// An active gesture reports again only after the distance moves at
								// least 40 dp from the last line sent. Example: at density 2, a
								// last line of 100 and a current one of 150 give a change of 50,
								// below 80, so nothing is sent, yet the event still counts as
								// handled.
								int minChange = (int)( 40.0f*MainGarleRaClass.thisClass.getResources().getDisplayMetrics().density );
								int change = line-MainGarleRaClass.mtLastLine;
								
								if( ( change<0?-change:change )<minChange )
								{
									sendLine = false; 
								}
							}
		
							if( sendLine )
							{									
								// Lock, wait for status, put, clear: the same sequence the text
								// view uses.
								MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null );
										
								MainGarleRaClass.putDword( mbuf, 4, line );
								MainGarleRaClass.waitForServerResponse( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true );
															
								// The first message (14) adds the midpoint and sends 16 bytes.
								// Later ones (15) send 8 bytes. mtLastLine follows each line
								// sent.
								if( MainGarleRaClass.bMultiTouch )
								{
									MainGarleRaClass.putDword( mbuf, 0, 15 );
									MainGarleRaClass.mtLastLine = line;
									MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 8, mbuf );								
								} 
								else
								{
									MainGarleRaClass.bMultiTouch = true; 
									MainGarleRaClass.putDword( mbuf, 0, 14 );
									MainGarleRaClass.mtLastLine = line;
			
									// Shifting the coordinate sums right by one gives the
									// midpoint. Example: x values 100 and 300 give 200.
									MainGarleRaClass.putDword( mbuf, 8, ( ( xF+xp )>>1 ) );
									MainGarleRaClass.putDword( mbuf, 12, ( ( yF+yp )>>1 ) );
									MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 16, mbuf );
								}	
									
								MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null );
							}
							eventHandled = true;
						}
					}
				}
			}							
		
			// On FROYO and later with several pointers, only the id of the pointer at the action
			// index is released; otherwise both ids reset to 0, which lets a new gesture start.
			if( ev.getAction() == MotionEvent.ACTION_UP )
			{	
				if (isSdkAtLeast(220) && (ev.getPointerCount() > 1))
				{
					if( ev.getPointerId(ev.getActionIndex() ) == MainGarleRaClass.multiId1 )
						MainGarleRaClass.multiId1 = 0;
					else if( ev.getPointerId(ev.getActionIndex() ) == MainGarleRaClass.multiId2 )
						MainGarleRaClass.multiId2 = 0;
				}
				else
				{
					MainGarleRaClass.multiId2 = MainGarleRaClass.multiId1 = 0;
				}
			}
		}
		
		// True whenever the finger distance passed the 20 dp limit, whether or not a message went
		// out.
		return( eventHandled );
	}
	//-----------------------------------------------------------------------------------------------------
	// decodeBytes
	//-----------------------------------------------------------------------------------------------------
	static byte[] decodeBytes( String decString )
	{
		byte ret[] = null;

		// Uses the same FROYO threshold as encodeBytes, so both pick the same format on a given
		// system.
		if (isSdkAtLeast(220))
			ret = Base64.decode(decString, Base64.DEFAULT);
		else
		{			
			// Two characters per byte; a trailing odd character is ignored.
			int len = decString.length()>>1;
			
			ret = new byte[ len ];
						
			for( int i=0, j=0; i < len; i++ ) 
			{
				// Subtracting 97, the code of 'a', reverses encodeBytes, with the first character
				// as the low nibble. Example: "md" gives 12 | 3<<4 = 0x3C.
				int res = decString.charAt(j++)-97;
				res|=(decString.charAt(j++)-97)<<4;	
				
				ret[ i ] = (byte)res;	            	
			}
		}
	    return( ret );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyForwardDel
	//-----------------------------------------------------------------------------------------------------
	static int getKeyForwardDel()
	{
		// This getter and the ones below return KeyEvent constants unchanged.
		return( KeyEvent.KEYCODE_FORWARD_DEL );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyPageDown
	//-----------------------------------------------------------------------------------------------------
	static int getKeyPageDown()
	{
		return( KeyEvent.KEYCODE_PAGE_DOWN );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyPageUp
	//-----------------------------------------------------------------------------------------------------
	static int getKeyPageUp()
	{
		return( KeyEvent.KEYCODE_PAGE_UP );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyMoveHome
	//-----------------------------------------------------------------------------------------------------
	static int getKeyMoveHome()
	{
		return( KeyEvent.KEYCODE_MOVE_HOME );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyMoveEnd
	//-----------------------------------------------------------------------------------------------------
	static int getKeyMoveEnd()
	{
		return( KeyEvent.KEYCODE_MOVE_END );
	}
	//-----------------------------------------------------------------------------------------------------
	// isCtrlPressed
	//-----------------------------------------------------------------------------------------------------
	static boolean isCtrlPressed()
	{
		// Reads the meta state stored in MainGarleRaClass.metaKeyState, not the state of a live
		// event.
		return( (MainGarleRaClass.metaKeyState&KeyEvent.META_CTRL_ON )!=0 );
	}
	//-----------------------------------------------------------------------------------------------------
	// getMetaCtrlOn
	//-----------------------------------------------------------------------------------------------------
	static int getMetaCtrlOn()
	{
		return( KeyEvent.META_CTRL_ON );
	}
	//-----------------------------------------------------------------------------------------------------
	// getMetaCtrlLeftOn
	//-----------------------------------------------------------------------------------------------------
	static int getMetaCtrlLeftOn()
	{
		return( KeyEvent.META_CTRL_LEFT_ON );
	}
	//-----------------------------------------------------------------------------------------------------
	// getMetaCtrlRightOn
	//-----------------------------------------------------------------------------------------------------
	static int getMetaCtrlRightOn()
	{
		return( KeyEvent.META_CTRL_RIGHT_ON );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyCtrlLeft
	//-----------------------------------------------------------------------------------------------------
	static int getKeyCtrlLeft()
	{
		return( KeyEvent.KEYCODE_CTRL_LEFT );
	}
	//-----------------------------------------------------------------------------------------------------
	// getKeyCtrlRight
	//-----------------------------------------------------------------------------------------------------
	static int getKeyCtrlRight()
	{
		return( KeyEvent.KEYCODE_CTRL_RIGHT );
	}
	//-----------------------------------------------------------------------------------------------------
	// checkLicenseLevel
	//-----------------------------------------------------------------------------------------------------
	public static int checkLicenseLevel()
	{
		int licOut=0;
		
		{
			debugLog( false, 2, "LockMeStart" );
			
			// Returns 0 at once when command 61 answers 0, or when the render thread or smIdle is
			// missing.
			if( MainGarleRaClass.libIO( 61, 0, null ) == 0 )		
			{
				debugLog( false, 2, "LockMeCalligrapherDisabled-GoingOut" );
			}
			else if( ( FrameGarleRaClass.renderThread==null )||( MainGarleRaClass.smIdle==null ) )
				debugLog( false, 2, "LockMeOut2: " + licOut );
			else
			{		
				debugLog( false, 2, "LockMeLevelA-In" );
				// First request: command 24, then a wait for the lock status, whose answer becomes
				// the level.
				MainGarleRaClass.libIO( 24, 0, null );
				licOut = MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY,false);
				debugLog( false, 2, "LockMeLevelA-Out: " + licOut );
				
				// A level below 4 triggers one more attempt: pendingTimer is reset, command 59 is
				// sent with the byte 7, and the new answer replaces the level.
				if( licOut < 4 )
				{
					debugLog( false, 2, "LockMeLevelB-In: " + licOut );
					FrameGarleRaClass.pendingTimer = 0;
					MainGarleRaClass.libIO( 59, 1, new byte[]{7} );
					licOut = MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY,false);
					debugLog( false, 2, "LockMeLevelB-Out: " + licOut );
				}
				debugLog( false, 2, "LockMeOut1: " + licOut );
			
			}
		}
		
		return( licOut );
	}
	//-----------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------
	public AndroidVersionClass( Context context ) 
	{
		// These constructors only pass through, so AVCoreTextView's init runs for this class too.
		super( context );
	}

	public AndroidVersionClass( Context context, AttributeSet attrs ) 
	{
		super( context, attrs );
	}
	
	public AndroidVersionClass( Context context, AttributeSet attrs, int defStyle ) { super(context, attrs, defStyle); }
}
