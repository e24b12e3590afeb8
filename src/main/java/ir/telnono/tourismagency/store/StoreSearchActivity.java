/*
 * Searches store products by text and shows the results in a grid. The query can come from the
 * search field, from the "q" path parameter of a view link, or from the text of a scanned code.
 * searchFirst resets paging and the adapter, then doMySearch requests page Page + 1. refreshGrid
 * appends each answer and adds a scroll listener that calls doMySearch again for the same query.
 * The searches counter tags each query so that late callbacks are dropped, while isBusy and
 * CountPages decide whether more pages are loaded. The camera permission is checked before
 * scanning, and a scan result starts a new search.
 */
package ir.telnono.tourismagency.store;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import bejo.jsonapi.Getter.GetterInterface;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.WooApi;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.PermissionsManager;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.adapters.StoreProductAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreSearchActivity extends AppCompatActivity {

    RecyclerView gridView;
    GridLayoutManager layoutManager;
    /**
     * Number of pages received for the current query. The request uses Page + 1, so the first
     * request asks for page 1.
     */
    int Page = 0;
    /**
     * Set to 0 after a short page and to 10000 after a full one. It is compared with the adapter's
     * item count, so paging stops after a short page or once 10000 items are listed.
     */
    private int CountPages;
    private boolean isBusy;
    /**
     * Counts the queries started, so that a late answer to an earlier one is dropped.
     */
    private int searches;
    private View progress;
    private SearchView searchView;

    private StoreProductAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_search);

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        searchView = (SearchView) findViewById(R.id.search_xml);
        // Shows the search field open, without first needing a tap on the search icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count comes from a resource, and onConfigurationChanged reapplies it when the
        // configuration changes.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns_store_search));
        gridView.setLayoutManager(layoutManager);

        String q = Config.getIntentPathString(this, Intent.ACTION_VIEW, "q");
        // A null or empty q from a link starts no search and leaves the field empty.
        if (q != null && q.length() >= 1) {
            searchView.setQuery(q, false);
            searchFirst(q);
        }

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchFirst(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String q) {
                        // Typing alone never searches; only onQueryTextSubmit does.
                        return true;
                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns_store_search));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void searchFirst(String q) {
        Page = 0;
        // A request still running for the previous query no longer blocks this one.
        searches++;
        isBusy = false;
        // Dropping the adapter makes the next refreshGrid create a new one, so results of the
        // earlier query are not kept.
        gridView.removeAllViews();
        if (adapter != null)
            adapter = null;
        doMySearch(q);
    }

    private void doMySearch(final String query) {
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            return;
        }

        // Example: a full first page sets CountPages to 10000, and 10000 <= 20 is false, so
        // loading continues. A short page sets it to 0, and every later call returns here.
        if (isBusy || (adapter != null && CountPages <= adapter.getItemCount())) {
            return;
        }

        // Captures the counter for this request. Example: query A runs as search 1, then B is
        // submitted and searches becomes 2. A's OnFinish compares 1 with 2 and returns without
        // touching isBusy or the grid.
        final int search = searches;
        WooApi.getProductsSearch(query, Page + 1, new GetterInterface<List<Product>>() {
            @Override
            public void OnStrat() {
                showProgress(true);
                isBusy = true;
            }

            @Override
            public void OnRecive(int Line) {

            }

            @Override
            public void OnFinish(List<Product> data) {
                if (search != searches)
                    return;
                showProgress(false);
                if (data.size() < WooApi.PAGE_SIZE) {
                    CountPages = 0;
                } else {
                    CountPages = 10000;
                }
                isBusy = false;
                // refreshGrid gets the query so that its scroll listener keeps paging the same
                // search.
                refreshGrid(data, query);
            }

            @Override
            public void OnError(String Data, ApiError err) {
                if (search != searches)
                    return;
                showProgress(false);
                isBusy = false;
                fin(err, query);
            }
        });

    }

    /**
     * The retry button repeats doMySearch for the same query at the current Page. The message
     * depends on connectivity at this moment.
     */
    protected void fin(ApiError err, final String query) {
        final int messageId = Config.isNetworkConnected(this) ? R.string.error_load_data
                : R.string.connect_network;

        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(messageId),
                getResources().getString(R.string.tryy), BaseTransientBottomBar.LENGTH_INDEFINITE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doMySearch(query);
                    }
                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            case 211:
                break;
            default:
                return;
        }
        if (PermissionsManager.checkPermission(this, Manifest.permission.CAMERA))
            qrcode(null);
    }

    protected void refreshGrid(List<Product> data, final String q) {
        // Reports zero results only when the first page comes back empty.
        if (Page == 0 && data.size() == 0) {
            Config.showSnackbarDefault(this, searchView, "تعداد نتایج جستجو : 0");
        }
        Page++;


        if (adapter == null) {
            // Uses the small wrapping item layout, unlike the large layout of the category list.
            adapter = new StoreProductAdapter(this, R.layout.store_one_product_small_wrap, data);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data);
        }

        // only the listener for the current query may load further pages
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Example: 20 items, first visible position 14 and 6 children gives 20 >=
                        // 20, so the next page is requested. Any exception is swallowed.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doMySearch(q);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    void showProgress(final boolean show) {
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

    public void show_filters(View v) {
        // Opens a FilterAttribiutes dialog for this activity.
        new FilterAttribiutes(this).show();
    }

    /**
     * Without camera permission it asks for it with code 211. onRequestPermissionsResult then
     * calls this again, and the scan starts once the permission is granted.
     */
    public void qrcode(View v) {
        if (!PermissionsManager.checkPermission(this, Manifest.permission.CAMERA)) {
            PermissionsManager.setRequestPermission(this, Manifest.permission.CAMERA, 211);
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that did not come from the scanner, and those
        // fall through to super. A scan with null contents changes nothing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            //qrcode result
            if (result.getContents() != null) {
                String contents = result.getContents();
                searchView.setQuery(contents, false);
                searchFirst(contents);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
