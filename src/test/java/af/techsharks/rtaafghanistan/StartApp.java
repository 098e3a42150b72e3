/*
 * Starts MainActivity under Robolectric and waits until its first load has filled the list. It
 * then prints the toolbar title, the text of each laid-out row and the two radio titles to
 * standard output. texts() walks a row's view tree depth first and joins the non-empty texts with
 * " | ". Each child of a nested RecyclerView goes on its own indented line. The tall screen
 * qualifier lets the list lay out more rows as children, since only those children are printed.
 */
package af.techsharks.rtaafghanistan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see README.md), not a test: launches MainActivity under Robolectric with the
 * news server stand-in serving, lets the first fetch finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h6000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        View progress = activity.findViewById(R.id.centerProgressBar);
        // The first fetch shows the centre progress bar until the list is rebuilt
        for (int i = 0; i < 300 && (progress.getVisibility() == View.VISIBLE || list.getAdapter().getItemCount() <= 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // idle() runs only the tasks already queued on the main looper; the sleep gives the
            // background fetch real time to finish.
            Thread.sleep(50);
        }
        // One last idle() runs whatever the fetch posted after the final check of the loop.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + activity.getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            if (row.length() > 0) {
                System.out.println("Row " + (i + 1) + ":" + row);
            }
        }
        System.out.println("Radio: " + ((TextView) activity.findViewById(R.id.radio_title_english)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.radio_title_dari)).getText());
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            RecyclerView strip = (RecyclerView) view;
            for (int i = 0; i < strip.getChildCount(); i++) {
                out.append("\n   ");
                texts(strip.getChildAt(i), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
