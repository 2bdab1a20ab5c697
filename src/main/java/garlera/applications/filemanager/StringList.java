/*
 * Holds an ordered list of strings and converts it from and to a binary layout: a 4-byte count,
 * then one 4-byte length per string counted in UTF-16 units, then all string data in UTF-16LE. The
 * byte[] constructor skips an 8-byte header before that layout, the two-argument one reads it from
 * offset 0 and treats null as empty, and toBytes writes it without a header. Dwords are packed and
 * unpacked through MainGarleRaClass.getDword and putDword.
 */
package garlera.applications.filemanager;

import android.graphics.Point;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;

public final class StringList
{
	public static int STATE_OK = 0; 
	public static int STATE_ERROR = 3; 
	
	/**
	 * STATE_ERROR means parsing stopped at the failing string, keeping the strings decoded before
	 * it.
	 */
	private int state;
	private Vector<String> strings;
	
	public StringList ()
	{
		state = STATE_OK; 
		strings = new Vector<String>();
	}
	
	public StringList(byte [] utfString) // utf16 string list representation
							// starts with:        count as dword at byte position 8 (4 byte)
							// followed by						count dwords (4 byte each)
							// each dword specifies the length of that string in words, followed by the string data
	{
		this();

		// Copying drops the 8 leading bytes, so a 20-byte input becomes a 12-byte tempList whose
		// count sits at offset 0.
		byte[] tempList = new byte[utfString.length - 8] ;
		System.arraycopy (utfString, 8, tempList, 0, utfString.length - 8);

		int stringCount = MainGarleRaClass.getDword(tempList, 0);
		// String data starts after the count and the length table: with 3 strings, 3 * 4 + 4 = 16.
		// For "ab" and "c", data starts at 12, "ab" takes bytes 12 to 15 and "c" bytes 16 to 17.
		int stringPos = (stringCount*4)+4 ; 
		int stringLengthPos = 0;
		
		int currentLength;
		for ( int i=0; i<stringCount; i++ )
		{
			// The offset advances before the read because the first length sits at offset 4, right
			// after the count.
			stringLengthPos +=4; 
			try {
				currentLength = MainGarleRaClass.getDword (tempList, stringLengthPos);
				// Lengths count 16-bit units, so each one is doubled to get the byte range.
				String s = new String(tempList,  stringPos, currentLength*2, "UTF-16LE");
				strings.add( s );
				stringPos += currentLength*2;
			} catch (UnsupportedEncodingException e) {
				Log.d("encode failed", "encode failed");
				state = STATE_ERROR;
				break;
			}
		}
	}
	
	public StringList (byte [] listData, byte obsolete )
	{
		state = STATE_OK; 
		strings = new Vector<String>();
		// A null array gives an empty list in STATE_OK.
		if ( listData != null ) 
		{
			int stringCount = MainGarleRaClass.getDword(listData,0);
			int stringPos = (stringCount*4)+4 ; 
			int stringLengthPos = 0;
			
			int currentLength;
			for ( int i=0; i<stringCount; i++ )
			{
				stringLengthPos +=4; 
				try {
					currentLength = MainGarleRaClass.getDword(listData,stringLengthPos);
					String s = new String(listData,  stringPos, currentLength*2, "UTF-16LE");
					add( s );
					stringPos += currentLength*2;
				} catch (UnsupportedEncodingException e) {
					Log.d("encode failed", "encode failed");
					state = STATE_ERROR;
					break;
				}
			}
		}
	}



	public String getString(int position)
	{
		// Positions out of range, negative ones included, give "" instead of throwing.
		if ( position >= strings.size() || position < 0 )
			return "";
		else
			return strings.get(position);
	}
	
	public Vector<String> getStrings ()
	{
		// Returns the internal Vector itself, so changes made through it change this list.
		return strings;  
	}
	
	public void add (String s) 
	{
		strings.add(s);
	}
	
	public int size ()
	{
		return strings.size();  
	}
	
	/**
	 * Returns the strings between index 16 and endPos inclusive, in either order, clipped to the
	 * list: with 20 strings, endPos 25 gives indices 16 to 19, and endPos 3 gives 3 to 16, which
	 * is 14 strings.
	 */
	public String[] getRange ( int endPos )
	{
		int startPos = 16;  
		Point range = new Point();  
		
		if ( startPos <= endPos ) range.set(startPos, endPos); 
		else range.set(endPos, startPos);  
		
		if ( range.x < 0 ) range.x = 0; 
		if ( range.y > strings.size()-1 ) range.y = strings.size()-1; 
		
		String [] result = new String [range.y - range.x + 1];
		
		for ( int i=0; i<result.length; i++ ) 
			result[i] = strings.get(range.x + i);
		
		return result; 
	}
	
	public byte [] toBytes()  // utf16 string list representation
	// starts with:        count as dword (4 byte)
	// followed by						count dwords (4 byte each)
	// each dword specifies the length of that string in words, followed by the string data
	{
		// length() counts UTF-16 units, which matches the data bytes divided by two because
		// UTF-16LE output has no byte order mark.
		byte [] result = StringList.dwordBytes(strings.size());
		
		for ( int i=0; i<strings.size(); i++ ) 
		{
			result = StringList.concat (result, StringList.dwordBytes( strings.get(i).length()));
		}
		for ( int i=0; i<strings.size(); i++ )
		{
			try {
				result = StringList.concat (result, strings.get(i).getBytes("UTF-16LE")  ) ;
			} catch (UnsupportedEncodingException e) {
				Log.d("encode failed", "encode failed");
			}
		}
		return result;
	}
	
	@Override
	public String toString ()
	{
		// Joins the strings with no separator, so "ab" and "c" give "abc".
		String s = new String();
		
		for (String string :  strings )		
		{
			s += string;
		}
		
		return s;
	}
	
	// ********** STATIC FUNCTIONS ************************************************************************************************************* 
	
	private static byte [] dwordBytes ( int num )
	{
		byte [] result = new byte[4]; 
		MainGarleRaClass.putDword(result, 0, num);
		return result;
	}
	
	/**
	 * Copies both arrays in one loop up to the longer length; an a of 4 bytes and a b of 2 bytes
	 * give 6 bytes, with b at indices 4 and 5.
	 */
	private static byte[] concat(byte [] a, byte [] b) 
	{
	   int aLen = a.length;
	   int bLen = b.length;
	   byte[] c= new byte[aLen+bLen];
	   
	   for (int i = 0; i < Math.max(aLen,  bLen); i++ )  
	   {
	      if ( i < aLen ) c[i]= a[i];
	      if ( i < bLen ) c[aLen+i] = b[i];
	   }
	   
	   return c;
	}

};
