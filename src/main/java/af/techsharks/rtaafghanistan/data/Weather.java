/*
 * Holds the current temperature as unparsed text, its icon drawable id, and a list of forecasts
 * kept in the order addForecast receives them.
 */
package af.techsharks.rtaafghanistan.data;

import java.util.ArrayList;
import java.util.List;

public class Weather {
    public String temp;
    public int icon;
    public List<Forecast> forecasts = new ArrayList<>();

    public Weather() {
    }

    public Weather(String aTemp, int aIcon) {
        this.temp = aTemp;
        this.icon = aIcon;
    }

    public void addForecast(Forecast f) {
        forecasts.add(f);
    }
}
