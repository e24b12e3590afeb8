/*
 * Shows the date index returned by JsonAPI.GetDateIndex in a swipe-to-refresh grid, and requests
 * more entries as the user scrolls to the end. doLoad starts a request. Its callbacks switch the
 * progress view and the isBusy flag, then pass the ResDates result to refreshGrid. refreshGrid
 * builds or extends the adapter and installs the scroll listener that calls doLoad again. isBusy
 * prevents overlapping requests, and CountAllNews stops loading once the adapter holds count_total
 * items. A login callback goes through Login, and onActivityResult retries the load after a
 * successful login.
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
import bejo.jsonapi.Res.ResDates;

import ir.telnono.tourismagency.adapters.RecyAdapterDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DatesActivity extends AppCompatActivity {

    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout refresh;
    /**
     * Total reported by the last response (count_total). doLoad keeps requesting only while the
     * adapter holds fewer items than this.
     */
    private int CountAllNews;

    private View progress;
    /**
     * Set by the first error, so only one error toast appears for the life of this activity; later
     * errors stay silent.
     */
    boolean showedError = false;

    private RecyAdapterDate adapter = null;
    /**
     * True from OnStrat until OnFinish or OnError. doLoad does nothing while it is set, so a
     * pull-to-refresh and a scroll cannot start two requests at once.
     */
    private boolean isBusy;

    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Dropping the adapter makes refreshGrid build a new one from the next result, which
            // replaces the list instead of appending to it.
            if (!isBusy) {
                if (adapter != null) {
                    adapter = null;
                }
                doLoad();
                refresh.setRefreshing(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.dates);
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

        // The first load runs with adapter null, so the guard in doLoad lets it through regardless
        // of CountAllNews.
        doLoad();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the column resource again so the value for the new configuration applies to the
        // existing grid without rebuilding it.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {
        // OFFLINE_WRITE is used when Config.isNetworkConnected returns true. Otherwise a snackbar
        // is shown and OFFLINE_READ is passed instead. The snackbar appears even when the busy
        // check below skips the request.
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;

        }




        if (!isBusy) {
            // Example: with count_total 45 and 20 items in the adapter the request runs; once the
            // adapter holds 45 it is skipped. GetDateIndex is called without a page number.
            if (adapter == null || CountAllNews > adapter.getItemCount()) {

                JsonAPI JA;
                // Uses the shared MainActivity.JSON_API when it is set, otherwise the instance
                // returned by MainActivity.init_online.
                if (MainActivity.JSON_API == null) {
                    JA = MainActivity.init_online(DatesActivity.this);
                } else {
                    JA = MainActivity.JSON_API;
                }

                JA.GetDateIndex(mode, new GetterInterface<ResDates>() {
                    @Override
                    public void OnStrat() {
                        showProgress(true);
                        isBusy = true;
                    }

                    @Override
                    public void OnRecive(int Line) {
                        // Stops the pull-to-refresh spinner as soon as data starts arriving, while
                        // the progress view stays up until OnFinish or OnError.
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void OnFinish(ResDates data) {
                        showProgress(false);
                        refresh.setRefreshing(false);
                        CountAllNews = data.count_total;
                        // isBusy is cleared before refreshGrid so that the scroll listener
                        // installed there can start the next load.
                        isBusy = false;
                        refreshGrid(data);
                    }

                    @Override
                    public void OnError(String Data, ApiError err) {
                        refresh.setRefreshing(false);
                        if (!showedError) {
                            showedError = true;
                            Config.showToastDefault(DatesActivity.this, err.ErrorMessage);
                        }
                        showProgress(false);
                        isBusy = false;
                    }

                    @Override
                    public void OnLogin(String RegisterURL) {
                        // This path does not clear isBusy; onActivityResult resets it before
                        // retrying.
                        login(RegisterURL);
                        super.OnLogin(RegisterURL);
                    }
                });


            }
        }

    }

    protected void refreshGrid(final ResDates data) {
        if (adapter == null) {
            adapter = new RecyAdapterDate(this, R.layout.one_date, data.Dates);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data.Dates);
        }

        // Removing earlier listeners keeps a single scroll listener on the grid instead of adding
        // one more for every result.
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

    private void showProgress(boolean show) {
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
        Login.showLOGINorEXIT(DatesActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // After a successful login, isBusy is reset because the login path never cleared
                // it, and the load is retried. Any other outcome shows the login-or-exit prompt
                // again.
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;
                    doLoad();
                } else
                    Login.showLOGINorEXIT(DatesActivity.this);
            } else
                Login.showLOGINorEXIT(DatesActivity.this);
        }
    }

}
