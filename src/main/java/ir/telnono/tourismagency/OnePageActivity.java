/*
 * Shows one post fetched by id through the shared JsonAPI. onCreate takes the id from the
 * launching intent, or from the "id" query parameter of a VIEW link, shows a cancellable progress
 * dialog and calls initOnline. On success init swaps in the post layout, wraps the post HTML in a
 * styled right-to-left page for a video-capable WebView, loads the header image and builds the
 * custom-field buttons and text rows. On error fin offers a retry snackbar, and a login callback
 * returns through onActivityResult to initOnline. Back presses go first to the video player, then
 * to the chrome client, then to WebView history.
 */
package ir.telnono.tourismagency;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bejo.a.h;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.CustomField;
import bejo.jsonapi.Getter.GetterAsync;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResPost;

import com.bejo.player.video.JCVideoPlayer;
import com.bumptech.glide.Glide;

import ir.telnono.tourismagency.webview.VideoEnabledWebChromeClient;
import ir.telnono.tourismagency.webview.VideoEnabledWebView;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OnePageActivity extends AppCompatActivity {
    /**
     * Extra key names for launching this screen; ID is read in onCreate to choose the post.
     */
    public class IntentKeys {
        public static final String ID = "id";
        public static final String TYPE = "type";
    }

    VideoEnabledWebView webView;
    /**
     * Post on screen; it stays null until OnFinish delivers it, which is why the menu actions
     * check it first.
     */
    Post data;
    private ProgressDialog progress = null;
    /**
     * -1 means no post id; init and onCreateOptionsMenu then hide the metadata views and the menu.
     */
    private int NewsID = -1;
    /**
     * Handle of the pending post request, kept so onDestroy can cancel it.
     */
    GetterAsync async = null;
    private VideoEnabledWebChromeClient webChromeClient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsID = Config.getIntentInt(this, IntentKeys.ID);

        //starting
        progress = Config.showProgressDialog(this, true);
        // No layout is set until init runs, so cancelling the dialog with back finishes the
        // activity rather than leaving an empty screen.
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        try {
            //this for open by another App
            Intent intent = getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String query = intent.getDataString();
                if (query != null && query.length() >= 5) {
                    Uri uri = Uri.parse(query);
                    NewsID = Integer.parseInt(uri.getQueryParameter("id"));
                }
            }
            ///end by another App
        } catch (Exception e) {
            finish();
            return;
        }
        initOnline();
    }

    @Override
    public void finish() {

        // When JCVideoPlayer.backPress() returns true, this call only releases the videos and the
        // activity stays open; a later call finishes it.
        if (JCVideoPlayer.backPress()) {
            JCVideoPlayer.releaseAllVideos();
        } else {
            super.finish();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts apply to views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initOnline() {
        // Every request here uses CacheMode.ALWAYS; the update menu item calls ClearCashPost for
        // the post before calling this again.
        CacheMode CACHE_MODE = CacheMode.ALWAYS;
        JsonAPI JA;
        // Reuses MainActivity's static JsonAPI, or builds it with init_online while that field is
        // still null.
        if (MainActivity.JSON_API == null)
            JA = MainActivity.init_online(this);
        else
            JA = MainActivity.JSON_API;

        // OnFinish hands data.post to init, which also dismisses the progress dialog; OnError
        // dismisses it itself before showing the retry snackbar.
        async = JA.GetPost(NewsID, CACHE_MODE, new GetterInterface<ResPost>() {
            @Override
            public void OnStrat() {

            }

            @Override
            public void OnRecive(int Line) {

            }

            @Override
            public void OnFinish(ResPost data) {
                init(data.post);
            }

            @Override
            public void OnError(String Data, ApiError err) {
                progress.dismiss();
                fin(err);
            }

            @Override
            public void OnLogin(String RegisterURL) {
                // Shows the login-or-exit prompt; RegisterURL is passed along but login does not
                // use it.
                login(RegisterURL);
                super.OnLogin(RegisterURL);
            }
        });
    }

    protected void fin(ApiError err) {
        // err is not inspected: with no network the message is connect_network, otherwise
        // error_load_data, and the indefinite snackbar's action re-runs initOnline.
        int msg = Config.isNetworkConnected(OnePageActivity.this) != true ? R.string.connect_network : R.string.error_load_data;

        Config.showSnackbarDefault(OnePageActivity.this, findViewById(android.R.id.content), getResources().getString(msg), getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initOnline();
            }
        }, null);
    }

    /**
     * Runs after each successful load, including reloads from the update menu; setContentView
     * rebuilds every view, so listeners and the WebView are set up again each time.
     */
    private void init(final Post post) {
        data = post;
        setContentView(R.layout.activity_one_post);

        progress.dismiss();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.news_title);
        TextView date = (TextView) findViewById(R.id.news_date);
        TextView author = (TextView) findViewById(R.id.news_author);

        View btn_comment = findViewById(R.id.btn_comments);

        // JavaScript, DOM storage and the app cache are on, and cached copies are preferred over
        // the network. Cross-origin access from file URLs is turned off where API 16+ offers the
        // setters, and mixed content is allowed on API 21+.
        webView = (VideoEnabledWebView) findViewById(R.id.news_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Video in full screen
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client gets both layouts, a loading view and the WebView; the empty
        // onProgressChanged makes page progress do nothing.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onBackPressed() {
                // false tells the caller the back press was not used here. On about:blank the
                // WebView goes back in history or the activity finishes, and the superclass result
                // is then returned.
                if (JCVideoPlayer.backPress()) {
                    return false;
                } else {
                    if (webView.getUrl().toLowerCase().equals("about:blank")) {
                        if (webView.canGoBack())
                            webView.goBack();
                        else
                            finish();
                    }
                    return super.onBackPressed();
                }
            }
        };
        // Flags are set with OR and cleared with AND-NOT, so the other window flags keep their
        // values; low-profile mode is used only from API 14.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Hide the status bar and keep the screen on while the video is full screen
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                }

            }
        });
        webView.setWebChromeClient(webChromeClient);
        // Without a post id there is no author, date, comments or label data to show, so those
        // views and the custom-field text areas are hidden.
        if (NewsID == -1) {
            author.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            author.setVisibility(View.GONE);
            btn_comment.setVisibility(View.GONE);
            findViewById(R.id.right_labels).setVisibility(View.GONE);
            findViewById(R.id.lin_custom_field_text).setVisibility(View.GONE);
            findViewById(R.id.lin_custom_field_text_parent).setVisibility(View.GONE);
        }

        title.setText(Config.htmlString(data.title));
        date.setText(data.date);
        author.setText(JA_Config.getAuthorName(post.author));

        // html[0] starts as the raw post content and is then replaced by the full wrapped page.
        final String[] html = {data.content};

        btn_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OnePageActivity.this,
                        CommentActivity.class);
                intent.putExtra("id", data.id);
                // Comments are marked open when comment_status contains "open".
                intent.putExtra("IS_OPEN", data.comment_status.contains("open"));
                startActivity(intent);
            }
        });

        // The wrapper loads a font from the app's assets, takes the text colour from
        // card_description, keeps the background transparent and sets the body right-to-left;
        // "*{max-width:100%;height:auto}" scales images and media down to the WebView width.
        String color = Config.getColorHex(this, R.color.card_description);
        html[0] = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"/><style type=\"text/css\">" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"file:///android_asset/font/1.ttf\")" +
                "}" +
                "body {" +
                "font-family: MyFont;" +
                "font-size: medium;" +
                "text-align: justify;" +
                "min-height:300px;" +
                "background-color:#00000000;" +
                "color:" + color + "}" +

                "*{max-width:100%;height:auto;}" +
                "</style></head>" +
                "<body dir='rtl' style='margin:0px;padding:0px;'>"
                + html[0] + "</body></html>";
        // Relative links in the content resolve against the base URL from h.a(this); the history
        // URL is empty.
        webView.loadDataWithBaseURL(h.a(this), html[0], "text/html", "UTF-8", "");

        ImageView imageView = (ImageView) findViewById(R.id.backdrop);
        // When getThumbLarg gives no URL, the app bar is collapsed instead of loading a backdrop
        // image.
        String url = JA_Config.getThumbLarg(data);
        if (url != "") {
            Glide.with(OnePageActivity.this).load(url).centerCrop().into(imageView);
        } else {
            ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(false);
        }
        // For empty or whitespace-only content, a confirm dialog offers to open the post's web URL
        // instead.
        if (data.content.trim().equals(""))
            Config.showConfirm(
                    getString(R.string.error), getString(R.string.error_empty_post), this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Config.OpenURL(OnePageActivity.this, data.url);
                        }
                    });

        init_custom_fields();

    }

    /**
     * Each media kind has its own button, shown with a popup of its fields only when that list is
     * not empty; text fields become inflated rows in lin_custom_field_text.
     */
    private void init_custom_fields() {
        View costom_download_btn = findViewById(R.id.btn_custom_field_download);//download
        View costom_audio_btn = findViewById(R.id.btn_custom_field_audio);//audio
        View costom_video_btn = findViewById(R.id.btn_custom_field_video);//video
        View costom_image_btn = findViewById(R.id.btn_custom_field_image);//image
        View costom_webview_btn = findViewById(R.id.btn_custom_field_webview);//webview
        View costom_intentjoapp_btn = findViewById(R.id.btn_custom_field_intentjoapp);//intentjoapp
        LinearLayout costom_text = (LinearLayout) findViewById(R.id.lin_custom_field_text);//texts

        List<CustomField> downloads = CustomField.getDownloads(data.custom_fields);
        //download
        if (!downloads.isEmpty()) {
            Config.setPopupCustom(costom_download_btn, downloads, true);

            costom_download_btn.setVisibility(View.VISIBLE);//download
        }

        List<CustomField> videos = CustomField.getVideos(data.custom_fields);
        //videos
        if (!videos.isEmpty()) {
            Config.setPopupCustom(costom_video_btn, videos, true);

            costom_video_btn.setVisibility(View.VISIBLE);//video
        }
        List<CustomField> audios = CustomField.getAudios(data.custom_fields);
        //audios
        if (!audios.isEmpty()) {
            Config.setPopupCustom(costom_audio_btn, audios, true);

            costom_audio_btn.setVisibility(View.VISIBLE);//audios
        }
        List<CustomField> images = CustomField.getImages(data.custom_fields);
        //images
        if (!images.isEmpty()) {
            Config.setPopupCustom(costom_image_btn, images, true);

            costom_image_btn.setVisibility(View.VISIBLE);//images
        }
        List<CustomField> webviews = CustomField.getWebView(data.custom_fields);
        //webviews
        if (!webviews.isEmpty()) {
            Config.setPopupCustom(costom_webview_btn, webviews, true);

            costom_webview_btn.setVisibility(View.VISIBLE);//webviews
        }
        List<CustomField> intentjoapps = CustomField.getIntentJoApp(data.custom_fields);
        //intentjoapps
        if (!intentjoapps.isEmpty()) {
            Config.setPopupCustom(costom_intentjoapp_btn, intentjoapps, true);

            costom_intentjoapp_btn.setVisibility(View.VISIBLE);//intentjoapps
        }
        List<CustomField> texts = CustomField.getTexts(data.custom_fields);
        //texts
        if (!texts.isEmpty()) {

            // Each row shows the field title and all its values joined in order, each passed
            // through getShortString with 0, "\n" and true.
            for (CustomField c : texts) {

                View row = LayoutInflater.from(this).inflate(R.layout.one_custom_text, null);
                TextView titel = (TextView) row.findViewById(R.id.one_custom_title);
                TextView text = (TextView) row.findViewById(R.id.one_custom_text);

                titel.setText(c.title);
                String str = "";
                for (String t : c.value) {
                    str += (Config.getShortString(t, 0, "\n", true));
                }
                text.setText(str);

                costom_text.addView(row);
            }

            costom_text.setVisibility(View.VISIBLE);//texts
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation goes through onBackPressed, so it follows the same video, chrome
            // client and history chain as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.post_update:
                // Only once a post is loaded: clears the WebView cache and this post's API cache,
                // shows the dialog again and refetches; init then rebuilds the whole layout.
                if (data != null) {
                    webView.clearCache(true);
                    JsonAPI JA;

                    if (MainActivity.JSON_API == null)
                        JA = MainActivity.init_online(OnePageActivity.this);
                    else
                        JA = MainActivity.JSON_API;
                    JA.ClearCashPost(data.id);
                    progress.show();
                    initOnline();
                }

                return true;
            case R.id.post_share_text:
                if (data != null)
                    Config.shareTxt(OnePageActivity.this, data.title + "\n\n"
                            + Config.getShortString(data.excerpt, 300, " ...", false) + "\n\n" + data.url + "\n\n" + Config.getPackageName(OnePageActivity.this) +
                            "://" + data.type + "?id=" + data.id);
                return true;


            case R.id.post_get_author:
                if (data != null)
                    if (data.author != null) {
                        // Opens the author index, passing the author id as a string value.
                        Intent open = new Intent(OnePageActivity.this, IndexActivity.class);
                        open.putExtra("value", data.author.id + "");
                        open.putExtra("type", IndexActivity.TypeIndexs.authors_index);
                        startActivity(open);
                    }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a post id no menu is inflated, so update, share and author never appear.
        if (NewsID == -1)
            return super.onCreateOptionsMenu(menu);
        else {
            getMenuInflater().inflate(R.menu.one_post, menu);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it
        // doesn't handle it

        if (!JCVideoPlayer.backPress()) {
            // webView is null until init runs, so before a post loads back goes straight to the
            // default behaviour. After that, a true result from the chrome client ends handling,
            // and otherwise WebView history is tried first.
            if (webView != null)
                if (!webChromeClient.onBackPressed()) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return;
                    }
                } else
                    return;
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions from destroy are ignored; the request is cancelled only if it has not already
        // been cancelled.
        if (webView != null)
            try {
                webView.destroy();
                webView = null;
            } catch (Exception e) {

            }
        if (async != null)
            if (!async.isCancelled())
                async.cancel(true);
        super.onDestroy();

    }


    /**
     * Its View parameter fits an android:onClick layout binding; data is read without a null
     * check, so it must already be loaded.
     */
    public void open_browser(View v) {
        Config.OpenURL(this, data.url);
    }

    void login(String RegisterURL) {
        Login.showLOGINorEXIT(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK whose LOGIN extra equals RESULT_LOGIN_OK reloads the post; any other
        // outcome shows the login-or-exit prompt again.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK)
                    initOnline();
                else
                    Login.showLOGINorEXIT(this);
            } else {
                // No NEW_TOKEN
                Login.showLOGINorEXIT(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player's videos whenever the activity leaves the foreground, so playback
        // does not continue in the background.
        JCVideoPlayer.releaseAllVideos();
    }
}
