/*
 * Adapts a Collator to the raw Comparator interface, so that sorting uses locale-sensitive
 * collation rules instead of plain code-point order.
 */
package garlera.applications.allmakers;

import java.text.Collator;
import java.util.Comparator;

final class CollatorComparator implements Comparator {
	final CommandHandler parent;
	final Collator collator;

	CollatorComparator(CommandHandler parent, Collator collator) {
		this.parent = parent;
		this.collator = collator;
	}

	@Override
	public final int compare(Object a, Object b) {
		return collator.compare(a, b);
	}
}
