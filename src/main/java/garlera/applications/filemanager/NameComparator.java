/*
 * Orders rows by first field, ignoring case; a row with no first field or a null one compares
 * equal to any other.
 */
package garlera.applications.filemanager;

import java.util.Comparator;

final class NameComparator implements Comparator<String[]> {
    final FileChooser fileChooser;

    NameComparator(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final int compare(String[] first, String[] second) {
        return (first.length <= 0 || first[0] == null || second.length <= 0 || second[0] == null) ? 0 : first[0].compareToIgnoreCase(second[0]);
    }
}
