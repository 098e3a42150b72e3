package af.techsharks.rtaafghanistan;

import static org.junit.Assert.*;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar t = a.findViewById(R.id.toolbar);
        System.out.println("TITLE " + t.getTitle());
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }
}
