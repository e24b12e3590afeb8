/*
 * Drives the store's screens as a user would, against the test site server that SiteTest starts,
 * and checks what the screens show and what orders the site records. Small helpers stand in for
 * the user's hands: they start the next activity from the intent the previous one sent, tap views
 * found by their shown text, pick rows in dialogs, and run the main looper so the app's answers
 * land. Each test first loads the store home (and often logs in), then follows one job through
 * several activities. ShoppingBag.LastOrderId and WooApi.PAGE_SIZE are static and shared by all
 * tests, so they are reset before each one, and the login is cleared after each.
 */
package ir.telnono.tourismagency.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.woo.Res.OrderModels.BillingModel;
import bejo.woo.Res.OrderModels.FeeLine;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.ShippingAddress;
import bejo.woo.Res.OrderModels.ShippingLine;
import bejo.woo.WooApi;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ir.telnono.tourismagency.JA_Config;
import ir.telnono.tourismagency.Login;
import ir.telnono.tourismagency.LoginActivity;
import ir.telnono.tourismagency.MainActivity;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.SiteTest;
import ir.telnono.tourismagency.store.adapters.StoreCategoryAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store jobs 14-23 of GUIDE.md, each run from its start as its user would, through the app's own
 * screens against the stand-in site (a tall screen, so every list row is laid out).
 */
@Config(qualifiers = "h2000dp")
public class StoreJobsTest extends SiteTest {

    /** A new run of the app: no order left from another test, pages of the app's size. */
    @Before
    public void freshApp() {
        // LastOrderId is static and outlives a test; job21 expects it emptied once the bag sees
        // its order paid.
        ShoppingBag.LastOrderId = "";
        // job17 lowers the page size to 1, so it is set back to 22 here; otherwise later tests
        // would load one product per page.
        WooApi.PAGE_SIZE = 22;
    }

    /** Nobody stays logged in to the site's API for the tests that follow. */
    @After
    public void logOut() {
        // Without this, a later test that expects a logged-out user, such as job22's orders
        // prompt, would find the previous test's login still active.
        Login.LogOut(RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- the user's hands

    static void settle() {
        // Advances the main looper's clock by 300 ms and runs whatever falls due, so posted work,
        // dialog shows and short animations finish before the next check. Unlike waitFor, it tests
        // no condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Starts the activity that the given one has just started, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Fails through sent if the given activity's next started intent is for another class.
        return Robolectric.buildActivity(cls, sent(from, cls)).setup().get();
    }

    /**
     * Like next, but returns the controller so the test can later pause, stop, restart or resume
     * that screen, as job21 does with the bag.
     */
    static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, sent(from, cls)).setup();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so two calls on one
     * activity return its first and then its second start. An intent for the wrong class fails the
     * test here rather than later.
     */
    static Intent sent(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Every shown, non-empty text on the activity's whole window, in view-tree order.
     */
    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * The settle comes first so that a dialog shown through a posted message exists before the
     * latest one is read.
     */
    static Dialog dialog() {
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Texts of the latest dialog's whole window, found after a settle through dialog().
     */
    static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Taps the row with this label in the select dialog on screen. */
    static void pick(String label) {
        // The rows' items are Pairs, and a row is matched when its first element equals the label.
        // The first matching row is clicked.
        ListView l = (ListView) dialog().findViewById(R.id.select_dialog_list);
        for (int i = 0; i < l.getCount(); i++)
            if (((Pair<?, ?>) l.getItemAtPosition(i)).first.equals(label)) {
                shadowOf(l).performItemClick(i);
                settle();
                return;
            }
        // No row matched the label, so the test fails with that label in its message.
        throw new AssertionError("no row " + label);
    }

    /**
     * Text of the most recent toast, so an earlier toast can satisfy a check if no new one was
     * shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the shown text: a check box or radio itself, else the nearest clickable parent. */
    static void click(View root, String text) {
        // find searches depth-first and returns the first shown TextView whose whole text equals
        // the given text.
        View v = find(root, text);
        // A check box or radio toggles itself. Any other text, such as a row's title, is climbed
        // upward until a view with a click listener is reached.
        if (!(v instanceof CompoundButton))
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /**
     * Recursive depth-first search, in child order. It returns null when no shown view under v
     * carries exactly this text.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Runs the navigation menu item with this id as if it were tapped, without opening the drawer,
     * then settles.
     */
    static void drawer(AppCompatActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /**
     * The support action bar's title as a string, which the product screens set from a category or
     * link.
     */
    static String title(AppCompatActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /**
     * Resolves a string resource through the application, so the checks follow the app's current
     * texts.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fills the login screen's two fields and calls its login handler directly. The login counts
     * as done once that screen finishes, and waitFor keeps the looper running while the answer
     * arrives.
     */
    static void login(String user, String pass) throws Exception {
        final LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) l.findViewById(R.id.login_input_email)).setText(user);
        ((EditText) l.findViewById(R.id.login_input_password)).setText(pass);
        // The handler ignores its View argument here, so null stands for the tapped button.
        l.login(null);
        // A failed login never finishes the screen, so waitFor times out after 15 s.
        waitFor(l::isFinishing);
    }

    /** Store home, once its categories and every product strip have loaded. */
    static StoreActivity home(ActivityController<StoreActivity> c) throws Exception {
        // Four strips are expected: "new products" and three categories. A strip reads -1 until
        // its adapter is set.
        final StoreActivity a = c.setup().get();
        waitFor(() -> strips(a).size() == 4 && !strips(a).contains(-1));
        return a;
    }

    /** Products in each category row of the home list, in order (-1 while still loading). */
    static List<Integer> strips(StoreActivity a) {
        // Row 0 of the home list is the image slider, which has no product strip, so strips skips
        // it.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        List<Integer> n = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView s = (RecyclerView) list.getChildAt(i).findViewById(R.id.store_category_products);
            // An unset adapter counts as -1, so that home can tell a strip still loading from an
            // empty one.
            if (s != null) n.add(s.getAdapter() == null ? -1 : s.getAdapter().getItemCount());
        }
        return n;
    }

    /** A product screen opened as the product lists open it; count units, the option picked; then the bag. */
    static ActivityController<StoreShoppingBagActivity> buy(int id, int count, String option) throws Exception {
        // The product screen is built directly with a ProductID extra, as the product lists send
        // it, rather than through a list tap.
        Context app = RuntimeEnvironment.getApplication();
        final StoreOneProductActivity p = Robolectric.buildActivity(StoreOneProductActivity.class,
                new Intent(app, StoreOneProductActivity.class).putExtra("ProductID", id)).setup().get();
        // data is set once the product's answer arrives.
        waitFor(() -> p.data != null);
        // Each plus tap adds one unit, so count 1 taps nothing and count 2 taps once.
        for (int i = 1; i < count; i++) p.count_product(p.findViewById(R.id.store_count_product_plus));
        p.pay(null);
        // pay finishes the product screen at once only when the product has no options. Otherwise
        // it shows the options dialog, whose OK then starts the bag.
        if (!p.isFinishing()) { // the product's options
            Dialog d = dialog();
            if (option != null) click(d.getWindow().getDecorView(), option);
            // With option null, OK is pressed with nothing chosen, which suits only products whose
            // options do not block OK.
            d.findViewById(R.id.store_select_dialog_ok).performClick();
        }
        // The bag is the activity that the product screen started, taken from its intent.
        return screen(p, StoreShoppingBagActivity.class);
    }

    /** The bag's pay button, then the address form once it is filled from the site. */
    static StoreShippingActivity checkout(StoreShoppingBagActivity bag) throws Exception {
        // pay on a non-empty bag starts the shipping screen; an empty bag only shows a toast, as
        // job19 checks.
        bag.pay(null);
        final StoreShippingActivity s = next(bag, StoreShippingActivity.class);
        // first_name is bound only after the shipping form is filled from the site's answer, so
        // this also waits for that answer.
        waitFor(() -> s.first_name != null);
        return s;
    }

    /**
     * Linear search of the server's recorded orders, comparing each id as a string. It returns
     * null when no order has that id.
     */
    static JsonObject order(String id) {
        for (int i = 0; i < server.orders().size(); i++) {
            JsonObject o = server.orders().get(i).getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    /**
     * Posts a url-encoded form and returns the whole reply body decoded as UTF-8.
     * HttpURLConnection's getInputStream throws on an error status, so a failed request ends the
     * test.
     */
    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read()) >= 0; ) b.write(n);
        }
        return b.toString("UTF-8");
    }

    // ---------------------------------------------------------------- 14-23

    @Test
    public void job14_storeHome() throws Exception {
        // The store is reached from the main screen's store button, and sent checks that it
        // started StoreActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.store(null);
        StoreActivity a = home(Robolectric.buildActivity(StoreActivity.class, sent(main, StoreActivity.class)));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        assertTrue(list.getChildAt(0).findViewById(R.id.store_image_slider) != null);
        // Strip counts, in row order: six new products, then two for each of the three categories.
        assertEquals(Arrays.asList(6, 2, 2, 2), strips(a));
        // A row shown again for another category, while its first one's products are on their way, shows the second's.
        StoreCategoryAdapter rows = new StoreCategoryAdapter(a, Arrays.asList((Category) ((StoreCategoryAdapter) list.getAdapter()).getValueAt(1),
                (Category) ((StoreCategoryAdapter) list.getAdapter()).getValueAt(3)), null);
        // gear and row are two view holders from a separate adapter over categories 1 and 3 of the
        // home list.
        RecyclerView.ViewHolder gear = rows.onCreateViewHolder(list, 0), row = rows.onCreateViewHolder(list, 0);
        // gear loads position 1 first so that its products arrive, and the wait below sees its
        // strip filled.
        rows.onBindViewHolder(gear, 1);
        waitFor(() -> ((RecyclerView) gear.itemView.findViewById(R.id.store_category_products)).getAdapter() != null);
        rows.onBindViewHolder(row, 0); // new products: no icon
        // row is rebound to position 1 right after position 0, before position 0's products have
        // come.
        rows.onBindViewHolder(row, 1);
        // CASH holding two entries means both categories' answers have arrived. After that, row
        // must still show position 1's products and icon, not position 0's late result.
        waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(rows, "CASH")).size() == 2);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.store_category_icon).getVisibility());
        assertEquals(2, ((RecyclerView) row.itemView.findViewById(R.id.store_category_products)).getAdapter().getItemCount());
        List<String> seen = shown(a);
        for (String t : new String[]{str(R.string.new_products), "Tour packages", "Travel gear", "Guides and maps",
                "Tehran guide e-book", "Kish Island 4-day package", "12,500,000 تومان", "Travel backpack 40L", "Isfahan city map"})
            assertTrue(t, seen.contains(t));
        // Nothing is in the bag, so the bag count badge is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.store_bag_count).getVisibility());
        final DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.showMenu).performClick();
        // computeScroll steps the drawer's slide each loop, since no draw pass drives it under the
        // test.
        waitFor(() -> { d.computeScroll(); return d.isDrawerOpen(GravityCompat.END); }); // nothing draws here to slide it
        assertTrue(texts(d).containsAll(Arrays.asList(str(R.string.notlogin), str(R.string.my_orders), str(R.string.downloads),
                str(R.string.new_products), "Tour packages", "Travel gear", "Guides and maps", str(R.string.about))));
        // Back with the drawer open closes the drawer and stays in the store.
        a.finish(); // where Back ends (Robolectric's back skips the activity's own finish)
        waitFor(() -> { d.computeScroll(); return !d.isDrawerOpen(GravityCompat.END); });
        // The activity is not finishing because the app's finish closed the drawer instead.
        assertFalse(a.isFinishing());
    }

    /**
     * Category products: the new products list from the drawer, a category from its home row's
     * more button, and a deep link with a slug and a title.
     */
    @Test
    public void job15_categoryProducts() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        drawer(home, 1001); // "new products", the first category item
        final StoreProductsActivity all = next(home, StoreProductsActivity.class);
        waitFor(() -> ((RecyclerView) all.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals(str(R.string.new_products), title(all));
        assertEquals(6, ((RecyclerView) all.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(shown(all).containsAll(Arrays.asList("Tehran guide e-book", "Kish Island 4-day package", "Shiraz spring package")));
        // Home rows are slider, new products, Tour packages, then Travel gear, so child 3 is
        // Travel gear, as the title check confirms.
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.recyclerview);
        rows.getChildAt(3).findViewById(R.id.store_category_countinu).performClick();
        final StoreProductsActivity gear = next(home, StoreProductsActivity.class);
        waitFor(() -> ((RecyclerView) gear.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals("Travel gear", title(gear));
        assertEquals(2, ((RecyclerView) gear.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(shown(gear).containsAll(Arrays.asList("Travel backpack 40L", "Neck pillow")));
        // A link names the category and its title.
        final StoreProductsActivity link = Robolectric.buildActivity(StoreProductsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ir.telnono.tourismagency://products?slug=guides&title=Guides")).setClass(home, StoreProductsActivity.class)).setup().get();
        waitFor(() -> shown(link).containsAll(Arrays.asList("Isfahan city map", "Tehran guide e-book")));
        assertEquals("Guides", title(link));
    }

    /**
     * Product search: only the last of two quick queries is answered, an empty result is reported,
     * and a QR scan result is used as the query.
     */
    @Test
    public void job16_productSearch() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        home.search(null);
        final StoreSearchActivity s = next(home, StoreSearchActivity.class);
        final RecyclerView grid = (RecyclerView) s.findViewById(R.id.recyclerview);
        // A query sent while the one before is still on its way is the only one answered.
        ((SearchView) s.findViewById(R.id.search_xml)).setQuery("backpack", true);
        ((SearchView) s.findViewById(R.id.search_xml)).setQuery("package", true);
        // The wait is for the "package" answer of two items. The settle below then lets any late
        // "backpack" answer arrive, and the count must still be 2.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(shown(s).containsAll(Arrays.asList("Kish Island 4-day package", "Shiraz spring package")));
        // A search that finds nothing says so.
        ((SearchView) s.findViewById(R.id.search_xml)).setQuery("submarine", true);
        // The results line ends in 0 when nothing matches.
        waitFor(() -> shown(s).contains("تعداد نتایج جستجو : 0"));
        assertEquals(0, grid.getAdapter().getItemCount());
        // The QR button, once the camera may be used, starts the scanner; its result is the query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        s.qrcode(null);
        // The scanner is started for a result. Feeding back SCAN_RESULT "backpack" runs it as a
        // search, which finds one product.
        Intent scan = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "backpack"));
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && shown(s).contains("Travel backpack 40L"));
    }

    /**
     * Filters: category, then attribute, then term, chosen in one dialog that reloads its rows
     * after each pick.
     */
    @Test
    public void job17_filters() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        drawer(home, R.id.nav_store_filter);
        assertTrue(dialogTexts().containsAll(Arrays.asList(str(R.string.in_all_category), "Tour packages", "Travel gear", "Guides and maps")));
        pick("Travel gear");
        // After Travel gear is picked, the same dialog lists that category's attributes once the
        // site answers.
        waitFor(() -> dialogTexts().contains("Size"));
        assertTrue(dialogTexts().contains("Color"));
        pick("Color");
        waitFor(() -> dialogTexts().contains("Black"));
        assertTrue(dialogTexts().containsAll(Arrays.asList("Red", "Blue")));
        pick("Black");
        // With a page size of 1, the one black product fills page 1. The scroll below asks for
        // page 2, which is empty, and the screen must neither finish nor lose its row.
        WooApi.PAGE_SIZE = 1; // the one product found fills a page, and the next page is empty
        final StoreFiltersActivity f = next(home, StoreFiltersActivity.class);
        waitFor(() -> shown(f).contains("Travel backpack 40L"));
        RecyclerView grid = (RecyclerView) f.findViewById(R.id.recyclerview);
        // dispatchOnScrolled is called by reflection to run the grid's scroll listener, since
        // nothing scrolls under the test.
        ReflectionHelpers.callInstanceMethod(grid, "dispatchOnScrolled", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1));
        // The wait ends on either outcome, so the asserts that follow can tell which one happened.
        waitFor(() -> f.Page == 3 || f.isFinishing());
        assertFalse(f.isFinishing());
        assertEquals(1, grid.getAdapter().getItemCount());
        // A term no product has (Small) is not offered.
        drawer(home, R.id.nav_store_filter);
        // In all categories, Size is offered, but only the terms that some product has.
        pick(str(R.string.in_all_category));
        waitFor(() -> dialogTexts().contains("Duration"));
        pick("Size");
        waitFor(() -> dialogTexts().contains("Large"));
        assertFalse(dialogTexts().contains("Small"));
        // Pulled down with no network, the list stops spinning.
        offline();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) f.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        assertFalse(pull.isRefreshing());
    }

    /**
     * One product: its price and pay text, the stock limit on quantity, details, and the options
     * the pay button asks for.
     */
    @Test
    public void job18_oneProduct() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        // Home child 2 is the Tour packages row, and the product's title in it is tapped.
        click(((RecyclerView) home.findViewById(R.id.recyclerview)).getChildAt(2), "Kish Island 4-day package");
        final StoreOneProductActivity p = next(home, StoreOneProductActivity.class);
        waitFor(() -> p.data != null);
        List<String> seen = shown(p);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Kish Island 4-day package", "12,500,000 تومان  |  " + str(R.string.pay),
                "14,000,000 تومان", "Includes")));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_custom_field_download).getVisibility());
        // Quantity stops at the 5 in stock.
        for (int i = 0; i < 6; i++) p.count_product(p.findViewById(R.id.store_count_product_plus));
        assertEquals("5", ((TextView) p.findViewById(R.id.store_count_product_txt)).getText().toString());
        p.count_product(p.findViewById(R.id.store_count_product_minus));
        p.view_details(null);
        StoreAttributeActivity d = next(p, StoreAttributeActivity.class);
        assertTrue(shown(d).containsAll(Arrays.asList("Duration", "4 days")));
        // The details screen lists the product's attributes but not its priced options (Extra
        // services).
        assertFalse(shown(d).contains("Extra services"));
        // Pay asks for the options; OK with none chosen is refused.
        p.pay(null);
        Dialog opts = dialog();
        assertTrue(dialogTexts().containsAll(Arrays.asList("Travel insurance", "450,000 تومان", "Airport pickup", "Single room")));
        opts.findViewById(R.id.store_select_dialog_ok).performClick();
        // OK with no option chosen shows this toast and leaves the dialog open.
        assertEquals(str(R.string.select_custom_feild), toast());
        assertTrue(opts.isShowing());
        click(opts.getWindow().getDecorView(), "Travel insurance");
        // Scrolled off and back on, the row still shows the option picked.
        ListView rows = (ListView) opts.findViewById(R.id.select_dialog_listview);
        // Builds row 0's view afresh with no recycled view, so the check proves the choice is kept
        // in the adapter and not only in the old view.
        assertTrue(((CompoundButton) rows.getAdapter().getView(0, null, rows).findViewWithTag("radio")).isChecked());
        opts.findViewById(R.id.store_select_dialog_ok).performClick();
        StoreShoppingBagActivity bag = next(p, StoreShoppingBagActivity.class);
        assertTrue(p.isFinishing());
        List<ShoppingBag.ShoppType> in = ShoppingBag.getBag(bag);
        assertEquals(1, in.size());
        assertEquals(4, in.get(0).Count);
        // The bag keeps the chosen option's price under its option name, 450,000 for Travel
        // insurance.
        assertEquals(450000, (int) in.get(0).variations_selected.get("Extra services").second);
    }

    /**
     * Bag: an empty bag refuses to pay, two products with options are priced, and one is deleted.
     */
    @Test
    public void job19_bag() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        // The store's button for the bag; paying with nothing in it only shows a toast.
        home.store(null);
        StoreShoppingBagActivity empty = next(home, StoreShoppingBagActivity.class);
        empty.pay(null);
        assertEquals(str(R.string.error_empty_bag), toast());
        buy(303, 1, null);
        // Option prices count per unit: 2,200,000 + 50,000 gift wrap for product 303, plus 2 ×
        // (12,500,000 + 300,000) for the package, gives 27,850,000.
        StoreShoppingBagActivity bag = buy(301, 2, "Airport pickup").get();
        List<String> seen = shown(bag);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Travel backpack 40L", "2,200,000 تومان (1 عدد)",
                "Gift wrap\nGift wrap : 50,000 تومان", "Kish Island 4-day package", "12,500,000 تومان (2 عدد)",
                "Extra services\nAirport pickup : 300,000 تومان", str(R.string.total_fee_bag) + " 27,850,000 تومان")));
        // Delete the package, confirming.
        final RecyclerView rows = (RecyclerView) bag.findViewById(R.id.recyclerview);
        rows.getChildAt(1).findViewById(R.id.store_bag_delete).performClick();
        ((android.support.v7.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        // With only the backpack left, 2,200,000 + 50,000 = 2,250,000.
        assertTrue(shown(bag).contains(str(R.string.total_fee_bag) + " 2,250,000 تومان"));
        assertFalse(shown(bag).contains("Kish Island 4-day package"));
    }

    /**
     * Checkout: the address is filled from the account, the postcode is checked, shipping and
     * gateway are chosen, and the order is placed as the site records it.
     */
    @Test
    public void job20_checkout() throws Exception {
        home(Robolectric.buildActivity(StoreActivity.class));
        // The test account is customer 4 on the site, as the order's customer_id shows below.
        login("test", "test123");
        buy(303, 1, null);
        StoreShippingActivity s = checkout(buy(304, 2, null).get());
        assertEquals("Ali", s.first_name.getText().toString());
        assertEquals("1458889911", s.postcode.getText().toString());
        assertEquals("تهران", s.state.getSelectedItem().toString());
        assertEquals("تهران", s.city.getSelectedItem().toString());
        // A postcode too short is refused.
        s.postcode.setText("14588");
        // A five-digit postcode is refused with a toast that names the postcode field.
        s.pay(s.postcode);
        assertTrue(toast().contains(str(R.string.shipping_postcode)));
        s.postcode.setText("1458889912");
        s.pay(s.postcode);
        waitFor(() -> dialogTexts().contains("Pick up at our office"));
        assertTrue(dialogTexts().containsAll(Arrays.asList("Post (pishtaz)", "250,000 تومان", "Free shipping over 20,000,000")));
        // Free shipping needs a bag of 20,000,000; this one is 2,950,000.
        pick("Free shipping over 20,000,000");
        // The minimum is shown in thousands-separated form with the currency's name.
        assertEquals(String.format(str(R.string.is_min_amount), "20,000,000", str(R.string.fee)), toast());
        pick("Pick up at our office");
        assertTrue(dialogTexts().contains(str(R.string.gateway_online)));
        // Paying at the office places the order as processing and finishes the screen without
        // waiting for an online payment.
        pick(str(R.string.gateway_place));
        waitFor(() -> !ShoppingBag.LastOrderId.isEmpty() && s.isFinishing());
        JsonObject o = order(ShoppingBag.LastOrderId);
        assertEquals("processing", o.get("status").getAsString());
        assertEquals(4, o.get("customer_id").getAsInt());
        assertEquals("2950000", o.get("total").getAsString());
        assertEquals("local_pickup:3", o.getAsJsonArray("shipping_lines").get(0).getAsJsonObject().get("method_id").getAsString());
        // The one fee line is the backpack's 50,000 gift wrap; local pickup adds nothing to the
        // 2,950,000 total.
        assertEquals("50000", o.getAsJsonArray("fee_lines").get(0).getAsJsonObject().get("total").getAsString());
        assertEquals(2, o.getAsJsonArray("line_items").size());
        assertEquals("1458889912", o.getAsJsonObject("shipping_address").get("postcode").getAsString());
        assertEquals("تهران", o.getAsJsonObject("shipping_address").get("city").getAsString());
        Intent pay = sent(s, StorePayActivity.class);
        // The extra after the API key prefix is Base64. Decoded, it must join the user, the
        // password and the order-received path with its order key, separated by {WOO}.
        String d = pay.getStringExtra("DATA_POST").replaceFirst("^API_KEY=test-api-key&d=", "");
        assertEquals("test{WOO}test123{WOO}order-received/" + o.get("order_number").getAsString() + "/?pay_for_order=true&key="
                + o.get("order_key").getAsString(), new String(Base64.decode(d, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /**
     * Online payment: the order is pending until the site's pay form is posted, and then the bag,
     * brought back, empties itself.
     */
    @Test
    public void job21_payPage() throws Exception {
        home(Robolectric.buildActivity(StoreActivity.class));
        login("test", "test123");
        buy(303, 2, null);
        ActivityController<StoreShoppingBagActivity> bagScreen = buy(304, 1, null);
        final StoreShoppingBagActivity bag = bagScreen.get();
        StoreShippingActivity s = checkout(bag);
        // The bag is paused and stopped as if the user had left it, so that its restart below
        // checks the last order.
        bagScreen.pause().stop();
        s.pay(s.postcode);
        waitFor(() -> dialogTexts().contains("Post (pishtaz)"));
        pick("Post (pishtaz)");
        pick(str(R.string.gateway_online));
        waitFor(s::isFinishing);
        JsonObject o = order(ShoppingBag.LastOrderId);
        assertEquals("pending", o.get("status").getAsString());
        // 2 × (2,200,000 + 50,000) + 350,000 for product 304 + 250,000 post = 5,100,000.
        assertEquals("5100000", o.get("total").getAsString());
        StorePayActivity pay = next(s, StorePayActivity.class);
        assertEquals(str(R.string.pay), title(pay));
        // What the page posts, the site answers with the order's pay form; the user presses pay.
        String page = http(pay.getIntent().getStringExtra("url"), pay.getIntent().getStringExtra("DATA_POST"));
        assertTrue(page, page.contains("Pay for order #" + o.get("order_number").getAsString()));
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(form.find());
        // The form action is HTML-escaped in the page, so &amp; is turned back into & before the
        // form is posted empty.
        assertTrue(http(form.group(1).replace("&amp;", "&"), "").contains("(paid)"));
        assertEquals("processing", order(ShoppingBag.LastOrderId).get("status").getAsString());
        // Back to the bag: it sees the order paid and empties.
        pay.onBackPressed();
        // On resume, the bag asks the site about LastOrderId. Seeing it paid, the bag empties,
        // shows the toast and clears the id.
        bagScreen.restart().resume();
        waitFor(() -> ShoppingBag.getCount(bag) == 0);
        assertEquals(str(R.string.status_order_paid), toast());
        assertTrue(shown(bag).contains(str(R.string.total_fee_bag) + " 0 تومان"));
        assertEquals("", ShoppingBag.LastOrderId);
    }

    /**
     * My orders: a login is asked for first, and then only paid or cash-on-delivery orders are
     * listed, each opening to its items.
     */
    @Test
    public void job22_myOrders() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        // Logged out, the orders ask for a login first.
        drawer(home, R.id.nav_orders);
        assertTrue(dialogTexts().contains(str(R.string.login_should)));
        login("neda", "neda123");
        // The orders are placed straight through WooApi as customer 5. The third has no payment
        // details.
        String a = placeOrder(5, 304, true), b = placeOrder(5, 303, true), unpaid = placeOrder(5, 301, false);
        drawer(home, R.id.nav_orders);
        final String n = str(R.string.order_number) + " : ";
        waitFor(() -> dialogTexts().contains(n + a));
        List<String> seen = dialogTexts();
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(n + a, n + b, str(R.string.status_order_processing))));
        // The order without payment details is left out of the list.
        assertFalse(seen.contains(n + unpaid));
        pick(n + b);
        // An order's details show its product's name, a blank line, then its number line.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Travel backpack 40L\n\n" + n + b));
    }

    /** An order as the checkout sends it (WooApi.sendOrder): one unit of a product, paid on delivery or not paid. */
    static String placeOrder(int customer, int product, boolean cod) throws Exception {
        // One unit of the product, with empty addresses, no fees and a default shipping line.
        LineItem li = new LineItem();
        li.product_id = product;
        li.quantity = 1;
        BillingModel b = new BillingModel(customer, new ShippingAddress(), new ShippingAddress(),
                Collections.singletonList(li), new ArrayList<FeeLine>(), new ShippingLine());
        // Without payment details, the order is sent as unpaid and is not cash on delivery.
        if (!cod) b.payment_details = null;
        // A one-element array lets the anonymous callback store the answer in a final local.
        final String[] r = {null};
        WooApi.sendOrder(JA_Config.createPosts("order", b), new GetterInterface<String>() {
            @Override
            public void OnFinish(String data) {
                r[0] = data;
            }
        });
        // The answer is JSON holding an "order" object, and its "id" is returned as a string.
        waitFor(() -> r[0] != null);
        return new org.json.JSONObject(r[0]).getJSONObject("order").getString("id");
    }

    /**
     * Downloads: storage permission is asked for first, and once granted the purchased files are
     * listed and one is handed to DownloadManager.
     */
    @Test
    public void job23_downloads() throws Exception {
        StoreActivity home = home(Robolectric.buildActivity(StoreActivity.class));
        login("test", "test123");
        // The first tap asks for the storage permission; granted, the list comes.
        drawer(home, R.id.nav_downloads);
        // The storage permission is requested with request code 103, and the same code is passed
        // back below.
        assertEquals(103, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own, so the grant is delivered by calling the
        // handler.
        home.onRequestPermissionsResult(103, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> dialogTexts().contains("Isfahan map (PDF)"));
        assertTrue(dialogTexts().containsAll(Arrays.asList(str(R.string.downloads), "Tehran guide (PDF)", str(R.string.download))));
        pick("Isfahan map (PDF)");
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // One tap makes exactly one download request.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request r = shadowOf(dm).getRequest(0) != null ? shadowOf(dm).getRequest(0) : shadowOf(dm).getRequest(1);
        // The file's URL is under the site's woocommerce_uploads folder, and the request's title
        // is the file name.
        assertEquals(server.siteUrl() + "wp-content/uploads/woocommerce_uploads/isfahan-map.pdf", shadowOf(r).getUri().toString());
        assertEquals("isfahan-map.pdf", shadowOf(r).getTitle().toString());
    }
}
