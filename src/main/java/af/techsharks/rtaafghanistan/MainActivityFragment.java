/*
 * Builds the news list screen and the radio controls around it. The list comes in three modes: the
 * main list grouped by category, a category or bookmarks list grouped by date, or a search or
 * single-post result. Local rows are read from NewsDatabaseHelper, and FetchNews tasks fetch newer
 * or older posts. Rows are kept twice, in `items` for id lookups and in the adapter for display,
 * so every change has to touch both. Broadcast receivers bring in news rows and radio status. They
 * are registered in onStart/onResume and unregistered in onStop/onPause, and the radio buttons
 * send action intents to the RadioPlayer service.
 */
package af.techsharks.rtaafghanistan;

import af.techsharks.rtaafghanistan.Utils.EndlessScrollListener;
import af.techsharks.rtaafghanistan.Utils.RadioPlayer;
import af.techsharks.rtaafghanistan.Utils.RelativeDate;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;
import af.techsharks.rtaafghanistan.data.Utilities;
import af.techsharks.rtaafghanistan.data.Weather;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Flat rows in display order, kept in step with the adapter. The adapter also holds headers
     * and nested lists. getFirstId and getLastId cast the first and last entries to News, and
     * updateWeatherItem can place a Weather object at index 3.
     */
    private List<Object> items = new ArrayList<>();
    private LinearLayoutManager myLayoutManager;
    /**
     * Set only by getListByCatTitle(long); while it stays null, onStart resets the activity title
     * to the app title.
     */
    private Category myCategory;

    private SwipeRefreshLayout swipeContainer;

    /**
     * One handle per kind of fetch, so cancelAllAsyncTask can stop any of them before a new list
     * replaces the rows.
     */
    private FetchNews updateAsyncTask;
    private FetchNews searchAsyncTask;
    private FetchNews endLessAsyncTask;
    private FetchNews postAsyncTask;

    private ProgressBar centerProgressBar;
    /**
     * Starts as a footer inflated in onCreateView; updateEndLess later replaces it with the view
     * found by id in the activity.
     */
    private View footerProgressBar;

    /**
     * Guards the one automatic fetch on first start; setRetainInstance keeps this value across
     * configuration changes, so a rotation does not trigger the fetch again.
     */
    private Boolean firstSwipe = false;
    /**
     * Category id from the fragment arguments; -1 when none is given, and values of zero or below
     * select the main list.
     */
    private long catID = -1;

    private MyRecyclerView listViewNews;
    private MyRecyclerViewAdapter latestNewsAdapter;

    // Radio player variables
    private ProgressBar radioProgress = null;
    private ImageView radioPlay;
    private ImageView radioPrev;
    private ImageView radioNext;
    private TextView radioEnglishTitle;
    private TextView radioDariTitle;
    private BroadcastReceiver mIntentReceiver;

    // Weather items
    private BroadcastReceiver weatherIntentReceiver;

    private BroadcastReceiver radioIntentReceiver;
    /**
     * Kept in a field so onStop can remove the same listener instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add this line in order for this fragment to handle menu events.
        setRetainInstance(true);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Sends the stop-foreground action to the RadioPlayer service when the fragment is
        // destroyed.
        super.onDestroy();
        Intent intent = new Intent(getActivity(), RadioPlayer.class);
        intent.setAction("af.techsharks.rtaafghanistan.Utils.RadioPlayer.action.stopforeground");
        getActivity().startService(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu: this adds items to the action bar if it is present.

        menu.clear();
        // The clear above stops the items from being added a second time when the menu is rebuilt.
        inflater.inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public boolean onQueryTextSubmit(final String query) {
                // The query replaces the list. The title is then set to the query, which makes a
                // later onRefresh see a title other than the app title and restore the main list.
                updateSearch(query);

                searchItem.collapseActionView();
                getActivity().setTitle(query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                // Uses the same path as a pull-to-refresh gesture.
                onRefresh();
                break;

            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SettingsActivityToolbar.class));
                break;

            case R.id.action_aboutUs:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.action_aboutApp:
                // Alert user about the app
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                alertDialog.setTitle(R.string.dialog_app_title);
                alertDialog.setMessage(R.string.dialog_app_message);
                alertDialog.setNegativeButton(R.string.dialog_app_cancel, null);
                alertDialog.setPositiveButton(R.string.dialog_app_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("http://www.broadcaster.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                // The positive button opens the broadcaster's website in a browser through
                // ACTION_VIEW.
                alertDialog.show();
                break;

        }

        // Handled items still fall through to the superclass, so its return value is what the menu
        // sees.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        try {
            // Missing arguments (getArguments returning null) or any other failure lands in the
            // catch block and falls back to -1.
            catID = getArguments().getLong("catID");
        } catch (Exception e) {
            catID = -1;
        }

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        centerProgressBar = (ProgressBar) rootView.findViewById(R.id.centerProgressBar);

        listViewNews = (MyRecyclerView) rootView.findViewById(android.R.id.list);

        latestNewsAdapter = new MyRecyclerViewAdapter();

        // The footer spinner is inflated here, sized to full width, and attached to the adapter
        // below.
        footerProgressBar = inflater.inflate(R.layout.endless_progressbar, container, false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        footerProgressBar.setLayoutParams(params);
        latestNewsAdapter.addFooterView(footerProgressBar);

        listViewNews.setAdapter(latestNewsAdapter);
        myLayoutManager = new LinearLayoutManager(getActivity());
        myLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myLayoutManager.scrollToPosition(0);
        listViewNews.setLayoutManager(myLayoutManager);

        View emptyView = inflater.inflate(R.layout.empty_list, container, false);
        params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        // Shown by the custom list view when the adapter holds no rows.
        listViewNews.setEmptyView(emptyView);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                android.R.color.holo_green_light, R.color.textColorSecondary);

        // The activity intent picks the mode: a link (from the intent data or the "link" extra)
        // opens or fetches one post, and no link shows a list.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri == null) {
                // The string extra is used only when the intent carries no data URI.
                String linkExtra = intent.getStringExtra("link");
                if (linkExtra != null) {
                    uri = Uri.parse(linkExtra);
                }
            }

            News news = null;
            String link = "";
            if (uri != null) {
                // Only the path is sent to the server by updatePost, while the database lookup
                // below uses the stored form that includes the query.
                link = uri.getPath();
                // Posts are stored with their link's path and any query, as FetchNews keeps them
                news = NewsDatabaseHelper.getInstance(getActivity()).getNewsByLink(Utilities.getStoredLink(uri));
            }

            // If we found this uri link then open it
            if (uri != null && news._id > 0) {
                // A stored post with a positive id opens directly in the content screen, and this
                // activity finishes so back does not return to the list.
                startActivity(new Intent(getActivity(), KhabarContentActivity.class)
                        .putExtra("id", news._id)
                        .putExtra("history", false));
                getActivity().finish();
            }
            // If we did not find it, then fetch items from server
            else if (uri != null) {
                // The link is not stored locally, so the list is cleared and the post is requested
                // by its path.
                updatePost(link);
            }
            else {
                // Click on Category from NavBar
                if (catID > 0) {
                    // A category picked in the navigation drawer: the id is turned into its title
                    // and loaded like any other category.
                    getListByCatTitle(catID);
                }
                else {
                    getListByCatTitle("");
                }
                listViewNews.clearOnScrollListeners();
                // Replaces any earlier scroll listener so only one triggers loadMore when the end
                // of the list is reached.
                listViewNews.addOnScrollListener(new EndlessScrollListener(myLayoutManager, this) {
                    @Override
                    public void onLoadMore(String type, String params, MainActivityFragment fragment) {
                        loadMore(type, params, fragment);
                    }
                });
                // On the first start of the main list fetch the latest news
                if (!firstSwipe && catID <= 0) {
                    // Posted so it runs after the layout pass. It fetches the newest posts once,
                    // only for the main list and only when a network is connected or connecting.
                    swipeContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            firstSwipe = true;
                            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                            // If there is no internet connection do not update news.
                            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                updateNews();
                            }
                        }
                    });
                }
            }
        }

        // Set up radio player items
        radioProgress = (ProgressBar) getActivity().findViewById(R.id.radioProgress);
        // The radio views are looked up in the activity's layout, not in rootView, because the
        // player bar lives outside this fragment's view.
        radioPlay = (ImageView) getActivity().findViewById(R.id.radioPlay);
        radioPrev = (ImageView) getActivity().findViewById(R.id.radioPrev);
        radioNext = (ImageView) getActivity().findViewById(R.id.radioNext);
        radioEnglishTitle = (TextView) getActivity().findViewById(R.id.radio_title_english);
        radioDariTitle = (TextView) getActivity().findViewById(R.id.radio_title_dari);

        // The station index comes from preferences. For example, a stored "2" shows the names of
        // station 2.
        RadiosActivity.Radio radio = RadiosActivity.getRadio(getRadioIndex());
        radioEnglishTitle.setText(radio.english);
        radioDariTitle.setText(radio.dari);

        radioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from RadioPlayer.status before the play action is sent. While
                // playing it switches to the play icon and hides the spinner; otherwise it shows
                // stop and the spinner until the service reports back.
                if (RadioPlayer.status) {
                    radioProgress.setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
                else {
                    radioProgress.setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.ic_stop_black_24dp);
                }
                // Start service to play/pause media
                Intent intent = new Intent(getActivity(), RadioPlayer.class);
                intent.setAction("af.techsharks.rtaafghanistan.Utils.RadioPlayer.action.play");
                getActivity().startService(intent);
            }
        });

        radioNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next station. When getRadio returns null nothing changes, and no
                // intent is sent.
                int index = getRadioIndex();
                RadiosActivity.Radio radio = RadiosActivity.getRadio(index + 1);
                if (radio != null) {
                    radioProgress.setVisibility(View.VISIBLE);
                    // Change Play Icon to stop button
                    radioPlay.setImageResource(R.drawable.ic_stop_black_24dp);
                    // Change the title
                    radioEnglishTitle.setText(radio.english);
                    radioDariTitle.setText(radio.dari);

                    // Start service to next media
                    Intent intent = new Intent(getActivity(), RadioPlayer.class);
                    intent.setAction("af.techsharks.rtaafghanistan.Utils.RadioPlayer.action.next");
                    getActivity().startService(intent);
                }
            }
        });

        radioPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as next but one index lower. When getRadio returns null for the lower
                // index, the click does nothing.
                int index = getRadioIndex();
                RadiosActivity.Radio radio = RadiosActivity.getRadio(index - 1);
                if (radio != null) {
                    radioProgress.setVisibility(View.VISIBLE);
                    // Change Play Icon to stop button
                    radioPlay.setImageResource(R.drawable.ic_stop_black_24dp);
                    // Change the title
                    radioEnglishTitle.setText(radio.english);
                    radioDariTitle.setText(radio.dari);

                    // Start service to previous media
                    Intent intent = new Intent(getActivity(), RadioPlayer.class);
                    intent.setAction("af.techsharks.rtaafghanistan.Utils.RadioPlayer.action.prev");
                    getActivity().startService(intent);
                }
            }
        });
        return rootView;
    }
    private int getRadioIndex() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        String radioIndex =  sp.getString(getActivity().getString(R.string.pref_radio_key), getActivity().getString(R.string.pref_radio_default));
        return radioIndex != null ? Integer.parseInt(radioIndex) : 0;
    }

    @Override
    public void onRefresh() {
        // Check if another list is shown or the main list is not up to date
        NewsDatabaseHelper dbHelper = NewsDatabaseHelper.getInstance(getActivity());

        // The first id shown is compared with the newest id in the database to see whether the
        // visible list is the current main list.
        String firstId = getFirstId();
        String lastId = Long.toString(dbHelper.getLastId());

        // If the title is not the app title OR the first item in the list is not the newest stored one
        if (!getActivity().getTitle().equals(getString(R.string.app_title)) || !firstId.equals(lastId)) {
            // Change title
            getActivity().setTitle(R.string.app_title);

            // Restore ListView to the main
            getListByCatTitle("");
        }
        // Runs in every case, after the main list has been restored if needed.
        updateNews();
    }

    private void updateNews() {
        // Needed to set the correct view for showing Main latest update
        if (getLastId().equals("0")) {
            centerProgressBar.setVisibility(View.VISIBLE);
            View emptyView = getActivity().findViewById(R.id.emptyContain);
            if (emptyView != null) {
                emptyView.setVisibility(View.INVISIBLE);
            }

            swipeContainer.setRefreshing(false);
            // Fetch the latest news of the main categories
            updateAsyncTask = new FetchNews(this);
            // The first argument is "0", followed by key/value pairs: "cats" with a fixed id list
            // and "counts" with its values.
            updateAsyncTask.execute("0", "cats", "2,3,40,61,7,41,5,44,45,46", "counts", "5,5");
        }
        else {
            swipeContainer.setRefreshing(true);
            // Call fetchNews and pass Id by firstID
            updateAsyncTask = new FetchNews(this);
            // Asks only for posts newer than the top row. For example, with 120 on top it requests
            // posts after "120".
            updateAsyncTask.execute("0", "after", getFirstId());
        }
    }

    public void stopSwipeRefreshWhenAsyncTaskFinished() {
        // Posted to the view's queue so the indicator change runs on the UI thread, whichever
        // thread calls this method.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    public void updateEndLess(String key, String value) {
        // Passing true also stops the swipe indicator. The footer is made visible only after this
        // call, because cancelling hides it.
        cancelAllAsyncTask(true);
        footerProgressBar = getActivity().findViewById(R.id.footerProgressBar);
        footerProgressBar.setVisibility(View.VISIBLE);
        endLessAsyncTask = new FetchNews(this);
        // Asks for posts older than the last listed id, with the extra key/value filter.
        endLessAsyncTask.execute("0", "before", getLastId(), key, value);
    }

    // Fetch a post by its link from the server
    private void updatePost(String link) {
        // Clear all items
        latestNewsAdapter.clearData();
        items.clear();

        // Runs after the rows are cleared so a fetch still in flight is cancelled. Cancelling also
        // shows the empty view, which the lines below hide again behind the spinner.
        cancelAllAsyncTask();

        centerProgressBar.setVisibility(View.VISIBLE);
        View emptyView = getActivity().findViewById(R.id.emptyContain);
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }

        postAsyncTask = new FetchNews(this);
        postAsyncTask.execute("0", "path", link);
    }

    private void updateSearch(String query) {

        // Clear all items
        latestNewsAdapter.clearData();
        items.clear();

        cancelAllAsyncTask();
        centerProgressBar.setVisibility(View.VISIBLE);
        View emptyView = getActivity().findViewById(R.id.emptyContain);
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }

        // Search news on the server
        searchAsyncTask = new FetchNews(this);
        // The empty second and third arguments leave the id filter unset; only the search pair is
        // sent.
        searchAsyncTask.execute("0", "", "", "search", query);

    }

    public void stopProgressWhenAsyncTaskFinished() {
        if (centerProgressBar != null) {
            // Both updates are posted to their views' queues so they run on the UI thread. The try
            // block ignores failures such as getActivity() returning null after the fragment has
            // left its activity.
            centerProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        View emptyView = getActivity().findViewById(R.id.emptyContain);
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        centerProgressBar.setVisibility(View.INVISIBLE);
                    }catch (Exception e) {}
                }
            });

        }
        if (footerProgressBar != null) {
            footerProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    footerProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Set the app title
        if (myCategory == null) {
            getActivity().setTitle(R.string.app_title);
        }
        // Brings the play button in line with a service that may have started or stopped while the
        // fragment was hidden.
        if (RadioPlayer.IS_SERVICE_RUNNING) {
            // Change Play Icon to stop button
            radioPlay.setImageResource(R.drawable.ic_stop_black_24dp);
            radioProgress.setVisibility(View.GONE);
        }
        else {
            radioPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        // BroadCast to set event after test radio connection
        radioIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
                // The status comes from the RadioPlayer broadcast. A missing status extra makes
                // the switch throw NullPointerException, and any status not listed here is
                // ignored.
                switch (status) {
                    case "error":
                        Toast.makeText(context, context.getResources().getString(R.string.internet_connection_snackbar), Toast.LENGTH_SHORT).show();
                        break;
                    case "prepare":
                        radioPlay.setImageResource(R.drawable.ic_stop_black_24dp);
                        radioProgress.setVisibility(View.VISIBLE);
                        break;
                    case "stopPrepare":
                        radioProgress.setVisibility(View.GONE);
                        break;
                    case "start":
                        radioProgress.setVisibility(View.GONE);
                        break;
                    case "stop":
                        radioPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        break;

                }
            }
        };
        getActivity().registerReceiver(radioIntentReceiver, new IntentFilter("af.techsharks.rtaafghanistan.Utils.RadioPlayer"));

        // Enable swipe refresh only when the list is scrolled to the top
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Swipe-to-refresh is enabled only while the first card's top equals the card
                // margin, which is where it sits when the list is scrolled fully up. With no
                // children the offset is 0, so the check compares 0 with the margin.
                View firstChildContainer = listViewNews.getChildAt(0);
                int y_delta = 0;
                if (firstChildContainer != null) {
                    y_delta = firstChildContainer.getTop();
                }
                if (y_delta == (int) getResources().getDimension(R.dimen.cardMarginSpace)) {
                    swipeContainer.setEnabled(true);
                } else {
                    swipeContainer.setEnabled(false);
                }
            }
        };
        swipeContainer.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start registers a fresh receiver and
        // each stop removes it.
        getActivity().unregisterReceiver(radioIntentReceiver);
        swipeContainer.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up weather update event
        weatherIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean weatherUpdate = intent.getBooleanExtra("weatherUpdate", false);
                if (weatherUpdate) {
                    updateWeatherItem();
                }
            }
        };

        // Adds news items received by broadcast to the list
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                News news = new News(intent.getLongExtra("id", 0), intent.getLongExtra("author", 0), null,
                        intent.getLongExtra("publishedDate",0), intent.getStringExtra("title"), intent.getStringExtra("contentSnippet"),
                        intent.getStringExtra("content"), intent.getStringExtra("link"), intent.getStringExtra("imageURL"),
                        intent.getStringExtra("bookmark"), "0");
                String status = intent.getStringExtra("status");
                // "before" rows are older, so they are added at the end. Any other status inserts
                // the row at the top of both lists and scrolls up to show it.
                if (status.equals("before")) {
                    news.type = latestNewsAdapter.NORMALB;
                    items.add(news);
                    latestNewsAdapter.add(news);
                }
                else {
                    news.type = latestNewsAdapter.NORMALB;
                    items.add(0, news);
                    latestNewsAdapter.add(0, news);
                    listViewNews.post(new Runnable() {
                        @Override
                        public void run() {
                            listViewNews.smoothScrollToPosition(0);
                        }
                    });
                }

            }
        };

        getActivity().registerReceiver(mIntentReceiver, new IntentFilter("af.techsharks.rtaafghanistan.hahaha"));

    }

    private void updateWeatherItem() {
        // Index 3 is replaced only when the list has more than three rows, a stored weather row
        // exists, and the adapter's row at 3 is already a weather view.
        if (items.size() > 3) {
            Weather weatherItem = NewsDatabaseHelper.getInstance(getActivity()).getWeather();
            // Replace the item at position 3 when it is a weather row
            if (weatherItem != null && latestNewsAdapter.getItemViewType(3) == latestNewsAdapter.WEATHER) {
                items.set(3, weatherItem);
                latestNewsAdapter.set(3, weatherItem);
                latestNewsAdapter.notifyItemChanged(3);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(mIntentReceiver);
    }

    public void getListByCatTitle(long catID) {
        // A missing category makes the lookup return null, and reading its title then throws
        // NullPointerException.
        myCategory = NewsDatabaseHelper.getInstance(getActivity()).getCatById(catID);
        getListByCatTitle(myCategory.title);
    }

    // Show list the same type as the receive one
    public void getListByCatTitle(String catTitle) {
        // New category
        if (!catTitle.equals("")) {
            getActivity().setTitle(catTitle);
        }

        // Cancel any current AsyncTask
        cancelAllAsyncTask();

        // Get List of news for desired category
        NewsDatabaseHelper dbHelper = NewsDatabaseHelper.getInstance(getActivity());
        // Up to 20 stored rows of NORMAL type for the title. `items` gets these flat rows, while
        // the adapter gets the grouped form built below.
        List<News> list = dbHelper.getAllNews(catTitle, 20, latestNewsAdapter.NORMAL);

        List<Object> listObject;
        items.clear();
        items.addAll(list);

        latestNewsAdapter.clearData();
        // An empty title shows the main list grouped by category, otherwise a list grouped by date
        listObject = catTitle.equals("") ? getMainObjectList(list) : getListObjectList(list);
        latestNewsAdapter.addAll(listObject);

        // Posted so the scroll happens after the adapter's new rows are laid out.
        listViewNews.post(new Runnable() {
            @Override
            public void run() {
                listViewNews.smoothScrollToPosition(0);
            }
        });

        // The main list and bookmarks show only local rows; other lists also ask the server for
        // older posts.
        if (catTitle.equals("") || catTitle.equals(getString(R.string.bookmarks))) {
            return;
        }

        // Call endless scroll method when click on pre category
        long catID = dbHelper.getCatIdByTitle(catTitle);

        // Send request to get more news items from server
        String type = "search";
        String params = catTitle;
        // A title with a known category id is fetched by category; otherwise the title is sent as
        // a search. For example, a title whose id is 7 calls loadMore("category", "7").
        if (catID > 0) {
            type = "category";
            params = catID + "";
        }
        loadMore(type, params, this);
    }

    public String getFirstId() {
        // Both methods return "0" when the list is empty. For example, with rows 120…101 the first
        // is "120" and the last is "101".
        return String.valueOf( items.size() > 0 ? ((News) items.get(0))._id : 0);
    }
    public String getLastId() {
        return String.valueOf( items.size() > 0 ? ((News) items.get(items.size() - 1))._id : 0);
    }

    private void cancelAllAsyncTask() {
        cancelAllAsyncTask(false);
    }
    /**
     * Each task still pending or running is cancelled with interruption. The spinners are then
     * hidden and the empty view shown, so callers that start a new fetch have to show their
     * spinner afterwards.
     */
    private void cancelAllAsyncTask(Boolean stopRefreshing) {
        // Cancel any current AsyncTask
        // Cancel fetching latest news
        if (updateAsyncTask != null && updateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            updateAsyncTask.cancel(true);
        }
        if (searchAsyncTask != null && searchAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchAsyncTask.cancel(true);
        }
        if (endLessAsyncTask != null && endLessAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            endLessAsyncTask.cancel(true);
        }
        if (postAsyncTask != null && postAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            postAsyncTask.cancel(true);
        }

        if (swipeContainer.isRefreshing() && stopRefreshing) {
            swipeContainer.setRefreshing(false);
        }
        if (centerProgressBar != null) {
            View emptyView = getActivity().findViewById(R.id.emptyContain);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            centerProgressBar.setVisibility(View.INVISIBLE);
        }
        if (footerProgressBar != null) {
            footerProgressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Adds a date-header string before each run of rows that share a date title and marks each
     * row's position in its run. Dates A,A,A,B give "A", row NORMALS, row NORMALB, row NORMALF,
     * "B", row NORMALS.
     */
    private ArrayList<Object> getListObjectList(List<News> news) {

        ArrayList<Object> list = new ArrayList<>();

        RelativeDate relativeDate = new RelativeDate(getContext());

        String prevTitleDate = "";
        String nextTitleDate = "";
        for (int i = 0; i < news.size(); i++) {
            String titleDate = relativeDate.getTitleDate(news.get(i).dateTime);
            if (!titleDate.equals(prevTitleDate)) {
                list.add(titleDate);
                news.get(i).type = latestNewsAdapter.NORMALS;
                prevTitleDate = titleDate;
            } else {
                // The next row's date title decides whether this row closes its run (NORMALF) or
                // sits in the middle (NORMALB). At the last index the value from the previous pass
                // is reused.
                if (i + 1 < news.size()) {
                    nextTitleDate = relativeDate.getTitleDate(news.get(i + 1).dateTime);
                }
                if (!nextTitleDate.equals(titleDate)) {
                    news.get(i).type = latestNewsAdapter.NORMALF;
                } else {
                    news.get(i).type = latestNewsAdapter.NORMALB;
                }
            }
            list.add(news.get(i));
        }
        return list;
    }
    /**
     * Builds the main page from fixed category titles, in a fixed order. The list passed in only
     * decides whether anything is built: when it is empty the result is empty.
     */
    private ArrayList<Object> getMainObjectList(List<News> news) {

        ArrayList<Object> list = new ArrayList<>();

        if (news.size() > 0) {
            NewsDatabaseHelper dbHelper = NewsDatabaseHelper.getInstance(getActivity());

            Category internal = dbHelper.getCatByTitle("خبرهای داخلی");
            if (internal != null) {
                list.add(internal);
                // Six categories add their five SMALL rows as one nested list element. The book
                // and music categories below add their rows one by one with addAll.
                list.add(getNewsByLayout(internal._id, 5, latestNewsAdapter.SMALL));
            }

            Category foreign = dbHelper.getCatByTitle("خبرهای خارجی");
            if (foreign != null) {
                list.add(foreign);
                list.add(getNewsByLayout(foreign._id, 5, latestNewsAdapter.SMALL));
            }

            Category eco = dbHelper.getCatByTitle("اقتصادی");
            if (eco != null) {
                list.add(eco);
                list.add(getNewsByLayout(eco._id, 5, latestNewsAdapter.SMALL));
            }

            Category sport = dbHelper.getCatByTitle("خبرهای ورزشی");
            if (sport != null) {
                list.add(sport);
                list.add(getNewsByLayout(sport._id, 5, latestNewsAdapter.SMALL));
            }

            Category tech = dbHelper.getCatByTitle("تکنالوژی");
            if (tech != null) {
                list.add(tech);
                list.add(getNewsByLayout(tech._id, 5, latestNewsAdapter.SMALL));
            }

            Category health = dbHelper.getCatByTitle("صحت");
            if (health != null) {
                list.add(health);
                list.add(getNewsByLayout(health._id, 5, latestNewsAdapter.SMALL));
            }

            Category book = dbHelper.getCatByTitle("کتابها");
            if (book != null) {
                list.add(book);
                // Book rows come as three TEXT rows; music rows below come as four NORMALB rows.
                list.addAll(getNewsByLayout(book._id, 3, latestNewsAdapter.TEXT));
            }

            Category music = dbHelper.getCatByTitle("موسیقی");
            if (music != null) {
                list.add(music);
                list.addAll(getNewsByLayout(music._id, 4, latestNewsAdapter.NORMALB));
            }
        }
        return list;
    }
    public ArrayList<Object> getNewsByLayout(long id, int num, int type) {
        // In NORMALB mode, row 0 is shown as BIG and row 3 closes the group as NORMALF. Other rows
        // are not changed here, and any other type returns the rows as the query typed them.
        List<News> news = NewsDatabaseHelper.getInstance(getActivity()).getNewsByCat(id, num, type);

        ArrayList<Object> list = new ArrayList<>();

        for (int i = 0; i < news.size(); i++) {
            // For the NORMALB layout the first item is big and the fourth ends the group
            if (type == latestNewsAdapter.NORMALB) {
                if (i == 0) {
                    news.get(i).type = latestNewsAdapter.BIG;
                }
                else if (i == 3) {
                    news.get(i).type = latestNewsAdapter.NORMALF;
                }
            }
            list.add(news.get(i));
        }
        return list;
    }

    // When the endless scroll bottom of list was reached this function called
    public void loadMore(String key, String value, MainActivityFragment fragment) {
        // Same order as updateEndLess: cancelling hides the footer, so it is shown again before
        // the older-posts fetch starts. The fragment argument is the one passed to the task.
        cancelAllAsyncTask(true);
        footerProgressBar.setVisibility(View.VISIBLE);

        endLessAsyncTask = new FetchNews(fragment);
        endLessAsyncTask.execute("0", "before", getLastId(), key, value);
    }

}
