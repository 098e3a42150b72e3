/*
 * Binds a news row (title, snippet, relative date, categories, photo) and opens the article screen
 * on tap. Both bind and tap share one greying step. It desaturates the photo and unbolds the
 * title, and the News object's seen flag decides whether a later bind greys the row again. The
 * item field set in setValues is what onClick sends, so setValues must run before a tap.
 */
package af.techsharks.rtaafghanistan.ViewHolders;

import af.techsharks.rtaafghanistan.KhabarContentActivity;
import af.techsharks.rtaafghanistan.R;
import af.techsharks.rtaafghanistan.Utils.RelativeDate;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.Utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class NormalViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * Set on each bind; onClick both reads its fields and marks it seen.
     */
    public News item;
    public Context context;
    public TextView titleTextView;
    public TextView snippetTextView;
    public TextView dateTextView;
    public TextView catsTextView;
    public View catsLayout;
    public ImageView photoImageView;

    public NormalViewHolder(View view) {
        super(view);

        context = view.getContext();
        titleTextView = (TextView) view.findViewById(R.id.list_item_news_title);
        snippetTextView = (TextView) view.findViewById(R.id.list_item_news_contentSnippet);
        dateTextView = (TextView) view.findViewById(R.id.list_item_news_date);
        catsTextView = (TextView) view.findViewById(R.id.list_item_news_categories);
        catsLayout = view.findViewById(R.id.list_item_catLayout);
        photoImageView = (ImageView) view.findViewById(R.id.list_item_news_imageURL);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int position = getLayoutPosition();
        // Greys the row at once, so it looks read without waiting for a rebind, and a rebind keeps
        // it grey.
        setGray(photoImageView, titleTextView, position);
        // Marks the shared News object, so the seen check in setValues greys this row on the next
        // bind.
        item.seen = "1";

        // Copies the article's fields into extras keyed by name, and history is always true when
        // opened from this row.
        Intent intent = new Intent(context, KhabarContentActivity.class)
                .putExtra("id", item._id)
                .putExtra("author", item.author)
                .putExtra("publishedDate", item.dateTime)
                .putExtra("title", item.title)
                .putExtra("contentSnippet", item.contentSnippet)
                .putExtra("content", item.content)
                .putExtra("link", item.link)
                .putExtra("imageURL", item.imageURL)
                .putExtra("bookmark", item.bookmark)
                .putExtra("history", true);
        context.startActivity(intent);
    }

    public void setValues(News item, int position) {

        this.item = item;

        titleTextView.setText(item.title);
        snippetTextView.setText(item.contentSnippet);
        // Turns the stored dateTime into text relative to now, using this row's context.
        String relativeDate = new RelativeDate(context).getRelativeDate(item.dateTime);
        dateTextView.setText(relativeDate);
        // Joins the categories with an Arabic comma and a space. A null result hides the whole
        // category layout, so a recycled row never shows the previous item's categories.
        String catsString = Utilities.getCatsAsString(item.categories, "\u060c ");
        if (catsString != null) {
            catsTextView.setText(catsString);
            catsLayout.setVisibility(View.VISIBLE);
        } else
            catsLayout.setVisibility(View.GONE);

        // An empty imageURL means no photo, so Picasso is not called and a recycled row's photo
        // is cleared.
        if (!item.imageURL.equals("")) {
            Picasso.with(context)
                    .load(item.imageURL).into(photoImageView);
        } else {
            // Cancelling matters on a recycled row: an earlier load still in flight would
            // otherwise land its old photo after the image is cleared.
            Picasso.with(context).cancelRequest(photoImageView);
            photoImageView.setImageDrawable(null);
        }

        // Only a seen value of "1" greys the row on bind. Others get the layout's unread look,
        // which a recycled row may have lost.
        if (item.seen.equals("1"))
            setGray(photoImageView, titleTextView, position);
        else {
            // Undoes setGray in full: colour filter removed, bold title, primary text colour.
            photoImageView.clearColorFilter();
            titleTextView.setTypeface(null, Typeface.BOLD);
            titleTextView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        }
    }

    /**
     * Saturation 0 turns the photo's colours into greys. The title colour changes only when
     * position > 0, so at position 0 only the photo and the bold weight change and the title keeps
     * its current colour.
     */
    @SuppressLint("ResourceAsColor")
    private void setGray(ImageView photo, TextView title, int position) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        photo.setColorFilter(filter);
        title.setTypeface(null, Typeface.NORMAL);
        if (position > 0)
            title.setTextColor(context.getResources().getColor(R.color.dividerColor));
    }
}
