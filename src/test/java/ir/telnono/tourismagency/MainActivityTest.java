package ir.telnono.tourismagency;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends SiteTest {

    @Test
    public void startShowsCategoryTabs() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = c.get();
        waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        System.out.println(texts(a.getWindow().getDecorView()));
        assertEquals(4, tabs.getTabCount());
        assertTrue(texts(a.getWindow().getDecorView()).size() > 0);
    }
}
