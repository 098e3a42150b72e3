/*
 * Shows a static page under a toolbar whose Up arrow acts like Back.
 */
package af.techsharks.rtaafghanistan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * A page about the broadcaster.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up pops this activity as Back does, so it returns to whichever screen opened it;
        // returning true marks Up as handled.
        onBackPressed();
        return true;
    }
}
