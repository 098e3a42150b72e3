/*
 * Shows a single news post built from the launching intent's extras, and swaps in the stored
 * database copy when one exists. onCreateView renders the title, relative date, cleaned HTML
 * content, categories, link and image, and sets up a share button; onResume and the font-size
 * dialog apply the saved size index to the content text. The options menu uses the same item to
 * show and toggle its bookmark, share it, open it in a browser, or open the settings and about
 * screens. The bookmark string is "0" or "1" for stored posts and "2" for a post not yet in the
 * database.
 */
package af.techsharks.rtaafghanistan;

import af.techsharks.rtaafghanistan.Utils.ImageGetter;
import af.techsharks.rtaafghanistan.Utils.RelativeDate;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;
import af.techsharks.rtaafghanistan.data.Utilities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class KhabarContentActivityFragment extends Fragment {

    //clicked item data
    private News item;
    /**
     * Obtained in onCreateView and reused by the bookmark action.
     */
    private NewsDatabaseHelper db;
    private Drawable drawableImage;
    /**
     * Hidden while a share started from it is open, and shown again in onActivityResult.
     */
    private FloatingActionButton myFab;
    /**
     * Read from the intent; when true, Up behaves like Back instead of the default Up handling.
     */
    private Boolean history=false;

    /**
     * Menu participation is requested in the constructor, so it holds before any lifecycle
     * callback.
     */
    public KhabarContentActivityFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Reapplies the saved font size each time the screen returns to the foreground, so a size
     * changed while it was hidden takes effect. The preference is an index string into
     * prefFontSizes: "2" selects the third dimension, and an index without a dimension gives 0
     * pixels.
     */
    @Override
    public void onResume() {
        super.onResume();

        // get TextView object difined in xml file
        TextView tv = (TextView) this.getActivity().findViewById(R.id.detail_content);

        // Get font-size pref value
        String prefFontSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.pref_font_size_key),
                        getString(R.string.pref_font_size_default));

        TypedArray fontSizes = getResources().obtainTypedArray(R.array.prefFontSizes);
        float defFontSize = fontSizes.getDimension(Integer.parseInt(prefFontSize), 0);
        // Typed arrays come from a pool, so each one is recycled as soon as its value has been
        // read.
        fontSizes.recycle();

        // Set content font size
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defFontSize);
    }

    /**
     * Everything except the inflated view depends on the intent, so without an intent an empty
     * layout is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        db = NewsDatabaseHelper.getInstance(getActivity());

        final View rootView = inflater.inflate(R.layout.fragment2_detail, container, false);
        if (intent != null) {
            history = intent.getBooleanExtra("history", false);
            item = new News(intent.getLongExtra("id", 0),
                    intent.getLongExtra("author", 0),
                    null, intent.getLongExtra("publishedDate", 0),
                    intent.getStringExtra("title"),
                    intent.getStringExtra("contentSnippet"),
                    intent.getStringExtra("content"),
                    intent.getStringExtra("link"),
                    intent.getStringExtra("imageURL"),
                    intent.getStringExtra("bookmark"),
                    "0"
            );

            // Take the stored item (with its bookmark value) from the database
            News dbItem = db.getNewsById(item._id);
            // A lookup id above 0 means the post is stored, and the stored copy then replaces the
            // intent data entirely; otherwise bookmark "2" records that the post is not stored
            // yet.
            if (dbItem._id > 0)// If item exists in database
            {
                item = dbItem;
            } else {
                item.bookmark = "2";
            }

            //Set title
            ((TextView) rootView.findViewById(R.id.detail_title)).setText(item.title);

            //Set date
            ((TextView) rootView.findViewById(R.id.detail_date)).setText(new RelativeDate(this.getContext()).getRelativeDate(item.dateTime));

            //Strip sized images and h5 headings from the content
            item.content = item.content.replaceAll("<img([^>].*?)(width.*?)>", "");
            // Removes each h5 element together with an opening h6 tag right after it, if present;
            // for example "<h5>Source</h5><h6>Text" becomes "Text". The previous line drops img
            // tags whose text contains width.
            item.content = item.content.replaceAll("<h5>(.*?)</h5>(<h6>)?", "");

            TextView detail_content = (TextView) rootView.findViewById(R.id.detail_content);
            // ImageGetter supplies drawables for the img tags left in the content when
            // Html.fromHtml parses it for this TextView.
            ImageGetter imgGetter = new ImageGetter(getActivity(), detail_content);
            //Set content
            detail_content.setText(Html.fromHtml(item.content, imgGetter, null));

            // Get font-size pref value
            String prefFontSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString(getString(R.string.pref_font_size_key),
                            getString(R.string.pref_font_size_default));

            // Same index lookup as in onResume, so the first display already uses the saved size.
            TypedArray fontSizes = getResources().obtainTypedArray(R.array.prefFontSizes);
            float defFontSize = fontSizes.getDimension(Integer.parseInt(prefFontSize), 0);
            fontSizes.recycle();

            // Set content font size
            detail_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, defFontSize);

            //Set categories
            TextView detail_cats = (TextView) rootView.findViewById(R.id.detail_categories);

            db.getCatsOfNews(item._id);
            // A null result hides the whole category row rather than leaving an empty label.
            String cats = Utilities.getCatsAsString(item.categories, " - ");
            if (cats != null) {
                //Set category title
                detail_cats.setText(cats);
            } else {
                // hide cat layout
                rootView.findViewById(R.id.detail_catLayout).setVisibility(View.GONE);
            }

            //Keep the link as the content description of the link view
            TextView detail_link = (TextView) rootView.findViewById(R.id.detail_link);

            // The link is kept only as the view's content description; goToURL and sharing read it
            // from item, not from this view.
            detail_link.setContentDescription(item.link);

            // Set image
            ImageView detail_imageURL = (ImageView) rootView.findViewById(R.id.detail_imageURL);

            //If there is an image, load it
            if (!item.imageURL.equals("")) {
                // Picasso loads the image asynchronously into the view; an empty URL leaves the
                // image view untouched.
                Picasso.with(getActivity())
                        .load(item.imageURL)
                        .into(detail_imageURL);
            }

            //Add floating share btn with animation on click
            myFab = (FloatingActionButton) rootView.findViewById(R.id.fab_share);
            // Request code 750 marks shares started here, so onActivityResult knows to show the
            // button again; menu shares use 0 and leave the button alone.
            myFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionShare(750);
                    myFab.hide();
                }
            });
        }
        return rootView;
    }

    /**
     * item must already be set by onCreateView. A bookmarked post gets the filled icon tinted with
     * the accent colour, and mutate keeps that tint from spreading to other users of the same
     * drawable resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_khabar_content, menu);
        if (item.bookmark.equals("1")) {
            MenuItem bookmark = menu.findItem(R.id.menu_action_bookmark);
            Drawable myIcon = getResources().getDrawable(R.drawable.ic_bookmark_white_24dp);
            myIcon.mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            bookmark.setIcon(myIcon);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The parameter item is the menu entry and shadows the News field, which is reached through
     * this.item. Every case ends with the superclass result, except Up with history set, which
     * returns true after going back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(history){
                    getActivity().onBackPressed();
                    return true;
                }
                // Without history, Up goes to the superclass and the activity's own Up handling.
                break;
            case R.id.action_settings:
                Intent settingsActivity = new Intent(getActivity(), SettingsActivityToolbar.class);
                startActivity(settingsActivity);
                break;
            case R.id.action_aboutApp:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(R.string.dialog_app_title);
                builder.setMessage(R.string.dialog_app_message);
                builder.setNegativeButton(R.string.dialog_app_cancel, null);
                builder.setPositiveButton(R.string.dialog_app_open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Uri uri = Uri.parse("http://news.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                builder.show();
                break;
            case R.id.action_aboutUs:
                Intent aboutUsActivity = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(aboutUsActivity);
                break;
            case R.id.action_fontSize:
                final SharedPreferences prefSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Read later by the choice and cancel listeners, so it is not recycled in this
                // method.
                final TypedArray fontSizes = getResources().obtainTypedArray(R.array.prefFontSizes);

                final String prefFontSize = prefSettings.getString(getString(R.string.pref_font_size_key),
                        getString(R.string.pref_font_size_default));

                AlertDialog.Builder fontSizeBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                fontSizeBuilder.setTitle(R.string.pref_font_size_label);
                // Picking an entry applies and saves that index at once, so OK only closes the
                // dialog; the checked entry starts at the saved index.
                fontSizeBuilder.setSingleChoiceItems(R.array.fontSize, Integer.parseInt(prefFontSize), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // get TextView object difined in xml file
                        TextView tv = (TextView) getActivity().findViewById(R.id.detail_content);

                        //Set font_size
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizes.getDimension(which, 0));

                        SharedPreferences.Editor editor = prefSettings.edit();
                        editor.putString(getString(R.string.pref_font_size_key), Integer.toString(which));
                        editor.commit();
                    }
                });
                fontSizeBuilder.setPositiveButton(R.string.dialog_app_ok, null);
                // Cancel restores both the text size and the stored preference to the index saved
                // when the dialog opened; for example, opened at "1", tried "3", cancel writes "1"
                // back.
                fontSizeBuilder.setNegativeButton(R.string.dialog_app_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // get TextView object difined in xml file
                        TextView tv = (TextView) getActivity().findViewById(R.id.detail_content);

                        //Set font_size
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizes.getDimension(Integer.parseInt(prefFontSize), 0));

                        SharedPreferences.Editor editor = prefSettings.edit();
                        editor.putString(getString(R.string.pref_font_size_key), prefFontSize);
                        editor.commit();
                    }
                });
                // The sizes are kept until the dialog closes
                fontSizeBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fontSizes.recycle();
                    }
                });
                fontSizeBuilder.show();
                break;
            case R.id.action_browser:
                goToURL();
                break;
            case R.id.menu_action_share:
                actionShare(0);
                break;
            case R.id.menu_action_bookmark:
                // If data does not exist in database
                if (this.item.bookmark.equals("2")) {
                    // addNews returns the stored record, which replaces the field. Marking it "0"
                    // sends it into the else branch below, so the first click on an unstored post
                    // both stores and bookmarks it.
                    this.item = db.addNews(this.item);
                    this.item.bookmark = "0";
                }
                // If it is already bookmarked
                if (this.item.bookmark.equals("1")) {
                    // The icon and the field change only when the database update reports success,
                    // so a failed write leaves the screen as it was.
                    if (db.changeStatus(this.item._id, "bookmark", "0")) {
                        item.setIcon(R.drawable.ic_bookmark_border_white_24dp);
                        this.item.bookmark = "0";
                    }
                } else { // If bookmark = "0"
                    if (db.changeStatus(this.item._id, "bookmark", "1")) {
                        Drawable myIcon = getResources().getDrawable(R.drawable.ic_bookmark_white_24dp);
                        myIcon.mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        item.setIcon(myIcon);
                        this.item.bookmark = "1";
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares title, full link and hashtag as plain text, with the raw HTML content as an HTML
     * extra. The link is prefixed with R.string.baseURL; for title "T" and link "/p?id=5", the
     * text is "T ", a newline, then baseURL plus "/p?id=5", a space and the hashtag.
     */
    private void actionShare(int requestCode) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.title)
                .putExtra(Intent.EXTRA_TEXT, String.format("%s \n%s %s", item.title, getString(R.string.baseURL) + item.link, getString(R.string.twitter_hashTag)))
                .putExtra(Intent.EXTRA_HTML_TEXT, item.content);

        // startActivityForResult is used so that a share started from the button can be recognised
        // on return by its request code.
        startActivityForResult(shareIntent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result tagged 750 restores the share button; any result code counts, including a
        // cancelled share.
        if (requestCode == 750) {// Check if result comes from the share started by the fab
            myFab.show();
        }
    }

    /**
     * Opens the post in a browser by rebuilding the absolute address from R.string.baseURL and the
     * stored link.
     */
    public void goToURL() {
        Uri uri = Uri.parse(getString(R.string.baseURL) + item.link);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
