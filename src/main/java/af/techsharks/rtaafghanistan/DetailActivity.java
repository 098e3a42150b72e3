/*
 * A fragment whose only behaviour is to declare, on creation, that it adds entries to the options
 * menu.
 */
package af.techsharks.rtaafghanistan;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class DetailActivity extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
