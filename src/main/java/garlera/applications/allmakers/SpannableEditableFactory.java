/*
 * Creates a fresh ImeSpannableBuffer on each newEditable call, fills it with the source text,
 * stores it in view.syncState and returns it, so syncState holds the latest editable.
 */
package garlera.applications.allmakers;

import android.text.Editable;
import android.text.Spanned;

final class SpannableEditableFactory extends Editable.Factory {
	final AVCoreTextView view;

	SpannableEditableFactory(final AVCoreTextView view) {
		this.view = view;
	}

	@Override
	public final Editable newEditable(CharSequence source) {
		view.syncState = new ImeSpannableBuffer(view);
		view.syncState.replace(0, view.syncState.length(), source, 0, source.length());
		view.syncState.falseConstant = AVCoreTextView.updatingText;
		// A zero-length inclusive span grows to cover text inserted at repeatCount.
		if (AVCoreTextView.updatingText)
			view.syncState.setSpan(view.touchHandler, AVCoreTextView.repeatCount, AVCoreTextView.repeatCount, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return view.syncState;
	}
}
