/*
 * Keeps the row's root view so each bind can pass it, with the Weather item, to
 * Utilities.updateWeatherItem, which fills in the row's contents.
 */
package af.techsharks.rtaafghanistan.ViewHolders;

import af.techsharks.rtaafghanistan.data.Utilities;
import af.techsharks.rtaafghanistan.data.Weather;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WeatherViewHolder extends RecyclerView.ViewHolder {

    public View view;

    public WeatherViewHolder(View view) {
        super(view);

        this.view = view;
    }

    public void setValues(Weather item, int position) {

        Utilities.updateWeatherItem(item, view);
    }
}
