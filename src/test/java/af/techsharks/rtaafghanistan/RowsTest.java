/*
 * Checks that MyRecyclerViewAdapter inflates and binds each kind of row it serves, and that
 * MyRecyclerView switches its empty view. The rows covered are news items of several types,
 * category headers, title strings, horizontal strips and the weather row. Most checks go through
 * row(), which builds a new adapter over the given list and binds one position. The recycling test
 * instead keeps one adapter and rebinds a single holder. The weather test first writes forecasts
 * and the city and unit preferences, and the expected text of the bound row depends on them.
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import af.techsharks.rtaafghanistan.ViewHolders.CategoryViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.HorizontalViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.NormalViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.TitleViewHolder;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.app.Application;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RowsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns a holder of the view type the adapter picks for that position, already bound to it.
     * The FrameLayout only serves as the parent for inflation, and the holder is never attached to
     * it.
     */
    private RecyclerView.ViewHolder row(List<Object> items, int position) {
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(items);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void everyKindOfRowIsInflatedAndBound() throws Exception {
        List<Object> items = new ArrayList<>();
        // Eight news types, so the news items fill positions 0 to 7 and the three items added
        // further down land at 8, 9 and 10.
        for (int type : new int[]{0, 1, 2, 3, 4, 6, 7, 8}) {
            News news = new News(type, 1, new ArrayList<>(Arrays.asList(new Category(2, "خبرهای داخلی", 0))),
                    1797336000L, "عنوان " + type, "خلاصه", "متن", "/news/1", "", "0", "0");
            news.type = type;
            items.add(news);
        }
        for (int i = 0; i < items.size(); i++) {
            NormalViewHolder holder = (NormalViewHolder) row(items, i);
            // The expected title is built from each item's own type field, which ties every bound
            // row to the item at its position.
            assertEquals("عنوان " + ((News) items.get(i)).type, holder.titleTextView.getText().toString());
            assertEquals("خبرهای داخلی", holder.catsTextView.getText().toString());
        }
        items.add(new Category(2, "خبرهای داخلی", 0));
        items.add("امروز");
        // A copy of the first two news items; this nested list is the item at position 10 that
        // must come back as a horizontal strip.
        items.add(new ArrayList<>(items.subList(0, 2)));
        assertEquals("خبرهای داخلی", ((CategoryViewHolder) row(items, 8)).titleTextView.getText().toString());
        assertEquals("امروز", ((TitleViewHolder) row(items, 9)).titleTextView.getText().toString());
        assertTrue(row(items, 10) instanceof HorizontalViewHolder);
    }

    @Test
    public void aRecycledRowShowsItsNewPostUnreadWithItsCategoriesAndNoEarlierPhoto() throws Exception {
        List<Object> items = new ArrayList<>();
        items.add(new News(2, 1, new ArrayList<>(Arrays.asList(new Category(2, "خبرهای داخلی", 0))),
                1797336000L, "تازه", "خلاصه", "متن", "/news/2", "", "0", "0"));
        items.add(new News(1, 1, null, 1797336000L, "خوانده", "خلاصه", "متن", "/news/1",
                "https://news.example/images/1.png", "0", "1"));
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(items);
        // The holder is created with view type 0 directly, so the same holder can be bound to both
        // posts in turn.
        NormalViewHolder holder = (NormalViewHolder) adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 1);
        // The photo of the second post loads from its image URL in the background, so settle()
        // from the base class is called until a drawable appears, at most 250 times.
        for (int i = 0; i < 250 && holder.photoImageView.getDrawable() == null; i++) {
            settle();
        }
        assertNotNull(holder.photoImageView.getDrawable());

        // Rebinding the same holder to position 0, a post with categories and no image, must undo
        // what the first bind set: categories shown, no photo or colour filter, and a bold title
        // in the primary colour.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.catsLayout.getVisibility());
        assertNull(holder.photoImageView.getDrawable());
        assertNull(holder.photoImageView.getColorFilter());
        assertEquals(Typeface.BOLD, holder.titleTextView.getTypeface().getStyle());
        assertEquals(app.getColor(R.color.textColorPrimary), holder.titleTextView.getCurrentTextColor());
    }

    @Test
    public void theEmptyViewShowsWhenTheListHoldsNoItemButItsFooter() throws Exception {
        MyRecyclerView list = new MyRecyclerView(app);
        View empty = new View(app);
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter();
        list.setAdapter(adapter);
        list.setEmptyView(empty);
        // The empty view must show as soon as it is set, before any item is added; adding one
        // string must then hide it and leave the list visible.
        assertEquals(View.VISIBLE, empty.getVisibility());

        adapter.add("امروز");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void theWeatherOfTheChosenCityIsDrawnInTheChosenUnitWithFourDariDays() throws Exception {
        // 21 March 2017, a Tuesday, and the four days after it, at noon UTC
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int day = 0; day < 5; day++) {
            // Five daily entries 86400 seconds apart, each with a day temperature of 20.4, a min
            // equal to the day index, a max of 10 plus it, and icon codes 01d to 04d with 01d
            // again on day 4.
            json.append(day == 0 ? "" : ",").append("{\"dt\":").append(1490097600L + day * 86400L)
                    .append(",\"temp\":{\"day\":\"20.4\",\"min\":\"").append(day).append("\",\"max\":\"")
                    .append(10 + day).append("\"},\"weather\":[{\"icon\":\"0").append(1 + day % 4).append("d\"}]}");
        }
        json.append("]}");
        NewsDatabaseHelper db = NewsDatabaseHelper.getInstance(app);
        db.addOrUpdateWeather(json.toString(), "herat");
        // A second city with an empty forecast, so the row shown must follow the city preference
        // rather than any stored forecast.
        db.addOrUpdateWeather("{\"list\":[]}", "kabul");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("city", "herat").putString("unit", "imperial").commit();

        List<Object> items = new ArrayList<>();
        items.add(db.getWeather());
        TextView[] views = new TextView[6];
        int[] ids = {R.id.w_city, R.id.w_unit, R.id.w0_temp, R.id.w1_day, R.id.w4_day, R.id.w1_max};
        RecyclerView.ViewHolder holder = row(items, 0);
        for (int i = 0; i < ids.length; i++) {
            views[i] = holder.itemView.findViewById(ids[i]);
        }
        assertEquals("آب و هوای هرات", views[0].getText().toString());
        assertEquals("F", views[1].getText().toString());
        // The expected values match a Fahrenheit conversion rounded to whole degrees: 20.4 gives
        // 68.72, shown as 69°, and the max of day 1, 11, gives 51.8, shown as 52°.
        assertEquals("69°", views[2].getText().toString());
        // w1_day and w4_day name the days one and four after the first entry's timestamp.
        assertEquals("چهارشنبه", views[3].getText().toString());
        assertEquals("شنبه", views[4].getText().toString());
        assertEquals("52°", views[5].getText().toString());
    }
}
