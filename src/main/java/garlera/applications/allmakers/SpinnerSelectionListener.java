/*
 * Keeps the strip bar and the file list in step with a spinner: choosing a position first selects
 * the matching strip through DialogHelper.selectStripIndex, then refills the list for that
 * position from the given ids, counts and labels. Clearing the selection changes nothing.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final DialogHelper owner;
    final int[] ids;
    final StripBarClass stripBar;
    final ListView list;
    final FileItemAdapter adapter;
    final int[] counts;
    final String[] labels;

    SpinnerSelectionListener(DialogHelper owner, final int[] arrayIds, final StripBarClass strip,
                             final ListView listView, final FileItemAdapter adapter,
                             final int[] countArray, final String[] itemLabels) {
        this.owner = owner;
        this.ids = arrayIds;
        this.stripBar = strip;
        this.list = listView;
        this.adapter = adapter;
        this.counts = countArray;
        this.labels = itemLabels;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DialogHelper.selectStripIndex(ids, stripBar, position);
        DialogHelper.refreshList(ids, list, adapter, counts, labels, position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
