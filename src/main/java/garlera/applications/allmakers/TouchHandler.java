package garlera.applications.allmakers;

import android.text.NoCopySpan;

/**
 * Marker span over the native text range of the view's editable. Its start and end tell
 * ImeSpannableBuffer which part of the buffer is sent to native code.
 */
final class TouchHandler implements NoCopySpan {
	final AVCoreTextView view;

	TouchHandler(final AVCoreTextView view) {
		this.view = view;
	}
}
