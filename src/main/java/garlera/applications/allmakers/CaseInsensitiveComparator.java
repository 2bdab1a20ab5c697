/*
 * Sorts strings alphabetically without regard to letter case, using String.compareToIgnoreCase.
 */
package garlera.applications.allmakers;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {

    final DataBlock owner;

    CaseInsensitiveComparator(DataBlock owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be Strings, or the casts throw ClassCastException.
        String str1 = (String) first;
        String str2 = (String) second;
        return str1.compareToIgnoreCase(str2);
    }
}
