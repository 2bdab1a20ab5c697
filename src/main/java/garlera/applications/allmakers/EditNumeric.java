package garlera.applications.allmakers;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Edit field for a number within a range (set with setRange). isValueValid() tells whether the
 * text parses and lies in the range; showRangeError() tells the user the range.
 */
public class EditNumeric extends EditText {
	private double minValue = -Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;

	public EditNumeric(Context context) {
		super(context);
	}

	public EditNumeric(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setNumericInput() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	// Bounds are inclusive: with 1..100, both 1 and 100 pass.
	public final void setRange(double min, double max) {
		minValue = min;
		maxValue = max;
	}

	public final boolean isValueValid() {
		try {
			double value = Double.parseDouble(getText().toString().trim());
			return value >= minValue && value <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public final void showRangeError() {
		DecimalFormat format = new DecimalFormat("#.##");
		DialogHelper.showMessage(16, DialogHelper.errorTitle, format.format(minValue) + " - " + format.format(maxValue), true);
		requestFocus();
	}
}
