package af.techsharks.rtaafghanistan.data;

import af.techsharks.rtaafghanistan.R;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NewsDatabaseHelper extends SQLiteOpenHelper {

    // Database Info
    private static final String DATABASE_NAME = "rta";
    private static final int DATABASE_VERSION = 1;
    private static Context context;
    private static NewsDatabaseHelper sInstance;
    private String TAG;

    /**
     * The static context is replaced on every call, with the caller's application context, and
     * getAllNews and getWeather read it. The helper itself is created only once, on the first call.
     */
    public static synchronized NewsDatabaseHelper getInstance(Context context) {
        NewsDatabaseHelper.context = context.getApplicationContext();

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new NewsDatabaseHelper(NewsDatabaseHelper.context.getApplicationContext());
        }
        return sInstance;
    }

    public NewsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when the database is created for the FIRST time.
    // If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Categories Table
        String CREATE_CATEGORIES_TABLE = "CREATE TABLE Category" +
                " (" +
                "cid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT NOT NULL," +
                "pid INTEGER NOT NULL," +
                // UNIQUE if it already exists, the insert fails
                " UNIQUE (Name) ON CONFLICT IGNORE," +
                // Define a foreign key
                "FOREIGN KEY (pid) REFERENCES " +
                "Category (cid)" +
                ");";

        // One row per news-category pair. There is no uniqueness, so the same pair can be stored
        // twice. The news queries GROUP BY _id so that a news item is still listed once.
        String CREATE_RELATION_TABLE = "CREATE TABLE Relation" +
                " (" +
                "rid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "news_id INTEGER NOT NULL," +
                "cat_id INTEGER NOT NULL," +
                // Define a foreign key
                "FOREIGN KEY (cat_id) REFERENCES " +
                "Category (cid)" +
                ");";

        // News Table
        String CREATE_NEWS_TABLE = "CREATE TABLE News" +
                " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "author_id INTEGER NOT NULL," +
                "publish_date INTEGER NOT NULL," +
                "title TEXT NOT NULL," +
                "content_snippet TEXT NOT NULL," +
                "content TEXT NOT NULL," +
                "link TEXT NOT NULL," +
                "image_url TEXT NOT NULL," +
                "bookmark TEXT NOT NULL," +
                "seen TEXT NOT NULL DEFAULT '0'," +
                // UNIQUE if it already exists, the insert fails
                " UNIQUE (link) ON CONFLICT IGNORE," +
                // Define a foreign key
                "FOREIGN KEY (_id) REFERENCES " +
                "Relation (news_id)" +
                ");";

        // A city can have only one row, which is overwritten on each update.
        String CREATE_WEATHER_TABLE = "CREATE TABLE Weather" +
                " (" +
                "wid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "weather_date TEXT NOT NULL," +
                "city TEXT NOT NULL," +
                "weather_json TEXT NOT NULL DEFAULT ''," +
                // UNIQUE if it already exists, the insert fails
                " UNIQUE (city) ON CONFLICT IGNORE" +
                ");";

        db.execSQL(CREATE_CATEGORIES_TABLE);
        db.execSQL(CREATE_RELATION_TABLE);
        db.execSQL(CREATE_NEWS_TABLE);
        db.execSQL(CREATE_WEATHER_TABLE);
        // Seeding happens here, so it runs only for a new database or one recreated by onUpgrade.
        initializeCategories(db);
    }

    // Called when the database needs to be upgraded.
    // This method will only be called if a database already exists on disk with the same DATABASE_NAME,
    // but the DATABASE_VERSION is different than the version of the database that exists on disk.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table, so stored news, bookmarks and weather are lost and
        // the seed categories are inserted again.
        if (oldVersion != newVersion) {
            // Simplest implementation is to drop all old tables and recreate them
            db.execSQL("DROP TABLE IF EXISTS Category");
            db.execSQL("DROP TABLE IF EXISTS Relation");
            db.execSQL("DROP TABLE IF EXISTS News");
            db.execSQL("DROP TABLE IF EXISTS Weather");
            onCreate(db);
        }
    }

    /**
     * To initialise the Category Table with specific types
     */
    private void initializeCategories(SQLiteDatabase db) {
        // Fixed cids with pid 0. getCategories(0) returns exactly these top-level rows unless more
        // are added with pid 0.
        List<Category> categories = Arrays.asList(
                new Category(2, "خبرهای داخلی", 0),
                new Category(3, "خبرهای خارجی", 0),
                new Category(40, "اقتصادی", 0),
                new Category(61, "خبرهای ورزشی", 0),
                new Category(7, "تکنالوژی", 0),
                new Category(41, "صحت", 0),
                new Category(5, "اسلامی", 0),
                new Category(44, "کتابها", 0),
                new Category(45, "چهره ها", 0),
                new Category(46, "موسیقی", 0)
        );

        for (Category category : categories) {
            ContentValues values = new ContentValues();
            // The cid is given explicitly so that the lookup by cid in addOrUpdateCategory finds
            // these rows instead of inserting them again.
            values.put("cid", category._id);
            values.put("Name", category.title);
            values.put("pid", category.pid);
            db.insertOrThrow("Category", null, values);
        }
    }

    /**
     * To add a specific news if it doesn't exist and return the newly added News
     *
     * @param news as News object
     * @return News
     */
    public News addNews(News news) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("_id", news._id);
            values.put("title", news.title);
            values.put("author_id", news.author);
            values.put("publish_date", news.dateTime);
            values.put("content_snippet", news.contentSnippet);
            values.put("content", news.content);
            values.put("link", news.link);
            values.put("image_url", news.imageURL);
            // New news is always stored unbookmarked, and seen takes its column default '0'.
            values.put("bookmark", "0");
            // Add news to the parent table
            news._id = db.insertOrThrow("News", null, values);
            // On a duplicate link, the UNIQUE ON CONFLICT IGNORE clause makes the insert change no
            // row, and Android then returns -1 instead of throwing. If categories were given, the
            // returned news keeps _id -1 and gets no relations.
            if (news._id > 0 && news.categories != null) {
                // Add Relation
                news.categories = addOrUpdateCategory(news.categories, news._id);
            } else {
                if (news.categories == null) {
                    // getNewsByLink goes through getNews, which also marks the stored news as
                    // seen. This path is taken whether or not the insert above added a row.
                    news = getNewsByLink(news.link);
                }
            }
            // Any exception skips this line, so the insert is rolled back and the caller gets the
            // passed object back, possibly with its _id already overwritten.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }
        return news;
    }

    /**
     * To add each category if it doesn't exist and relate the News Id to it
     *
     * @param categories list of Category objects
     * @param newsId id of the related News
     * @return the given categories, or null on error
     */
    public List<Category> addOrUpdateCategory(List<Category> categories, long newsId) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();
        try {
            for (Category cat : categories) {
                // matches() needs the whole title to equal one of the alternatives. A matching
                // title gets neither a Category row nor a Relation row.
                if (cat.title.matches("اسلایدشو|خبرهای لحظه یی|صفحات ویژه|Uncategorized")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("cid", cat._id);
                values.put("Name", cat.title);
                values.put("pid", cat.pid);

                // Check if category with the id already exists
                String CATEGORIES_SELECT_QUERY =
                        String.format("SELECT * FROM `%s` WHERE `%s` = ?", "Category", "cid");
                Cursor cursor = db.rawQuery(CATEGORIES_SELECT_QUERY, new String[]{Long.toString(cat._id)});
                // An existing category is never updated. If the name already exists under another
                // cid, the insert is ignored and no row gets this cid, yet the relation below
                // still uses it.
                if (cursor.getCount() == 0) {
                    //Insert if cat doesn't exist
                    db.insertOrThrow("Category", null, values);
                }
                cursor.close();

                values = new ContentValues();
                values.put("cat_id", cat._id);
                values.put("news_id", newsId);

                // Add Relation, there can be more than one per news
                db.insertOrThrow("Relation", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Errr while trying to add or update user");
            // The inner transaction is left unmarked, so if this runs inside addNews the whole
            // outer transaction, including the News insert, rolls back when it ends.
            return null;
        } finally {
            db.endTransaction();
        }
        return categories;
    }

    /**
     * Get a News by id
     * @return News if found or News object
     */
    public News getNewsById(long id) {
        // The id is bound as text. The INTEGER affinity of _id makes SQLite compare it as a
        // number.
        return getNews("_id", "" + id);
    }

    /**
     * Get a News by link
     * @return News if found or News object
     */
    public News getNewsByLink(String link) {
        return getNews("link", link);
    }

    /**
     * Get a News by id or link and mark it as seen
     * @return News
     */
    public News getNews(String column, String id) {
        // An empty News, not null, is returned when no row matches.
        News news = new News();
        String NEWS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ?", "News", column);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(NEWS_SELECT_QUERY, new String[]{id});
        try {
            if (cursor.moveToFirst()) {
                do {
                    // To get the list of Categories of each news
                    news._id = cursor.getLong(cursor.getColumnIndex("_id"));
                    news.categories = getCatsOfNews(news._id);
                    // Add other news' details
                    news.author = cursor.getLong(cursor.getColumnIndex("author_id"));
                    news.dateTime = cursor.getLong(cursor.getColumnIndex("publish_date"));
                    news.title = cursor.getString(cursor.getColumnIndex("title"));
                    news.contentSnippet = cursor.getString(cursor.getColumnIndex("content_snippet"));
                    news.content = cursor.getString(cursor.getColumnIndex("content"));
                    news.link = cursor.getString(cursor.getColumnIndex("link"));
                    news.imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
                    // Add bookmark columns
                    news.bookmark = cursor.getString(cursor.getColumnIndex("bookmark"));
                    // Every read through getNews marks the row seen, both here and in the
                    // database, so getNewsById and getNewsByLink are never read-only.
                    news.seen = "1";
                    changeStatus(news._id, "seen", "1");
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return news;
    }

    /**
     * Get Id of a Category by title
     * @return Category id if found or 0
     */
    public long getCatIdByTitle(String title) {
        // 0 doubles as "not found". Passed to getNewsByCat, it means no category filter, so all
        // news is returned.
        Category category = getCatByTitle(title);
        if (category != null) {
            return category._id;
        } else {
            return 0;
        }
    }

    public Category getCatByTitle(String title) {
        SQLiteDatabase db = getReadableDatabase();
        String CAT_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ?", "Category", "Name");
        Cursor cursor = db.rawQuery(CAT_SELECT_QUERY, new String[]{title});
        try {
            if (cursor.moveToFirst()) {
                return new Category(cursor.getLong(cursor.getColumnIndex("cid")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getLong(cursor.getColumnIndex("pid")));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Get a Category by id
     * @return Category if found or null
     */
    public Category getCatById(long cid) {
        SQLiteDatabase db = getReadableDatabase();
        String CAT_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ?", "Category", "cid");
        Cursor cursor = db.rawQuery(CAT_SELECT_QUERY, new String[]{Long.toString(cid)});
        try {
            if (cursor.moveToFirst()) {
                return new Category(cursor.getLong(cursor.getColumnIndex("cid")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getLong(cursor.getColumnIndex("pid")));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Get Specific news by category
     *
     * @return List of News Object
     */
    public List<News> getAllNews(String category, int limit, int newsType) {
        List<News> newsList = new ArrayList<>();

        String q = "";
        String[] selectionArgs = null;
        // Relies on the static context set by getInstance. The bookmarks label selects bookmarked
        // rows, an empty string selects all news, and any other value is matched against
        // Category.Name.
        if (category.equals(context.getResources().getString(R.string.bookmarks))) {
            q = String.format(" WHERE %s='%s' ",
                    "bookmark", "1");
        } else {
            if (!category.equals("")) {
                q = String.format(" JOIN %s ON %s = %s JOIN %s ON %s = %s " +
                                "WHERE %s = ? GROUP BY %s",
                        "Relation", "_id", "news_id",
                        "Category", "cid", "cat_id",
                        "Name", "_id");
                selectionArgs = new String[]{category};
            }
        }

        String News_SELECT_QUERY =
                String.format("SELECT * FROM %s %s ORDER BY %s DESC LIMIT %s", "News", q,
                        "_id", limit);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(News_SELECT_QUERY, selectionArgs);
        try {
            if (cursor.moveToFirst()) {
                do {
                    News news = new News();
                    news._id = cursor.getLong(cursor.getColumnIndex("_id"));
                    news.categories = getCatsOfNews(news._id);
                    // Add other news' details
                    news.author = cursor.getLong(cursor.getColumnIndex("author_id"));
                    news.dateTime = cursor.getLong(cursor.getColumnIndex("publish_date"));
                    news.title = cursor.getString(cursor.getColumnIndex("title"));
                    news.contentSnippet = cursor.getString(cursor.getColumnIndex("content_snippet"));
                    news.content = cursor.getString(cursor.getColumnIndex("content"));
                    news.link = cursor.getString(cursor.getColumnIndex("link"));
                    news.imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
                    // Add bookmark columns
                    news.bookmark = cursor.getString(cursor.getColumnIndex("bookmark"));
                    // seen is read as stored here, unlike getNews, which forces it to "1".
                    news.seen = cursor.getString(cursor.getColumnIndex("seen"));
                    news.type = newsType;
                    newsList.add(news);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return newsList;
    }

    /**
     * Get news List by category
     *
     * @return List of News Object
     */
    public List<News> getNewsByCat(long selectedCatId, int limit, int newsType) {
        List<News> newsList = new ArrayList<>();

        String q = "";
        // Ids of 0 or less add no join, so the newest news from all categories are returned.
        if (selectedCatId > 0) {
            q = String.format(" JOIN %s ON %s = %s JOIN %s ON %s = %s " +
                            "WHERE %s=%s GROUP BY %s", "Relation",
                    "_id", "news_id",
                    "Category", "cid", "cat_id",
                    "cid", selectedCatId, "_id");
        }

        String News_SELECT_QUERY =
                String.format("SELECT * FROM %s %s ORDER BY %s DESC LIMIT %s", "News", q,
                        "_id", limit);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(News_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    News news = new News();
                    news._id = cursor.getLong(cursor.getColumnIndex("_id"));
                    news.categories = getCatsOfNews(news._id);
                    // Add other news' details
                    news.author = cursor.getLong(cursor.getColumnIndex("author_id"));
                    news.dateTime = cursor.getLong(cursor.getColumnIndex("publish_date"));
                    news.title = cursor.getString(cursor.getColumnIndex("title"));
                    news.contentSnippet = cursor.getString(cursor.getColumnIndex("content_snippet"));
                    news.content = cursor.getString(cursor.getColumnIndex("content"));
                    news.link = cursor.getString(cursor.getColumnIndex("link"));
                    news.imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
                    // Add bookmark columns
                    news.bookmark = cursor.getString(cursor.getColumnIndex("bookmark"));
                    news.seen = cursor.getString(cursor.getColumnIndex("seen"));
                    news.type = newsType;
                    newsList.add(news);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return newsList;
    }

    public List<Category> getCatsOfNews(long newsId) {
        List<Category> catList = new ArrayList<>();
        // Only categories that have a Relation row for newsId are returned. Duplicate relation
        // rows give duplicate entries.
        String CAT_SELECT_QUERY =
                String.format("SELECT * FROM %s LEFT OUTER JOIN %s ON %s = %s " +
                                "WHERE %s = %s", "Category",
                        "Relation", "cat_id", "cid",
                        "news_id",
                        newsId);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(CAT_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    catList.add(new Category(cursor.getLong(cursor.getColumnIndex("cid")),
                            cursor.getString(cursor.getColumnIndex("Name")),
                            cursor.getLong(cursor.getColumnIndex("pid"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return catList;
    }

    /**
     * Get the Categories with the given parent id, or all Categories if it is negative
     *
     * @return List of Cats
     */
    public List<Category> getCategories(long parentCatId) {
        List<Category> cats = new ArrayList<>();

        String CATEGORIES_SELECT_QUERY;

        // 0 selects the top-level seeded categories, and any negative value selects every
        // category.
        if (parentCatId >= 0) {
            CATEGORIES_SELECT_QUERY =
                    String.format("SELECT * FROM %s WHERE `%s` = %s", "Category",
                            "pid", parentCatId);
        } else {
            CATEGORIES_SELECT_QUERY =
                    String.format("SELECT * FROM %s", "Category");
        }

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(CATEGORIES_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category(
                            cursor.getLong(cursor.getColumnIndex("cid")),
                            cursor.getString(cursor.getColumnIndex("Name")),
                            cursor.getLong(cursor.getColumnIndex("pid"))
                    );
                    cats.add(category);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cats;
    }

    /**
     * status is used as a column name, and callers pass "seen" or "bookmark". toggle is stored as
     * text such as "0" or "1".
     */
    public boolean changeStatus(long newsId, String status, String toggle) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(status, toggle);
            // Set the value
            return db.update("News", values, "_id=" + newsId, null) > 0;
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to add or update user");
        }
        return false;
    }

    public long getLastId() {
        // Returns the highest stored _id, or 0 when News is empty.
        String query = String.format("SELECT %s from %s order by %s DESC limit 1",
                "_id", "News", "_id");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public void deleteOldData() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Keep only the 100 newest news
            String query = String.format("DELETE FROM %s WHERE %s IN  (" +
                            "SELECT %s FROM %s ORDER BY %s DESC LIMIT 100, -1);",
                    "News", "_id", "_id",
                    "News", "_id");
            db.execSQL(query);

            // Remove relations whose news no longer exists
            query = String.format("DELETE FROM %s WHERE %s IN  (" +
                            "SELECT %s FROM %s  LEFT JOIN %s ON %s=%s  WHERE %s.%s IS NULL);",
                    "Relation", "news_id", "news_id",
                    "Relation", "News", "news_id", "_id",
                    "News", "_id");
            db.execSQL(query);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying delete old data");
        } finally {
            db.endTransaction();
        }
        try {
            // VACUUM cannot run inside an open SQLite transaction, so it stays after
            // endTransaction and has its own try block.
            db.execSQL("VACUUM;");
        } catch (Exception e) {
            Log.d(TAG, "Error while trying Vacuum database");
        }
    }

    /**
     * To add or update the Weather of a city
     *
     * @param weatherJson as String object
     * @return long
     */
    public long addOrUpdateWeather(String weatherJson, String city) {
        // This exact body is rejected with -1 before the database is opened.
        if (weatherJson.equals("<HTML></HTML>\n")) {
            return -1;
        }

        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        long weatherId = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            // getWeather formats today with this same pattern and matches the stored text exactly,
            // so both patterns must change together.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String date = dateFormat.format(calendar.getTime());
            ContentValues values = new ContentValues();
            values.put("weather_json", weatherJson);
            values.put("city", city);
            values.put("weather_date", date);
            // update returns the number of changed rows, so 1 means the city row already existed.
            // Any other count falls through to an insert, and the method then returns that new row
            // id.
            weatherId = db.update("Weather", values, "city" + "= ?",
                    new String[]{city});
            // UNIQUE (city) ON CONFLICT IGNORE would silently drop a second insert for the same
            // city, so an update is always tried first.
            if (weatherId != 1) {
                weatherId = db.insertOrThrow("Weather", null, values);
            }

        } catch (Exception e) {
            Log.d(TAG, "Errr while trying to add or update user");
        }

        return weatherId;
    }

    public Weather getWeather() {

        // The city comes from the preferences, falling back to the default city string.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String city = sharedPrefs.getString(
                context.getString(R.string.pref_city_key),
                context.getString(R.string.pref_city_default));
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = dateFormat.format(calendar.getTime());

        String selectQuery =
                String.format("SELECT `%s` FROM `%s` WHERE `%s` = ? and `%s` = ?",
                        "weather_json", "Weather",
                        "city",
                        "weather_date");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{city, date});
        Weather weather = null;
        // Only a row saved today for the preferred city is used. Rows from earlier days are
        // ignored and null is returned.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                weather =
                        Utilities.getWeatherForecastFromJson(cursor.getString(0));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return weather;
    }
}
