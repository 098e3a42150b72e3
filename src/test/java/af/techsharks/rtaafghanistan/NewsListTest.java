/*
 * Robolectric tests of the news list in MainActivity: posts grouped under date headers, drawer
 * navigation between all news, bookmarks and categories, paging in older posts from the server,
 * search, opening links, and the requests of the end-of-list scroll listener. Each test seeds
 * stored posts, starts the activity with start(), then calls list() to lay the list out so that
 * count() and findViewHolderForAdapterPosition see real view holders. Server results are awaited
 * by repeating settle() a bounded number of times until the expected post count shows, so a
 * missing response fails the next assertion instead of hanging.
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.techsharks.rtaafghanistan.Utils.EndlessScrollListener;
import af.techsharks.rtaafghanistan.ViewHolders.CategoryViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.NormalViewHolder;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The 480 by 4000 dp screen matches the size list() measures with, so every row of these small
 * lists is laid out and can be found by position.
 */
@Config(qualifiers = "w480dp-h4000dp")
public class NewsListTest extends AppTest {

    /**
     * Category id 2 with its title; tests open it by that title, and shownCategory expects 2 after
     * its header is tapped.
     */
    private static final Category INTERNAL = new Category(2, "خبرهای داخلی", 0);
    // 15 and 16 December 2026, at noon UTC
    private static final long DAY1 = 1797336000L - 4 * 3600;
    /**
     * Exactly 86400 seconds later, so DAY1 and DAY2 posts fall under separate date headers, while
     * offsets of 60 or 120 seconds keep a post on its own day.
     */
    private static final long DAY2 = DAY1 + 24 * 3600;

    private MainActivity start() throws Exception {
        // The network is off at launch, so the first list is built only from the seeded posts.
        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at an exact 480 by 4000 before any holder is looked up; each call lays it out again
        // and so reflects the adapter's latest data.
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The number of date headers of the list, or of its posts. */
    private static int count(RecyclerView list, boolean headers) {
        MyRecyclerViewAdapter adapter = (MyRecyclerViewAdapter) list.getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // A header is a row of type TITLE; a post is any row typed below WEATHER that is not a
            // CATEGORY header, so weather rows, category headers and date headers are never
            // counted as posts.
            if (headers ? type == adapter.TITLE
                    : type < adapter.WEATHER && type != adapter.CATEGORY) {
                count++;
            }
        }
        return count;
    }

    private static void clickDrawerItem(MainActivity activity, int position) {
        // Positions as these tests use them: 1 shows all news, 2 the bookmarks, 4 the category
        // with id 2; 0 is the drawer's header.
        RecyclerView drawer = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 300 by 3000 layout then creates
        // the item holders that performClick needs.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 300, 3000);
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aCategoryListHasOneHeaderPerDayAndItsRowsTypedFirstMiddleLast() throws Exception {
        // Two posts on DAY1 and three on DAY2, one minute apart, all in the same category.
        seed(1, DAY1, INTERNAL);
        seed(2, DAY1 + 60, INTERNAL);
        seed(3, DAY2, INTERNAL);
        seed(4, DAY2 + 60, INTERNAL);
        seed(5, DAY2 + 120, INTERNAL);
        MainActivity activity = start();
        MainActivityFragment fragment = (MainActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        fragment.getListByCatTitle("خبرهای داخلی");
        settle();
        RecyclerView list = list(activity);
        // Two days give two date headers over the five posts.
        assertEquals(2, count(list, true));
        assertEquals(5, count(list, false));
        // The newer day: posts 5, 4, 3 as first, middle, last
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(2, list.getAdapter().getItemViewType(2));
        assertEquals(3, list.getAdapter().getItemViewType(3));
    }

    @Test
    public void drawerItemsShowAllNewsBookmarksAndACategoryWithMoreFromTheServer() throws Exception {
        seed(1046, DAY1, INTERNAL);
        seed(1056, DAY2, INTERNAL);
        // Only post 1046 gets bookmark status "1", so the bookmarks list must hold exactly one
        // post.
        NewsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).changeStatus(1046, "bookmark", "1");
        MainActivity activity = start();

        clickDrawerItem(activity, 2);
        settle();
        assertEquals(activity.getString(R.string.bookmarks), activity.getTitle().toString());
        assertEquals(1, count(list(activity), false));

        clickDrawerItem(activity, 1);
        settle();
        assertEquals(activity.getString(R.string.app_title), activity.getTitle().toString());
        // The all-news list begins with a category header rather than a date header.
        assertTrue(list(activity).findViewHolderForAdapterPosition(0) instanceof CategoryViewHolder);

        // The main fragment is kept so the test can check that opening a category puts a different
        // fragment in its place.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        clickDrawerItem(activity, 4);
        settle();
        assertNotSame(main, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertEquals("خبرهای داخلی", activity.getTitle().toString());
        // Its two stored posts under their two days, then the older ones the server has
        for (int i = 0; i < 250 && count(list(activity), false) < 12; i++) {
            settle();
        }
        assertEquals(2, count(list(activity), true));
        assertEquals(12, count(list(activity), false));
    }

    private static long shownCategory(MainActivity activity) {
        // getArguments() returns null for a fragment built without arguments, in which case this
        // call throws a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getArguments().getLong("catID");
    }

    @Test
    public void aCategoryOpenedOnTopOfThreeOthersIsShown() throws Exception {
        seed(1056, DAY2, INTERNAL);
        MainActivity activity = start();
        // Opens drawer positions 4, 5, 6 and 7 in turn, each category on top of the one before;
        // position 7 is category 61.
        for (int position = 4; position <= 7; position++) {
            clickDrawerItem(activity, position);
            settle();
        }
        assertEquals(61, shownCategory(activity));

        // All news shows the category headers; the first one opens its category
        clickDrawerItem(activity, 1);
        settle();
        // Position 0 of the all-news list is the header of category 2, the category of the one
        // seeded post.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(2, shownCategory(activity));
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tappingACategoryHeaderOfTheMainListShowsThatCategory() throws Exception {
        seed(1056, DAY2, INTERNAL);
        MainActivity activity = start();

        // The first row of the main list is the category header for the seeded post; tapping it
        // shows that category, whose one post gives one date header.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals("خبرهای داخلی", activity.getTitle().toString());
        assertEquals(1, count(list(activity), true));
    }

    @Test
    @Config(qualifiers = "w480dp-h600dp")
    public void reachingTheEndOfACategoryListAppendsItsOlderPostsFromTheServer() throws Exception {
        // The method's 600 dp height overrides the class's 4000, so the list is taller than the
        // screen and can be scrolled to its end.
        seed(1056, DAY2, INTERNAL);
        MainActivity activity = start();
        MainActivityFragment fragment = (MainActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragment.getListByCatTitle("خبرهای داخلی");
        // The list is read without list(), so it keeps its real 600 dp layout and scrolling
        // follows the screen.
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Waits for 11 posts: the stored one plus the server's first page of 10.
        for (int i = 0; i < 250 && count(list, false) < 11; i++) {
            settle();
        }

        // The oversized scroll reaches the last row, which triggers loading more; 18 is the 11
        // already shown plus 7 more from the server.
        list.scrollBy(0, 100000);
        for (int i = 0; i < 250 && count(list, false) < 18; i++) {
            settle();
        }
        // The server's last seven posts of the category, older than the last shown
        assertEquals(18, count(list, false));
    }

    private MainActivity search(String query) throws Exception {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // Settles while the centre progress bar is visible, at most 100 times, then once more so
        // the results are drawn.
        for (int i = 0; i < 100 && activity.findViewById(R.id.centerProgressBar).getVisibility() == View.VISIBLE; i++) {
            settle();
        }
        settle();
        return activity;
    }

    @Test
    public void searchListsTheServersMatches() throws Exception {
        MainActivity activity = search("کابل");
        assertEquals("کابل", activity.getTitle().toString());
        RecyclerView list = list(activity);
        assertEquals(9, count(list, false));
        NormalViewHolder row = (NormalViewHolder) list.findViewHolderForAdapterPosition(0);
        // The match may be in the title or in the content, so the two are checked together.
        assertTrue((row.item.title + row.item.content).contains("کابل"));
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyViewAndAFailedOneSaysSo() throws Exception {
        // The whole query is sent, "&" and "%" too: no post holds it
        MainActivity activity = search("کابل & هرات 100%");
        // No match shows the empty view and no post rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyContain).getVisibility());
        assertEquals(0, count(list(activity), false));

        // The connection fails: nothing trusts the server's certificate
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext untrusted = SSLContext.getInstance("TLS", "SunJSSE");
        untrusted.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusted.getSocketFactory());
        try {
            search("کابل");
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // The failed search reports itself with the search_resault_snackbar text, shown as a
        // toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_resault_snackbar),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkThatIsNotStoredIsFetchedByItsPathAndOpened() throws Exception {
        // Post 1045 is not seeded, so it must come from the server; the wait ends as soon as any
        // activity has been started.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/news/1045?ref=app"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 250 && app.peekNextStartedActivity() == null; i++) {
            settle();
        }
        Intent post = app.getNextStartedActivity();
        assertEquals(KhabarContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1045, post.getLongExtra("id", 0));
        assertEquals("سازمان ملل گزارش تازه ای درباره مهاجرت نشر کرد", post.getStringExtra("title"));
    }

    @Test
    public void aStoredLinkOpensTheStoredPostAtOnce() throws Exception {
        // With the network off and 1045 stored, the post screen starts during setup() without any
        // settle(), and MainActivity finishes itself.
        setNetwork(false);
        seed(1045, DAY2, INTERNAL);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/news/1045?ref=app"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KhabarContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1045, post.getLongExtra("id", 0));
        assertTrue(activity.isFinishing());
    }

    /** What a new scroll listener asks for when the list, shown under title, is scrolled to its end twice. */
    private static String askedFor(MainActivity activity, String title) {
        final StringBuilder asked = new StringBuilder();
        RecyclerView list = list(activity);
        MainActivityFragment fragment = (MainActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The anonymous subclass records each request as "type:params " instead of loading
        // anything; trim() drops the trailing space.
        EndlessScrollListener listener = new EndlessScrollListener((LinearLayoutManager) list.getLayoutManager(), fragment) {
            @Override
            public void onLoadMore(String type, String params, MainActivityFragment fragment) {
                asked.append(type).append(':').append(params).append(' ');
            }
        };
        // The title is set before scrolling because the listener chooses what to ask for from the
        // activity's title.
        activity.setTitle(title);
        // Two scroll events with dy 10 on the same listener; each expected result holds at most
        // one request, so the second event must not ask again.
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        return asked.toString().trim();
    }

    @Test
    public void theEndOfAListAsksOnceForMoreOfTheListItsTitleNames() throws Exception {
        seed(1056, DAY2, INTERNAL);
        MainActivity activity = start();

        // The app title asks with an empty type and params (":"), a category title for "category"
        // with its id, any other title for "search" with that text, and the bookmarks title asks
        // for nothing.
        assertEquals(":", askedFor(activity, activity.getString(R.string.app_title)));
        assertEquals("category:2", askedFor(activity, "خبرهای داخلی"));
        assertEquals("search:کابل", askedFor(activity, "کابل"));
        assertEquals("", askedFor(activity, activity.getString(R.string.bookmarks)));
    }
}
