/*
 * Shows the author index in a grid whose column count comes from a resource. doLoad asks the
 * JsonAPI for authors. OnFinish stores the reported total, clears isBusy and passes the data to
 * refreshGrid, which either builds the adapter or appends to it. Scrolling to the end calls doLoad
 * again. isBusy, adapter and CountAllNews are shared by pull-to-refresh, the scroll listener and
 * the login result, and they decide whether a request is sent at all.
 */
package ir.telnono.tourismagency;

import android.app.Activity;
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
import bejo.jsonapi.Res.ResAuthors;

import ir.telnono.tourismagency.adapters.RecyAdapterAuthor;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AuthorsActivity extends AppCompatActivity {
    private RecyclerView gridView;

    private GridLayoutManager layoutManager;


    /**
     * Holds count_total from the last response. It stays 0 until the first OnFinish.
     */
    private int CountAllNews;

    private View progress;

    /**
     * Set in OnStrat and cleared in OnFinish, OnError and after a successful login, so a second
     * load cannot start while one is running.
     */
    private boolean isBusy;

    /**
     * Once true, later errors show no toast for the rest of this activity's life.
     */
    boolean showedError = false;


    private SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_allnews);
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.auther);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The span count is read from R.integer.columns here and read again in
        // onConfigurationChanged.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        doLoad();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private RecyAdapterAuthor adapter = null;
    /**
     * A refresh is ignored while a load is running. Dropping the adapter makes the next
     * refreshGrid build a new adapter and set it, instead of appending to the old list.
     */
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy) {
                if (adapter != null) {
                    adapter = null;
                }
                doLoad();
                // The spinner stays on until OnRecive, OnFinish or OnError turns it off.
                refresh.setRefreshing(true);
            }


        }
    };
    private void doLoad() {
        // When online the fetch uses OFFLINE_WRITE, and without a connection it falls back to
        // OFFLINE_READ after showing a snackbar.
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }
        // A request goes out only when the activity is idle and either no adapter exists or the
        // server total exceeds what is shown. For example, total 40 with 25 shown loads more,
        // while 40 with 40 shown does nothing.
        if (!isBusy && (adapter == null || CountAllNews > adapter.getItemCount())) {
            JsonAPI JA;
            // Reuses the shared MainActivity.JSON_API, or builds one through init_online when it
            // is still null.
            if (MainActivity.JSON_API == null) {
                JA = MainActivity.init_online(this);
            } else {
                JA = MainActivity.JSON_API;
            }
            JA.GetAuthorIndex(mode, new GetterInterface<ResAuthors>() {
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
                public void OnFinish(ResAuthors data) {
                    showProgress(false);

                    refresh.setRefreshing(false);
                    // The total is stored before refreshGrid, so the next scroll check compares
                    // against the new count.
                    CountAllNews = data.count_total;
                    isBusy = false;
                    refreshGrid(data);
                }

                @Override
                public void OnError(String Data, ApiError err) {
                    refresh.setRefreshing(false);
                    if (!showedError) {
                        showedError = true;
                        Config.showToastDefault(AuthorsActivity.this, err.ErrorMessage);
                    }
                    showProgress(false);
                    isBusy = false;
                }
                @Override
                public void OnLogin(String RegisterURL) {
                                                               // A login request from the API opens the
                                                               // login-or-exit prompt.
                                                               login(RegisterURL);
                    super.OnLogin(RegisterURL);
                }
            });
        }
    }

    protected void refreshGrid(ResAuthors data) {
        if(adapter == null) {
            adapter = new RecyAdapterAuthor(this, R.layout.one_author, data.authors);
            gridView.setAdapter(adapter);
        }else {
            adapter.addAll(data.authors);
        }
        // Each refreshGrid call replaces the listener, so one scroll asks for one load.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // If 10 rows are visible and the first visible one is at position 30 of
                        // 40, then 10 + 30 >= 40 and doLoad runs. doLoad still applies its busy
                        // and count checks.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount )
                        {
                            doLoad();
                        }
                    }catch (Exception e)
                    {

                    }
                }
            }
        });
        }


    /**
     * The view with id fab serves as the progress indicator.
     */
    void showProgress(boolean show) {
        if (show == false) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void login(String url)
    {
                Login.showLOGINorEXIT(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login clears isBusy and reloads. Any other result, or a cancelled login,
        // shows the login-or-exit prompt again.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;

                    doLoad();
                } else {
                    Login.showLOGINorEXIT(this);
                }
            }else {
                Login.showLOGINorEXIT(this);
            }

        }

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the span count is read again, so the number of columns
        // follows the resource for the new configuration.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
     }

}
