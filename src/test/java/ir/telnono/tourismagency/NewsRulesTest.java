/*
 * Tests the news layer's rules against a test site. The rules covered are JSON envelope routing in
 * both parsers, how search behaves in each cache mode, paging up to a page count, how author names
 * and thumbnails are chosen, settings parsing with fallbacks, and the saved login. Outcome turns
 * whichever callback fires into one string that the tests compare, and await blocks until a
 * callback has set it. A shared reset keeps the login flag, saved user and page count from
 * carrying over between tests.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Author;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Getter.ParserAuthors;
import bejo.jsonapi.Getter.ParserPosts;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResAuthors;
import bejo.jsonapi.Res.ResPosts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the news jobs rest on. */
public class NewsRulesTest extends SiteTest {

    /**
     * Runs both before and after every test, so each test starts and ends with login not required,
     * no saved user, and the page count back at its configured value.
     */
    @Before
    @After
    public void reset() {
        server.requireLogin = false;
        Login.LogOut(RuntimeEnvironment.getApplication());
        MainActivity.init_online(RuntimeEnvironment.getApplication()).PageCount = Extensions.getPAGE_COUNT();
    }

    /** What a call ended in: "ok <items>", "login <details>" or "error <type> <message>". */
    static class Outcome<T> extends GetterInterface<T> {
        /**
         * Volatile so that a value set by a callback on another thread is seen by await; null
         * means no callback has run yet.
         */
        volatile String got;

        @Override
        public void OnFinish(T data) {
            // Counts the list for whichever response type arrived, for example a two-post response
            // gives "ok 2".
            got = "ok " + (data instanceof ResPosts ? ((ResPosts) data).posts.size() : ((ResAuthors) data).authors.size());
        }

        @Override
        public void OnLogin(String details) {
            got = "login " + details;
        }

        @Override
        public void OnError(String data, ApiError err) {
            // Puts the error type before the message, giving for example "error ERROR_STATE Not
            // found.".
            got = "error " + err.Error + " " + err.ErrorMessage;
        }

        /**
         * Results arrive through callbacks rather than return values, so this polls with waitFor
         * until one has fired.
         */
        String await() throws Exception {
            waitFor(() -> got != null);
            return got;
        }
    }

    static String parse(boolean posts, String text) throws Exception {
        Outcome<Object> o = new Outcome<>();
        // The raw cast lets one Outcome serve both ParserPosts and ParserAuthors, whose type
        // arguments differ.
        AsyncTask<String, String, ?> parser = posts ? new ParserPosts((Outcome) o) : new ParserAuthors((Outcome) o);
        parser.execute(text);
        return o.await();
    }

    @Test
    public void envelopeRoutesOkLoginAndErrorsInBothParserKinds() throws Exception {
        // Both parser kinds must route the same envelopes the same way; only the key of the item
        // list differs.
        for (boolean posts : new boolean[]{true, false}) {
            String list = posts ? "posts" : "authors";
            assertEquals("ok 2", parse(posts, "{\"status\":\"ok\",\"" + list + "\":[{\"id\":1},{\"id\":2}]}"));
            assertEquals("login http://site/register", parse(posts, "{\"status\":\"login\",\"details\":\"http://site/register\"}"));
            assertEquals("error ERROR_STATE Not found.", parse(posts, "{\"status\":\"error\",\"error\":\"Not found.\"}"));
            // An unknown status and empty text both end in the generic load-error message rather
            // than a parse exception.
            assertEquals("error ERROR_STATE " + JsonAPI.ErrorLoadData, parse(posts, "{\"status\":\"fail\"}"));
            assertEquals("error ERROR_STATE " + JsonAPI.ErrorLoadData, parse(posts, ""));
        }
        // A comment's rating that is no number is read as none.
        assertEquals("ok 1", parse(true, "{\"status\":\"ok\",\"posts\":[{\"comments\":[{\"rating\":\"\"}]}]}"));
    }

    /**
     * Always asks for page 1, so the cache key differs between calls only by query.
     */
    static String search(String query, CacheMode mode) throws Exception {
        Outcome<ResPosts> o = new Outcome<>();
        MainActivity.init_online(RuntimeEnvironment.getApplication()).GetSearchResults(1, query, mode, o);
        return o.await();
    }

    @Test
    public void cacheModesWriteReadOfflineAlwaysAndOff() throws Exception {
        // The login answer from the network carries the site's register address as its details.
        String login = "login " + server.siteUrl() + "wp-login.php?action=register";
        assertEquals("ok 1", search("kish", CacheMode.OFFLINE_WRITE));
        assertEquals("ok 1", search("bazaar", CacheMode.ALWAYS));
        // This result was never written to the cache, which is why the later OFFLINE_READ for
        // hotel reaches the network.
        assertEquals("ok 3", search("hotel", CacheMode.OFF_CACHE));
        server.requireLogin = true; // from here on the network answers "login", the cache "ok"
        // Returns the cached kish answer even though the network would now answer "login".
        assertEquals("ok 1", search("kish", CacheMode.OFFLINE_READ));
        assertEquals("ok 1", search("bazaar", CacheMode.ALWAYS));
        // Nothing is cached for hotel, so OFFLINE_READ falls through to the network and gets the
        // login answer.
        assertEquals(login, search("hotel", CacheMode.OFFLINE_READ));
        // OFF_CACHE and OFFLINE_WRITE both go to the network even though kish is cached.
        assertEquals(login, search("kish", CacheMode.OFF_CACHE));
        assertEquals(login, search("kish", CacheMode.OFFLINE_WRITE));
    }

    @Test
    public void pagingStopsAtTheServersPageCount() throws Exception {
        MainActivity.init_online(RuntimeEnvironment.getApplication()).PageCount = 3; // 8 posts: 3 pages
        MainActivity main = NewsJobsTest.main().get();
        RecyListFragment all = null;
        // The tab whose CATEGORY is null is the one listing all posts.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecyListFragment && ((RecyListFragment) f).CATEGORY == null)
                all = (RecyListFragment) f;
        final RecyListFragment tab = all;
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Trace: the first page shows 3 items and the next two scrolls bring the list to 6 and
        // then 8. The fourth scroll finds no page beyond 3, so Page stays at 3.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 10000);
            // Waits for each load to finish, so every scroll starts from a settled list.
            waitFor(() -> !tab.isBusy);
        }
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(3, tab.Page);
    }

    static Author author(String json) throws Exception {
        return new Author(new JSONObject(json));
    }

    static Post post(String json) throws Exception {
        return new Post(new JSONObject(json));
    }

    @Test
    public void authorNameAndThumbnailChoice() throws Exception {
        // First and last name win when both are present, even over a different name, as "Jo Li"
        // shows.
        assertEquals("Sara Ahmadi", JA_Config.getAuthorName(author("{\"first_name\":\"Sara\",\"last_name\":\"Ahmadi\",\"nickname\":\"sara\",\"name\":\"Sara Ahmadi\"}")));
        assertEquals("Jo Li", JA_Config.getAuthorName(author("{\"first_name\":\"Jo\",\"last_name\":\"Li\",\"nickname\":\"jolly\",\"name\":\"jo\"}")));
        // Without a last name the nickname is used, and with no first name the name is used; a
        // null author gives an empty string.
        assertEquals("ali_rahimi", JA_Config.getAuthorName(author("{\"first_name\":\"Al\",\"nickname\":\"ali_rahimi\",\"name\":\"Ali R\"}")));
        assertEquals("Ali Rahimi", JA_Config.getAuthorName(author("{\"nickname\":\"ali\",\"name\":\"Ali Rahimi\"}")));
        assertEquals("", JA_Config.getAuthorName(null));

        // The plain thumbnail field wins for the small image, and thumbnail_images' large URL wins
        // over attachments for the large one.
        Post all = post("{\"thumbnail\":\"http://s/t-150x150.jpg\",\"thumbnail_images\":{\"large\":{\"url\":\"http://s/t-1024.jpg\"},"
                + "\"thumbnail\":{\"url\":\"http://s/t-150.jpg\"}},\"attachments\":[{\"images\":{\"large\":{\"url\":\"http://s/a-1024.jpg\"}}}]}");
        assertEquals("http://s/t-150x150.jpg", JA_Config.getThumbSmall(all));
        assertEquals("http://s/t-1024.jpg", JA_Config.getThumbLarg(all));
        // With no thumbnail fields, both sizes come from the first attachment's images.
        Post attached = post("{\"attachments\":[{\"images\":{\"thumbnail\":{\"url\":\"http://s/a-150.jpg\"},\"large\":{\"url\":\"http://s/a-1024.jpg\"}}}]}");
        assertEquals("http://s/a-150.jpg", JA_Config.getThumbSmall(attached));
        assertEquals("http://s/a-1024.jpg", JA_Config.getThumbLarg(attached));
        assertEquals("http://s/t.jpg", JA_Config.getThumbLarg(post("{\"thumbnail\":\"http://s/t.jpg\"}")));
        // A thumbnail that is not a full http URL, such as "t.jpg", yields no small image.
        assertEquals("", JA_Config.getThumbSmall(post("{\"thumbnail\":\"t.jpg\"}")));
    }

    @Test
    public void extensionsParseTheirSettingsWithFallbacks() {
        assertEquals(20, Extensions.getPAGE_COUNT());
        assertEquals("Y/m/d", Extensions.getDATE_FORMAT());
        assertTrue(Extensions.ShowAllPosts() && Extensions.getAllowPushe() && Extensions.ShowLBLStoreParentCategore());
        assertFalse(Extensions.ShowCountPost() || Extensions.IsSSL() || Extensions.isPaymentWebView());
        assertFalse(Extensions.storeIsLuncher(RuntimeEnvironment.getApplication()));
        // The settings are stored as strings, so they are overwritten here by reflection. An
        // unparseable count and an empty format fall back to the defaults, and "TRUE" still reads
        // as true.
        try {
            ReflectionHelpers.setStaticField(Extensions.class, "PAGE_COUNT", "ten");
            ReflectionHelpers.setStaticField(Extensions.class, "DATE_FORMAT", "");
            ReflectionHelpers.setStaticField(Extensions.class, "ShowCountPost", "TRUE");
            assertEquals(20, Extensions.getPAGE_COUNT());
            assertEquals("Y/m/d", Extensions.getDATE_FORMAT());
            assertTrue(Extensions.ShowCountPost());
        } finally {
            ReflectionHelpers.setStaticField(Extensions.class, "PAGE_COUNT", "20");
            ReflectionHelpers.setStaticField(Extensions.class, "DATE_FORMAT", "Y/m/d");
            ReflectionHelpers.setStaticField(Extensions.class, "ShowCountPost", "False");
        }
    }

    @Test
    public void loginSavesReadsAndForgetsTheUser() {
        Context c = RuntimeEnvironment.getApplication();
        assertFalse(Login.checkLogin(c));
        assertNull(Login.getUSER(c).author);
        // Saves the credentials together with the author from an "ok" response.
        Login.saveUSER(c, "reza", "reza123", new ResAuthors("{\"status\":\"ok\",\"authors\":[{\"id\":2,\"first_name\":\"Reza\",\"last_name\":\"Karimi\"}]}"));
        Login.USER u = Login.getUSER(c);
        assertEquals("reza reza123 2 Reza Karimi", u.User + " " + u.Pass + " " + u.author.id + " " + JA_Config.getAuthorName(u.author));
        assertTrue(Login.checkLogin(c));
        // Saving also sets the API's username, so later calls use the stored credentials.
        assertEquals("reza", MainActivity.JSON_API.USERNAME);
        Login.LogOut(c);
        assertFalse(Login.checkLogin(c));
        // Logging out clears both the username and the password to empty strings.
        assertEquals("", MainActivity.JSON_API.USERNAME + MainActivity.JSON_API.PASSWORD);
        // A response that is not "ok" stores no author, and checkLogin stays false.
        Login.saveUSER(c, "reza", "wrong", new ResAuthors("{\"status\":\"login\"}"));
        assertNull(Login.getUSER(c).author);
        assertFalse(Login.checkLogin(c));
        Login.LogOut(c);
    }
}
