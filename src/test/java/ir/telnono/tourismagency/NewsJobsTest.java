/*
 * Drives the news side of the app end to end under Robolectric on a narrow, tall screen. Each test
 * starts from an activity, acts through the same clicks, menus, dialogs and intents a user would,
 * and checks what is shown against the server's data. The helpers below follow one pattern. Each
 * action is followed by idling the main looper. Started activities are read back from the shadow
 * and opened with open(), and asynchronous loads are awaited with waitFor. Login state is reset
 * before and after each test, so the tests do not depend on their order.
 */
package ir.telnono.tourismagency;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news side's jobs (GUIDE.md 2-13), each run from its start against the stand-in server. */
@Config(qualifiers = "w320dp-h2000dp")
public class NewsJobsTest extends SiteTest {

    /**
     * Runs both before and after each test, so a test that logs in or requires login leaves
     * nothing behind.
     */
    @Before
    @After
    public void reset() {
        server.requireLogin = false;
        Login.LogOut(RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void tabListsCategoryPostsUnderItsSliderRefreshesOfflineAndOpensAPost() throws Exception {
        MainActivity main = main().get();
        click(main, "Tours");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The root view registered under key 1, which matches the pager page just selected.
        View tab = RecyListFragment.listFragments.get(1);
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        // Five items: the slider row plus four posts, as RecyAdapterPost counts them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        List<String> expected = Arrays.asList("Kish Island 4-day tour", "Spring tour of Shiraz", "Isfahan heritage walk", "Tabriz bazaar day trip");
        assertEquals(expected, titles(tab));
        // The slider row is present because the category has slides.
        assertTrue(tab.findViewById(R.id.slider_pager).isShown());
        // After going offline, the refresh below must end with the same titles, so the list is
        // served from the cache.
        offline();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab.findViewById(R.id.refresh), "mListener")).onRefresh();
        // The refresh is asynchronous; the titles are only compared once the spinner stops.
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.refresh)).isRefreshing());
        assertEquals(expected, titles(tab));
        click(tab, "Spring tour of Shiraz");
        // A post row passes its numeric id as an int extra, read back here with a default of 0.
        assertEquals(102, started(main, OnePageActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void postShowsItsPartsAndSharesOpensAuthorBrowserAndDeepLink() throws Exception {
        MainActivity main = main().get();
        // Tapping a title on the home list opens that post.
        click(main, "Kish Island 4-day tour");
        OnePageActivity post = open(started(main, OnePageActivity.class));
        waitText(post, "Kish Island 4-day tour");
        List<String> shown = shown(post);
        assertTrue(shown.containsAll(Arrays.asList("2024/05/20", "Sara Ahmadi", "Departure", "Every Thursday\nTehran Mehrabad airport", "Price")));
        // Every custom-field button this post defines must be visible.
        for (int id : new int[]{R.id.btn_custom_field_download, R.id.btn_custom_field_video, R.id.btn_custom_field_audio,
                R.id.btn_custom_field_image, R.id.btn_custom_field_webview, R.id.btn_custom_field_intentjoapp})
            assertTrue(post.findViewById(id).isShown());
        // The post body reaches the WebView through loadDataWithBaseURL, so its HTML is checked
        // there rather than as shown text.
        assertTrue(shadowOf((android.webkit.WebView) post.findViewById(R.id.news_webview)).getLastLoadDataWithBaseURL().data.contains("<b>Kish Island</b>"));
        // Back while a video plays full screen only leaves full screen.
        ((android.webkit.WebView) post.findViewById(R.id.news_webview)).getWebChromeClient().onShowCustomView(new View(post), () -> { });
        // The chrome client holds a full-screen view, so Back must only leave full screen and not
        // finish the activity.
        post.onBackPressed();
        assertFalse(post.isFinishing());
        // Entry 0 of the in-app link button's popup starts a VIEW intent for a post deep link.
        pick(post.findViewById(R.id.btn_custom_field_intentjoapp), 0);
        assertEquals("ir.telnono.tourismagency://post?id=104", started(post, null).getDataString());
        pick(post.findViewById(R.id.btn_custom_field_video), 0);
        assertEquals("video/*", started(post, null).getType());
        pick(post.findViewById(R.id.btn_custom_field_download), 0);
        // A download entry only shows a toast that ends with the file name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("kish-brochure.pdf"));

        shadowOf(post).clickMenuItem(R.id.post_share_text);
        // Sharing wraps its intent in a chooser, so the shared text is read from EXTRA_INTENT.
        Intent share = started(post, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("ir.telnono.tourismagency://post?id=101"));
        shadowOf(post).clickMenuItem(R.id.post_get_author);
        Intent author = started(post, IndexActivity.class);
        // The author id arrives as a String, the same form RecyAdapterAuthor sends.
        assertEquals("1", author.getStringExtra("value"));
        assertEquals(IndexActivity.TypeIndexs.authors_index, author.getSerializableExtra("type"));
        click(post, app().getString(R.string.lbl_open_browser));
        // The open-in-browser action uses the site's ?p= form of the post URL.
        assertEquals(server.siteUrl() + "?p=101", started(post, null).getDataString());

        shadowOf(post).clickMenuItem(R.id.post_update);
        // Reload shows a progress dialog; waiting for it to close and then for the title checks
        // that the page is drawn again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitText(post, "Kish Island 4-day tour");

        OnePageActivity link = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.telnono.tourismagency://post?id=102")));
        waitText(link, "Spring tour of Shiraz");
        assertTrue(shown(link).contains("Reza Karimi"));
        // A non-numeric id in the deep link makes the page finish at once.
        assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.telnono.tourismagency://post?id=x"))).isFinishing());
    }

    @Test
    public void aboutPageOpensFromTheDrawerWithoutPostDetails() throws Exception {
        MainActivity main = main().get();
        // Drawer item 99 opens the about page in OnePageActivity, which hides the author line and
        // the comments button.
        main.navigationView.getMenu().performIdentifierAction(99, 0);
        OnePageActivity about = open(started(main, OnePageActivity.class));
        waitText(about, "About us");
        assertTrue(shadowOf((android.webkit.WebView) about.findViewById(R.id.news_webview)).getLastLoadDataWithBaseURL().data.contains("since 1385"));
        assertFalse(about.findViewById(R.id.news_author).isShown());
        assertFalse(about.findViewById(R.id.btn_comments).isShown());
    }

    @Test
    public void commentsListAndSendWithRatingOnceLoggedIn() throws Exception {
        // Post 107 has comments closed: its list is empty, and sending is refused with a toast.
        OnePageActivity closed = post(107);
        click(closed.findViewById(R.id.btn_comments));
        CommentActivity noComments = open(started(closed, CommentActivity.class));
        waitFor(() -> app().getString(R.string.empty_data).equals(ShadowToast.getTextOfLatestToast())); // its list has loaded
        click(noComments.findViewById(R.id.send_comment_button));
        assertEquals(app().getString(R.string.comment_closed), ShadowToast.getTextOfLatestToast());

        OnePageActivity post = post(101);
        click(post.findViewById(R.id.btn_comments));
        CommentActivity comments = open(started(post, CommentActivity.class));
        waitText(comments, "Neda Moradi");
        assertTrue(shown(comments).containsAll(Arrays.asList("Ali Rahimi", "Great tour, the hotel was excellent and the guide was kind.",
                "Sara Ahmadi", app().getString(R.string.comment_reply_to, "Neda Moradi"))));

        click(comments.findViewById(R.id.send_comment_button));
        // Sending while logged out shows a login prompt instead of the input dialog.
        assertTrue(shown(comments).contains(app().getString(R.string.login_should)));
        click(comments, app().getString(R.string.login));
        // Completes the login through the helper, which hands the result back to this activity.
        logIn(comments, "test", "test123");

        click(comments.findViewById(R.id.send_comment_button));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_dialog_text)).setText("So so.");
        click(input.findViewById(R.id.input_dialog_ok));
        // Text that is too short is refused with a toast, and the dialog stays open because
        // dismissal is left to onOK.
        assertEquals(app().getString(R.string.input_is_short), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.input_dialog_text)).setText("Lovely trip, we will come again.");
        ((RatingBar) input.findViewById(R.id.input_dialog_rating)).setRating(4);
        click(input.findViewById(R.id.input_dialog_ok));
        waitFor(() -> app().getString(R.string.send_ok_comment).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, onOK dismisses the dialog.
        assertFalse(input.isShowing());

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(comments.findViewById(R.id.refresh), "mListener")).onRefresh();
        // A manual refresh must bring the new comment into the list.
        waitText(comments, "Lovely trip, we will come again.");
    }

    @Test
    public void authorsOpenAnAuthorsPosts() throws Exception {
        MainActivity main = main().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_auther, 0);
        AuthorsActivity authors = open(started(main, AuthorsActivity.class));
        waitText(authors, "Maryam Hosseini");
        assertTrue(shown(authors).containsAll(Arrays.asList("Sara Ahmadi", "Reza Karimi")));
        click(authors, "Reza Karimi");
        IndexActivity posts = open(started(authors, IndexActivity.class));
        waitText(posts, "Nowruz travel tips");
        // The author's posts are listed in the order the server returns them.
        assertEquals(Arrays.asList("Spring tour of Shiraz", "Hotel Espinas opens a new wing", "Nowruz travel tips"), titles(posts.getWindow().getDecorView()));
    }

    @Test
    public void datesOpenAMonthsPosts() throws Exception {
        MainActivity main = main().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_dates, 0);
        DatesActivity dates = open(started(main, DatesActivity.class));
        waitText(dates, "2024/03");
        // Month labels and post counts both appear as plain row texts.
        assertTrue(shown(dates).containsAll(Arrays.asList("2024/05", "3", "2024/04", "2024/03", "2")));
        click(dates, "2024/04");
        IndexActivity posts = open(started(dates, IndexActivity.class));
        waitText(posts, "Tabriz bazaar day trip");
        assertEquals(Arrays.asList("Isfahan heritage walk", "Hotel Espinas opens a new wing", "Tabriz bazaar day trip"), titles(posts.getWindow().getDecorView()));
    }

    @Test
    public void pagesIndexListsPagesAndOpensOne() throws Exception {
        MainActivity main = main().get();
        // nav_news opens the index of pages, not of posts.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_news, 0);
        IndexActivity pages = open(started(main, IndexActivity.class));
        waitText(pages, "About us");
        assertEquals(Arrays.asList("Contact us", "About us"), titles(pages.getWindow().getDecorView()));
        click(pages, "Contact us");
        OnePageActivity page = open(started(pages, OnePageActivity.class));
        waitText(page, "Contact us");
    }

    @Test
    public void searchFindsPostsAndSaysWhenNothingMatches() throws Exception {
        MainActivity main = main().get();
        click(main, app().getString(R.string.lbl_search));
        SearchActivity search = open(started(main, SearchActivity.class));
        SearchView box = (SearchView) search.findViewById(R.id.search_xml);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);
        // A blank query starts no search, so no adapter is ever set.
        box.setQuery("  ", true);
        assertNull(list.getAdapter());
        box.setQuery("zzz", true);
        // A query with no match shows a message instead of rows.
        waitText(search, app().getString(R.string.search_no_result));
        box.setQuery("hotel", true);
        // Waits until exactly three titles are shown before comparing their order.
        waitFor(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("Kish Island 4-day tour", "Hotel Espinas opens a new wing", "Caspian seaside hotels guide"), titles(list));
    }

    @Test
    public void loginPromptThenLogInEditNicknameAndLogOut() throws Exception {
        // With login required, starting the app shows a dialog asking the user to log in.
        server.requireLogin = true;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog()).contains(app().getString(R.string.login_should)));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.login));
        Intent toLogin = started(main, LoginActivity.class);
        LoginActivity login = open(toLogin);
        type(login, "neda", "neda12");
        // A wrong password is refused by the server and reported with a toast.
        waitFor(() -> app().getString(R.string.login_invalid).equals(ShadowToast.getTextOfLatestToast()));
        type(login, "neda", "neda");
        // A password that is too short is flagged on the field itself.
        assertEquals(app().getString(R.string.error_password), ((EditText) login.findViewById(R.id.login_input_password)).getError().toString());
        type(login, "neda", "neda123");
        waitFor(login::isFinishing);
        // Robolectric does not deliver results on its own, so the login result is handed to the
        // main activity, and pause then resume lets it reload.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        c.pause().resume();
        waitFor(() -> ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 4);
        openDrawer(main);
        View header = main.navigationView.getHeaderView(0);
        // The drawer header now shows the user's name and a logout label.
        assertEquals(Arrays.asList("Neda Moradi", app().getString(R.string.logout)), texts(header));

        // Tapping the name opens the nickname dialog, prefilled with the current name.
        click(header.findViewById(R.id.account_username));
        Dialog nick = ShadowDialog.getLatestDialog();
        assertEquals("Neda Moradi", ((EditText) nick.findViewById(R.id.input_dialog_text)).getText().toString());
        ((EditText) nick.findViewById(R.id.input_dialog_text)).setText("Nd");
        click(nick.findViewById(R.id.input_dialog_ok));
        // A two-character nickname is refused with a toast, and the dialog stays open.
        assertEquals(app().getString(R.string.is_short_string), ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.input_dialog_text)).setText("Neda M.");
        click(nick.findViewById(R.id.input_dialog_ok));
        // The nickname is saved asynchronously, so the test waits for the stored user to carry it.
        waitFor(() -> "Neda M.".equals(Login.getUSER(main).author.nickname));
        assertFalse(nick.isShowing());

        click(header.findViewById(R.id.account_logined));
        click(main, app().getString(R.string.exit_label));
        // After logout, the header returns to the not-logged-in texts.
        assertEquals(Arrays.asList(app().getString(R.string.notlogin), app().getString(R.string.account)), texts(header));
    }

    @Test
    public void registerMakesAnAccountAndLogsIn() throws Exception {
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        click(main.navigationView.getHeaderView(0).findViewById(R.id.account_logined));
        LoginActivity login = open(started(main, LoginActivity.class));
        click(login.findViewById(R.id.login_link_signup));
        // The sign-up link finishes the login screen before starting registration.
        assertTrue(login.isFinishing());
        RegisterActivity register = open(started(login, RegisterActivity.class));
        fill(register, "test", "test@example", "secret1");
        // An email without a dotted domain is refused on the field before anything is sent.
        assertEquals(app().getString(R.string.register_error_email), ((EditText) register.findViewById(R.id.register_input_email)).getError().toString());
        fill(register, "test", "test2@example.com", "secret1");
        // A taken username is reported with the server's own message in a toast.
        waitFor(() -> "Sorry, that username already exists!".equals(ShadowToast.getTextOfLatestToast()));
        fill(register, "sina", "sina@example.com", "secret1");
        waitFor(register::isFinishing);
        assertEquals(app().getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
        // Pause and resume make the main activity read the new login into its header.
        c.pause().resume();
        openDrawer(main);
        assertEquals(Arrays.asList("sina", app().getString(R.string.logout)), texts(main.navigationView.getHeaderView(0)));
    }

    @Test
    public void imageViewerPagesAPostsImages() throws Exception {
        OnePageActivity post = post(101);
        // Picks the second image; the popup lists the images by title.
        pick(post.findViewById(R.id.btn_custom_field_image), 1);
        assertEquals("Island map 2", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1).getTitle());
        Intent show = started(post, ImageViewerActivity.class);
        // The whole image list is passed even though entry 1 was picked, so index 0 is the post's
        // first image.
        assertEquals(server.siteUrl() + "wp-content/uploads/2024/05/kish-reef.jpg", show.getStringArrayExtra("IMAGES")[0]);
        ImageViewerActivity viewer = open(show);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.imageviewr_imagespager)).getAdapter().getCount());
        // Two images show page dots; a single image below hides them.
        assertTrue(viewer.findViewById(R.id.tabDots).isShown());

        ImageViewerActivity link = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.telnono.tourismagency://image?url=" + server.siteUrl() + "wp-content/uploads/2024/04/isfahan-route.png")));
        assertEquals(1, ((ViewPager) link.findViewById(R.id.imageviewr_imagespager)).getAdapter().getCount());
        assertFalse(link.findViewById(R.id.tabDots).isShown());
        ImageViewerActivity empty = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.telnono.tourismagency://image")));
        // An image link without a url shows the empty-data toast and finishes.
        assertEquals(app().getString(R.string.empty_data), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void pushOpensItsIntentOrItsUrl() throws Exception {
        // The intent field is itself a JSON string. The push is started from a service, so the
        // started intent carries FLAG_ACTIVITY_NEW_TASK.
        push("{\"intent\":\"{\\\"action\\\":\\\"android.intent.action.VIEW\\\",\\\"data\\\":\\\"ir.telnono.tourismagency://post?id=104\\\"}\"}");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        waitText(open(intent), "Isfahan heritage walk");
        push("{\"intent\":\"https://telnono.ir/tours\"}");
        // A plain URL in the intent field is opened as a VIEW intent.
        assertEquals("https://telnono.ir/tours", shadowOf(app()).getNextStartedActivity().getDataString());
        push("{\"title\":\"no intent\"}");
        // A push with no intent starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- the user's steps

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup counts as done once there are four tabs and the list under key -1 has its adapter.
        waitFor(() -> ((TabLayout) c.get().findViewById(R.id.tabs)).getTabCount() == 4
                && RecyListFragment.listFragments.containsKey(-1)
                && ((RecyclerView) RecyListFragment.listFragments.get(-1).findViewById(R.id.recyclerview)).getAdapter() != null);
        return c;
    }

    /** A post's page as a tap in a list opens it. */
    static OnePageActivity post(int id) throws Exception {
        // Uses the same int extra that a post row sends.
        OnePageActivity a = open(new Intent(app(), OnePageActivity.class).putExtra("id", id));
        // Waits until the page has its title view before returning.
        waitFor(() -> a.findViewById(R.id.news_title) != null);
        return a;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the explicit component or, for deep links, from resolving the
        // intent against the manifest.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
                : app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the activity started; checked to be cls when cls is given. */
    static Intent started(Activity a, Class<?> cls) {
        // Each call takes the next started intent in order, so calls must follow the order in
        // which activities were started.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Passing null skips the class check for implicit intents.
        if (cls != null)
            assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static void logIn(Activity from, String user, String pass) throws Exception {
        Intent intent = started(from, LoginActivity.class);
        LoginActivity login = open(intent);
        type(login, user, pass);
        waitFor(login::isFinishing);
        // Hands the login activity's result code and intent back to the caller, as the system
        // would.
        shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    static void type(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.login_input_email)).setText(user);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(pass);
        click(login.findViewById(R.id.logon_button_login));
    }

    static void fill(RegisterActivity r, String user, String mail, String pass) {
        ((EditText) r.findViewById(R.id.register_input_username)).setText(user);
        ((EditText) r.findViewById(R.id.register_input_email)).setText(mail);
        ((EditText) r.findViewById(R.id.register_input_password)).setText(pass);
        click(r.findViewById(R.id.register_button));
    }

    /** Picks an entry of a custom-field button's popup. */
    static void pick(View button, int index) {
        click(button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, because the popup is never
        // drawn.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    static void push(String json) {
        Intent message = new Intent(app(), MyPushListener.class).putExtra("json", json);
        // Starts the push service directly with the message, as start id 1 with no flags.
        Robolectric.buildService(MyPushListener.class, message).create().startCommand(0, 1);
    }

    /** Opens the drawer at once (its slide is not animated under Robolectric). */
    static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        // Idling runs the work posted by opening the drawer, so the header is laid out before it
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        // Idling runs what the click posted before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the shown view with this text or description (or its clickable parent). */
    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        // Climbs from the matched view to its nearest clickable ancestor, so one is required.
        while (!v.isClickable())
            v = (View) v.getParent();
        click(v);
    }

    static View find(View v, String text) {
        // Hidden views and their subtrees are skipped, so only what a user sees can match.
        if (!v.isShown())
            return null;
        // Matches a TextView by trimmed text, or any view by exact content description.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text) || text.equals(v.getContentDescription()))
            return v;
        // Depth-first search in child order; the first match wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    static void waitText(Activity a, String text) throws Exception {
        waitFor(() -> shown(a).contains(text));
    }

    static List<String> shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    static List<String> shown(Dialog d) {
        return shown(d.getWindow().getDecorView());
    }

    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // Trims each text so padding and line ends in layouts do not affect comparisons.
        for (String s : texts(v))
            out.add(s.trim());
        return out;
    }

    /** The post titles shown in a list. */
    static List<String> titles(View v) {
        List<String> out = new ArrayList<>();
        // Collects only shown views with the post_title id, in depth-first order, which for a
        // vertical list is row order.
        if (v.getId() == R.id.post_title && v.isShown())
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(titles(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
