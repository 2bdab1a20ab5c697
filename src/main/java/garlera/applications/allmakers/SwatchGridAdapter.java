/*
 * Supplies square ColorSwatchView cells for a grid laid out as near to square as the count allows.
 * Each cell is built on first request and cached by position, so its color and selection are fixed
 * then, and later changes to selectedIndex do not reach it.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class SwatchGridAdapter extends BaseAdapter {
	private Context context;
	private ColorSwatchView[] swatches;
	
	public int selectedIndex;
	int count;
	int[] colors;
	int extraCount;
	int columns;
	private final int widthDp,heightDp;
	int gridWidthPx, rowHeightPx;
	int cellWidth;

	final DialogHelper owner;

	public SwatchGridAdapter(final DialogHelper owner, Context c, int preSelect, int[] colors, int numExtra) {
        this.owner = owner;

		widthDp = 360;
		heightDp = 32;
		
		context = c;
		selectedIndex = preSelect;
		this.colors = colors;
		count = colors.length/3+numExtra;
		extraCount = numExtra;
		double rows = Math.sqrt(count);
		// Columns is the square root rounded up: 9 entries give 3, while 10 give 3.16, truncated
		// to 3, and 3 * 3 != 10 raises it to 4.
		columns = (int)rows;
		if (columns * columns != count)
			columns++;

		//get the screen resolution
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		//convert dp to pixels
		gridWidthPx=Math.round(widthDp*(metrics.ydpi/160));
		rowHeightPx=Math.round(heightDp*(metrics.ydpi/160));
		// The dp scale is ydpi/160; at ydpi 320 the 360 dp width is 720 px, and with 4 columns
		// each cell is 180 px wide and, through setHeight, as high.
		cellWidth=gridWidthPx/columns;

		//init swatches array
		swatches=new ColorSwatchView[count];		
	}
	
	@Override
	public final int getCount() {
		return count;
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns null for a position whose view has not yet been built by getView.
		return swatches[position];
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ColorSwatchView cswatches;
		if (swatches[position] != null) {
			cswatches = swatches[position];
		} else {
			cswatches = new ColorSwatchView(this.owner, context);
			cswatches.setHeight(cellWidth);
			cswatches.setPadding(0, 0, 0, 0);
			// With one extra entry, position 0 is a transparent swatch and position p reads
			// colors[(p - 1) * 3] and the next two.
			if ((position != 0) || (extraCount == 0)) {
				cswatches.red = colors[(position - extraCount) * 3];
				cswatches.green = colors[(position - extraCount) * 3 + 1];
				cswatches.blue = colors[(position - extraCount) * 3 + 2];
				cswatches.alpha = 255;
			} else {
				cswatches.red = 0;
				cswatches.green = 0;
				cswatches.blue = 0;
				cswatches.alpha = 0;
			}
			if (position == selectedIndex) {
				cswatches.selected = true;
			}
			cswatches.strokeWidth = columns;
            cswatches.cornerRadius = rowHeightPx/columns;
			swatches[position] = cswatches;
		}		
		return cswatches;
	}
}
