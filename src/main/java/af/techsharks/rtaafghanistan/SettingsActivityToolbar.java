/*
 * Hosts a framework PreferenceFragment built from R.xml.preferences inside the shared toolbar
 * layout. Because the fragment is the platform kind, it goes through getFragmentManager, not the
 * support fragment manager.
 */
package af.techsharks.rtaafghanistan;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The app's settings under a toolbar, kept in the default shared preferences.
 */
public class SettingsActivityToolbar extends AppCompatActivity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Up acts like Back, returning to the screen that opened the settings.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
