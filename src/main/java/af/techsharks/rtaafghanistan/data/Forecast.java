/*
 * Plain forecast record with a long date, min and max kept as strings, and an int icon.
 */
package af.techsharks.rtaafghanistan.data;

public class Forecast {
   public long date;
   public String min;
   public String max;
   public int icon;
  public Forecast(){}

  public Forecast(long d, String min_, String max_, int icon_){
    date=d;
    min=min_;
    max=max_;
    icon=icon_;


  }


}
