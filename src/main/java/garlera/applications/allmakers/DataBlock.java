/*
 * Parses a binary block into counted lists of names, strings and 32-bit values plus a flags word,
 * and offers helpers that read, range-check and format lengths in 1/1440-inch units. The
 * constructor walks the data with cursor, and readStrings moves cursor past what it reads, so the
 * sections must be read in this order. storeBoundedValue takes its limits from values and its
 * message texts from names.
 */
package garlera.applications.allmakers;

import android.widget.ArrayAdapter;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

public final class DataBlock {
    public int nameCount;
    public int stringCount;
    public int valueCount;
    public int flags;
    public String[] names;
    public String[] strings;
    public int[] values;
    private int cursor; // We keep track of the current position in the data
    public int endOffset;

    /**
     * With null data nothing is read: counts and flags stay zero and the arrays stay null.
     */
    public DataBlock(final byte[] data) {
        if (data != null) {
            // After 8 skipped bytes come, in order: a count and that many zero-terminated strings
            // for names, the same for strings, a count and that many 4-byte values, then a flags
            // word.
            cursor = 8;
            nameCount = MainGarleRaClass.getDword(data, cursor);
            cursor += 4;
            names = readStrings(data, cursor, nameCount);

            stringCount = MainGarleRaClass.getDword(data, cursor);
            cursor += 4;
            strings = readStrings(data, cursor, stringCount);

            valueCount = MainGarleRaClass.getDword(data, cursor);
            cursor += 4;
            values = new int[valueCount];
            for (int i = 0; i < valueCount; i++) {
                values[i] = MainGarleRaClass.getDword(data, cursor);
                cursor += 4;
            }
            flags = MainGarleRaClass.getDword(data, cursor);
            cursor += 4;

            endOffset = cursor;
        }
    }

    /**
     * Parses a length with an optional in, cm or pt suffix into 1/1440-inch units, returning
     * Integer.MAX_VALUE on failure. Without a suffix, inchUnits selects inches, otherwise cm.
     */
    public static int parseLength(final String str) {
        int value = Integer.MAX_VALUE;
        int i = 0;
        final ParsePosition position = new ParsePosition(0);
        int unit;
        String other = str.trim().toLowerCase();
        if (other.endsWith("in")) {
            unit = 0;
            other = other.substring(0, other.length() - 2).trim();
        } else if (other.endsWith("cm")) {
            unit = 1;
            other = other.substring(0, other.length() - 2).trim();
        } else if (other.endsWith("pt")) {
            unit = 2;
            other = other.substring(0, other.length() - 2).trim();
        } else if (DialogHelper.inchUnits) {
            unit = 0;
        } else {
            unit = 1;
        }

        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        position.setIndex(0);
        final Number number = numberFormat.parse(other, position);

        // The parse must consume all of the text left after the suffix is removed; otherwise value
        // stays Integer.MAX_VALUE.
        if (other.length() == position.getIndex() && number != null) {
            final double n = number.doubleValue();
            final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            final char tc = dfs.getGroupingSeparator();
            final char pm = dfs.getPerMill();
            final char ds = dfs.getDecimalSeparator();
            int lastPM = -1;
            int lastTC = -1;
            // Checks separator spacing: each grouping separator must sit four characters after the
            // previous one, a per-mill sign seven after the previous per-mill sign, and the scan
            // stops at the decimal separator. For "1,234.5" with ',' and '.', the comma at 1
            // starts the chain and the point at 5 is four past it, so it passes.
            while (i < other.length()) {
                if (other.charAt(i) == pm) {
                    if (lastPM == -1 || i - lastPM == 7) {
                        lastPM = i;
                        lastTC = i;
                    } else
                        return value;
                } else if (other.charAt(i) == tc) {
                    if (lastTC == -1 || i - lastTC == 4) {
                        lastTC = i;
                    } else
                        return value;
                } else if (other.charAt(i) == ds) {
                    if (lastPM != -1 && i - lastPM != 7)
                        return value;
                    if (lastTC != -1 && lastTC != lastPM && i - lastTC != 4)
                        return value;
                    if (other.indexOf(i, tc) != -1 || other.indexOf(i, pm) != -1)
                        return value;
                    i = other.length();
                }
                i++;
            }
            // A trailing separator needs at least three characters after it: "12,34" has its comma
            // at 2 and length 5, and 5 - 2 = 3 < 4, so it is rejected.
            if (lastPM != -1 && other.length() - lastPM < 7)
                return value;
            if (lastTC != -1 && other.length() - lastTC < 4)
                return value;
            // Conversion truncates toward zero; 11340 / 20 is integer division giving 567 units
            // per cm, so "2.5 cm" gives 1417 and "12 pt" gives 240.
            if (unit == 0) {
                value = (int) (n * 1440);
            } else if (unit == 1) {
                value = (int) (n * (11340 / 20));
            } else {
                value = (int) (n * 20);
            }
        }
        return value;
    }

    public static String formatLength(final int length) {
        // The unit follows DialogHelper.inchUnits, not the unit the text was entered in; 1417 in
        // cm mode prints as "2.5 cm" because "#.##" rounds 2.4991.
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        if (DialogHelper.inchUnits) {
            return decimalFormat.format(length / 1440.0) + " in";
        } else {
            return decimalFormat.format(length / (11340 / 20.0)) + " cm";
        }
    }

    /**
     * Stores the prompt in DialogHelper's static fields, then removes dialog 6 before showing it
     * so the Activity builds it again from that state instead of reusing its cached instance.
     */
    static void showErrorDialog(String title, String prompt, String value) {
        DialogHelper.colorIndex = 3;
        DialogHelper.pendingSelection = 5376;
        DialogHelper.editMode = 1;
        DialogHelper.colorLabel = title;
        DialogHelper.labelText = prompt;
        DialogHelper.subLabel = null;
        DialogHelper.inputText = value;
        MainGarleRaClass.thisClass.removeDialog(6);
        MainGarleRaClass.thisClass.showDialog(6);
    }

    static void showFormattedError(String min, String max, String format, String title) {
        // Substitution needs both "%d" markers; "Use %d to %d" with "1 cm" and "5 cm" becomes "Use
        // 1 cm to 5 cm", while one marker leaves the text as it is.
        int pos0 = format.indexOf("%d");
        if (pos0 != -1) {
            int pos1 = format.indexOf("%d", pos0 + 2);
            if (pos1 != -1)
                format = format.substring(0, pos0) + min + format.substring(pos0 + 2, pos1) + max + format.substring(pos1 + 2);
        }
        if (title != null) {
            if (title.endsWith(":"))
                title = title.substring(0, title.length() - 1);
            DialogHelper.showMessage(16, DialogHelper.errorTitle + ": " + title, format, true);
        } else {
            DialogHelper.showMessage(16, DialogHelper.errorTitle, format, true);
        }
    }

    /**
     * Reads count strings from offset, each ended by a two-byte zero, and leaves cursor just past
     * the last terminator; with count zero it returns an empty array and sets cursor to offset.
     */
    private String[] readStrings(final byte[] data, int offset, final int count) {
        String[] strings;
        try {
            strings = new String[0 + count];
            int lastOffset = offset;
            for (int j = 0; j < count; j++) {
                // Strings are zero-terminated UTF-16LE
                while (data[offset] != 0 || data[offset + 1] != 0) {
                    offset += 2;
                }
                strings[0 + j] = new String(data, lastOffset, offset - lastOffset, "UTF-16LE");
                lastOffset = offset + 2;
                offset += 2;
            }
            cursor = offset;
        } catch (final UnsupportedEncodingException e) {
            MainGarleRaClass.endit(0, 42);
            strings = null;
        }
        return strings;
    }

    public final void sortAdapter(final ArrayAdapter<String> adapter) {
        adapter.sort(new CaseInsensitiveComparator(this));
    }

    /**
     * Parses text and, when it lies within values[minIndex]..values[maxIndex] inclusive, writes it
     * as a 4-byte value at response[dstPos] and returns true; otherwise shows an error titled with
     * names[titleIndex] and returns false, leaving response untouched.
     */
    public final boolean storeBoundedValue(final byte[] response, final int dstPos, final String text, final int minIndex, final int maxIndex, final int titleIndex, final int errorIndex) {
        final int length = parseLength(text);
        if (length == Integer.MAX_VALUE) {
            DialogHelper.showMessage(16, DialogHelper.errorTitle + ": " + names[titleIndex], DialogHelper.dialogTitle, true);
            return false;
        } else {
            // Out-of-range input reports both bounds in the current unit, substituted into the
            // names[errorIndex] template.
            if (length < values[minIndex] || length > values[maxIndex]) {
                showFormattedError(formatLength(values[minIndex]), formatLength(values[maxIndex]), names[errorIndex], names[titleIndex]);
                return false;
            } else {
                MainGarleRaClass.putDword(response, dstPos, parseLength(text));
                return true;
            }
        }
    }
}
