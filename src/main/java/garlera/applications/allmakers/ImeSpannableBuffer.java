/*
 * Holds the text an input method edits for an AVCoreTextView and forwards it to the native side.
 * Each mutating override calls the SpannableStringBuilder version and then assigns dirty;
 * flushToNative, once its guards pass, picks an inclusive range start..stop of the text, checks
 * the selection and composing span, and sends the range with a 17-byte trailer through
 * MainGarleRaClass.libIO. AndroidVersionClass.eventCode is shared status: a flush only starts
 * while it is 0, and the flush sets it to 2, 3, 4, 5 or 6 along the way.
 */
package garlera.applications.allmakers;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.BaseInputConnection;

final class ImeSpannableBuffer extends SpannableStringBuilder {

    final AVCoreTextView view;
    /**
     * Re-entry guard, set for the length of a flush and cleared on each return after it is set.
     */
    boolean processing = false;
    boolean falseConstant=false;
    /**
     * flushToNative proceeds only when this is true; the overrides below assign it from
     * falseConstant, which starts false and which no method in this class changes.
     */
    public boolean dirty = false;

    public ImeSpannableBuffer(final AVCoreTextView t) {
        view = t;
        dirty = falseConstant;
    }

    public final void flushToNative() {

        if (MainGarleRaClass.bImeCommunicationDisabled)
            return;
        if (MainGarleRaClass.bMainFocus == false)
            return;

        // Skips the flush when nothing is pending, when an earlier event code is still set, or
        // while a flush is already running.
        if (dirty == false || AndroidVersionClass.eventCode != 0 || processing)
            return;

        view.endMultiTouch();

        processing = true;

        int thisLen = length();
        int i;
        int start;

        int stop;

        if (thisLen > 0) {
            MainGarleRaClass.wasKeyDownFixes &= ~0x80;

            for (i = 0; i < thisLen; i++) {
                if (charAt(i) == '\n') {
                    AndroidVersionClass.eventCode = 2;

                    if (view.autoScroll == false)
                        view.pendingRelease = true;
                }
            }

            // With repeatCount above 0 the range starts at the touchHandler span start (or
            // repeatCount) and ends repeatCount characters before the end, one earlier if the span
            // ends short of that. Example: length 10, repeatCount 2, span 2..9 gives start 2, stop
            // 8; span 2..5 gives stop 7.
            if (AVCoreTextView.repeatCount > 0) {
                start = getSpanStart(view.touchHandler);
                stop = getSpanEnd(view.touchHandler);
                if (start != (AVCoreTextView.repeatCount)) {
                    if (stop > (thisLen - AVCoreTextView.repeatCount)) {
                        stop = thisLen - AVCoreTextView.repeatCount;
                    } else
                        stop = thisLen - AVCoreTextView.repeatCount - 1;
                } else {
                    start = AVCoreTextView.repeatCount;
                    if (stop > (thisLen - AVCoreTextView.repeatCount)) {
                        stop = thisLen - AVCoreTextView.repeatCount;
                    } else
                        stop = thisLen - AVCoreTextView.repeatCount - 1;
                }
            } else {
                start = 0;
                stop = (thisLen - 1);
            }

            // getSpanStart returns -1 when touchHandler is not attached; that case and an
            // over-long stop are clamped and recorded as codes 5 and 6.
            if (start < 0) {
                AndroidVersionClass.eventCode = 5;
                start = 0;
            }

            if (stop >= thisLen) {
                stop = thisLen - 1;
                AndroidVersionClass.eventCode = 6;
            }

            // An inverted range becomes empty, so stop + 1 == start means nothing to send in the
            // checks below.
            if (stop < start)
                stop = start - 1;

        } else
        {
            // An empty buffer ends the flush early while bit 0x80 of wasKeyDownFixes is set; a
            // non-empty flush clears that bit above.
            if ((MainGarleRaClass.wasKeyDownFixes & 0x80) != 0) {
                processing = false;
                return;
            }

            stop = -1;
            if (thisLen < 0) {
                thisLen = 0;
                start = 0;
            } else {
                start = 0;
            }
        }

        int ioResult;
        if (AndroidVersionClass.eventCode == 0) {

            // Selection and composing positions come from view.currentEditable(); the composing
            // offsets, relative to start, stay 0 unless the span lies inside start..stop+1.
            Editable curr = view.currentEditable();

            final int selStart = Selection.getSelectionStart(curr);
            final int selEnd = Selection.getSelectionEnd(curr);
            int composeStartOffset = 0, composeEndOffset = 0;

            AVCoreTextView.updateSelectionFlags(selStart, selEnd,thisLen);

            final int composeStart = BaseInputConnection.getComposingSpanStart(curr);
            final int composeEnd = BaseInputConnection.getComposingSpanEnd(curr);

            if (composeStart < composeEnd && composeStart >= start && composeEnd <= (stop + 1)) {
                composeStartOffset = composeStart - start;
                composeEndOffset = composeEnd - start;
            }


            // Code 3 is raised only for a non-empty range: with bit 0x10000, when either selection
            // end lies outside 0..length; otherwise when the selection is not a caret, the caret
            // is outside start..stop+1, or length is below 2*repeatCount-2.
            if ((MainGarleRaClass.debugType & 0x10000)!=0) {
                if (thisLen != 0 && ((selStart < 0 || selStart > thisLen)
                        || (selEnd < 0 || selEnd > thisLen)) && (stop + 1) != start) {
                    AndroidVersionClass.eventCode = 3;
                }
            } else
                if ((selStart != selEnd
                    || selStart < start || selStart > (stop + 1)
                    || thisLen < (AVCoreTextView.repeatCount << 1) - 2) && (stop + 1) != start
            )
                AndroidVersionClass.eventCode = 3;

            view.ignoreEvents = false;

            if (AndroidVersionClass.checkLicenseLevel() == 4) {
                // UTF-16LE text followed by 17 bytes of selection and composing data
                final int byteCount = (stop - start + 1) << 1;
                byte[] buf;
                if ((MainGarleRaClass.debugType & 0x10000)!=0)
                    buf = new byte[byteCount + 17];
                else
                    buf = new byte[byteCount + 17];

                // The trailer holds selection start, composing start, composing end and selection
                // end as dwords relative to start, then a flag byte. Example: start 2, stop 8
                // gives 14 text bytes, a 31-byte buffer and the trailer at 14.
                int ptr = byteCount;

                MainGarleRaClass.putDword(buf, ptr, selStart - start);
                MainGarleRaClass.putDword(buf, ptr + 4, composeStartOffset);
                MainGarleRaClass.putDword(buf, ptr + 8, composeEndOffset);

                if ((MainGarleRaClass.debugType & 0x10000)!=0)
                {
                    // A reversed one-character selection (selStart == selEnd + 1) whose composing
                    // span covers exactly that character sets ignoreEvents; in this mode the flag
                    // byte is 1 only then.
                    if (thisLen > 0 && selEnd >= 0 && selStart <= thisLen && selStart - selEnd == 1 && composeStartOffset == selEnd - start && composeEndOffset == selStart - start) {
                        view.ignoreEvents = true;
                        buf[ptr + 16] = 1;
                    } else {
                        buf[ptr + 16] = 0;
                    }


                    MainGarleRaClass.putDword(buf, ptr + 12, selEnd - start);
                } else
                {

                    // Here that same case sends selStart as the end offset, and the flag byte is 1
                    // in every case.
                    if (thisLen > 0 && selEnd >= 0 && selStart <= thisLen && selStart - selEnd == 1 && composeStartOffset == selEnd - start && composeEndOffset == selStart - start)
                        view.ignoreEvents = true;

                    if (view.ignoreEvents) {
                        MainGarleRaClass.putDword(buf, ptr + 12, selStart - start);
                    } else
                        MainGarleRaClass.putDword(buf, ptr + 12, selEnd - start);

                    buf[ptr + 16] = 1;
                }


                // With repeatCount set, a non-empty range touching either end of the buffer is not
                // sent.
                if (AVCoreTextView.repeatCount > 0 && start <= stop
                        && ((start == 0) || (stop == thisLen - 1))) {
                    ioResult = 0;
                } else {
                    int tpp = 0;
                    for (i = start; i <= stop; i++) {
                        char ch = charAt(i);
                        if (ch == '\r')
                            ch = '\n';

                        buf[tpp++] = (byte) (ch & 255);
                        buf[tpp++] = (byte) ((ch >> 8) & 255);
                    }

                    ioResult = MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_NEWKBD_SELECTREPLACEANDSETCARET, byteCount + 17, buf);
                }
            } else
                ioResult = 0;


            // The clear request goes out whenever the event code was 0 here, whether or not text
            // was sent.
            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR, 0, null);
        } else
            ioResult = 0;

        // Each path that sends nothing also leaves ioResult 0, so code 4 follows it.
        if (ioResult == 0)
            AndroidVersionClass.eventCode = 4;

        // The reversed-selection case overrides any code set above and leaves eventCode 0, so the
        // next flush is not blocked.
        if (view.ignoreEvents) {
            AndroidVersionClass.eventCode = 0;
            view.ignoreEvents = false;
        }

        dirty = false;
        processing = false;
    }

    public final SpannableStringBuilder append(char text) {
        super.append(text);
        dirty = falseConstant;
        return this;
    }

    public final SpannableStringBuilder append(CharSequence text) {
        super.append(text);
        dirty = falseConstant;
        return this;
    }

    public final SpannableStringBuilder append(CharSequence text, int start, int end) {
        super.append(text, start, end);
        dirty = falseConstant;
        return this;
    }

    public final void clear() {
        super.clear();
        dirty = falseConstant;
    }

    public final void clearSpans() {
        super.clearSpans();
        dirty = falseConstant;
    }

    public final SpannableStringBuilder delete(int start, int end) {
        super.delete(start, end);
        dirty = falseConstant;
        return this;
    }

    public final SpannableStringBuilder insert(int where, CharSequence text) {
        super.insert(where, text);
        dirty = falseConstant;
        return this;
    }

    public final SpannableStringBuilder insert(int where, CharSequence text, int start, int end) {
        super.insert(where, text, start, end);
        dirty = falseConstant;
        return this;
    }

    public final void removeSpan(Object what) {
        super.removeSpan(what);
        dirty = falseConstant;
    }

    public final SpannableStringBuilder replace(int start, int end, CharSequence text) {
        super.replace(start, end, text);
        dirty = falseConstant;
        return this;
    }

    public final SpannableStringBuilder replace(int start, int end, CharSequence text, int textStart, int textEnd) {
        super.replace(start, end, text, textStart, textEnd);
        dirty = falseConstant;
        return this;
    }

    public final void setSpan(Object what, int start, int end, int flags) {
        super.setSpan(what, start, end, flags);
        dirty = falseConstant;
    }
}
