/*
 * Hosts the news screen: a MainActivityFragment in R.id.fragment, a toolbar, and a navigation
 * drawer. Each drawer item either tells the fragment now in that container which list to load, or
 * swaps in a new fragment for a database category. On creation it also prunes stored news and, on
 * Android O and later, creates the "news" and "radio" notification channels. A local broadcast
 * receiver is registered in onResume and removed in onPause, and it subscribes the app to the
 * "global" messaging topic when registration completes. Drawer clicks cast whatever sits in
 * R.id.fragment to MainActivityFragment, so only that fragment type may be placed there.
 */
package af.techsharks.rtaafghanistan;

import af.techsharks.rtaafghanistan.Utils.CustomDrawerItems.DariPrimaryDrawerItem;
import af.techsharks.rtaafghanistan.Utils.CustomDrawerItems.DariSecondaryDrawerItem;
import af.techsharks.rtaafghanistan.Utils.NotificationUtils;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Listens for the local "registrationComplete" and "pushNotification" broadcasts; it is
     * created in onCreate but is registered only between onResume and onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Toolbar toolbar;
    /**
     * The drawer built in onCreate, tied to the toolbar so its toggle shows in the action bar.
     */
    private Drawer myMaterialDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before any registration; onResume always follows onCreate, so the receiver
        // exists when registerReceiver is first called.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // Runs each time a registration-complete broadcast arrives while the activity
                    // is resumed.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    //displaying the firebase reg id
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                }
            }
        };

        // Called once at start; the receiver calls it again after each completed registration.
        displayFirebaseRegId();

        //News frg
        Fragment frg = new Fragment();
        // Built by reflection; if that throws, the exception is printed and the plain Fragment
        // created above is kept.
        try {
            frg = MainActivityFragment.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transactionNews = manager.beginTransaction();

        // This first fragment is added without addToBackStack. Category fragments later replace it
        // with addToBackStack, so Back can return to it. A recreated activity gets its fragments
        // back from the saved state.
        if (savedInstanceState == null)
            transactionNews.add(R.id.fragment, frg).commit();

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the setTitle calls in the drawer listener change
        // the text it shows.
        setSupportActionBar(toolbar);

        //Header
        new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.nav_header)
                .build();

        //Main Drawer
        myMaterialDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withHeader(R.layout.nav_header)
                .withHeaderHeight(DimenHolder.fromDp(90))
                .addDrawerItems(
                        new DariPrimaryDrawerItem().withName(getResources().getString(R.string.allNews))
                                .withIcon(R.drawable.ic_home_white_24dp)
                                .withIconTintingEnabled(true)
                                .withIdentifier(2131296296L),
                        new DariPrimaryDrawerItem().withName(getResources().getString(R.string.bookmarks))
                                .withIcon(R.drawable.ic_bookmark_white_24dp)
                                .withIconTintingEnabled(true)
                                .withIdentifier(2131296295L),
                        new DividerDrawerItem(),
                        new DariPrimaryDrawerItem().withName("خبرهای داخلی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("خبرهای خارجی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("اقتصادی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("خبرهای ورزشی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("تکنالوژی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("صحت")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("اسلامی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("کتابها")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("چهره ها")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true),
                        new DariPrimaryDrawerItem().withName("موسیقی")
                                .withIcon(R.drawable.ic_label_outline_black_18dp)
                                .withIconTintingEnabled(true)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Dispatches by item class and displayed name. Secondary items and the two
                    // fixed entries reload the fragment now in R.id.fragment through
                    // getListByCatTitle, while any other primary item is looked up as a category
                    // by its name. Matching is by text, so a drawer name must equal its database
                    // title exactly for the lookup to find it.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem item) {
                        // Read from the container on every click, so after a category swap this is
                        // the newest fragment, not the one added in onCreate.
                        MainActivityFragment frg = (MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

                        if (item instanceof DariSecondaryDrawerItem) {
                            String title = ((DariSecondaryDrawerItem) item).getName().getText();
                            setTitle(title);
                            frg.getListByCatTitle(title);
                        } else if (item instanceof DariPrimaryDrawerItem) {
                            String title = ((DariPrimaryDrawerItem) item).getName().getText();

                            // Bookmarks passes its own label as the list key; All news passes an
                            // empty string and restores the app title instead of the item name.
                            if (title.equals(getString(R.string.bookmarks))) {
                                frg.getListByCatTitle(getString(R.string.bookmarks));
                                setTitle(title);
                            } else if (title.equals(getResources().getString(R.string.allNews))) {
                                setTitle(R.string.app_title);
                                frg.getListByCatTitle("");
                            } else {
                                // Any other name counts as a category title. A category whose _id
                                // is 0 or less gets no new fragment, and the title is left
                                // unchanged.
                                NewsDatabaseHelper db = NewsDatabaseHelper.getInstance(MainActivity.this);
                                Category category = db.getCatByTitle(title);

                                if (category._id > 0) {
                                    Fragment categoryFragment = null;
                                    try {
                                        categoryFragment = MainActivityFragment.class.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The category id reaches the new fragment as the long
                                    // argument "catID".
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("catID", category._id);
                                    categoryFragment.setArguments(bundle);

                                    FragmentManager manager = getSupportFragmentManager();
                                    // The pop is queued before the entry added below, so it
                                    // removes the top entry that was there, not the new one.
                                    if (manager.getBackStackEntryCount() > 2) {
                                        manager.popBackStack();
                                    }

                                    // Worked trace: with three entries the pop brings the count to
                                    // 2 and this commit back to 3. Clicks on this path therefore
                                    // keep the back stack at no more than three category entries.
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                                    // replace removes the fragment shown now, and the entry is
                                    // named by the category id, so Back restores the list that was
                                    // visible before.
                                    transaction.replace(R.id.fragment, categoryFragment)
                                            .addToBackStack(Long.toString(category._id))
                                            .commit();
                                }
                            }
                        }
                        return false; // false lets the drawer close after the click
                    }
                })
                .build();

        // Runs on every onCreate, before any channel is made.
        NewsDatabaseHelper db = new NewsDatabaseHelper(this);
        db.deleteOldData();

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance as the user has it,
            // so the importance values here apply only the first time.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel("news", "Latest News Alert", importance);

            notificationChannel.setDescription("Make sound and pop on screen");
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);

            // Low importance means radio notifications make no sound.
            importance = NotificationManager.IMPORTANCE_LOW;
            notificationChannel =
                    new NotificationChannel("radio", "Streaming RTA radio channel", importance);
            notificationChannel.setDescription("No sound or visual interruption");
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * Reads the stored Firebase registration id from shared preferences.
     */
    private void displayFirebaseRegId() {
        // Key "regId" in file "ah_firebase" yields null when no id has been stored.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        pref.getString("regId", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver from both filters registered in onResume, so
        // each resume is paired with exactly one pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens SettingsActivityToolbar; the single View parameter gives it the signature of a layout
     * click handler.
     */
    public void goToSettings(View view) {
        Intent intent = new Intent(this, SettingsActivityToolbar.class);
        startActivity(intent);
    }

    /**
     * Bound to the radio bar's station titles: opens the list of stations.
     */
    public void goToRadios(View view) {
        Intent intent = new Intent(this, RadiosActivity.class);
        startActivity(intent);
    }
}
