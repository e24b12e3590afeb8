/*
 * Lists posts for one index chosen by the intent: all pages, one author's posts, or one date's
 * posts. These are shown in a swipe-to-refresh grid that loads further pages as the user scrolls.
 * doLoad sends the request that matches TypeIndex, with Page + 1 as the page number. Each of its
 * three callback sets switches the progress view and isBusy, stores the page total, and passes the
 * posts to refreshGrid. refreshGrid advances Page, builds or extends the adapter, and installs a
 * scroll listener that calls doLoad again. Paging stops once Page reaches CountPages. After a
 * successful login, onActivityResult clears isBusy and retries.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResPosts;

import ir.telnono.tourismagency.adapters.RecyAdapterPost;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IndexActivity extends AppCompatActivity {

    RecyclerView gridView;
    private GridLayoutManager layoutManager;
    /**
     * Number of pages already loaded. Requests ask for Page + 1, so the first request asks for
     * page 1, and refreshGrid increments Page after each result.
     */
    int Page = 0;
    SwipeRefreshLayout refresh;
    /**
     * Static so that the static showProgress can reach it. It is shared by every instance, and
     * each onCreate points it at that activity's view.
     */
    private static View progress;
    /**
     * Page total from the last response (data.pages); doLoad stops requesting once Page reaches
     * it.
     */
    private int CountPages;
    /**
     * Its meaning depends on TypeIndex. It is parsed as an integer author id for authors_index,
     * passed as text for dates_index, and not used for pages_index.
     */
    private String IndexValue = "0";
    private TypeIndexs TypeIndex = TypeIndexs.pages_index;

    boolean showedError = false;
    private RecyAdapterPost adapter = null;

    private boolean isBusy;

    /**
     * Selects which listing this screen shows, and so both the toolbar title and the JsonAPI call
     * made in doLoad.
     */
    public enum TypeIndexs {
        pages_index,
        authors_index,
        dates_index
    }

    /**
     * VALUE carries the text stored in IndexValue, and TYPE carries the TypeIndexs value.
     */
    public class IntentKeys {
        public static final String VALUE = "value";
        public static final String TYPE = "type";
    }

    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy) {
                if (adapter != null) {
                    adapter = null;
                }
                // Resetting Page together with the adapter makes the next load fetch page 1 again
                // and rebuild the list from scratch.
                Page = 0;

                doLoad();
                refresh.setRefreshing(true);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        IndexValue = Config.getIntentString(this, IntentKeys.VALUE);
        // Replaces the pages_index default with the intent's value. If that matches none of the
        // three constants, no title is set below and doLoad sends no request.
        TypeIndex = (TypeIndexs) Config.getIntentObject(this, IntentKeys.TYPE);

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // Each index type gets its own title string; dates_index shares the title used by
        // DatesActivity.
        if (TypeIndex==TypeIndexs.pages_index) {
            ab.setTitle(R.string.index_pages);
        }else if (TypeIndex==TypeIndexs.authors_index) {
            ab.setTitle(R.string.auther);
        }else if (TypeIndex==TypeIndexs.dates_index) {
            ab.setTitle(R.string.dates);
        }

        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);

        ab.setDisplayHomeAsUpEnabled(true);

        gridView = ((RecyclerView) findViewById(R.id.recyclerview));
        // The column count comes from a resource so it can differ per screen configuration;
        // onConfigurationChanged reads it again.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);


        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);

        refresh.setOnRefreshListener(updateByRefresh);

        // The first load runs with adapter null, so the page guard in doLoad lets it through
        // before CountPages is known.
        doLoad();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {
        // OFFLINE_WRITE is used when connected. Otherwise a snackbar is shown and OFFLINE_READ is
        // passed. The snackbar appears even when the busy check below skips the request.
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;

        }

        if (!isBusy) {
            // Example: with data.pages 3 and Page 2, page 3 is requested; afterwards Page is 3, so
            // further scroll triggers do nothing.
            if (adapter == null || CountPages > Page) {


                JsonAPI JA;
                // Uses the shared MainActivity.JSON_API when it is set, otherwise the instance
                // returned by MainActivity.init_online.
                if (MainActivity.JSON_API == null) {
                    JA = MainActivity.init_online(IndexActivity.this);
                } else {
                    JA = MainActivity.JSON_API;
                }

                if (TypeIndex == TypeIndexs.pages_index) {
                    // The three branches register the same callback logic and differ only in which
                    // JsonAPI method they call and which arguments they pass.
                    JA.GetPagesIndex(Page + 1, mode, new GetterInterface<ResPosts>() {

                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {

                            // Stops the pull-to-refresh spinner once data starts arriving, while
                            // the progress view stays up until OnFinish or OnError.
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            showProgress(false);
                            refresh.setRefreshing(false);
                            // isBusy is cleared before refreshGrid so the scroll listener
                            // installed there can request the next page.
                            isBusy = false;
                            CountPages = data.pages;

                            refreshGrid(data.posts);
                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            refresh.setRefreshing(false);
                            // Only the first error of this activity's lifetime produces a toast.
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(IndexActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy = false;

                        }

                        @Override
                        public void OnLogin(String RegisterURL) {

                            // isBusy is not cleared on this path; onActivityResult resets it
                            // before retrying.
                            login(RegisterURL);
                            super.OnLogin(RegisterURL);
                        }


                    });
                } else if (TypeIndex == TypeIndexs.authors_index) {
                    // IndexValue must hold a decimal integer here, since Integer.parseInt throws
                    // otherwise.
                    JA.GetAuthorPosts(Page + 1, Integer.parseInt(IndexValue), mode, new GetterInterface<ResPosts>() {

                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {

                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            showProgress(false);
                            refresh.setRefreshing(false);
                            CountPages = data.pages;
                            isBusy = false;
                            refreshGrid(data.posts);
                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            refresh.setRefreshing(false);
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(IndexActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy = false;

                        }

                        @Override
                        public void OnLogin(String RegisterURL) {

                            login(RegisterURL);
                            super.OnLogin(RegisterURL);
                        }


                    });
                } else if (TypeIndex == TypeIndexs.dates_index) {
                    // The date key is passed through as the raw text from the intent.
                    JA.GetDatePosts(Page + 1, IndexValue, mode, new GetterInterface<ResPosts>() {

                        @Override
                        public void OnStrat() {
                            showProgress(true);
                            isBusy = true;
                        }

                        @Override
                        public void OnRecive(int Line) {

                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void OnFinish(ResPosts data) {
                            showProgress(false);
                            refresh.setRefreshing(false);
                            CountPages = data.pages;
                            isBusy = false;
                            refreshGrid(data.posts);
                        }

                        @Override
                        public void OnError(String Data, ApiError err) {
                            refresh.setRefreshing(false);
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(IndexActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy = false;

                        }

                        @Override
                        public void OnLogin(String RegisterURL) {

                            login(RegisterURL);
                            super.OnLogin(RegisterURL);
                        }


                    });

                }
            }
        }
    }

    protected void refreshGrid(List<Post> data) {
        // Page advances only when a result arrives, so after an error the next doLoad asks for the
        // same page again.
        Page++;
        if (adapter == null) {
            adapter = new RecyAdapterPost(this, R.layout.one_news_large, data, null);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data);
        }

        // Removing earlier listeners leaves a single scroll listener on the grid instead of adding
        // one more for every page.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Fires when the last attached child reaches the end of the list. Example:
                        // first visible 14 plus 6 children gives 20, which equals a total of 20,
                        // so doLoad runs. Exceptions from the layout manager are ignored.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Static and working on the static progress field, so it affects whichever activity instance
     * last ran onCreate.
     */
    public static void showProgress(boolean show) {
        if (show == false)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    void login(String url) {
        Login.showLOGINorEXIT(IndexActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // After a successful login, isBusy is reset because the login path never cleared
                // it, and the same page is requested again. Any other outcome shows the
                // login-or-exit prompt again.
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;
                    doLoad();
                } else
                    Login.showLOGINorEXIT(IndexActivity.this);
            } else
                Login.showLOGINorEXIT(IndexActivity.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the column resource again so the value for the new configuration applies to the
        // existing grid without rebuilding it.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
    }
}
