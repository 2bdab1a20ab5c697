/*
 * Mirrors a text buffer and caret held by the native engine, reached through MainGarleRaClass, and
 * sends Ctrl shortcuts and multi-touch release back to it. syncWithNativeText reads the UTF-16
 * text and selection and pads the text with repeatCount marker characters on each side. It then
 * replaces the view's Editable, places the selection, and lets updateSelectionFlags record whether
 * the caret sits at either end. Messages to the engine keep one order: set the streams lock, wait
 * for the lock status, put commands, clear the lock. Static fields such as instance, repeatCount
 * and movementMode are shared with other classes and across instances.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

//--------------------------------------------------------------------------------------------------
// AVCoreTextView
//--------------------------------------------------------------------------------------------------
public class AVCoreTextView extends TextView 
{
	/**
	 * Set by init, so it holds the most recently constructed view; syncWithNativeText writes
	 * through it.
	 */
	static AVCoreTextView 		instance = null;
	TouchHandler 				touchHandler;
	/**
	 * Blocks re-entry into syncWithNativeText while a sync runs; it is cleared at the end of that
	 * sync.
	 */
	private boolean 			inSync = false;
	boolean 					ignoreEvents = false;
	public	boolean				autoScroll = false;
					
	
	/**
	 * Number of padding characters placed before and after the engine text; selection offsets from
	 * the engine are shifted by this amount.
	 */
	public static int repeatCount = 0;
	
	/**
	 * When true, endMultiTouch sends the release commands once and then clears it.
	 */
	public	boolean				pendingRelease = false;
	public  ImeSpannableBuffer	syncState = null;
	/**
	 * True only during the setText calls that replace the text in syncWithNativeText.
	 */
	public	static boolean		updatingText = false;
	/**
	 * Bit 1 means the collapsed caret is at position 0 and bit 2 means it is at the buffer end; an
	 * empty buffer sets both.
	 */
	public  static int			selectionFlags = 0;
	/**
	 * 0 before updateMovementMethod first runs, 1 for the arrow-key movement method, 2 for none.
	 */
	public  static int			movementMode = 0;
	
	/**
	 * Records where a collapsed caret sits, but only when no padding is in use. Example: bufferLen
	 * 0, caret 0 and repeatCount 0 set bits 0x10, 0x20 and 0x40 of wasKeyDownFixes and make
	 * selectionFlags 3; a caret at 5 of 10 leaves both cleared. A range selection or a nonzero
	 * repeatCount always gives selectionFlags 0.
	 */
	public static void updateSelectionFlags(int selStart,int selEnd,int bufferLen){
		// Bits 0x10, 0x20 and 0x40 are cleared first, so they always reflect only the latest call.
		MainGarleRaClass.wasKeyDownFixes &= ~0x70;
		if((AVCoreTextView.repeatCount==0)&&(selStart==selEnd))
		{
			AVCoreTextView.selectionFlags = 0;
			if(selStart==0){
				MainGarleRaClass.wasKeyDownFixes |= 0x50;
				AVCoreTextView.selectionFlags|=1;		
			}
			if(selStart==bufferLen){
				MainGarleRaClass.wasKeyDownFixes |= 0x20;
				AVCoreTextView.selectionFlags|=2;
			}
		}
		else 
		{
			AVCoreTextView.selectionFlags = 0;
		}
	}
	//-----------------------------------------------------------------------------------------------------
	// reserved
	//-----------------------------------------------------------------------------------------------------
	public static void reservedE(){}
	public static void reservedF(){}
	public static void reservedG(){}
	public static void reservedH(){}
	public static void reservedI(){}
	public static void reservedJ(){}
	public static void reservedK(){}
	public static void reservedL(){}
	//-----------------------------------------------------------------------------------------------------
	// AVCoreTextView - init
	//-----------------------------------------------------------------------------------------------------
	private void init() 
	{	
	    instance = this;
	    setEditableFactory(new SpannableEditableFactory(this));
		touchHandler = new TouchHandler(this);
		
		// The flag is OR'd into the current options, so options already applied from XML
		// attributes by the superclass constructor are kept.
		int onFlags = getImeOptions();	// don't show extract UI
		onFlags |= 0x10000000; 			
		setImeOptions(onFlags);
	} 
	//-----------------------------------------------------------------------------------------------------
	// endMultiTouch
	//-----------------------------------------------------------------------------------------------------
	public final void endMultiTouch()
	{
		// Nothing is sent unless a release is pending, so calls after the first do nothing until
		// pendingRelease is set again.
		if (pendingRelease)
		{
			// Five dwords at offsets 0, 4, 8, 12 and 16 fill the 20-byte command.
			byte[] mbuf = new byte[ 20 ];
			
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null );
			
			MainGarleRaClass.putDword( mbuf, 0, 4 );
			MainGarleRaClass.putDword( mbuf, 4,  13 );
			MainGarleRaClass.putDword( mbuf, 8,  0 );
			MainGarleRaClass.putDword( mbuf, 12, 13 );
			MainGarleRaClass.putDword( mbuf, 16, 1 );
			// The payload is built while the lock request is pending; this wait blocks until the
			// lock status answers, before anything is put on the stream.
			MainGarleRaClass.waitForServerResponse( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true );
			
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 20, mbuf );
	
			// Only the first dword changes, from 4 to 5, so the same payload goes out under a
			// second command code.
			MainGarleRaClass.putDword( mbuf, 0, 5 );
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 20, mbuf );
			
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null );
	
			pendingRelease = false;
			// Bit 1 of wasKeyDownFixes marks that the release was sent.
			MainGarleRaClass.wasKeyDownFixes |= 1;		
		}
	}
	//-----------------------------------------------------------------------------------------------------
	// updateMovementMethod
	//-----------------------------------------------------------------------------------------------------
	public final void updateMovementMethod()
	{
		// movementMode caches the last choice, so setMovementMethod runs only when the keyboard
		// kind changes; with a hard keyboard the view has no movement method.
		if( AppUtils.hasHardKeyboard() )
		{
			if( movementMode != 2 )
			{
				setMovementMethod( null );
				movementMode = 2;
			}	
		}
		else
		{
			if( movementMode != 1 )
			{
				setMovementMethod( ArrowKeyMovementMethod.getInstance() );
				movementMode = 1;
			}	
		}
	}
	//-----------------------------------------------------------------------------------------------------
	// currentEditable
	//-----------------------------------------------------------------------------------------------------
	public final Editable currentEditable()
	{
		// The cast holds because setText forces BufferType.EDITABLE.
		return( (Editable) super.getText() );
	}
	//-----------------------------------------------------------------------------------------------------
	// syncWithNativeText
	//-----------------------------------------------------------------------------------------------------
	final void syncWithNativeText()
	{ 
		// A sync runs only when IME communication is on, bit 0x80 of wasKeyDownFixes is clear, the
		// main view has focus, a view exists, no sync is running and the engine has no pending
		// input-stream message. With bit 0x80 set, only the dirty mark in the else branch happens.
		if( !MainGarleRaClass.bImeCommunicationDisabled )
		{
			if( ( MainGarleRaClass.wasKeyDownFixes & 0x80 ) == 0 )
			{
				if( MainGarleRaClass.bMainFocus )
				{
					if( AVCoreTextView.instance != null )
					{
						if( ( !inSync ) && ( MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_HAS_INSTREAM_MSG, 0, null ) == 0 ) )
						{
							inSync = true; 

							// Text is read only when checkLicenseLevel reports 4; any other value
							// logs and falls through to the cleanup below.
							if( AndroidVersionClass.checkLicenseLevel() == 4 )
							{
								byte[] 	data = null;
								// The length is doubled into bytes, two per UTF-16 unit. Example:
								// 6 characters give len 12.
								int 	len=  MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_NEWKBD_GETTEXTLEN, 1, new byte[]{1,} )<<1;
								String 	repeat = "";
								String 	prefix = "";
								String 	suffix = "";
								
								// After the len text bytes come dwords: a position word at offset
								// len that may carry bit 0x40000000, and, in debug mode 0x10000, a
								// selection-start word at len+4. That is why 8 spare bytes are
								// allocated instead of 4.
								if( ( MainGarleRaClass.debugType & 0x10000 ) != 0 )
								{
									data = new byte[ len +8 ];
									// data[0] is set to 1 as the request argument, as in the
									// length query; the reply is read back from the same buffer.
									data[0]=1;
									MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_NEWKBD_GETTEXTDATA, (len +8), data );					
								}
								else
								{
									data = new byte[ len +4 ];
									data[0]=1;
									MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_NEWKBD_GETTEXTDATA, (len +4), data );
								}
								
								Editable.Factory editFactory = Editable.Factory.getInstance();
								
								int nowFlags = MainGarleRaClass.getDword( data, len );
								
								{
									// With more than one padding character, bit 0x40000000 selects
									// '.' and is stripped, otherwise the marker is '*'. With zero
									// or one, the marker is a space and the bit is always
									// stripped, which leaves nowFlags as a plain position.
									if (AVCoreTextView.repeatCount > 1)
									{
										if( ( nowFlags & 0x40000000) != 0 )
										{
											repeat = new String(".");
											nowFlags &= 0xBFFFFFFF;
										}
										else
											repeat = new String("*");
									} 
									else
									{
										repeat = new String(" ");  
										nowFlags &= 0xBFFFFFFF;
									}
									
									prefix = new String("");
									suffix = new String("");
								
									// The marker goes first in the prefix and last in the suffix,
									// and spaces fill the rest. Example: repeatCount 3 with '*'
									// gives prefix "*  " and suffix "  *"; repeatCount 0 gives
									// empty strings.
									for (int k=0; k < AVCoreTextView.repeatCount; k++)
									{
										if( k==0 )
											prefix += repeat;
										else 
											prefix += " ";
											
										if( k == (AVCoreTextView.repeatCount-1) )
											suffix += repeat;
										else 
											suffix += " ";
									}
								}
								
								String boundData; 
								
								try 
								{			
									// In UTF-16LE a line feed is the byte pair 10,0; its low byte
									// becomes 13, a carriage return, before decoding. Stepping by
									// 2 keeps the check on unit boundaries.
									for( int c=0; c < len; c+=2 )						// translate line-breaks
										if( ( data[c] == 10 )&&(data[c+1] == 0) )
											data[c]=13;
										
									boundData = prefix+ (new String(data,0,len,"UTF-16LE") )+suffix;
								} 
								catch (UnsupportedEncodingException e) 
								{
									// Java requires every platform to support UTF-16LE, so this
									// path is not expected to run; it would leave only the
									// padding.
									boundData = prefix+suffix; // fallback
								}
								// In debug mode 0x10000 the text is replaced only when it differs
								// and the selection comes from two engine words; otherwise the
								// text is always replaced and a single caret is placed.
								if( (MainGarleRaClass.debugType & 0x10000)!=0 )
								{
									int difCheck	= boundData.compareTo( ((Editable) AVCoreTextView.instance.getText()).toString() );
									if( difCheck!=0 )
									{
										updatingText = true;
										AVCoreTextView.instance.setText( editFactory.newEditable( boundData ) );
										updatingText = false;
										
										// Comparing again after setText confirms the view now
										// holds boundData; the selection is applied only on a
										// match.
										difCheck	= boundData.compareTo( ((Editable) AVCoreTextView.instance.getText()).toString() );
									}
									else
									{
										syncState.falseConstant = true;
									}
									if( difCheck==0 )
									{
										// Both engine positions count from the start of the engine
										// text, so repeatCount is added to skip the prefix.
										// Example: start 2, end 5 and repeatCount 1 give 3 and 6.
										int selStart = MainGarleRaClass.getDword( data, len +4 )+AVCoreTextView.repeatCount;	
										int selEnd = nowFlags+AVCoreTextView.repeatCount;
										int selLow;
										int selHigh;
										
										// The engine may report the ends in either order, so they
										// are sorted to compare with the view's sorted selection.
										if( selStart > selEnd )
										{
											selLow = selEnd;
											selHigh = selStart;
										}
										else
										{
											selLow = selStart;
											selHigh = selEnd;
										}
										
										int selStartSC = getSelectionStart();
										int selEndSC   = getSelectionEnd();
										
										if( selStartSC > selEndSC )
										{
											int tmp = selEndSC;
											selEndSC = selStartSC;
											selStartSC = tmp;
										}
										
										// The selection is touched only when it differs, so an
										// unchanged selection causes no calls.
										if( (selStartSC!=selLow)||(selEndSC!=selHigh) )
										{
											// With padding in use, a low end at or before 0 falls
											// inside or before the prefix; the text is then
											// emptied and eventCode 7 records this path.
											if( ( AVCoreTextView.repeatCount > 0 ) && ( selLow <= 0 ) && (((Editable) AVCoreTextView.instance.getText()).length() > 0))
											{
												AndroidVersionClass.eventCode = 7;
												Editable.Factory localFactory = Editable.Factory.getInstance();
												AVCoreTextView.instance.setText( localFactory.newEditable("") );
											}
											Selection.setSelection( ((Editable) super.getText()),selLow, selHigh );
											AVCoreTextView.updateSelectionFlags(selLow,selHigh,((Editable) AVCoreTextView.instance.getText()).length());
										}
									}
								}
								else
								{
									updatingText = true;
									AVCoreTextView.instance.setText( editFactory.newEditable( boundData ) );
									updatingText = false;	
									if( boundData.compareTo( ((Editable) AVCoreTextView.instance.getText()).toString() )==0 )
									{
										// Example: repeatCount 2 and position 5 put the caret at
										// 7, five engine characters past the prefix.
										int nowPos = AVCoreTextView.repeatCount+nowFlags;
										// With padding in use, a position at or below 0 empties
										// the view and sets eventCode 8 before the caret is
										// placed.
										if( ( AVCoreTextView.repeatCount > 0 ) && ( nowPos <= 0 ) )
										{
											AndroidVersionClass.eventCode = 8;
											Editable.Factory localFactory = Editable.Factory.getInstance();
											AVCoreTextView.instance.setText( localFactory.newEditable("") );
										}
										Selection.setSelection( ((Editable) AVCoreTextView.instance.getText()),nowPos );
										AVCoreTextView.updateSelectionFlags(nowPos,nowPos,((Editable) AVCoreTextView.instance.getText()).length());
									}
								}
								syncState.dirty = true;
								syncState.dirty = false;
							}
							else
							{
								AndroidVersionClass.debugLog( false, 2, "TWK Lock Error 01!" );
							}

							// This cleanup runs after every attempt that passed the guards,
							// whatever the level, and inSync is then cleared so the next sync can
							// run.
							MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR, 0, null );
							AndroidVersionClass.eventCode = 0;
							inSync = false;
						}
					}
				}
			}
			else
			{
				// When bit 0x80 is set, no text is fetched; a non-empty view only has its
				// syncState marked dirty.
				if( length() > 0 )
				{
					AndroidVersionClass.eventCode = 0;
					syncState.dirty = true;
				}	
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------
	// getDefaultMovementMethod
	//-----------------------------------------------------------------------------------------------------
	@Override
	protected MovementMethod getDefaultMovementMethod() 
	{
		// movementMode 0 means updateMovementMethod has not run, so the arrow-key method is the
		// default; after that the chosen method, possibly null, is returned.
		return( ( movementMode!=0 )?( getMovementMethod() ):( ArrowKeyMovementMethod.getInstance() ) );
	}
	//-----------------------------------------------------------------------------------------------------
	// AVCoreTextView
	//-----------------------------------------------------------------------------------------------------
	public AVCoreTextView( Context context ) 
	{
		// All three constructors run init after the superclass constructor.
		super(context);
		init();
	}
	//-----------------------------------------------------------------------------------------------------
	// AVCoreTextView
	//-----------------------------------------------------------------------------------------------------
	public AVCoreTextView( Context context, AttributeSet attrs ) 
	{
		super( context, attrs );
        init();
	}
	//-----------------------------------------------------------------------------------------------------
	// AVCoreTextView
	//-----------------------------------------------------------------------------------------------------
	public AVCoreTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super( context, attrs, defStyle );
        init();
	}
	//-----------------------------------------------------------------------------------------------------
	// setText
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void setText( CharSequence pText, TextView.BufferType pType)
	{
		// The requested buffer type is ignored; every text set on this view becomes EDITABLE.
		super.setText( pText, TextView.BufferType.EDITABLE ); 
	}
	//-----------------------------------------------------------------------------------------------------
	// setEllipsize
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void setEllipsize( TextUtils.TruncateAt where )
	{
		// Marquee is rejected with an exception; every other mode, including null, passes to
		// TextView.
		if( where == TextUtils.TruncateAt.MARQUEE )
		{
			throw new IllegalArgumentException("");
		}
		
		super.setEllipsize( where );
	}
	//-----------------------------------------------------------------------------------------------------
	// onCreateContextMenu
	//-----------------------------------------------------------------------------------------------------
	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		/* do nothing, so no context menu is created */
	} 
	//-----------------------------------------------------------------------------------------------------
	// onKeyShortcut
	//-----------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyShortcut( int keyCode, KeyEvent event )
	{
		int keyTr = 0;
		int uniCode = 0;
		boolean doOut = true;
		
		switch (keyCode) 
		{
	      // The four directional pad keys map to fixed codes; every other key is mapped through
	      // its Unicode character.
	      case KeyEvent.KEYCODE_DPAD_UP:
            keyTr = 0x26;
            break;
          case KeyEvent.KEYCODE_DPAD_DOWN:
            keyTr = 0x28;
            break;
          case KeyEvent.KEYCODE_DPAD_LEFT:
            keyTr = 0x25;
            break;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            keyTr = 0x27;
            break;
          default:
          {
        	  // If the character with the current modifiers is 0, the key is looked up again with
        	  // no modifiers.
        	  uniCode = event.getUnicodeChar( event.getMetaState() );
        	  if( uniCode == 0 )
        		  uniCode = event.getUnicodeChar( 0 );
        	  
              keyTr = MainGarleRaClass.GetKeyCodeFromUniCode(uniCode);
          }
		}
		
		// A key with no mapping (keyTr 0) is left to TextView, and so is a chord without Ctrl, which
		// onKeyKernel has sent already (newer systems offer every modifier chord here). Mapped Ctrl
		// chords are consumed and the method returns true.
		if( keyTr != 0 && event.isCtrlPressed() )
		{				
			AndroidVersionClass.eventCode = 10;
			
			// Clearing bit 0x80 lets syncWithNativeText fetch engine text again after the
			// shortcut.
			MainGarleRaClass.wasKeyDownFixes &= ~0x80;
			
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null );
			
			byte[] mbuf = new byte[ 20 ];

			boolean shiftPressed = event.isShiftPressed();
			boolean altPressed = event.isAltPressed();
			
			// The modifier word is 0x200, plus 0x100 with Shift and 0x400 with Alt. Example:
			// Ctrl+Shift+Alt gives 0x700, and Ctrl alone gives 0x200.
			int onFlagShift = 0x200;
			
			if( shiftPressed )
				onFlagShift = 0x300;
			
			if( altPressed )
				onFlagShift |= 0x400; 
								
			MainGarleRaClass.putDword( mbuf, 4, keyTr );
			MainGarleRaClass.putDword( mbuf, 8, onFlagShift);
			MainGarleRaClass.putDword( mbuf, 12, uniCode);
			MainGarleRaClass.putDword( mbuf, 16, 1 );
			// The first dword is filled only after the lock wait; it is then set to 4 and 5 for
			// the two commands, which share the same payload.
			MainGarleRaClass.waitForServerResponse( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true );

			MainGarleRaClass.putDword( mbuf, 0, 4 );
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 20, mbuf );
		
			MainGarleRaClass.putDword( mbuf, 0, 5 );
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 20, mbuf );
		
			MainGarleRaClass.libIO( MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null );
		}
		else
			doOut = super.onKeyShortcut( keyCode, event );
		
		// True for a consumed Ctrl chord; otherwise whatever TextView returned.
		return doOut;
	}
	//-----------------------------------------------------------------------------------------------------
	// getDefaultEditable
	//-----------------------------------------------------------------------------------------------------
	@Override
	protected boolean getDefaultEditable()
	{
		// TextView treats this view as editable by default.
		return true;
	}
	//-----------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------
}
