/*
 * Shows a paged grid of store products filtered by a category, attribute and term slug taken from
 * the launching intent. onCreate reads the slugs, sets up the toolbar, grid and swipe refresh,
 * then calls doLoad, which asks WooApi for the current Page. Its callback either appends results
 * through refreshGrid or reports an error through fin. Page, CountPages, isBusy and adapter are
 * shared state: refreshGrid advances Page after each result, and a scroll listener, the refresh
 * gesture, the retry snackbar and a successful login all call doLoad again.
 */
package ir.telnono.tourismagency.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.WooApi;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.Login;
import ir.telnono.tourismagency.LoginActivity;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.adapters.StoreProductAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreFiltersActivity extends AppCompatActivity {
    /**
     * Intent extra names set by whoever starts this activity; onCreate reads each one through
     * Config.getIntentString into the field of the same name.
     */
    public class IntentKeys {
        public static final String SLUG_ATTR = "SLUG_ATTR";
        public static final String SLUG_TERM = "SLUG_TERM";
        protected static final String SLUG_CAT = "SLUG_CAT";
    }

    public enum TypeIndexs {
        pages_index, authors_index, dates_index;
    }

    /**
     * One-based page number sent with the next request; refreshGrid increments it after each
     * delivered page and the refresh gesture resets it to 1.
     */
    int Page = 1;

    private String SLUG_ATTR = "";
    private String SLUG_TERM = "";
    private String SLUG_CAT = "";
    RecyclerView gridView;
    boolean showedError = false;

    SwipeRefreshLayout refresh;

    private static View progress;

    /**
     * Paging ceiling compared with Page in doLoad: 0 after a short page stops further loads, while
     * 10000 after a full page lets them continue.
     */
    private int CountPages;
    /**
     * True while a request is in flight, so loads from scrolling or refresh do not overlap.
     */
    private boolean isBusy;
    /**
     * Null until the first page arrives; doLoad treats null as a first load and lets it through
     * regardless of CountPages.
     */
    private StoreProductAdapter adapter = null;
    private GridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);
        SLUG_ATTR = Config.getIntentString(this, IntentKeys.SLUG_ATTR);
        SLUG_TERM = Config.getIntentString(this, IntentKeys.SLUG_TERM);
        SLUG_CAT = Config.getIntentString(this, IntentKeys.SLUG_CAT);

        progress = findViewById(R.id.fab);

        // ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.filter_products);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns_store_search));
        gridView.setLayoutManager(layoutManager);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        doLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {

        // When offline, only a snackbar is shown and the refresh spinner stopped; no paging state
        // changes, so a later scroll or refresh can try again.
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            refresh.setRefreshing(false);
            return;
        }
        // A load runs only when no request is active and either nothing has been shown yet or more
        // pages may exist. Example: after a full first page, Page is 2 and CountPages is 10000, so
        // 10000 > 2 allows the next load; after a short page CountPages is 0 and 0 > Page never
        // holds.
        if ((isBusy) || (!(adapter == null || CountPages > Page)))
            return;
        WooApi.getProductsTerms(SLUG_CAT, SLUG_ATTR, SLUG_TERM, Page, new GetterInterface<List<Product>>() {
            @Override
            public void OnStrat() {
                showProgress(true);
                isBusy = true;
            }

            @Override
            public void OnFinish(List<Product> data) {
                showProgress(false);
                refresh.setRefreshing(false);

                // A page with fewer than WooApi.PAGE_SIZE items is taken as the last one.
                if (data.size() < WooApi.PAGE_SIZE) {
                    CountPages = 0;
                } else {
                    CountPages = 10000;
                }
                // An empty first page closes the activity; isBusy stays true on this path. An
                // empty later page only ends the paging.
                if (data.isEmpty() && adapter == null) {
                    Config.showToastDefault(StoreFiltersActivity.this, getString(R.string.not_found_product));
                    finish();
                } else {
                    isBusy = false;
                    refreshGrid(data);
                }
            }

            @Override
            public void OnError(String Data, ApiError err) {
                refresh.setRefreshing(false);
                if (showedError) showedError = true;
                showProgress(false);
                isBusy = false;
                // fin shows an indefinite snackbar whose action calls doLoad; isBusy is cleared
                // first so that retry is not blocked by the guard.
                fin(err);
            }

            @Override
            public void OnLogin(String RegisterURL) {
                // login does not use the URL; it only shows the login-or-exit prompt, whose result
                // comes back through onActivityResult.
                login(RegisterURL);
                super.OnLogin(RegisterURL);
            }
        });


    }


    ///////////////////////////////////////////// ERROR & NO DATA ///////////////////////////////////////////////////////////

    protected void fin(ApiError err) {
        // The message is chosen from connectivity at the moment of the error, not from the
        // contents of err.
        int message;
        if (!Config.isNetworkConnected(this)) {
            message = R.string.connect_network;
        } else {
            message = R.string.error_load_data;
        }
        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(message), getResources().getString(R.string.tryy), BaseTransientBottomBar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoad();
            }

                                                       }, null);
    }


    ///////////////////////////////////////////// RefreshGrid ///////////////////////////////////////////////////////////
    protected void refreshGrid(final List<Product> data) {
        // Page is advanced before the items are shown, so the next doLoad asks for the following
        // page.
        Page++;
        // A null adapter means a first load or one after a refresh: a new adapter replaces
        // whatever the grid showed. Otherwise the page is appended to the existing list.
        if (adapter == null) {
            adapter = new StoreProductAdapter(this, R.layout.store_one_product_small_wrap, data);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data);
        }
        // refreshGrid runs once per delivered page, so earlier listeners are removed to keep a
        // single one that can trigger doLoad.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Fires when the last item is on screen. Example: 6 visible children
                        // starting at position 14 with 20 items in total gives 6 + 14 = 20 >= 20,
                        // so the next page is requested. doLoad's own guard drops repeat calls
                        // while a request is running.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception e) {
                    }
                }
            }

        });
    }

    ///////////////////////////////////////////// showProgress ///////////////////////////////////////////////////////////

    public static void showProgress(final boolean show) {
        // Toggles the view found as R.id.fab in onCreate, which the request callbacks use as the
        // loading indicator.
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }


    // update layout by Refresh
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Ignored while a request runs. Otherwise dropping the adapter and resetting Page
            // makes doLoad fetch page 1, and refreshGrid then builds a new list in place of the
            // old one.
            if (!isBusy) {
                if (adapter != null)
                    adapter = null;

                Page = 1;
                refresh.setRefreshing(true);
                doLoad();
            }
        }
    };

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


    void login(String url) {
        Login.showLOGINorEXIT(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LoginActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Only an OK result whose LOGIN extra equals LoginActivity.RESULT_LOGIN_OK
                    // counts as success; then isBusy is cleared and the load is retried. Any other
                    // outcome shows the login-or-exit prompt again.
                    if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                        isBusy = false;
                        doLoad();
                    } else
                        Login.showLOGINorEXIT(this);
                } else
                    Login.showLOGINorEXIT(this);
                break;
        }
    }
}
