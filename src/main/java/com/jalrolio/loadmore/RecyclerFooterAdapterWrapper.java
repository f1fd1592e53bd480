/*
 * Presents an existing RecyclerView adapter's items unchanged and, while loading is true, one
 * extra row after them whose view comes from the FooterViewCreator. Changes in the wrapped adapter
 * are forwarded, at the same positions, through a data observer registered in the constructor.
 * Those positions stay valid because the extra row is last. setLoading adds or removes that row
 * with one notification. The view-type, create and bind methods route the last row to the footer
 * and every other row to the wrapped adapter.
 */
package com.jalrolio.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps an adapter and appends a loading row, built by the FooterViewCreator, while loading.
 */
public class RecyclerFooterAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The wrapped adapter must not use this value as one of its own view types, or
     * onCreateViewHolder would build a footer for those rows.
     */
    private static final int VIEW_TYPE_LOADING = Integer.MAX_VALUE - 50;

    private final RecyclerView.Adapter wrapped;
    private final FooterViewCreator footerViewCreator;
    private boolean loading;

    public RecyclerFooterAdapterWrapper(RecyclerView.Adapter wrapped, FooterViewCreator footerViewCreator) {
        this.wrapped = wrapped;
        this.footerViewCreator = footerViewCreator;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void setLoading(boolean loading) {
        // Setting the same state again returns early, so no duplicate insert or remove is sent.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        // The footer's position equals the wrapped count: with 10 items, it is inserted or removed
        // at position 10.
        if (loading) {
            notifyItemInserted(wrapped.getItemCount());
        } else {
            notifyItemRemoved(wrapped.getItemCount());
        }
    }

    /**
     * Only the last position counts, and only while loading. With 10 wrapped items, positions 0 to
     * 9 go to the wrapped adapter and 10 is the footer.
     */
    public boolean isLoadingRow(int position) {
        return loading && position == wrapped.getItemCount();
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? VIEW_TYPE_LOADING : wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(footerViewCreator.onCreateView(parent)) {
            };
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row is not bound; its view stays as the creator built it.
        if (!isLoadingRow(position)) {
            wrapped.onBindViewHolder(holder, position);
        }
    }
}
