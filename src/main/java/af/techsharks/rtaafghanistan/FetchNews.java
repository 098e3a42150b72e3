/*
 * Downloads a batch of posts from the news endpoint on a background thread and turns the JSON into
 * News objects. On the UI thread it then stores, broadcasts or opens them, and may post a
 * notification. doInBackground fills the query fields and the saveToDatabase and
 * notificationStatus flags from its string arguments, and getNewsDataFromJson and onPostExecute
 * read those same fields later, so each instance serves one execution. When built with a
 * MainActivityFragment, the task also ends that fragment's refresh and progress indicators and
 * shows a toast on failure; when built with only a Context, those UI steps are skipped.
 */
package af.techsharks.rtaafghanistan;

import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;
import af.techsharks.rtaafghanistan.data.Utilities;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchNews extends AsyncTask<String, Void, List<News>> {

    //Class fields
    private final String LOG_TAG = FetchNews.class.getSimpleName();
    /**
     * Set only by the fragment constructor; while null, onPostExecute attempts no fragment
     * callbacks and no failure toast.
     */
    private MainActivityFragment myActivity = null;
    /**
     * Decides in onPostExecute whether posts are written to the database or broadcast instead.
     * doInBackground sets it from the fetch type and then again from the extra parameter, so the
     * later one wins.
     */
    private Boolean saveToDatabase = true;
    /**
     * Filled from params[0]; when false, no notification is posted even if posts arrive.
     */
    private Boolean notificationStatus = true;

    //Input data
    private String searchQuery = "";
    /**
     * Query filters, each sent in the URL as 0 when unset; beforeId also decides list order and
     * the status extra.
     */
    private long author = 0,
            category = 0,
            limit = 0,
            afterId = 0,
            beforeId = 0;
    /**
     * Text filters, sent as empty values when unset. A non-empty path makes onPostExecute open
     * each post directly, and a non-empty cats triggers a category list reload.
     */
    private String path = "",
            cats = "",
            counts = "";

    /**
     * Used for database access, broadcasts, activity starts and notifications in onPostExecute.
     */
    private Context context;

    /**
     * Takes the context from the fragment's host activity, so the fragment must be attached when
     * the task is created.
     */
    public FetchNews(MainActivityFragment activity) {
        myActivity = activity;
        context = myActivity.getActivity();
    }

    /**
     * Context-only form: the fragment field stays null, so the post-execute UI callbacks are
     * skipped.
     */
    public FetchNews(Context activity) {
        context = activity;
    }

    /**
     * Builds the request URL from the arguments, reads the whole response line by line into one
     * string and hands it to getNewsDataFromJson. An IO failure, a null stream, an empty response
     * or cancellation before connecting yields null, which onPostExecute treats as failure. Values
     * for after, before, category, author and the limit must parse as long. For example ("1",
     * "after", "120", "search", "rain") sets afterId to 120 and then searchQuery to "rain", and
     * the search branch leaves saveToDatabase false although "after" had set it true.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    protected List<News> doInBackground(String... params) {
        /*
            params[0] ---> whether the receive notifications or not? ("0" or "1")
            params[1] ---> type of fetch ("after", "before", "path", "cats")
            params[2] ---> value for the fetch ("dbid")
            params[3] ---> other params ("search", "category", "author", "counts")
            params[4] ---> value for other params
            params[5] ---> limit the number of posts to
         */

        String rawNewsJsonStr,
                baseURL = "https://news.example/mobileapp.php?";

        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        // Only the exact string "1" turns notifications on.
        notificationStatus = params[0].equals("1");
        if (params.length > 1) {
            if (params[1].equals("after")) {
                afterId = Long.parseLong(params[2]);
                saveToDatabase = true;
            } else if (params[1].equals("before")) {
                beforeId = Long.parseLong(params[2]);
                saveToDatabase = false;
            } else if (params[1].equals("path")) {
                path = params[2];
                saveToDatabase = false;
            } else if (params[1].equals("cats")) {
                cats = params[2];
                saveToDatabase = true;
            }
        }
        if (params.length > 3) {
            if (params[3].equals("search")) {
                searchQuery = params[4];
                saveToDatabase = false;
            } else if (params[3].equals("category")) {
                category = Long.parseLong(params[4]);
                saveToDatabase = false;
            } else if (params[3].equals("author")) {
                author = Long.parseLong(params[4]);
                saveToDatabase = false;
            } else if (params[3].equals("counts")) {
                counts = params[4];
                saveToDatabase = true;
            }
        }
        // The limit is read only when a sixth argument exists; otherwise 0 is sent.
        if (params.length > 5) {
            limit = Long.parseLong(params[5]);
        }

        try {
            URL fetchNewsApiUrl = new URL(baseURL
                    + "after=" + afterId + "&"
                    + "before=" + beforeId + "&"
                    + "path=" + URLEncoder.encode(path, "UTF-8") + "&"
                    + "cats=" + cats + "&"
                    + "counts=" + counts + "&"
                    + "search=" + URLEncoder.encode(searchQuery, "UTF-8") + "&"
                    + "category=" + category + "&"
                    + "author=" + author + "&"
                    + "limit=" + limit + "&"
                    + "_=" + System.currentTimeMillis()); // to avoid caching
            Log.d("FetchNews", "" + fetchNewsApiUrl);
            // Cancellation is checked before connecting and again for every line read, so a
            // cancelled task stops its network work early; AsyncTask then calls onCancelled rather
            // than onPostExecute, so no result is delivered.
            if (!isCancelled()) {
                // Create the request to the remote server, and open the connection
                urlConnection = (HttpsURLConnection) fetchNewsApiUrl.openConnection();
                bufferedReader = null;
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // Read the input stream into a String
                inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    return null;
                }

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // When cancelled mid-read, the streams are closed here and the loop ends; the
                    // finally block below repeats the cleanup.
                    if (!isCancelled()) {
                        // Since it's JSON, adding a newline isn't necessary (it won't affect
                        // parsing) but it does make debugging a *lot* easier if you print out the
                        // completed buffer for debugging.
                        buffer.append(line + "\n");
                    } else {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        urlConnection.disconnect();
                        break;
                    }
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    return null;
                }
                rawNewsJsonStr = buffer.toString();
                Log.v(LOG_TAG, "News JSON String: xx " + rawNewsJsonStr + " xx");
            } else {
                // Task was cancelled
                if (urlConnection != null)
                    urlConnection.disconnect();
                return null;
            }
        } catch (IOException e) {
            // If we get here, then the connection failed for some reason.
            if (urlConnection != null)
                urlConnection.disconnect();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e1) {
                    Log.e("PlaceholderFragment", "Error closing stream", e1);
                }
            }
            return null;
        } finally {
            // Runs after every path above, including the early returns, so the connection is
            // released and the reader closed in each case.
            if (urlConnection != null)
                urlConnection.disconnect();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    Log.e("PlaceholderFragment", "Error closing stream", e);
                }
            }
        }

        // Parse JSON after fetched data from server.
        try {
            // Malformed JSON or a missing required key throws JSONException, which is logged and
            // becomes a null result.
            return getNewsDataFromJson(rawNewsJsonStr);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        // This will only happen if there was an error parsing the news.
        return null;
    }

    /**
     * Runs on the UI thread with the parsed list. Posts are handled one at a time: a saved post is
     * replaced by the record addNews returns, then copied into an intent. With no path, that
     * intent is broadcast only for posts that were not saved; with a path, each post opens
     * KhabarContentActivity. Whatever the result, the fragment callbacks at the end run whenever a
     * fragment was given.
     */
    @Override
    protected void onPostExecute(List<News> newsList) {
        // A null list means fetching or parsing failed
        if (newsList != null) {
            // Starts as an empty News so that item is defined after the loop, where it holds the
            // last processed post, which the notification describes.
            News item = new News();
            for (Iterator<News> it = newsList.iterator(); it.hasNext(); ) {
                item = it.next();
                if (saveToDatabase) {
                    item = NewsDatabaseHelper.getInstance(context).addNews(item);
                }

                Intent newsIntent;
                if (path.equals("")) {
                    newsIntent =
                            new Intent("af.techsharks.rtaafghanistan.hahaha");
                } else {
                    newsIntent =
                            new Intent(context, KhabarContentActivity.class);
                }
                // status tells the receiver whether these posts came from a before or an after
                // fetch, chosen by whether beforeId was set.
                newsIntent.putExtra("id", item._id)
                        .putExtra("author", item.author)
                        .putExtra("publishedDate", item.dateTime)
                        .putExtra("title", item.title)
                        .putExtra("contentSnippet", item.contentSnippet)
                        .putExtra("content", item.content)
                        .putExtra("link", item.link)
                        .putExtra("imageURL", item.imageURL)
                        .putExtra("bookmark", item.bookmark)
                        .putExtra("status",(beforeId > 0) ? "before" : "after");
                if (path.equals("")) {
                    if (!saveToDatabase) {
                        context.sendBroadcast(newsIntent);
                    }
                } else {
                    // history false keeps the detail screen's Up button from acting as Back.
                    newsIntent.putExtra("history", false);
                    context.startActivity(newsIntent);
                }
            }

            // Notification issue
            if (newsList.size() > 0 && notificationStatus == true) {
                // Only a non-empty result notifies, and the count chooses between a single-post
                // notification and a summary notification.
                addNotification(item, newsList.size());
            }
        } else {
            // Verify that the fragment is running
            if (myActivity != null && myActivity.isVisible()) {
                // A failed search gets the search-result message, and every other failure gets the
                // connection message; for example, searchQuery "rain" selects
                // R.string.search_resault_snackbar.
                String msg = myActivity.getResources().getString((!searchQuery.equals("")) ? R.string.search_resault_snackbar : R.string.internet_connection_snackbar);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

        //If adapter's list is given to Asynctask, then stop refreshing when finished.
        if (myActivity != null) {
            // Both indicators are stopped after success and failure alike.
            myActivity.stopSwipeRefreshWhenAsyncTaskFinished();

            myActivity.stopProgressWhenAsyncTaskFinished();

            //when category item is selected
            if (!cats.equals("")) {
                // After a category fetch, the fragment's list is rebuilt through getListByCatTitle
                // with an empty title.
                myActivity.getListByCatTitle("");
            }
        }

    }

    /**
     * Posts one notification for a fetch. With a single post, it shows that post's title and opens
     * the post in KhabarContentActivity; with several, it shows a count title built with the app
     * title and opens MainActivity. It returns early when the notification preference is off.
     * Every call uses notification id 1, so a newer fetch replaces the earlier notification
     * instead of stacking.
     */
    private void addNotification(News item, int size) {
        String appName = context.getString(R.string.app_title);
        // If user disabled notifications, it won't be executed
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // The default comes from a string resource parsed as a boolean, so any text other than
        // "true", ignoring case, means off by default.
        if (!prefs.getBoolean(context.getString(R.string.pref_notification_status_key),
                Boolean.parseBoolean(context.getString(R.string.pref_notification_status_default)))) {
            return;
        }

        String notificationTitle = (size == 1) ? item.title : size + " مطلب جدید در " + context.getString(R.string.app_title);
        //set notification target when user clicks on it
        Intent myIntent = (size == 1) ? new Intent(context, KhabarContentActivity.class).putExtra("id", item._id)
                .putExtra("author", item.author)
                .putExtra("publishedDate", item.dateTime)
                .putExtra("title", item.title)
                .putExtra("contentSnippet", item.contentSnippet)
                .putExtra("content", item.content)
                .putExtra("link", item.link)
                .putExtra("imageURL", item.imageURL)
                .putExtra("bookmark", item.bookmark) :
                (new Intent(context, MainActivity.class));

        //setting intent to open settings modal
        Intent settingsIntent = new Intent(context, SettingsActivityToolbar.class);
        // Both pending intents share this request code but target different activities, so they
        // stay distinct; FLAG_CANCEL_CURRENT drops any earlier matching pending intent so that the
        // new extras are used.
        int uniqueMyIntentNumber = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                uniqueMyIntentNumber, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context,
                uniqueMyIntentNumber, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Auto-cancel removes the notification once it is tapped, and the added action opens
        // SettingsActivityToolbar.
        Notification notification = new NotificationCompat.Builder(context, "news")
                .setSmallIcon(getNotificationIcon())
                .setSound(soundUri)
                .setSubText(appName)
                .setContentTitle(notificationTitle)
                .setContentText(item.contentSnippet)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setLights(Color.RED, 500, 500)
                .addAction(R.drawable.ic_settings_white_24dp,
                        context.getResources().getString(R.string.notification_settings),
                        pendingSettingsIntent)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, notification);
    }

    /**
     * From Lollipop on, small notification icons are drawn from their alpha channel only, so those
     * releases get the silhouette drawable and older ones get the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification_silhouette : R.mipmap.ic_launcher;
    }

    /**
     * Reads the "posts" array from the response object; an empty object yields an empty list. Each
     * post needs categories, pid, post_author, post_date, post_title, post_excerpt, post_content,
     * link and image, or the whole parse fails. Title and excerpt pass through Html.fromHtml to
     * drop markup and decode entities, while content keeps its HTML for the detail screen.
     */
    private List<News> getNewsDataFromJson(String newsJsonStr)
            throws JSONException {

        List<News> newsList = new ArrayList<News>();

        JSONObject newsJson = new JSONObject(newsJsonStr);
        if (newsJson.length() > 0) {
            JSONArray newsArray = newsJson.getJSONArray("posts");

            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject newsItem = newsArray.getJSONObject(i);
                JSONArray catsArray = newsItem.getJSONArray("categories");
                News _news = new News();
                for (int j = 0; j < catsArray.length(); j++) {
                    _news.categories.add(new Category(
                            catsArray.getJSONObject(j).getLong("cid")
                            , catsArray.getJSONObject(j).getString("title")
                            , catsArray.getJSONObject(j).getLong("pid")));
                }

                _news._id = newsItem.getLong("pid");
                _news.author = newsItem.getLong("post_author");

                _news.dateTime = newsItem.getLong("post_date");
                _news.title = Html.fromHtml(newsItem.getString("post_title")).toString();
                _news.contentSnippet = Html.fromHtml(newsItem.getString("post_excerpt")).toString();
                _news.content = newsItem.getString("post_content");
                Uri link = Uri.parse(newsItem.getString("link"));
                // Only the path and any query are kept. Callers prefix them with R.string.baseURL.
                _news.link = Utilities.getStoredLink(link);
                _news.imageURL = newsItem.getString("image");
                // Order depends on the fetch: with beforeId set, posts keep server order;
                // otherwise each post is inserted at the front, which reverses the order. For
                // example, posts A, B and C give [A, B, C] for a before fetch and [C, B, A]
                // otherwise.
                if (beforeId > 0) {
                    newsList.add(_news);
                } else {
                    newsList.add(0, _news);
                }
            }
        }

        return newsList;
    }
}
