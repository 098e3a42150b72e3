package af.techsharks.rtaafghanistan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Shows one post in KhabarContentActivityFragment, which builds it from this activity's Intent and
 * handles the menu. Up goes back when the fragment was opened from a list ("history"), else to
 * MainActivity, the parent in the manifest.
 */
public class KhabarContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new KhabarContentActivityFragment())
                    .commit();
        }
    }
}
