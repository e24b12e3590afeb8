/*
 * Searches posts with a query from the search view's submit or a view intent's "q" value and shows
 * the results in a grid. searchFirst resets the paging state and asks for page 1, and doMySearch
 * fetches the next page when the grid scrolls to its end. Page, CountPages and isBusy keep to one
 * request at a time and stop at the server's last page. Each callback compares the query it was
 * made for with the current one, so answers to an older query are dropped. Failures offer a retry,
 * and a login demand goes to the login flow and retries on success.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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

/**
 * Searches posts by a query typed in the search view or taken from a view intent's "q" value.
 * Results are loaded page by page on scroll.
 */
public class SearchActivity extends AppCompatActivity {

    RecyclerView gridView;
    GridLayoutManager layoutManager;
    /**
     * Pages already loaded; requests ask for Page + 1.
     */
    int Page = 0;
    /**
     * Total pages in the server's last answer; 0 until the first page arrives.
     */
    private int CountPages;
    /**
     * Set when a request starts and cleared when an answer for the current query comes back; it
     * keeps scrolling from firing duplicate requests.
     */
    private boolean isBusy;
    private View progress;
    private SearchView searchView;
    private String query = "";

    private RecyAdapterPost adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.search_xml);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count comes from a resource that can differ per configuration, so
        // onConfigurationChanged reads it again.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, and only once a first page has built the adapter, can
                // load more.
                if (dy > 0 && adapter != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // Loads when the last item is on screen: with 6 visible children, the first at
                    // position 14 and 20 items, 6 + 14 reaches 20.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        doMySearch();
                    }
                }
            }
        });

        String q = Config.getIntentPathString(this, Intent.ACTION_VIEW, "q");
        // An empty "q" starts nothing and leaves the view waiting for input.
        if (q.length() >= 1) {
            searchView.setQuery(q, false);
            searchFirst(q);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                searchFirst(q);
                return true;
            }

            // Typing alone never searches; only a submit does.
            @Override
            public boolean onQueryTextChange(String q) {
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Starts a new query: the first page of its results replaces the previous list.
     */
    private void searchFirst(String q) {
        query = q.trim();
        if (query.length() == 0)
            return;
        Page = 0;
        CountPages = 0;
        // A request still running for the previous query no longer blocks this one; its answer
        // is dropped when it arrives.
        isBusy = false;
        // A null adapter lets doMySearch ask for page 1 and makes refreshGrid build a fresh
        // adapter instead of appending.
        adapter = null;
        gridView.setAdapter(null);
        doMySearch();
    }

    private void doMySearch() {
        // A new page is asked for only after the first one and while the server reports more.
        if (isBusy || (adapter != null && CountPages <= Page)) {
            return;
        }
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            return;
        }

        // The query is captured so each callback can tell whether its answer is still current.
        final String q = query;
        JsonAPI JA = MainActivity.init_online(this);
        JA.GetSearchResults(Page + 1, q, CacheMode.OFF_CACHE, new GetterInterface<ResPosts>() {
            @Override
            public void OnStrat() {
                showProgress(true);
                isBusy = true;
            }

            @Override
            public void OnFinish(ResPosts data) {
                // A late answer to an older query is dropped.
                if (!q.equals(query))
                    return;
                showProgress(false);
                isBusy = false;
                CountPages = data.pages;
                refreshGrid(data.posts);
            }

            @Override
            public void OnError(String Data, ApiError err) {
                if (!q.equals(query))
                    return;
                showProgress(false);
                isBusy = false;
                fin();
            }

            @Override
            public void OnLogin(String RegisterURL) {
                if (!q.equals(query))
                    return;
                showProgress(false);
                isBusy = false;
                Login.showLOGINorEXIT(SearchActivity.this);
                super.OnLogin(RegisterURL);
            }
        });
    }

    /**
     * The retry action asks again for the page that failed.
     */
    protected void fin() {
        // The message tells a missing network apart from a failed load.
        final int messageId = Config.isNetworkConnected(this) ? R.string.error_load_data
                : R.string.connect_network;

        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getString(messageId),
                getString(R.string.tryy), BaseTransientBottomBar.LENGTH_INDEFINITE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doMySearch();
                    }
                }, null);
    }

    protected void refreshGrid(List<Post> data) {
        // Only an empty first page counts as no result; an empty later page just adds nothing.
        if (Page == 0 && data.size() == 0) {
            Config.showSnackbarDefault(this, searchView, getString(R.string.search_no_result));
        }
        // Page counts every answered page, empty or not, so the next request asks for the
        // following number.
        Page++;

        if (adapter == null) {
            adapter = new RecyAdapterPost(this, R.layout.one_news_large, data, null);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data);
        }
    }

    void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            // Only an OK result whose LOGIN extra equals RESULT_LOGIN_OK retries the search; any
            // other result shows the login-or-exit prompt again.
            if (resultCode == RESULT_OK && data != null && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                doMySearch();
            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
