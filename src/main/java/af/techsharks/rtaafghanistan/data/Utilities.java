/*
 * Turns a forecast JSON response into a Weather holding the current reading and later days as
 * Forecast entries, then fills a weather view from it. getWeatherForecastFromJson builds the model
 * and maps icon codes to drawables through getWeatherIcon. updateWeatherItem reads the city and
 * unit preferences, writes the header and current reading, and hands four forecasts to
 * setForecast, which converts each temperature with celsiusFahrenheit. Temperatures stay as
 * strings in the model and are parsed only when shown.
 */
package af.techsharks.rtaafghanistan.data;

import af.techsharks.rtaafghanistan.R;
import af.techsharks.rtaafghanistan.Utils.SolarCalendar;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
    /**
     * <p/>
     * Parse a list of categories to get a string showing
     * categories
     *
     * @param list  of categories
     * @param delim categories delimiter
     * @return a string of categories
     */
    public static String getCatsAsString(List<Category> list, String delim) {
        String res = "";
        // A null or empty list yields null, not an empty string; otherwise titles are joined in
        // list order, so titles "Sport" and "Health" with ", " give "Sport, Health".
        if (list != null && list.size() > 0) {
            for (Category category : list) {
                res += (res.equals("")) ? "" : delim;
                res += category.title;
            }
        } else
            return null;
        return res;
    }

    /**
     * The path and any query of a link, the form in which posts keep their link: for example
     * "/news/7?ref=app" for https://news.example/news/7?ref=app.
     */
    public static String getStoredLink(Uri link) {
        return link.getPath() + (link.getEncodedQuery() != null ? "?" + link.getEncodedQuery() : "");
    }

    /**
     * Returns null when the root object is empty or parsing fails before the first entry is read;
     * a failure inside the loop still returns the Weather with the forecasts added so far.
     */
    public static Weather getWeatherForecastFromJson(String forecastJSON) {
        Weather weather = null;
        try {
            JSONObject rootObject = new JSONObject(forecastJSON);
            if (rootObject.length() > 0) {
                JSONArray list = rootObject.getJSONArray("list");
                // The first list entry is treated as the current reading: its day temperature and
                // its first weather icon.
                weather = new Weather(
                        list.getJSONObject(0).getJSONObject("temp").getString("day"),
                        getWeatherIcon(list.getJSONObject(0)
                                .getJSONArray("weather").getJSONObject(0).getString("icon"))
                );
                // Each later entry becomes a Forecast with its dt timestamp, min and max, so a
                // list of seven entries gives six forecasts.
                for (int i = 1; i < list.length(); i++) {
                    JSONObject tmp = list.getJSONObject(i).getJSONObject("temp");
                    JSONObject weatherObj = list.getJSONObject(i).getJSONArray("weather").getJSONObject(0);
                    Forecast forecast = new Forecast(list.getJSONObject(i).getInt("dt"), tmp.getString("min"),
                            tmp.getString("max"), getWeatherIcon(weatherObj.getString("icon")));
                    weather.addForecast(forecast);
                }
            }
        } catch (final JSONException e) {
            Log.e("FetchWeather", e.getMessage(), e);
            e.printStackTrace();
        }
        return weather;
    }

    /**
     * Day and night variants of each code share one drawable; an unknown code gives 0.
     */
    private static int getWeatherIcon(String icon) {
        switch (icon) {
            case "01d":
            case "01n":
                return R.drawable.w_sunny;
            case "02d":
            case "02n":
                return R.drawable.w_partly_cloudy;
            case "03d":
            case "03n":
                return R.drawable.w_cloudy;
            case "04d":
            case "04n":
                return R.drawable.w_rain_s_cloudy;
            case "09d":
            case "09n":
                return R.drawable.w_rain_light;
            case "10d":
            case "10n":
                return R.drawable.w_rain;
            case "11d":
            case "11n":
                return R.drawable.w_thunderstorms;
            case "13d":
            case "13n":
                return R.drawable.w_snow;
            case "50d":
            case "50n":
                return R.drawable.w_fog;
            default:
                return 0;
        }
    }

    /**
     * Input is taken as Celsius: metric just rounds it ("21.6" gives 22), otherwise 9*20/5+32
     * turns "20" into 68. A non-numeric string throws NumberFormatException.
     */
    public static int celsiusFahrenheit(Boolean metric, String temperature) {
        double temp = Double.parseDouble(temperature);
        if (metric) {
            return (int) Math.round(temp);
        } else {
            return (int) Math.round((9 * temp) / 5 + 32);
        }
    }

    public static void updateWeatherItem(Weather weather, View v) {
        if (v == null) {
            return;
        }
        if (weather == null) {
            return;
        }
        Context context =v.getContext();
        String city = PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.pref_city_key),
                        context.getString(R.string.pref_city_default));
        String unit = PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.pref_unit_key),
                        context.getString(R.string.pref_unit_default));
        // Any unit value other than "metric" displays Fahrenheit.
        Boolean metric = (unit.equals("metric")) ? true : false;
        String[] dCity = context.getResources().getStringArray(R.array.defaultCity);
        String[] dCityAlias = context.getResources().getStringArray(R.array.defaultCityAlias);
        Map<String, String> cities = new HashMap<>();
        // The alias and name arrays are parallel: the stored city preference is an alias, looked
        // up here to get the title shown, and the alias array must be at least as long as the name
        // array.
        for (int i = 0; i < dCity.length; i++) {
            cities.put(dCityAlias[i], dCity[i]);
        }
        String cityTitle = cities.get(city);
        ((TextView) v.findViewById(R.id.w_city)).
                setText(String.format(context.getResources().getString(R.string.weatherCity), cityTitle));
        ((TextView) v.findViewById(R.id.w_unit)).setText((metric) ? "C" : "F");

        ImageView currentIcon = ((ImageView) v.findViewById(R.id.w0_icon));
        // A layout without the current-reading icon keeps only the city and unit labels filled.
        if (currentIcon == null)
            return;
        currentIcon.setImageResource(weather.icon);
        ((TextView) v.findViewById(R.id.w0_temp)).setText((celsiusFahrenheit(metric, weather.temp) + "°"));

        // Needs at least four forecasts, or get throws IndexOutOfBoundsException; forecasts index
        // 0 is the second JSON entry, so the first day after the current reading fills slot one.
        setForecast(metric, weather.forecasts.get(0), v, R.id.w1_icon, R.id.w1_day, R.id.w1_max, R.id.w1_min);
        setForecast(metric, weather.forecasts.get(1), v, R.id.w2_icon, R.id.w2_day, R.id.w2_max, R.id.w2_min);
        setForecast(metric, weather.forecasts.get(2), v, R.id.w3_icon, R.id.w3_day, R.id.w3_max, R.id.w3_min);
        setForecast(metric, weather.forecasts.get(3), v, R.id.w4_icon, R.id.w4_day, R.id.w4_max, R.id.w4_min);
    }

    /**
     * Fills one forecast slot from the four view ids given; each must exist in v, or the call on
     * it throws NullPointerException.
     */
    private static void setForecast(Boolean metric, Forecast f, View v, int iconId, int dayId, int maxId, int minId) {
        ((ImageView) v.findViewById(iconId)).setImageResource(f.icon);
        // dt is in seconds, and SolarCalendar takes milliseconds.
        SolarCalendar sc = new SolarCalendar(f.date * 1000);
        ((TextView) v.findViewById(dayId)).setText(sc.getStrWeekDay());
        ((TextView) v.findViewById(maxId)).setText((celsiusFahrenheit(metric, f.max) + "°"));
        ((TextView) v.findViewById(minId)).setText((celsiusFahrenheit(metric, f.min) + "°"));
    }
}
