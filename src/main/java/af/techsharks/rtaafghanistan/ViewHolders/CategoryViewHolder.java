/*
 * Shows one category title in a list row and, on tap, swaps a fresh MainActivityFragment into the
 * activity's fragment container. The fragment gets the category id as the "catID" argument, and
 * the back-stack entry is named with the same id.
 */
package af.techsharks.rtaafghanistan.ViewHolders;

import af.techsharks.rtaafghanistan.MainActivityFragment;
import af.techsharks.rtaafghanistan.R;
import af.techsharks.rtaafghanistan.data.Category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class CategoryViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * Taken from the row view, so it must be a FragmentActivity for the cast in onClick to
     * succeed.
     */
    public Context myContext;
    public Category myItem;
    public TextView titleTextView;


    public CategoryViewHolder(View view) {
        super(view);

        myContext = view.getContext();

        titleTextView = (TextView) view.findViewById(R.id.list_item_category_title);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Fragment nextFragment = null;

        try {
            nextFragment = MainActivityFragment.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The next fragment reads its category from this argument, so myItem must already be set
        // by setTitle before any tap.
        Bundle args = new Bundle();
        args.putLong("catID", myItem._id);

        nextFragment.setArguments(args);

        FragmentManager fragmentManager = ((FragmentActivity) myContext).getSupportFragmentManager();

        // Keep the back stack shallow. The pop is queued before the entry added below, so it
        // removes the top entry that was there, not the new one.
        if (fragmentManager.getBackStackEntryCount() > 2)
            fragmentManager.popBackStack();

        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment, nextFragment)
                .addToBackStack(Long.toString(myItem._id))
                .commit();

    }

    /**
     * Must run on every bind, because onClick reads myItem to build the arguments and the
     * back-stack name.
     */
    public void setTitle(Category item) {

        myItem = item;
        titleTextView.setText(myItem.title);
    }
}
