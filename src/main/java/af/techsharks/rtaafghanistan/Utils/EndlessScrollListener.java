package af.techsharks.rtaafghanistan.Utils;

import af.techsharks.rtaafghanistan.MainActivityFragment;
import af.techsharks.rtaafghanistan.R;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for older posts of the list shown when it is scrolled down to (near) its end, once per
 * length of the list: not again until more items have arrived.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // How many items may still lie below the last visible one
    private static final int VISIBLE_THRESHOLD = 2;

    private LinearLayoutManager layoutManager;
    private MainActivityFragment fragment;
    // The number of items when more were last asked for
    private int loadedCount = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager, MainActivityFragment fragment) {
        this.layoutManager = layoutManager;
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        // Another, shorter list is shown now
        if (count < loadedCount) {
            loadedCount = 0;
        }
        if (dy <= 0 || count <= loadedCount
                || layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD < count - 1) {
            return;
        }
        loadedCount = count;

        // The list shown is told by the activity's title, as getListByCatTitle sets it
        Activity activity = fragment.getActivity();
        String title = activity.getTitle().toString();
        if (title.equals(activity.getString(R.string.bookmarks))) {
            return;
        }
        if (title.equals(activity.getString(R.string.app_title))) {
            onLoadMore("", "", fragment);
            return;
        }
        long catID = NewsDatabaseHelper.getInstance(activity).getCatIdByTitle(title);
        if (catID > 0) {
            onLoadMore("category", Long.toString(catID), fragment);
        } else {
            onLoadMore("search", title, fragment);
        }
    }

    public abstract void onLoadMore(String type, String params, MainActivityFragment fragment);
}
