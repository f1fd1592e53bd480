/*
 * Grid span lookup that makes the adapter's loading row span the full width and delegates every
 * other position to the layout manager's previous lookup.
 */
package com.jalrolio.loadmore;

import android.support.v7.widget.GridLayoutManager;

public class SpanSizeLookupWrapper extends GridLayoutManager.SpanSizeLookup {
    private GridLayoutManager.SpanSizeLookup wrapped;
    private int spanSize;
    private RecyclerFooterAdapterWrapper adapter;

    public SpanSizeLookupWrapper(GridLayoutManager layoutManager, RecyclerFooterAdapterWrapper adapter) {
        this.wrapped = layoutManager.getSpanSizeLookup();
        // Read once here, so later span-count changes are not seen; with 3 columns the loading row
        // gets size 3.
        this.spanSize = layoutManager.getSpanCount();
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isLoadingRow(position) ? spanSize : wrapped.getSpanSize(position);
    }

    public GridLayoutManager.SpanSizeLookup getWrapped() {
        return wrapped;
    }
}
