/*
 * Lists the products of one store category in a single-column list, loading them page by page from
 * WooApi. onCreate reads the category id and title and calls doLoad. Each successful answer goes
 * to refreshGrid, which appends the products, advances Page and adds a scroll listener that calls
 * doLoad again near the bottom. isBusy keeps requests from overlapping, and CountPages records
 * whether the last page was full. Pull-to-refresh restarts from page 1, errors offer a retry
 * snackbar, and a login request opens the login prompt, whose result restarts loading.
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

public class StoreProductsActivity extends AppCompatActivity {

    public class IntentKeys {
        public static final String CATEGORE = "CATEGORE";
        public static final String CATEGORENAME = "CATEGORENAME";
    }

    public enum TypeIndexs {
        pages_index, authors_index, dates_index
    }

    RecyclerView gridView;
    SwipeRefreshLayout refresh;
    /**
     * Next page to request. It starts at 1, and refreshGrid increments it after each successful
     * answer.
     */
    int Page = 1;
    /**
     * Holds no real page count. OnFinish sets it to 0 after a short page and to 10000 after a full
     * one, so the check CountPages <= Page in doLoad stops paging only after a short page.
     */
    private int CountPages;
    private boolean isBusy;
    private static View progress;
    private String CATEGORE = "0", CATEGORENAME = "0";
    boolean showedError = false;
    private GridLayoutManager layoutManager;
    private StoreProductAdapter adapter = null;

    /**
     * Does nothing while a request is running. Setting adapter to null makes the next refreshGrid
     * build a new adapter, so the reloaded first page replaces the old list instead of being
     * appended to it.
     */
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy) {
                if (adapter != null) {
                    adapter = null;
                }
                Page = 1;
                refresh.setRefreshing(true);
                doLoad();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        CATEGORE = Config.getIntentString(this, IntentKeys.CATEGORE);
        CATEGORENAME = Config.getIntentString(this, IntentKeys.CATEGORENAME);
        // An empty category extra on a view intent means it was opened by a link, so the category
        // id and title are read from its path instead.
        if ("".equals(CATEGORE) && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            CATEGORE = Config.getIntentPathString(this, Intent.ACTION_VIEW, "slug");
            CATEGORENAME = Config.getIntentPathString(this, Intent.ACTION_VIEW, "title");
        }

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(CATEGORENAME);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // One column, so the grid behaves as a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);

        doLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Does nothing when offline apart from a snackbar and stopping the refresh spinner. Once an
     * adapter exists, it also stops while a request is running or after the last page was shorter
     * than a full page.
     */
    private void doLoad() {
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            refresh.setRefreshing(false);
            return;
        }
        if (isBusy || (adapter != null && CountPages <= Page)) {
            return;
        }

        // When the category is the new_products label, an empty category id is sent instead.
        // CATEGORE keeps that empty value for later pages.
        if (getString(R.string.new_products).equals(CATEGORE)) {
            CATEGORE = "";
        }
        WooApi.getProductsCategory(CATEGORE, Page, new GetterInterface<List<Product>>() {

            @Override
            public void OnStrat() {
                showProgress(true);
                isBusy = true;
            }


            @Override
            public void OnFinish(List<Product> data) {
                showProgress(false);
                refresh.setRefreshing(false);
                isBusy = false;
                // A page shorter than WooApi.PAGE_SIZE is taken as the last one. Example: Page is
                // now 3 and CountPages is 0, so 0 <= 3 blocks any further doLoad. After a full
                // page CountPages is 10000 and loading can go on.
                if (data.size() < WooApi.PAGE_SIZE) {
                    CountPages = 0;
                } else {
                    CountPages = 10000;
                }
                // isBusy is already false here, so the scroll listener added by refreshGrid can
                // start the next page at once.
                refreshGrid(data);
            }


            @Override
            public void OnError(String Data, ApiError err) {
                refresh.setRefreshing(false);
                if (showedError) {
                    showedError = true;
                }
                showProgress(false);
                isBusy = false;
                // Page was not advanced, so a retry from fin asks for the same page again.
                fin(err);
            }

            @Override
            public void OnLogin(String RegisterURL) {
                login(RegisterURL);
                super.OnLogin(RegisterURL);
            }
        });
    }

    /**
     * Picks the message from the connectivity at this moment, not from err. The indefinite
     * snackbar's retry button calls doLoad again with the current Page and category.
     */
    protected void fin(ApiError err) {
        final int messageId = Config.isNetworkConnected(this) ? R.string.error_load_data
                : R.string.connect_network;

        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(messageId),
                getResources().getString(R.string.tryy), BaseTransientBottomBar.LENGTH_INDEFINITE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doLoad();
                    }
                }, null);
    }

    /**
     * Page is incremented only here, on success. Example: page 1 arrives, Page becomes 2, and the
     * next doLoad asks for page 2.
     */
    protected void refreshGrid(List<Product> data) {
        Page++;
        if (adapter == null) {
            adapter = new StoreProductAdapter(this, R.layout.store_one_product_large, data);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data);
        }
        // Clearing the listeners first keeps a single listener, so one scroll does not trigger
        // several doLoad calls.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Loads more when the last item is reached. Example: 10 items, first
                        // visible position 6 and 4 children gives 10 >= 10, so doLoad runs. Any
                        // exception here is swallowed and no load happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Static, and it toggles the view that the latest onCreate stored in progress.
     */
    public static void showProgress(final boolean show) {
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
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

    void login(final String url) {
        Login.showLOGINorEXIT(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;
                    doLoad();
                } else {
                    Login.showLOGINorEXIT(this);
                }
            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }


}
