/*
 * Lists the comments of one post in a single column and lets a logged-in user post a comment with
 * a rating. The post id and the open flag come from intent extras, or from an "id" query parameter
 * when the activity is started with a VIEW action. Loading follows the doLoad, GetCommentsPost,
 * refreshGrid path and shares isBusy, adapter and CountAllNews with pull-to-refresh and the login
 * result. There is no scroll listener here, so loads start only from onCreate, refresh and login.
 * Sending goes from send_comment through an input dialog to start_send_comment, which calls
 * SubmitComment.
 */
package ir.telnono.tourismagency;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import bejo.jsonapi.Res.ResPost;
import bejo.jsonapi.Res.ResResponse;

import ir.telnono.tourismagency.adapters.InputDialogEvent;
import ir.telnono.tourismagency.adapters.RecyAdapterComment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommentActivity extends AppCompatActivity {

    /**
     * Keys for the intent extras. onCreate reads the open flag with the literal "IS_OPEN", which
     * matches IS_OPEN here.
     */
    public class IntentKeys{
        public final static String ID="id";
        public final static String IS_OPEN="IS_OPEN";
    }
    /**
     * The initial -1 is replaced in onCreate by whatever Config.getIntentInt returns for the "id"
     * extra.
     */
    private int POST_ID=-1;
    /**
     * When false, send_comment shows a closed message and opens no dialog.
     */
    private boolean IS_OPEN=true;

    RecyclerView gridView;

    private GridLayoutManager layoutManager;


    private int CountAllNews;

    private View progress;

    private boolean isBusy;

    boolean showedError = false;


    SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        POST_ID= Config.getIntentInt(this,IntentKeys.ID);
        IS_OPEN=Config.getIntentBoolean(this,"IS_OPEN",true);

        // Opened from a link: take the post id from the "id" query parameter
        try {
            Intent intent = getIntent();
            // A VIEW intent overrides the extras only when its data string has at least 5
            // characters. A data string whose id parameter is 12 sets POST_ID to 12 and marks
            // comments open. A missing or non-numeric id throws inside the try, so the extra
            // values are kept.
            if ("android.intent.action.VIEW".equals(intent.getAction())) {
                String query = intent.getDataString();
                if (query != null && query.length() >= 5) {
                    POST_ID = Integer.parseInt(Uri.parse(query).getQueryParameter("id"));
                    IS_OPEN = true;
                }
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_comment);
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.comments);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // A span count of 1 turns the grid into a single-column list.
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

    private RecyAdapterComment adapter = null;
    /**
     * A refresh is ignored while a load is running. Clearing the adapter makes the next result
     * replace the list instead of appending to it.
     */
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy) {
                if (adapter != null) {
                    adapter = null;
                }
                doLoad();
                refresh.setRefreshing(true);
            }


        }
    };
    private void doLoad() {
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            // Offline, this loads from the cache, as AuthorsActivity does.
            mode = CacheMode.OFFLINE_READ;
        }
        // As in the author list, a request is sent only when idle and when no adapter exists or
        // count_total exceeds the items shown.
        if (!isBusy && (adapter == null || CountAllNews > adapter.getItemCount())) {
            JsonAPI JA;
            if (MainActivity.JSON_API == null) {
                JA = MainActivity.init_online(this);
            } else {
                JA = MainActivity.JSON_API;
            }
            // The comments are fetched for POST_ID, the value chosen in onCreate.
            JA.GetCommentsPost(POST_ID, mode, new GetterInterface<ResPost>() {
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
                public void OnFinish(ResPost data) {
                    showProgress(false);

                    refresh.setRefreshing(false);
                    CountAllNews = data.count_total;
                    isBusy = false;
                    refreshGrid(data);
                }

                @Override
                public void OnError(String Data, ApiError err) {
                    refresh.setRefreshing(false);
                    // Only the first error in the activity's lifetime shows a toast.
                    if (!showedError) {
                        showedError = true;
                        Config.showToastDefault(CommentActivity.this, err.ErrorMessage);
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

    /**
     * An empty comment list only shows an empty-data toast and leaves any current adapter
     * untouched. Otherwise the comments are added and the list scrolls to the last item; with 12
     * items that is position 11. Any exception from that scroll is swallowed.
     */
    protected void refreshGrid(ResPost data) {
        if(data.post.comments.size() == 0)
        {
            Config.showToastDefault(this,getString(R.string.empty_data));
        }else {
            if (adapter == null) {
                adapter = new RecyAdapterComment(this, R.layout.one_comment, data.post.comments, gridView);
                gridView.setAdapter(adapter);
            } else {
                adapter.addAll(data.post.comments);
            }
            try {
              gridView.scrollToPosition(adapter.getItemCount() - 1);
            }
            catch (Exception ex)
            {

            }
        }
    }


    public void showProgress(boolean show) {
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

    /**
     * The checks run in order: a closed post shows a toast, a logged-out user gets an indefinite
     * snackbar whose action opens login, and only then does the comment dialog open.
     */
    public void send_comment(View v) {
        if (!IS_OPEN)
        {
            Config.showToastDefault(this,getString(R.string.comment_closed));
            return;
        }
        if (!Login.checkLogin(this)) {
            View.OnClickListener call = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login.showLOGIN(CommentActivity.this);
                }
            };
            Config.showSnackbarDefault(this, gridView, getString(R.string.login_should), getString(R.string.login), Snackbar.LENGTH_INDEFINITE, call, null);
            return;
        }

        InputDialogEvent event = new InputDialogEvent() {
            @Override
            public void onOK(Dialog dialog, String txt, float rate) {
                // Text of 7 characters or fewer is rejected and the dialog stays open, since the
                // return comes before dismiss. For example, "Great!!" is rejected and "Great!!!"
                // is sent.
                if (txt.length() <= 7) {
                    Config.showToastDefault(CommentActivity.this, CommentActivity.this.getString(R.string.input_is_short));
                    return;
                }
                start_send_comment(txt, rate);
                dialog.dismiss();
                super.onOK(dialog, txt, rate);
            }
        };
        Config.showInputDialog(this, getString(R.string.enter_comment), "", event);

    }

    private void start_send_comment(String txt, float rate) {
        final ProgressDialog loading = Config.getProgressDialog(this, R.string.waiting, false);

        // This call builds its API through init_online every time, while doLoad reuses
        // MainActivity.JSON_API when it is set.
        MainActivity.init_online(this).SubmitComment(POST_ID, rate, txt, new GetterInterface<ResResponse>() {
            @Override
            public void OnStrat() {
                // The waiting dialog appears when the request starts, and every later callback
                // dismisses it.
                loading.show();
                super.OnStrat();
            }

            @Override
            public void OnError(String Data, ApiError err) {
                Config.showToastDefault(CommentActivity.this, err.ErrorMessage);
                loading.dismiss();
                super.OnError(Data, err);
            }

            @Override
            public void OnLogin(String RegisterURL) {
                loading.dismiss();
                Login.showLOGINorEXIT(CommentActivity.this);
                super.OnLogin(RegisterURL);
            }

            @Override
            public void OnFinish(ResResponse data) {
                loading.dismiss();
                // Only a status of "ok" shows the success toast. The list is not reloaded here, so
                // a new comment appears only after a refresh.
                if (data.status.equals("ok")) {
                    Config.showToastDefault(CommentActivity.this, CommentActivity.this.getString(R.string.send_ok_comment));
                }
                super.OnFinish(data);
            }
        });
    }

}
