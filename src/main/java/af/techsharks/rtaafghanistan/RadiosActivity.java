/*
 * Keeps the fixed table of stations and lists it in a RecyclerView whose rows are bound by
 * RadioViewHolder. The position of a station in the table is the key other code uses: RadioPlayer
 * stores the chosen index in preferences and looks the station up through getRadio, so reordering
 * the array changes what a stored choice plays.
 */
package af.techsharks.rtaafghanistan;

import af.techsharks.rtaafghanistan.ViewHolders.RadioViewHolder;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The broadcaster's radio stations, as a list whose rows choose and play a station.
 */
public class RadiosActivity extends AppCompatActivity {

    /**
     * Plain holder; RadioPlayer puts dari as the notification title, english as its text and color
     * as its accent, an ARGB int from Color.parseColor.
     */
    public static class Radio {
        public String english;
        public String dari;
        // The stream URL
        public String path;
        public int color;

        public Radio(String english, String dari, String path, int color) {
            this.english = english;
            this.dari = dari;
            this.path = path;
            this.color = color;
        }
    }

    /**
     * Array order gives each station's index, which is stored in preferences and stepped by one
     * for next and prev.
     */
    private static final Radio[] RADIOS = {
            new Radio("National Radio", "رادیو ملی", "https://news.example/radio/national", Color.parseColor("#C62828")),
            new Radio("Kabul Radio", "رادیو کابل", "https://news.example/radio/kabul", Color.parseColor("#1565C0")),
            new Radio("Music Radio", "رادیو موسیقی", "https://news.example/radio/music", Color.parseColor("#2E7D32")),
            new Radio("Sport Radio", "رادیو ورزش", "https://news.example/radio/sport", Color.parseColor("#EF6C00"))
    };

    /**
     * The station at index, or null outside the list.
     */
    public static Radio getRadio(int index) {
        // The bounds check lets RadioPlayer.move step past either end and get null, e.g. index 4
        // or -1 with these four stations.
        return (index >= 0 && index < RADIOS.length) ? RADIOS[index] : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radios);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView list = findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RadioViewHolder>() {
            @Override
            public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RadioViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_radio, parent, false));
            }

            @Override
            public void onBindViewHolder(RadioViewHolder holder, int position) {
                // position comes from getItemCount, so it is always a valid index into RADIOS.
                holder.setValues(RADIOS[position]);
            }

            @Override
            public int getItemCount() {
                return RADIOS.length;
            }
        });
    }

    /**
     * Up acts like Back, returning to the screen that opened this list.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
