/*
 * Hosts a nested, horizontally scrolling list inside one outer row. The constructor builds its own
 * adapter and layout manager once, and each bind replaces that adapter's contents.
 */
package af.techsharks.rtaafghanistan.ViewHolders;

import af.techsharks.rtaafghanistan.MyRecyclerView;
import af.techsharks.rtaafghanistan.MyRecyclerViewAdapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class HorizontalViewHolder extends RecyclerView.ViewHolder {

    public Context context;
    private MyRecyclerView myRecyclerView;
    private MyRecyclerViewAdapter myAdapter;

    public HorizontalViewHolder(View view) {
        super(view);

        context = view.getContext();
        myAdapter = new MyRecyclerViewAdapter();

        myRecyclerView = (MyRecyclerView) view.findViewById(android.R.id.list);

        myRecyclerView.setAdapter(myAdapter);

        myRecyclerView.setHasFixedSize(false);

        myRecyclerView.setHorizontalScrollBarEnabled(true);

        // With a horizontal reversed layout, item 0 sits at the right edge and later items follow
        // to its left, so the list scrolls leftward from the start.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        manager.setReverseLayout(true);
        manager.setStackFromEnd(false);
        myRecyclerView.setLayoutManager(manager);
    }

    public void setValues(List<Object> items, int position) {

        // Clearing first means a recycled row shows only the new items, not the old ones appended
        // to.
        myAdapter.clearAll();
        myAdapter.addAll(items);
    }
}
