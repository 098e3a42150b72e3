/*
 * Tests of KhabarContentActivity, the post screen: opening a post from a list row, inline images
 * of the content, bookmarking, sharing, the browser, the font size dialog and the menu links. Most
 * tests open it with post1045(), an Intent carrying every field of a post the way a list row sends
 * it, so the screen needs no stored row for that post; open() builds the activity and settles it.
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.techsharks.rtaafghanistan.ViewHolders.NormalViewHolder;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PostTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The Intent with which a list row opens the server's post 1045. */
    private static Intent post1045() {
        // The content has an h5 block the screen leaves out and one img tag that becomes an
        // ImageSpan; link is a path, which share and the browser are expected to turn into a full
        // address.
        return new Intent(RuntimeEnvironment.getApplication(), KhabarContentActivity.class)
                .putExtra("id", 1045L)
                .putExtra("author", 2L)
                .putExtra("publishedDate", 1797386400L)
                .putExtra("title", "سازمان ملل گزارش تازه ای درباره مهاجرت نشر کرد")
                .putExtra("contentSnippet", "خلاصه")
                .putExtra("content", "<h5>منبع</h5><h6><p>آغاز</p><img src=\"https://news.example/images/inline.png\"><p>پایان</p>")
                .putExtra("link", "/news/1045?ref=app")
                .putExtra("imageURL", "https://news.example/images/1.png")
                .putExtra("bookmark", "0")
                .putExtra("history", true);
    }

    private static KhabarContentActivity open(Intent intent) throws Exception {
        KhabarContentActivity activity = Robolectric.buildActivity(KhabarContentActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(KhabarContentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingARowGreysItAndOpensThePostEvenAsTheFirstScreen() throws Exception {
        setNetwork(false);
        // Post 1046 belongs to two categories, which the post screen joins with " - " in seeded
        // order.
        seed(1046, 1797393600L, new Category(2, "خبرهای داخلی", 0), new Category(40, "اقتصادی", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityFragment fragment = (MainActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragment.getListByCatTitle("خبرهای داخلی");
        settle();
        RecyclerView list = main.findViewById(android.R.id.list);
        // Position 0 is the date header, so laying out the list creates the post's holder at
        // position 1.
        list.layout(0, 0, 480, 2000);
        NormalViewHolder row = (NormalViewHolder) list.findViewHolderForAdapterPosition(1);

        row.itemView.performClick();
        // Rebinding makes the holder show the post as read: title no longer bold (a null typeface
        // counts as NORMAL) and a colour filter on the photo.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(Typeface.NORMAL, row.titleTextView.getTypeface() == null ? Typeface.NORMAL : row.titleTextView.getTypeface().getStyle());
        assertNotNull(row.photoImageView.getColorFilter());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(KhabarContentActivity.class.getName(), intent.getComponent().getClassName());

        // The post screen as the process's first screen, as from a notification
        resetApp();
        KhabarContentActivity post = open(intent);
        assertEquals("خبر 1046", text(post, R.id.detail_title));
        // The expected date comes from RelativeDate for the same time rather than from fixed text,
        // so it matches whatever the current clock gives.
        assertEquals(new af.techsharks.rtaafghanistan.Utils.RelativeDate(app).getRelativeDate(1797393600L), text(post, R.id.detail_date));
        assertEquals("متن 1046", text(post, R.id.detail_content).trim());
        assertEquals("خبرهای داخلی - اقتصادی", text(post, R.id.detail_categories));
    }

    @Test
    public void theImagesOfTheContentAreLoadedIntoTheText() throws Exception {
        KhabarContentActivity post = open(post1045());
        TextView content = post.findViewById(R.id.detail_content);
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        // The single img tag gives exactly one ImageSpan; its drawable stays 0 wide until the
        // image has loaded, which the loop waits for.
        assertEquals(1, images.length);
        for (int i = 0; i < 250 && images[0].getDrawable().getBounds().width() == 0; i++) {
            settle();
        }
        assertEquals(240, images[0].getDrawable().getBounds().width());
        // The h5 source heading is dropped from the shown text.
        assertFalse(content.getText().toString().contains("منبع"));
    }

    @Test
    public void bookmarkStoresThePostAndPutsItUnderBookmarksAndASecondTapRemovesIt() throws Exception {
        KhabarContentActivity post = open(post1045());
        NewsDatabaseHelper db = NewsDatabaseHelper.getInstance(app);

        // The first tap stores the post with bookmark "1", and it is then first in the bookmarks
        // list (limit 20, offset 0); the second tap empties that list.
        shadowOf(post).clickMenuItem(R.id.menu_action_bookmark);
        assertEquals("1", db.getNewsById(1045).bookmark);
        assertEquals(1045, db.getAllNews(app.getString(R.string.bookmarks), 20, 0).get(0)._id);

        shadowOf(post).clickMenuItem(R.id.menu_action_bookmark);
        assertEquals(0, db.getAllNews(app.getString(R.string.bookmarks), 20, 0).size());
    }

    @Test
    public void shareSendsTheTitleAndLinkAndTheBrowserOpensTheLink() throws Exception {
        KhabarContentActivity post = open(post1045());

        shadowOf(post).clickMenuItem(R.id.menu_action_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text starts with the title and also contains the full link.
        assertTrue(text.startsWith("سازمان ملل گزارش تازه ای درباره مهاجرت نشر کرد"));
        assertTrue(text.contains("https://news.example/news/1045?ref=app"));

        shadowOf(post).clickMenuItem(R.id.action_browser);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/news/1045?ref=app", browser.getDataString());
    }

    @Test
    public void aFontSizeChoiceIsAppliedAndSavedAndCancelRestoresTheEarlierOne() throws Exception {
        KhabarContentActivity post = open(post1045());
        TextView content = post.findViewById(R.id.detail_content);
        // sizes[0] is entry 1 of prefFontSizes, the size in use before the dialog; sizes[1] is
        // entry 3.
        float[] sizes = {
                app.getResources().obtainTypedArray(R.array.prefFontSizes).getDimension(1, 0),
                app.getResources().obtainTypedArray(R.array.prefFontSizes).getDimension(3, 0)};

        shadowOf(post).clickMenuItem(R.id.action_fontSize);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing entry 3 applies its size and saves "3" at once, before any button is pressed.
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals(sizes[1], content.getTextSize(), 0.1);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("font_size", null));

        // Cancel restores entry 1 and saves "1" again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(sizes[0], content.getTextSize(), 0.1);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("font_size", null));
    }

    @Test
    public void theMenuOpensSettingsAboutUsAndTheAboutAppDialogOpensTheSite() throws Exception {
        KhabarContentActivity post = open(post1045());

        shadowOf(post).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivityToolbar.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(post).clickMenuItem(R.id.action_aboutUs);
        Intent aboutUs = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), aboutUs.getComponent().getClassName());
        ArrayList<View> text = new ArrayList<>();
        // The About us screen must show the about_us_text string in exactly one view.
        Robolectric.buildActivity(AboutUsActivity.class, aboutUs).setup().get().getWindow().getDecorView()
                .findViewsWithText(text, app.getString(R.string.about_us_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());

        shadowOf(post).clickMenuItem(R.id.action_aboutApp);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://news.example", site.getDataString());
    }
}
