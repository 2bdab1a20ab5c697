/*
 * Holds one row of the file list: a name, icon, description and any tag object, ordered by name
 * when sorted.
 */
package garlera.applications.filemanager;

import android.graphics.drawable.Drawable;

public final class FileItem  implements Comparable{

	/**
	 * Marker put at the start of a description; the row view then shows a generic icon and strips
	 * the marker from the text.
	 */
	public static String unknownType = "unknowntype";
	public boolean isHeader() {
		return header;
	}

	public boolean isSelected() {
		return selected;
	}

	private String name="";
	private String description = "";
	private Object tag = null;
	private boolean visible = true;
	public Drawable getIcon() {
		return icon;
	}
	
	public Object getTag() {
		return tag;
	}
	private Drawable icon;
	private boolean selected = false;
	private boolean header = false;

	public FileItem(String name, Drawable icon, String description, Object tag) {
		this.icon = icon;
		this.name = name;
		this.description = description;
		this.tag = tag;
	}
	
	public String getName()
	{
		return name;
	}

	/**
	 * Orders case-sensitively by name through String.compareTo; a null own name throws
	 * IllegalArgumentException, and an argument that is not a FileItem fails the cast.
	 */
	@Override
	public int compareTo(Object another) {
		FileItem cast = (FileItem)another; 
		if(this.name != null)
			return this.name.compareTo(cast.name);
		else 
			throw new IllegalArgumentException();
	}
	
	public String getDescription() {
		return description;
	}
}
