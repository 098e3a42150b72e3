/*
 * A RecyclerView that swaps visibility with a separate empty view. Whenever its adapter reports a
 * change, it hides itself and shows that view if the adapter holds no items, and it does the
 * reverse otherwise. The check only acts once both an empty view and an adapter are set, and
 * either setter runs it at once.
 */
package af.techsharks.rtaafghanistan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView {
    private View emptyView;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A single final instance, so the observer unregistered from an old adapter is the same one
     * that was registered on it.
     */
    final private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            // The list counts as empty when it holds no item but a MyRecyclerViewAdapter's footer.
            final boolean emptyViewVisible = (getAdapter() instanceof MyRecyclerViewAdapter
                    ? ((MyRecyclerViewAdapter) getAdapter()).getItemCountWithoutFooter()
                    : getAdapter().getItemCount()) == 0;
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves with the adapter; if it stayed on the old one, that adapter could
        // still toggle this view and the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }
}
