/*
 * Holds the one title TextView of a header-style row, found once in the constructor, and setTitle
 * writes the given text into it on each bind.
 */
package af.techsharks.rtaafghanistan.ViewHolders;

import af.techsharks.rtaafghanistan.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public Context myContext;
    public TextView titleTextView;


    public TitleViewHolder(View view) {
        super(view);

        myContext = view.getContext();

        titleTextView = (TextView) view.findViewById(R.id.list_item_title);
    }

    public void setTitle(String title) {

        titleTextView.setText(title);
    }
}
