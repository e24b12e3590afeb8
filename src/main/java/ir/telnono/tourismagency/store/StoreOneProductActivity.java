/*
 * Shows one store product. onCreate takes the product id from the intent extra, or from the "id"
 * query parameter of an ACTION_VIEW link, then initOnline requests that product behind a
 * cancelable progress dialog. On success, init inflates the layout and fills in the title, short
 * text, prices, pay button, rating, an HTML description in a video-capable WebView, the image
 * pager and the custom-field buttons. On failure, fin shows a snackbar whose retry calls
 * initOnline again. The loaded Product is kept in data, which the click handlers for quantity,
 * pay, details, description and browser read.
 */
package ir.telnono.tourismagency.store;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import bejo.a.h;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CustomField;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.woo.Getter.GetterAsyncWoo;
import bejo.woo.Res.ProductModels.Attribute;
import bejo.woo.Res.ProductModels.Image;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.WooApi;

import com.bejo.player.video.JCVideoPlayer;

import ir.telnono.tourismagency.CommentActivity;
import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.ImageZoomHelper;
import ir.telnono.tourismagency.Login;
import ir.telnono.tourismagency.LoginActivity;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.adapters.ImagePagerAdapter;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;
import ir.telnono.tourismagency.webview.VideoEnabledWebChromeClient;
import ir.telnono.tourismagency.webview.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * وقتی یک محصل باز می شود این نمایش داده می شود.
 *
 */
public class StoreOneProductActivity extends AppCompatActivity {
    /**
     * Holds the intent extra key under which callers pass the product id.
     */
    public class IntentKeys {
        public static final String ProductID = "ProductID";
    }

    /**
     * Receives every touch through dispatchTouchEvent; its listener below is empty and is only
     * registered between onResume and onPause.
     */
    ImageZoomHelper imageZoomHelper;
    ImageZoomHelper.OnZoomListener onZoomListener;
    private ProgressDialog progress = null;
    /**
     * Stays -1 until onCreate reads the extra; a deep link's id replaces the extra value.
     */
    private int ProductID = -1;
    /**
     * Holds the request handle returned by the latest initOnline call.
     */
    GetterAsyncWoo async = null;
    /**
     * Set by init when the request succeeds and null before that, which is why several handlers
     * check it.
     */
    Product data;
    VideoEnabledWebView webView;
    private ViewPager imagePager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first so a normal in-app launch has an id; the ACTION_VIEW branch below may
        // overwrite it.
        ProductID = Config.getIntentInt(this, IntentKeys.ProductID);

        progress = Config.showProgressDialog(this, true);
        // Cancelling the dialog closes the activity, because nothing else is on screen while
        // loading; ignoring outside taps keeps a stray touch from ending the screen.
        progress.setCanceledOnTouchOutside(false);

        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        try {
            Intent intent = getIntent();
            String action = intent.getAction();

            // For a link whose query is id=42, getQueryParameter gives "42" and ProductID becomes
            // 42. With no id parameter, parseInt gets null and throws, and the catch ends the
            // activity. A data string shorter than five characters is ignored and the extra id is
            // kept.
            if (Intent.ACTION_VIEW.equals(action)) {
                String dataString = intent.getDataString();
                if (dataString != null && dataString.length() >= 5) {
                    ProductID = Integer.parseInt(Uri.parse(dataString).getQueryParameter("id"));
                }
            }
        } catch (Exception ex) {
            finish();
            // Returning stops initOnline from running with an id that failed to parse.
            return;
        }

        imageZoomHelper = new ImageZoomHelper(this);
        onZoomListener = new ImageZoomHelper.OnZoomListener() {
            @Override
            public void onImageZoomStarted(View view) {
            }

            @Override
            public void onImageZoomEnded(View view) {
            }
        };

        // The request starts at once; no layout is set until it succeeds, so only the progress
        // dialog is visible before then.
        initOnline();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initOnline() {
        // Each call, from onCreate, the snackbar retry or a successful login, starts a new
        // request. OnStrat shows the progress dialog, OnFinish hands the product to init, and
        // OnError dismisses the dialog and calls fin.
        async = WooApi.getOneProduct(ProductID, new GetterInterface<Product>() {
            @Override
            public void OnStrat() {
                // The same dialog is reused, so it shows again on every retry after fin dismissed
                // it.
                progress.show();
            }

            @Override
            public void OnRecive(int Line) {

            }

            @Override
            public void OnFinish(Product data) {
                init(data);
            }

            @Override
            public void OnError(String Data, ApiError err) {
                progress.dismiss();
                fin(err);
            }

            @Override
            public void OnLogin(String RegisterURL) {
                // login ignores the URL and shows the login-or-exit prompt; its result arrives in
                // onActivityResult, which reruns initOnline on success.
                login(RegisterURL);
                super.OnLogin(RegisterURL);
            }
        });
    }

    /**
     * اگر خطا رخ داد عملیات های پایانی را انجام می دهد
     */
    protected void fin(ApiError err) {
        int mess;
        // Chooses the message by connectivity: the load-error text when a network is connected,
        // otherwise the connect-network prompt.
        if (Config.isNetworkConnected(this)) {
            mess = R.string.error_load_data;
        } else {
            mess = R.string.connect_network;
        }
        // The indefinite snackbar stays until its retry action runs. Before the first successful
        // load, android.R.id.content is the activity's still-empty content frame.
        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(mess), getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initOnline();
            }
        }, null);
    }

    private void init(Product product) {

        // Stored before any views are built, because the click listeners created below read data.
        data = product;

        // The layout is inflated only here, so views looked up elsewhere exist only after a
        // successful load.
        setContentView(R.layout.store_activity_one_product);
        progress.dismiss();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the product title has its own TextView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.store_productpage_title);
        TextView description_short = (TextView) findViewById(R.id.store_productpage_description_short);
        View btn_comment = findViewById(R.id.btn_comments);
        Button pay_btn = (Button) findViewById(R.id.store_pay_btn);
        TextView price_txt = (TextView) findViewById(R.id.store_price_old);
        webView = (VideoEnabledWebView) findViewById(R.id.store_productpage_description);
        RatingBar rating = (RatingBar) findViewById(R.id.store_productpage_rating);
        TextView rating_txt = (TextView) findViewById(R.id.store_productpage_rating_txt);

        // Transparent so the layout behind shows through; it matches the #00000000 body background
        // set in the HTML below.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);

        // JavaScript and plugins are enabled for embedded media. LOAD_CACHE_ELSE_NETWORK uses any
        // cached copy of a resource, even an expired one, before going to the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(      WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // html5 video
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // Inflated with a null parent, so the view is not yet in any hierarchy when handed to the
        // client.
        View loadingView =  getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // The client gets the normal layout, the video container, the loading view and the
        // WebView; progress updates are ignored.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onBackPressed() {
                boolean handled = false;
                // If the player consumes the press, this returns false. Otherwise, when the page
                // URL is about:blank, the WebView goes back or the activity finishes, and the
                // parent client's result is what gets returned.
                if (JCVideoPlayer.backPress()) {
                    handled = false;
                } else {
                    if (webView.getUrl().toLowerCase().equals("about:blank")) {
                        if (webView.canGoBack()) webView.goBack();
                        else {
                            finish();
                        }
                    }
                    handled = super.onBackPressed();
                }

                return handled;
            }
        };
        // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the system
        // bars. Leaving clears both flags with &= ~ and shows the bars again. setAttributes must
        // be called for the flag changes to take effect.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // SYSTEM_UI_FLAG_LOW_PROFILE and SYSTEM_UI_FLAG_VISIBLE need API 14.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webView.setWebChromeClient(webChromeClient);

        title.setText(Config.htmlString(data.title));
        // The short description is cut with a limit of 200, and ",..." is appended only when the
        // raw text is longer than 200. A 350-character text gets the suffix; a 150-character one
        // does not.
        CharSequence str_short = Config.getShortString(data.short_description, 200, "");
        description_short.setText(str_short + (data.short_description.length() > 200 ? ",..." : ""));

        // Shows the formatted price, two spaces, a bar, two spaces and the pay label, or the
        // not-in-stock text. pay() checks in_stock again on its own.
        if (data.in_stock) {
            pay_btn.setText(Config.feeFormat(this, data.price) + "  |  " + getString(R.string.pay));
        } else {
            pay_btn.setText(getString(R.string.not_in_stock));
        }

        // A struck-through old price appears only when regular_price is non-empty and differs from
        // price. Regular "120" with price "90" shows a struck "120"; equal or empty hides the
        // view. The comparison is on strings, so "90" and "90.00" count as different.
        if (!data.regular_price.equals("") && !data.regular_price.equals(data.price)) {
            price_txt.setPaintFlags(price_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price_txt.setText(Config.feeFormat(this, data.regular_price));
        } else {
            price_txt.setVisibility(View.GONE);
        }
        String html = data.description;

        // Opens comments for this product id, passing IS_OPEN=true.
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreOneProductActivity.this, CommentActivity.class);
                intent.putExtra("id", data.id);
                intent.putExtra("IS_OPEN", true);
                startActivity(intent);
            }
        });

        // Wraps the description in a full HTML page. The page uses a font from the app assets,
        // justified right-to-left text and the card_description color. max-width:100% on every
        // element shrinks images and embeds to the screen width.
        html = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"/><style type=\"text/css\">@font-face " +
                "{font-family: MyFont;src: url(\"file:///android_asset/font/1.ttf\")}" +
                "body {font-family: MyFont;font-size: medium;text-align: justify;min-height:300px;" +
                "background-color:#00000000;color:" + Config.getColorHex(this, R.color.card_description) + "}" +
                "*{max-width:100%;height:auto;}" +
                "</style></head><body dir='rtl' style='margin:0px;padding:0px;'>" + html + "</body></html>";
        // The first argument is the base URL against which relative links in the description
        // resolve; the history URL is empty.
        webView.loadDataWithBaseURL(h.a(this), html, "text/html", "UTF-8", "");

        // Without images the app bar is collapsed so no empty header shows; otherwise the pager is
        // built.
        if (data.images == null || data.images.size() == 0) {
            AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
            appBar.setExpanded(false);
        } else {
            initImageViewer();
        }
        // average_rating is a string that must parse as a float; for example "4.50" gives 4.5
        // stars.
        rating.setRating(Float.parseFloat(data.average_rating));
        // rating_count is turned into a string before formatting, so the rating_lbl resource must
        // take its argument as a string placeholder.
        rating_txt.setText(String.format(Locale.US, getString(R.string.rating_lbl), "" + data.rating_count));

        // Custom fields are built only when the meta entry exists and holds a String, which is
        // parsed as JSON.
        if (data.product_meta != null && data.product_meta.containsKey("joapp_fealds") &&
                data.product_meta.get("joapp_fealds") instanceof String) {
            init_custom_fields();
        }
    }

    /**
     * Handles both stepper buttons: the plus id adds one and any other view subtracts one. The
     * result is raised to at least 1, then capped at stock_quantity when stock is managed. From
     * "1", minus gives 0 and then 1; from 3 with a stock of 3, plus gives 4 and then 3. Because
     * the cap comes after the floor, a stock of 0 yields 0.
     */
    public void count_product(View view) {
        if (data != null) {
            TextView text_count = (TextView) findViewById(R.id.store_count_product_txt);
            int count = Integer.parseInt(text_count.getText().toString());
            if (view.getId() == R.id.store_count_product_plus) {
                count++;
            } else {
                count--;
            }
            if (count <= 0) {
                count = 1;
            }
            if (data.managing_stock) {
                if (count > data.stock_quantity) {
                    count = data.stock_quantity;
                }
            }

            text_count.setText(count + "");
        }
    }

    /**
     * Each category of custom field (download, video, audio, image, web view, intent) gives its
     * button a popup with the matching fields and makes it visible. Categories without fields
     * leave their buttons as the layout set them. Text fields become rows in a linear layout.
     */
    void init_custom_fields() {
        List<CustomField> fields = new ArrayList<>();
        String json = data.product_meta.get("joapp_fealds").toString();
        // The empty list above is replaced by the parse result, which may be null; the check below
        // covers both null and empty.
        fields = CustomField.jsonToCustomFields(json);
        if (fields != null && fields.size() != 0) {
            View costom_download_btn = findViewById(R.id.btn_custom_field_download);
            View costom_audio_btn = findViewById(R.id.btn_custom_field_audio);
            View costom_video_btn = findViewById(R.id.btn_custom_field_video);
            View costom_image_btn = findViewById(R.id.btn_custom_field_image);
            View costom_webview_btn = findViewById(R.id.btn_custom_field_webview);
            View costom_intentjoapp_btn = findViewById(R.id.btn_custom_field_intentjoapp);
            LinearLayout costom_text = (LinearLayout) findViewById(R.id.lin_custom_field_text);

            List<CustomField> found = CustomField.getDownloads(fields);
            if (!found.isEmpty()) {
                Config.setPopupCustom(costom_download_btn, found, true);
                costom_download_btn.setVisibility(View.VISIBLE);
            }

            found = CustomField.getVideos(fields);
            if (!found.isEmpty()) {
                Config.setPopupCustom(costom_video_btn, found, true);
                costom_video_btn.setVisibility(View.VISIBLE);
            }

            found = CustomField.getAudios(fields);
            if (!found.isEmpty()) {
                Config.setPopupCustom(costom_audio_btn, found, true);
                costom_audio_btn.setVisibility(View.VISIBLE);
            }

            found = CustomField.getImages(fields);
            if (!found.isEmpty()) {
                Config.setPopupCustom(costom_image_btn, found, true);
                costom_image_btn.setVisibility(View.VISIBLE);
            }

            found = CustomField.getWebView(fields);
            if (!found.isEmpty()) {
                Config.setPopupCustom(costom_webview_btn, found, true);
                costom_webview_btn.setVisibility(View.VISIBLE);
            }

            found = CustomField.getIntentJoApp(fields);
            if (!found.isEmpty()) {
                Config.setPopupCustom(costom_intentjoapp_btn, found, true);
                costom_intentjoapp_btn.setVisibility(View.VISIBLE);
            }

            List<CustomField> texts = CustomField.getTexts(fields);
            if (!texts.isEmpty()) {
                // One row per text field: the title plus all of its values, each passed through
                // getShortString with a newline argument and joined into one string.
                for (CustomField customField : texts) {
                    View v = LayoutInflater.from(this).inflate(R.layout.one_custom_text, null);
                    TextView titel = (TextView) v.findViewById(R.id.one_custom_title);
                    TextView text = (TextView) v.findViewById(R.id.one_custom_text);
                    titel.setText(customField.title);
                    String str = "";
                    for (String t1 : customField.value) {
                        str += Config.getShortString(t1, 0, "\n", true);
                    }
                    text.setText(str);
                    costom_text.addView(v);
                }
                costom_text.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void finish() {
        // When the video player consumes the back press, only its videos are released and the
        // activity stays open. Every finish() call, including from the dialog cancel, the link
        // failure and the pay paths, goes through this check.
        if (JCVideoPlayer.backPress()) {
            JCVideoPlayer.releaseAllVideos();
        } else {
            super.finish();
        }
    }

    private void initImageViewer() {
        imagePager = (ViewPager) findViewById(R.id.store_oneproduct_imagespager);
        imagePager.setAlwaysDrawnWithCacheEnabled(true);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        // i counts every entry, including null ones, so each fragment's index matches its position
        // in data.images, while AllImages keeps only non-null sources.
        int i = -1;
        final List<String> AllImages = new ArrayList<>();
        for (final Image img : data.images) {
            i++;
            if (img != null && img.src != null) {
                AllImages.add(img.src);
                ImageFragment frag = new ImageFragment();
                frag.setImageFragment(img.src, i);
                frag.setOnClickEvent(new SelectDialogEvent<Integer>() {
                    @Override
                    public void onSelect(Integer integer, Dialog dialog) {
                        // Swaps the clicked image to the front so the viewer opens on it: with [a,
                        // b, c], clicking c gives [c, b, a]. The list is shared across clicks, so
                        // a later click on b gives [b, c, a].
                        if (AllImages.size() > 1) {
                            int old_index = AllImages.indexOf(img.src);
                            AllImages.set(old_index, AllImages.get(0));
                            AllImages.set(0, img.src);
                        }

                        Config.showImage(StoreOneProductActivity.this, AllImages);
                    }
                });
                adapter.addFragment(frag, img);
            }
        }
        imagePager.setAdapter(adapter);

        // Links the dot indicator to the pager; any exception here, such as a missing view, is
        // swallowed so the images still show.
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
            tabLayout.setupWithViewPager(imagePager);
        } catch (Exception e){

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so it gets the same video and WebView
            // handling as the hardware back key.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to consume the press, then the chrome client. If the
        // client does not handle it, the WebView goes back in its history, or the default back
        // runs. Before init, or after onDestroy, webView is null and the default back runs.
        if (JCVideoPlayer.backPress()) {
        } else if (webView != null && !webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            } else {
                super.onBackPressed();
            }
        } else if (webView == null) {
            super.onBackPressed();
        }
    }

    /**
     * Created in init together with webView, so it is non-null whenever webView is, which
     * onBackPressed depends on.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // Setting the field to null after destroy sends later back presses to the null
                // branch of onBackPressed.
                webView.destroy();
                webView=null;
            } catch (Exception e) {

            }
        }
        // A dialog still showing would leak its window.
        progress.dismiss();

        super.onDestroy();
    }

    public void open_browser(View view){
        // Hands the product's permalink to Config.OpenURL.
        Config.OpenURL(this, data.permalink);
    }

    void login(String url) {
        Login.showLOGINorEXIT(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled here. A reload needs RESULT_OK plus a LOGIN extra
        // equal to RESULT_LOGIN_OK; every other outcome shows the prompt again.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    initOnline();
                } else {
                    Login.showLOGINorEXIT(this);
                }
            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }

    public void show_description(View v) {
        if (data != null) {
            // Shows the title and the short description, passed through getShortString with -1, in
            // a confirm dialog.
            Config.showConfirm(data.title, Config.getShortString(data.short_description, -1, "", true), this, null);
        }
    }

    /**
     * Puts a physical-properties group first, when weight or dimensions are present, ahead of the
     * product's own attributes. A non-null dimensions object adds the group even if its three
     * sizes are null. Each size gets the unit appended, so length "20" with unit "cm" reads as the
     * length label, " : ", then "20cm".
     */
    public void view_details(View v) {
        Intent intent = new Intent(this, StoreAttributeActivity.class);
        List<Attribute> attributes = new ArrayList<>();
        Attribute physicalAttr = new Attribute();
        physicalAttr.name = getString(R.string.physical_attr);
        physicalAttr.options = new ArrayList<>();

        boolean have_details = false;
        if (data.weight != null) {
            have_details = true;
            physicalAttr.options.add(getString(R.string.weight) + " : " + data.weight);
        }
        if (data.dimensions != null) {
            have_details = true;
            String unit = "";
            if (data.dimensions.unit != null) {
                unit = data.dimensions.unit;
            }

            if (data.dimensions.length != null) {
                physicalAttr.options.add(getString(R.string.length) + " : " + data.dimensions.length + unit);
            }
            if (data.dimensions.width != null) {
                physicalAttr.options.add(getString(R.string.width) + " : " + data.dimensions.width + unit);
            }
            if (data.dimensions.height != null) {
                physicalAttr.options.add(getString(R.string.height) + " : " + data.dimensions.height + unit);
            }
        }

        if (have_details) {
            attributes.add(physicalAttr);
        }

        attributes.addAll(Attribute.getAttrebiuts(data.attributes));

        if (attributes.size() != 0) {
            // The list is passed through a static field rather than intent extras, so it must be
            // set before startActivity; with no attributes nothing opens.
            StoreAttributeActivity.Attrs = attributes;
            startActivity(intent);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The zoom helper sees every touch first; when it consumes one, normal dispatch is
        // skipped.
        return imageZoomHelper.onDispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageZoomHelper.addOnZoomListener(onZoomListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing videos on pause stops playback from continuing in the background.
        JCVideoPlayer.releaseAllVideos();

        imageZoomHelper.removeOnZoomListener(onZoomListener);
    }

    /**
     * An out-of-stock product shows a snackbar anchored on the WebView. If the attributes yield
     * variations, the choices go into attrs through select_attrs. The product is then added with
     * the current count, and the bag callback opens the bag and finishes. Otherwise the product is
     * added without variations.
     */
    public void pay(View view) {
        if (data != null) {
            if (!data.in_stock) {
                Config.showSnackbarDefault(this, webView, getString(R.string.product_not_stock));
            } else {
                if (data.attributes != null && !data.attributes.isEmpty()) {
                    List<Attribute.JoAppVariation> atr_variation = Attribute.getJoAppVariations(data.attributes);
                    if (!atr_variation.isEmpty()) {
                        final Map<String, Pair<String, Integer>> attrs = new HashMap<>();
                        select_attrs(0, atr_variation, attrs, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                ShoppingBag.newShoping(data, getCount(), attrs, new ShoppingBag.BagChange() {
                                    @Override
                                    public void OnBagChanges(List<ShoppingBag.ShoppType> bag) {
                                        ShoppingBag.startActivity(StoreOneProductActivity.this);
                                        finish();
                                    }
                                }, StoreOneProductActivity.this);
                                // select_attrs ignores this return value.
                                return false;
                            }
                        });
                    } else {
                        startPayWithoutVariation();
                    }

                } else {
                    startPayWithoutVariation();
                }

            }
        }
    }

    public int getCount() {
        TextView txt = (TextView) findViewById(R.id.store_count_product_txt);
        // Reads the same counter text that count_product edits.
        return Integer.parseInt(txt.getText().toString());
    }

    private void startPayWithoutVariation() {
        // With no variations and no callback, the bag is opened right after adding instead of
        // waiting for a change event.
        ShoppingBag.newShoping(data, getCount(), null, null, this);
        ShoppingBag.startActivity(StoreOneProductActivity.this);
        finish();
    }

    /**
     * One dialog covers all variations. On selection, each variation's chosen entry,
     * variations.get(Selected), is stored under its name, so a repeated name keeps the last
     * choice. The callback then proceeds with the purchase.
     */
    public void select_attrs(final int index, final List<Attribute.JoAppVariation> varis, final Map<String, Pair<String, Integer>> results, final Handler.Callback callback) {
        StoreSelectAttrDialog dialog = new StoreSelectAttrDialog(this, R.style.DialogSlideAnim);
        dialog.setVariation(varis);
        dialog.setEvent(new SelectDialogEvent<List<Attribute.JoAppVariation>>() {
            @Override
            public void onSelect(List<Attribute.JoAppVariation> joAppVariations, Dialog dialog) {
                for (Attribute.JoAppVariation var : joAppVariations) {
                    results.put(var.name, var.variations.get(var.Selected));
                }
                callback.handleMessage(null);
                super.onSelect(joAppVariations, dialog);
            }
        });
        dialog.show();
    }
}
