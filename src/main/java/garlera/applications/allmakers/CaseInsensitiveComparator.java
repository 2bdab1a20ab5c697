package garlera.applications.allmakers;

import java.util.Comparator;

/**
 * Sorts Strings ignoring case, so "apple" comes before "Banana"; non-String or null arguments
 * throw.
 */
final class CaseInsensitiveComparator implements Comparator {

    final DataBlock adapter;

    CaseInsensitiveComparator(DataBlock paramOuter) {
        adapter = paramOuter;
    }

    @Override
    public final int compare(Object paramObj1, Object paramObj2) {
        String str1 = (String) paramObj1;
        String str2 = (String) paramObj2;
        return str1.compareToIgnoreCase(str2);
    }
}
