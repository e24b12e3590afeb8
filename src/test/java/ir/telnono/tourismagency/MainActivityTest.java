/*
 * Runs the app's start under Robolectric with a two-entry bag saved in shared preferences. It
 * checks the splash dialog, the four tabs, the visible drawer entries, the bag badge, the update
 * offer and its download link, and that drawer item 1002 selects pager page 2. It then starts a
 * second MainActivity offline, with the server requiring login, so its first screen can only come
 * from what the first run cached. The @After hook turns the login requirement back off for later
 * tests.
 */
package ir.telnono.tourismagency;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start. */
public class MainActivityTest extends SiteTest {

    @Test
    public void startShowsSplashTabsDrawerBagBadgeAndUpdateOfferAndStartsOfflineFromCache() throws Exception {
        // Cleared so this run shows the splash dialog that the next assertion expects.
        MainActivity.showedSplash = false;
        // A JSON array with two entries; the badge is expected to show its length, "2".
        RuntimeEnvironment.getApplication().getSharedPreferences("bag", 0).edit().putString("bag", "[{},{}]").commit();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tabs arrive after setup, so the test waits until all four exist before reading their
        // labels.
        waitFor(() -> ((TabLayout) a.findViewById(R.id.tabs)).getTabCount() == 4);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            tabs.add(((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).getText().toString().trim());
        assertEquals(Arrays.asList(a.getString(R.string.all_apps), "Tours", "News", "Hotels"), tabs);
        List<String> drawer = new ArrayList<>();
        for (int i = 0; i < a.navigationView.getMenu().size(); i++) {
            MenuItem item = a.navigationView.getMenu().getItem(i);
            if (item.isVisible())
                drawer.add(item.getTitle().toString());
        }
        // containsAll rather than equality, so extra or reordered visible drawer items do not fail
        // the check.
        assertTrue(drawer.containsAll(Arrays.asList("Tours", "News", "Hotels", a.getString(R.string.auther), a.getString(R.string.dates),
                a.getString(R.string.index_pages), a.getString(R.string.store), a.getString(R.string.about))));
        TextView badge = (TextView) a.findViewById(R.id.store_bag_count);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
        assertTrue(a.findViewById(R.id.showStore).isShown());
        // The first post and the update offer load after setup, so this waits instead of asserting
        // at once.
        waitFor(() -> texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Kish Island 4-day tour", a.getString(R.string.update_alert))));
        NewsJobsTest.click(a, a.getString(R.string.update));
        // The update button starts a VIEW intent for the APK under the server's uploads path.
        assertEquals(server.siteUrl() + "wp-content/uploads/app/tourismagency-2.apk", shadowOf(a).getNextStartedActivity().getDataString());
        a.navigationView.getMenu().performIdentifierAction(1002, 0);
        // Drawer item 1002 is expected to move the pager to index 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());

        offline();
        server.requireLogin = true; // so only the cache can answer
        final MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(b.getWindow().getDecorView()).contains("Kish Island 4-day tour"));
        // The offline start must still rebuild all four tabs from the cache.
        assertEquals(4, ((TabLayout) b.findViewById(R.id.tabs)).getTabCount());
    }

    @After
    public void online() {
        // Runs after each test, so a failure halfway through cannot leave login required for the
        // next test.
        server.requireLogin = false;
    }
}
