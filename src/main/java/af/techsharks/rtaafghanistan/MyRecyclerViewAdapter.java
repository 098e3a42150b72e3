/*
 * Feeds a RecyclerView from one mixed list of objects, choosing a row layout and view holder by
 * each object's class. News rows use their own type value, while Category, Weather, String titles
 * and nested Lists get fixed types. An optional footer is the string "footer" appended at the end
 * and drawn with a view supplied by the caller. add(Object), addAll and the clear methods act only
 * on the entries before that footer. Every change calls notifyDataSetChanged, which
 * MyRecyclerView's observer uses to decide whether to show its empty view.
 */
package af.techsharks.rtaafghanistan;

import af.techsharks.rtaafghanistan.ViewHolders.CategoryViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.HorizontalViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.NormalViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.TitleViewHolder;
import af.techsharks.rtaafghanistan.ViewHolders.WeatherViewHolder;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.Weather;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. Values 0 to 8 are returned straight from News.type, so a news type must
     * equal one of them. NORMAL has no case of its own; like any unknown value, it gets the
     * default list_item_news layout.
     */
    final public int NORMAL = 0;
    final public int NORMALS = 1;
    final public int NORMALB = 2;
    final public int NORMALF = 3;
    final public int TOP = 4;
    final public int CATEGORY = 5;
    final public int BIG = 6;
    final public int TEXT = 7;
    final public int SMALL = 8;
    final public int WEATHER = 9;

    final public int TITLE = 10;

    final public int HORIZONTAL = 40;
    final public int FOOTER = 99;
    /**
     * Set by addFooterView. While it is non-null, the last list entry is taken to be the footer
     * marker and is left out of getItemCountWithoutFooter.
     */
    private View footerView = null;

    /**
     * Holds News, Category, Weather, String titles, nested Lists and the footer marker side by
     * side.
     */
    private List<Object> items = new ArrayList<Object>();

    public MyRecyclerViewAdapter() {

    }

    /**
     * Keeps the caller's list itself without copying, so later changes made through either
     * reference are shared.
     */
    public MyRecyclerViewAdapter(List<Object> items) {
        this.items = items;
    }

    public void set(int position, Object obj) {
        items.set(position, obj);
        notifyDataSetChanged();
    }

    public void add(int position, Object obj) {
        items.add(position, obj);
        notifyDataSetChanged();
    }

    public void add(Object obj) {
        // Inserts just before the footer: with [a, b, "footer"] the index is 2, giving [a, b, c,
        // "footer"]. With no footer, the item is appended at the end.
        items.add(this.getItemCountWithoutFooter(), obj);
        notifyDataSetChanged();
    }

    /**
     * An empty list changes nothing and sends no notification.
     */
    public void addAll(List<Object> objs) {
        if (objs.size() > 0) {
            for (Object obj : objs) {
                items.add(this.getItemCountWithoutFooter(), obj);
            }
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        // Removes from the front as many times as there are non-footer items: [a, b, "footer"]
        // gives a count of 2 and leaves ["footer"].
        int count = this.getItemCountWithoutFooter();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                items.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        int count = this.getItemCountWithoutFooter();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                items.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public int getItemCountWithoutFooter() {
        return this.items.size() - ((footerView != null) ? 1 : 0);
    }

    public void addFooterView(View footer) {
        footerView = footer;
        // A plain marker string. getItemViewType maps it to FOOTER, and onCreateViewHolder then
        // uses footerView instead of inflating a layout.
        items.add("footer");
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        Object obj = items.get(position);

        // Checked before the general String case, or the footer marker would be drawn as a title;
        // a title that reads exactly "footer" is likewise shown as the footer.
        if (obj instanceof String && obj.equals("footer")) {
            return  FOOTER;
        }

        if (obj instanceof Category) {
            return CATEGORY;
        }

        if (obj instanceof String) {
            return TITLE;
        }

        if (obj instanceof Weather) {
            return WEATHER;
        }

        // The stored type is used as the view type as it stands, without checking it against the
        // constants above.
        if (obj instanceof News) {
            return ((News) obj).type;
        } else if (obj instanceof List) {
            return HORIZONTAL;
        }
        // Returned for any other class; onCreateViewHolder sends it to the default layout.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        View v = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case HORIZONTAL:
                v = inflater.inflate(R.layout.list_item_horizontal, parent, false);
                viewHolder = new HorizontalViewHolder(v);
                break;

            case NORMALS:
                v = inflater.inflate(R.layout.list_item_news_s, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case NORMALB:
                v = inflater.inflate(R.layout.list_item_news_b, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case NORMALF:
                v = inflater.inflate(R.layout.list_item_news_f, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case TOP:
                v = inflater.inflate(R.layout.list_item_top_news, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case CATEGORY:
                v = inflater.inflate(R.layout.list_item_category, parent, false);
                viewHolder = new CategoryViewHolder(v);
                break;

            case TITLE:
                v = inflater.inflate(R.layout.list_item_title, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;

            case BIG:
                v = inflater.inflate(R.layout.list_item_big, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case TEXT:
                v = inflater.inflate(R.layout.list_item_text, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case SMALL:
                v = inflater.inflate(R.layout.list_item_small, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;

            case WEATHER:
                v = inflater.inflate(R.layout.list_item_weather, parent, false);
                viewHolder = new WeatherViewHolder(v);
                break;

            case FOOTER:
                // Not inflated: the footer row reuses the one view passed to addFooterView.
                viewHolder = new FooterViewHolder(footerView);
                break;

            // Covers NORMAL (0) and any unmatched type, including -1, with the generic news
            // layout.
            default:
                v = inflater.inflate(R.layout.list_item_news, parent, false);
                viewHolder = new NormalViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's type, not the item's class, so each cast below relies on
        // getItemViewType and onCreateViewHolder agreeing for this position.
        int type = holder.getItemViewType();

        switch (type) {
            case CATEGORY:
                configureViewHolderCategory((CategoryViewHolder) holder, position);
                break;

            case WEATHER:
                configureViewHolderWeather((WeatherViewHolder) holder, position);
                break;

            case TITLE:
                TitleViewHolder tvh = (TitleViewHolder) holder;
                String title = (String) items.get(position);
                // An empty title is set too, so a recycled holder shows no earlier text.
                tvh.setTitle(title);
                break;

            case HORIZONTAL:
                configureViewHolderHorizontal((HorizontalViewHolder) holder, position);
                break;

            case FOOTER:
                // The footer view is supplied ready-made and has nothing to bind.
                break;

            default:
                // Covers every News type code, which all share NormalViewHolder.
                configureViewHolderNormal((NormalViewHolder) holder, position);
                break;
        }

    }

    private void configureViewHolderWeather(WeatherViewHolder vh, int position) {
        Weather dt = (Weather) items.get(position);
        // A null entry is skipped, so the holder keeps whatever it showed before.
        if (dt != null) {
            vh.setValues(dt, position);
        }
    }

    private void configureViewHolderHorizontal(HorizontalViewHolder vh, int position) {
        List dt = (List) items.get(position);
        if (dt != null) {
            vh.setValues(dt, position);
        }
    }

    private void configureViewHolderNormal(NormalViewHolder vh, int position) {
        News dt = (News) items.get(position);
        if (dt != null) {
            vh.setValues(dt, position);
        }
    }

    private void configureViewHolderCategory(CategoryViewHolder vh, int position) {
        Category dt = (Category) items.get(position);
        // As with titles, an empty category title is set too, with its category.
        vh.setTitle(dt);
    }

    /**
     * A bare holder that wraps the caller's footer view without binding any data.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
