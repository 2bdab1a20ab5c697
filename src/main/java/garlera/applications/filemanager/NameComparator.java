package garlera.applications.filemanager;

import java.util.Comparator;

final class NameComparator implements Comparator<String[]> {
    final FileChooser fileChooser;

    NameComparator(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final int compare(String[] strArr, String[] strArr2) {
        // Case-insensitive by first element; empty arrays or null names compare equal to anything.
        return (strArr.length <= 0 || strArr[0] == null || strArr2.length <= 0 || strArr2[0] == null) ? 0 : strArr[0].compareToIgnoreCase(strArr2[0]);
    }
}
