/*
 * Narrows the stickylistheaders list so that it always works through one app adapter type.
 * setAdapter wraps any other adapter in StickyListAdapter, which delegates every call and repeats
 * the wrapped adapter's change notifications to its own observers. The three listener setters
 * adapt the app's listener interfaces to the library's, passing this list instead of the library's
 * list argument. Only the adapter currently set on a list forwards changes, because replacing it
 * unregisters the old one's observer from its wrapped adapter.
 */
package com.vallevel.activity.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The app's sticky-header list types, on top of the served stickylistheaders library. The list
 * keeps the adapter it is given inside a StickyListAdapter, and its listeners report the app's
 * list type.
 */
public final class StickyHeadersListView {

    private StickyHeadersListView() {
    }

    /**
     * An adapter that also supplies a header view and header id for each row; rows with the same
     * header id share one sticky header.
     */
    public interface HeaderAdapter extends StickyListHeadersAdapter {
    }

    /**
     * Extends the library list so that setAdapter, getAdapter and the listener setters work with
     * the app types declared here.
     */
    public static class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

        public interface OnHeaderClickListener {
            void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
        }

        public interface OnStickyHeaderChangedListener {
            void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
        }

        public interface OnStickyHeaderOffsetChangedListener {
            void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
        }

        public StickyListHeadersListView(Context context) {
            super(context);
        }

        public StickyListHeadersListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
            // Null clears the library listener. Otherwise the lambda hands the caller this list,
            // typed as the app's class, with the library's other arguments unchanged.
            super.setOnHeaderClickListener(listener == null ? null
                    : (l, header, itemPosition, headerId, currentlySticky) ->
                    listener.onHeaderClick(this, header, itemPosition, headerId, currentlySticky));
        }

        public void setOnStickyHeaderChangedListener(final OnStickyHeaderChangedListener listener) {
            super.setOnStickyHeaderChangedListener(listener == null ? null
                    : (l, header, itemPosition, headerId) ->
                    listener.onStickyHeaderChanged(this, header, itemPosition, headerId));
        }

        public void setOnStickyHeaderOffsetChangedListener(final OnStickyHeaderOffsetChangedListener listener) {
            super.setOnStickyHeaderOffsetChangedListener(listener == null ? null
                    : (l, header, offset) -> listener.onStickyHeaderOffsetChanged(this, header, offset));
        }

        @Override
        public void setAdapter(StickyListHeadersAdapter adapter) {
            // An adapter that is already a StickyListAdapter is kept as it is, so setting the
            // value returned by getAdapter does not wrap it twice.
            if (adapter != null && !(adapter instanceof StickyListAdapter)) {
                adapter = new StickyListAdapter(adapter);
            }
            // The old adapter is read before the new one is set, since afterwards getAdapter
            // returns the new one.
            StickyListAdapter old = getAdapter();
            super.setAdapter(adapter);
            if (adapter != null) {
                ((StickyListAdapter) adapter).setForwarding(true);
            }
            // Setting the same adapter again leaves it forwarding. A replaced adapter removes its
            // observer from its wrapped adapter, so the wrapped adapter no longer holds that
            // observer.
            if (old != null && old != adapter) {
                old.setForwarding(false);
            }
        }

        @Override
        public StickyListAdapter getAdapter() {
            return (StickyListAdapter) super.getAdapter();
        }
    }

    /**
     * The list used for sections that can be collapsed; it lists like StickyListHeadersListView.
     */
    public static class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

        public ExpandableStickyListHeadersListView(Context context) {
            super(context);
        }

        public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Holds the adapter set on the list and passes every call on to it (a BaseAdapter, as the
     * library's wrapper needs).
     */
    public static class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        /**
         * Fixed at construction; every adapter method below answers from it unchanged.
         */
        private final StickyListHeadersAdapter wrapped;

        /**
         * Repeats each change or invalidation of the wrapped adapter to whoever observes this
         * adapter.
         */
        private final DataSetObserver forwarder = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * True while forwarder is registered with the wrapped adapter. It guards against
         * registering the observer twice or unregistering it when it is absent.
         */
        private boolean forwarding;

        public StickyListAdapter(StickyListHeadersAdapter wrapped) {
            this.wrapped = wrapped;
            // The list's wrapper listens to this adapter; changes of the wrapped one are passed on.
            setForwarding(true);
        }

        private void setForwarding(boolean on) {
            // Repeated calls with the same value do nothing, so setAdapter can re-enable an
            // adapter that is already forwarding.
            if (on == forwarding) {
                return;
            }
            forwarding = on;
            if (on) {
                wrapped.registerDataSetObserver(forwarder);
            } else {
                wrapped.unregisterDataSetObserver(forwarder);
            }
        }

        /**
         * Gives back the adapter that was passed in when this wrapper was made.
         */
        public StickyListHeadersAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return wrapped.getHeaderView(position, convertView, parent);
        }

        @Override
        public long getHeaderId(int position) {
            return wrapped.getHeaderId(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views come straight from the wrapped adapter, including the reuse of
            // convertView.
            return wrapped.getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        /**
         * View types and their count pass through, so the list recycles rows the way the wrapped
         * adapter expects.
         */
        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrapped.isEmpty();
        }
    }
}
