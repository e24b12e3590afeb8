/*
 * Shows the store's home screen. On creation it fetches product categories and sliders from the
 * shop API and puts a pseudo new-products category in front of them. It then fills a one-column
 * list and the navigation drawer from that same list. The static AllCategories list is shared by
 * the drawer, whose category items map back to it by menu order, and by the adapter, which gets a
 * copy. Drawer entries open the bag, filters, downloads, orders, categories, the main site or the
 * about page; downloads and orders need a login, and downloads also need write-storage permission.
 * When the store is the launcher screen, leaving takes two back presses and destroying the
 * activity ends the process.
 */
package ir.telnono.tourismagency.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResCategorys;
import bejo.jsonapi.Slider;
import bejo.woo.Helpers.TimeStamp;
import bejo.woo.Res.DownloadModels.Download;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.WooApi;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.Extensions;
import ir.telnono.tourismagency.JA_Config;
import ir.telnono.tourismagency.Login;
import ir.telnono.tourismagency.LoginActivity;
import ir.telnono.tourismagency.MainActivity;
import ir.telnono.tourismagency.PermissionsManager;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.UpdateApplication;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;
import ir.telnono.tourismagency.store.adapters.StoreCategoryAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreActivity extends AppCompatActivity {

    /**
     * Categories from the last successful load, with the pseudo category at index 0. Drawer
     * category clicks index into this list, so its order must match the menu built from it in
     * setupViewPager.
     */
    public static List<Category> AllCategories = null;
    /**
     * The most recently created instance. Static callbacks, intents, dialogs and permission checks
     * use it as their context.
     */
    public static Context context = null;
    static AppBarLayout appBar;
    /**
     * Progress view switched by the static showProgress. It is assigned in onCreate, so
     * showProgress must not run before that.
     */
    public static View progress;
    List<Slider> AllSliders = null;
    RecyclerView gridView;
    NavigationView navigationView;
    Toast networkToast = null;
    CircleImageView avatar;
    TextView username, logined;
    /**
     * Starts true. It becomes false once the server demands a login; after that a cancelled or
     * failed login brings back the login-or-exit prompt, and FINISH_STRONG is allowed to close the
     * activity.
     */
    private boolean login_is_optional = true;
    /**
     * True when the store is the launcher screen. It makes the main-site drawer item visible,
     * turns on the two-step exit in finish and makes onDestroy end the process.
     */
    boolean isMain = false;
    /**
     * Set by the first back press on the launcher store. A second press while the exit snackbar is
     * showing closes the activity; dismissing the snackbar or restarting the activity clears the
     * flag.
     */
    boolean ExitTwo = false;

    private DrawerLayout mDrawerLayout;
    private GridLayoutManager layoutManager;
    private ImageButton showMenuBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the launcher, push setup runs only if allowed. The splash shows once, guarded by
        // MainActivity's static flag so the main screen does not show it again.
        if (Extensions.storeIsLuncher(this)) {
            if (Extensions.getAllowPushe())
                Pushe.initialize(this, false);
            if (!MainActivity.showedSplash) {
                MainActivity.showedSplash = true;
                Config.Splash(StoreActivity.this);
            }
            isMain = true;
        }
        setContentView(R.layout.activity_store);
        // The static fields are set before startOnline runs, because its callbacks and
        // showProgress read context and progress.
        context = this;
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        progress = findViewById(R.id.fab);
        // This only warns the user. startOnline below checks the connection again and offers a
        // retry.
        if (!Config.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, appBar, getString(R.string.connect_network));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(false);
        showMenuBtn = (ImageButton) findViewById(R.id.showMenu);
        // The listener reads mDrawerLayout when it is clicked, so assigning the field on the
        // following lines is early enough.
        showMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.END);
            }
        });
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid a single column.
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        setupDrawerContent(navigationView);
        // The header views are kept in fields so that initUserAccount can refresh the name, the
        // account link and the avatar on every resume and after login or logout.
        View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header);
        username = (TextView) headerLayout.findViewById(R.id.account_username);
        logined = (TextView) headerLayout.findViewById(R.id.account_logined);
        avatar = (CircleImageView) headerLayout.findViewById(R.id.account_profile_image);

        // The main-site item is shown only when the store itself was launched first.
        if (isMain) {
            navigationView.getMenu().findItem(R.id.nav_mainsite).setVisible(true);
        }

        setTitle(getString(R.string.store) + " " + getTitle());
        startOnline();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void search(View view) {
        Intent intent = new Intent(this, StoreSearchActivity.class);
        startActivity(intent);
    }

    public void store(View view) {
        ShoppingBag.startActivity(this);
    }


    /**
     * Loads categories from the server. Each path ends either in a filled list or in a snackbar
     * whose retry calls this method again. The account header is refreshed first so that a login
     * just completed shows at once.
     */
    public void startOnline() {
        initUserAccount();
        showProgress(true);
        // The request always asks for fresh data and does not use the cache.
        CacheMode mode = CacheMode.OFF_CACHE;
        if (!Config.isNetworkConnected(this)) {
            // When offline no request is sent; the indefinite snackbar's retry repeats the whole
            // check.
            Config.showSnackbarDefault(this, navigationView, getString(R.string.connect_network), getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreActivity.this.startOnline();
                }
            }, null);
        } else {
            MainActivity.init_online(this).GetWooCategorys(mode, new GetterInterface<ResCategorys>() {
                @Override
                public void OnStrat() {
                    StoreActivity.showProgress(true);
                }

                @Override
                public void OnRecive(int Line) {

                }

                @Override
                public void OnFinish(final ResCategorys data) {
                    // If the server reports no shop data there is nothing to show, so the only
                    // action offered closes the activity through the base finish, skipping the
                    // drawer and two-press checks.
                    if (!data.using_woocommerce) {
                        Config.showSnackbarDefault(StoreActivity.this, StoreActivity.this.navigationView, StoreActivity.this.getString(R.string.empty_data), StoreActivity.this.getString(R.string.exit), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StoreActivity.super.finish();
                            }
                        }, null);
                    } else {
                        // The received list itself is kept and changed. Inserting at index 0 below
                        // shifts every real category up by one, and the drawer's order-minus-one
                        // lookup depends on that shift.
                        AllCategories = data.categories;
                        AllSliders = data.sliders;
                        // pseudo category -999 lists all (newest) products
                        Category allproducts = new Category(null);
                        allproducts.id = -999;
                        allproducts.title = getString(R.string.new_products);
                        AllCategories.add(0, allproducts);
                        StoreActivity.showProgress(false);
                        // The adapter and the drawer are built only after the insert, so both see
                        // the same order.
                        setupViewPager();
                        // Keeps the server time value in WooApi's static field.
                        WooApi.timeStamp = new TimeStamp(data.t);
                        // Compares the version code the server reports with the installed app. If
                        // there is an update, the snackbar's button starts it from the APK URL the
                        // server sent.
                        if (UpdateApplication.checkExistUpdate(StoreActivity.this, data.joapp_api_version_code)) {
                            Config.showSnackbarDefault(StoreActivity.this, StoreActivity.this.navigationView, StoreActivity.this.getString(R.string.update_alert), StoreActivity.this.getString(R.string.update), Snackbar.LENGTH_INDEFINITE, update(data.joapp_api_apk_url), null);
                        }
                    }
                }

                private View.OnClickListener update(final String url) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UpdateApplication.Update(StoreActivity.this, url);
                        }
                    };
                }

                @Override
                public void OnLogin(String RegisterURL) {
                    StoreActivity.showProgress(false);
                    Login.showLOGINorEXIT(StoreActivity.this);
                    login_is_optional = false;
                    super.OnLogin(RegisterURL);
                }

                @Override
                public void OnError(String Data, ApiError err) {
                    // A connection toast is shown only when none is visible and the device is
                    // offline, so repeated errors do not stack toasts. The error snackbar with its
                    // retry always shows.
                    if (StoreActivity.this.networkToast == null || StoreActivity.this.networkToast.getView().getWindowVisibility() != View.VISIBLE)
                        if (!Config.isNetworkConnected(StoreActivity.this)){
                            if (networkToast!=null)
                                networkToast.cancel();
                            networkToast = Config.showToastDefault(StoreActivity.this, StoreActivity.this.getString(R.string.connect_network));
                        }
                    StoreActivity.showProgress(false);
                    Config.showSnackbarDefault(StoreActivity.this, StoreActivity.this.gridView, StoreActivity.this.getString(R.string.error_) + " " + err.ErrorMessage, StoreActivity.this.getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StoreActivity.this.startOnline();
                        }
                    }, null);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // A RESULT_OK that lacks the LOGIN extra with the success code still counts as not
                // logged in.
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    this.startOnline();
                } else {
                    if (!login_is_optional)
                        Login.showLOGINorEXIT(this);
                }
            } else {
                if (!login_is_optional)
                    Login.showLOGINorEXIT(this);
            }
        }
    }

    @Override
    protected void onResume() {
        initUserAccount();
        count_store();
        super.onResume();
    }

    /**
     * Writes the bag count on the badge and hides the badge at zero; for example, 3 shows "3" and
     * 0 hides it.
     */
    void count_store() {
        TextView text_bag_count = (TextView) findViewById(R.id.store_bag_count);
        text_bag_count.setText("" + ShoppingBag.getCount(this));
        if (ShoppingBag.getCount(this) == 0) {
            text_bag_count.setVisibility(View.GONE);
        } else {
            text_bag_count.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty stored user name or an empty password counts as logged out. In that case the header
     * shows the default avatar and the account link opens LoginActivity for a result. Otherwise
     * the link offers logout through a snackbar.
     */
    public void initUserAccount() {
        Login.USER user = Login.getUSER(this);
        if ("".equals(user.User) || "".equals(user.Pass)) {
            username.setText(R.string.notlogin);
            logined.setText(R.string.account);
            avatar.setImageResource(R.drawable.drawer_header_profile);
            avatar.setOnClickListener(null);
            logined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoreActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.REQUEST_CODE);
                }
            });
        } else {

            // The name and avatar are set only when the stored user has author details; the logout
            // link is attached either way.
            if (user.author != null) {
                username.setText(JA_Config.getAuthorName(user.author));
                logined.setText(R.string.logout);
                // The author's email goes straight into the Gravatar avatar path. The d parameter
                // carries a URL-encoded default image, which Gravatar serves when it has no avatar
                // for that email.
                Glide
                        .with(this).load("https://secure.gravatar.com/avatar/" + user.author.email + "?size=75&d=" + URLEncoder.encode("https://s.gravatar.com/avatar/00000000000000000000000000000000?s=80&r=x")).override(150, 150).fitCenter().into(avatar);
            }
            logined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View.OnClickListener onClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilding the header after logout switches the link back to opening
                            // the login screen.
                            Login.LogOut(StoreActivity.this);
                            initUserAccount();
                        }
                    };
                    Config.showSnackbarDefault(StoreActivity.this, navigationView, StoreActivity.this.getString(R.string.logout), StoreActivity.this.getString(R.string.exit_label), Snackbar.LENGTH_SHORT, onClick, null);
                }
            });
        }
    }


    public void edit_user(View view) {
        Login.editUserNickName(this);
    }

    /**
     * Every action item, the home button included, opens the drawer on the end side, and the event
     * is always consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;
            default:
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;

        }
        return true;
    }

    /**
     * The adapter gets its own copy of the categories. The drawer menu is built from the shared
     * list that item clicks index into.
     */
    private void setupViewPager() {
        List<Category> categories;
        categories = new ArrayList<Category>(AllCategories);

        final StoreCategoryAdapter adapter = new StoreCategoryAdapter(this, categories, AllSliders);
        gridView.setAdapter(adapter);

        Menu menu = navigationView.getMenu();
        JA_Config.setMenus(this, AllCategories, menu, R.drawable.ic_arrow_left);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {

                        // The bag check stands apart from the chain below, so the bag opens and
                        // the drawer still closes at the end.
                        if (menuItem.getItemId() == R.id.nav_store_bag) {
                            store(navigationView);
                        }


                        if (menuItem.getItemId() == R.id.nav_store_filter) {
                            ShowFilters();
                        } else if (menuItem.getItemId() == R.id.nav_downloads) {
                            showDownloads();

                        } else if (menuItem.getItemId() == R.id.nav_orders) {
                            showOrders();
                        } else if (menuItem.getItemId() == R.id.nav_mainsite) {
                            Intent intent = new Intent(StoreActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        // category items are added with group ids from 100 and ordered from 1
                        if (menuItem.getGroupId() >= 100) {
                            // Any failure, such as an index beyond the list, is swallowed here, so
                            // the click only closes the drawer.
                            try {
                                int index = menuItem.getOrder() - 1;
                                // The product list is started with the static context, which is
                                // the latest StoreActivity instance.
                                Intent intent = new Intent(StoreActivity.context, StoreProductsActivity.class);
                                Category category = AllCategories.get(index);
                                String catname = category.slug;
                                if (category.id == -999)
                                    catname = "";
                                intent.putExtra("CATEGORE", catname);
                                intent.putExtra("CATEGORENAME", category.title);
                                StoreActivity.context.startActivity(intent);
                            } catch (Exception ignored) {
                            }
                        } else if (menuItem.getGroupId() == 99) {
                            JA_Config.openAbout(StoreActivity.this);
                        }
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    @Override
    protected void onStart() {
        // A fresh start clears any half-finished two-press exit.
        ExitTwo = false;
        super.onStart();
    }

    @Override
    public void finish() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (isMain) {
            if (!ExitTwo) {
                ExitTwo = true;
                Config.showSnackbarDefault(StoreActivity.this, gridView, getString(R.string.exit), getString(R.string.exit_label), Snackbar.LENGTH_SHORT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreActivity.super.finish();
                    }
                }, new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Dismissal, whether by timeout or by its action, resets the flag, so a
                        // later back press asks again.
                        StoreActivity.this.ExitTwo = false;
                        super.onDismissed(snackbar, event);
                    }
                });
            } else super.finish();
        } else
            super.finish();
    }

    @Override
    protected void onDestroy() {
        if (isMain)
            System.exit(0);
        super.onDestroy();
    }

    /**
     * Static so that API callbacks can call it; it changes the view of the most recently created
     * instance.
     */
    public static void showProgress(boolean show) {
        if (!show)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 103:
                if (PermissionsManager.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDownloads();
                }
                break;
            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    /**
     * The checks run in order: storage permission first, which returns through
     * onRequestPermissionsResult with code 103, then login, then the request for the stored
     * author's downloads.
     */
    private void showDownloads() {
        if (!PermissionsManager.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionsManager.setRequestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
        } else if (!Login.checkLogin(this)) {
            Login.showLOGINorEXIT(this);
        } else {
            // The dialog is shown in OnStrat and dismissed on both finish and error.
            final ProgressDialog waiting = Config.getProgressDialog(StoreActivity.this, R.string.downloads, false);
            WooApi.getDownloads("" + Login.getUSER(this).author.id, new GetterInterface<List<Download>>() {
                @Override
                public void OnError(String Data, ApiError err) {
                    View.OnClickListener onClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloads();
                        }
                    };
                    // The retry reruns the whole method, including the permission and login
                    // checks.
                    Config.showSnackbarDefault(context, gridView, JsonAPI.ErrorLoadData, getString(R.string.tryy), Snackbar.LENGTH_LONG, onClick, null);
                    waiting.dismiss();
                    super.OnError(Data, err);
                }

                @Override
                public void OnStrat() {
                    waiting.show();
                    super.OnStrat();
                }

                @Override
                public void OnFinish(final List<Download> data) {
                    waiting.dismiss();
                    // Each row pairs the download name, cut to 50 characters with an ellipsis,
                    // with a download label.
                    List<Pair<String, String>> rows = new ArrayList<>();
                    if (data.size() == 0)
                        Config.showToastDefault(context, getString(R.string.empty_data));
                    else {
                        SelectDialogEvent<Integer> event = new SelectDialogEvent<Integer>() {
                            @Override
                            public void onSelect(Integer index, Dialog dialog) {
                                // The dialog index matches data because rows is built from data in
                                // the same order.
                                Download download = data.get(index);
                                // A fixed name is used when the download has no file details;
                                // otherwise the name is taken from the file URL.
                                String filename = "downlaod";
                                if (download.file != null)
                                    filename = Config.getFilenameFromURL(download.file.file);
                                Config.Download(context, download.download_url, filename);
                                dialog.dismiss();
                            }
                        };
                        for (Download d : data) {
                            rows.add(new Pair<String, String>(Config.getShortString(d.download_name, 50, "..."), getString(R.string.download)));
                        }
                        Config.showSelectDialogPair(context, getString(R.string.downloads), rows, true, event);
                        super.OnFinish(data);
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as showDownloads without the permission step: a login check, then the
     * customer's orders keyed by order number, each with its status and line items.
     */
    private void showOrders() {
        if (!Login.checkLogin(this)) {
            Login.showLOGINorEXIT(this);
        } else {
            final ProgressDialog waiting = Config.getProgressDialog(StoreActivity.this, R.string.my_orders, false);
            WooApi.getCustommrtOrders("" + Login.getUSER(this).author.id, new GetterInterface<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>>() {
                @Override
                public void OnError(String Data, ApiError err) {
                    View.OnClickListener onClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrders();
                        }
                    };
                    Config.showSnackbarDefault(context, gridView, JsonAPI.ErrorLoadData, getString(R.string.tryy), Snackbar.LENGTH_LONG, onClick, null);
                    waiting.dismiss();
                    super.OnError(Data, err);
                }

                @Override
                public void OnStrat() {
                    waiting.show();
                    super.OnStrat();
                }

                @Override
                public void OnFinish(final HashMap<Integer, Pair<OrderStatusType, List<LineItem>>> data) {
                    waiting.dismiss();
                    if (data.size() == 0)
                        Config.showToastDefault(context, getString(R.string.empty_data));
                    else {
                        final List<Pair<String, String>> rows = new ArrayList<>();
                        final String ord_str = getString(R.string.order_number);
                        // Rows follow the map's key order. Each first part is the order label with
                        // its key, and each second part is the readable status.
                        for (Integer key : data.keySet()) {
                            rows.add(new Pair<String, String>(ord_str + " : " + key, OrderStatusType.toStr(context, data.get(key).first)));
                        }
                        final SelectDialogEvent<Integer> event = new SelectDialogEvent<Integer>() {
                            @Override
                            public void onSelect(Integer index, Dialog dialog) {
                                // the order key is taken back from the "<label> : <key>" entry
                                String key = rows.get(index).first.split(" : ")[1].trim();
                                String message = "";
                                // For example, a row for key 42 splits into the label and "42",
                                // which parses back to 42 to look up the order.
                                int orderNumber = Integer.parseInt(key);
                                if (data.containsKey(orderNumber)) {
                                    List<LineItem> items = data.get(orderNumber).second;
                                    for (LineItem line : items) {
                                        message += line.name + "\n";
                                    }
                                    // An order with no line items gets an empty-data line instead.
                                    if (message.length() == 0)
                                        message = getString(R.string.empty_data) + "\n";
                                }
                                // The order number is always appended, and the confirm dialog uses
                                // the row's status as its title.
                                message += "\n" + getString(R.string.order_number) + " : " + key;
                                Config.showConfirm(rows.get(index).second, message, context, null);
                            }
                        };
                        Config.showSelectDialogPair(context, getString(R.string.my_orders), rows, true, event);
                        super.OnFinish(data);
                    }
                }
            });
        }
    }

    /**
     * Closes only when the server has demanded a login, using the base finish so the drawer and
     * two-press checks are skipped; while login is optional it does nothing.
     */
    public void FINISH_STRONG() {
        if (!this.login_is_optional)
            super.finish();
    }

    /**
     * Opens the attribute filter dialog for this activity.
     */
    public void ShowFilters() {
        (new FilterAttribiutes(this)).show();
    }
}
