/*
 * Names the content provider's authority, URI paths, MIME types, tables and columns for four
 * tables: news, category, relation and weather. Each nested entry class builds its CONTENT_URI
 * from BASE_CONTENT_URI plus one path segment. Each also has a helper that appends a row id to
 * that URI. The relation table holds only a category id column and a news id column besides its
 * own id.
 */
package af.techsharks.rtaafghanistan.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class NewsContract {
    /*
     * Content provider
     */
    // The authority of the content provider
    public static final String CONTENT_AUTHORITY = "af.techsharks.rtaafghanistan";
    // The base of all URIs which apps will use to contact the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    // Possible paths that can be appended to base content URI to form valid URI's
    public static final String PATH_NEWS = "news";
    public static final String PATH_CATEGORY = "category";
    public static final String PATH_RELATION = "relation";
    public static final String PATH_WEATHER = "weather";






    /*
     * News table
     */
    public static final class NewsEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NEWS).build();
        /**
         * Under Android's content provider MIME convention, the vnd.android.cursor.dir/ prefix
         * marks a result of many rows and vnd.android.cursor.item/ a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_NEWS;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_NEWS;

        public static final String TABLE_NAME = "News";

        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_CONTENTSNIPPET = "content_snippet";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_AUTHOR = "author_id";
        public static final String COLUMN_DATETIME = "publish_date";
        public static final String COLUMN_IMAGEURL="image_url";
        public static final String COLUMN_LINK="link";
        public static final String COLUMN_BOOKMARK="bookmark";
        public static final String COLUMN_SEEN="seen";

        public static Uri buildNewsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Adds the category text as the segment after news, so it sits where buildNewsUri puts an
         * id; for example "sports" gives .../news/sports.
         */
        public static Uri buildNewsCategory(String cat) {
            return CONTENT_URI.buildUpon().appendPath(cat).build();
        }

        /**
         * Returns path segment index 1, the one right after "news" in a URI from
         * buildNewsCategory. A URI with only the news segment makes get(1) throw
         * IndexOutOfBoundsException.
         */
        public static String getCategoryFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /*
    * Category table
    */
    public static final class CategoryEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_CATEGORY;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_CATEGORY;
        /**
         * This field hides BaseColumns._ID ("_id") inside CategoryEntry, so CategoryEntry._ID
         * names the cid column; RelationEntry and WeatherEntry do the same with rid and wid.
         */
        public static final String _ID="cid";

        public static final String TABLE_NAME = "Category";

        /**
         * The column is called Name, while the Category class calls the same value title.
         */
        public static final String COLUMN_TITLE = "Name";
        public static final String COLUMN_PARENT_ID = "pid";


        public static Uri buildCategoryUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /*
    * Relation table
    */
    public static final class RelationEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RELATION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_RELATION;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_RELATION;
        public static final String _ID="rid";
        public static final String TABLE_NAME = "Relation";
        public static final String COLUMN_CAT_ID="cat_id";
        public static final String COLUMN_NEWS_ID="news_id";



        public static Uri buildRelationUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /*
    * Weather table
    */
    public static final class WeatherEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_WEATHER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_WEATHER;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_WEATHER;
        public static final String _ID="wid";
        public static final String TABLE_NAME = "Weather";
        public static final String COLUMN_JSON="weather_json";
        public static final String COLUMN_DATE = "weather_date";
        public static final String COLUMN_CITY = "city";


        /**
         * Appends the id to the weather URI in the same way as the other entry helpers.
         */
        public static Uri buildWeatherUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

}
