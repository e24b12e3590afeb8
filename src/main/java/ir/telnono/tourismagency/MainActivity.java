/*
 * Serves as the app's home screen: it lists posts by category in swipeable tabs, with a side
 * drawer that mirrors those categories and opens other screens. The first creation builds the
 * process-wide JsonAPI client in init_online, and startOnline then fetches the categories through
 * it; the JSON_API, AllCategories, showedSplash and iProgress fields are static and shared by
 * every instance. When the fetch succeeds, setupViewPager builds one tab per category and adds the
 * matching drawer items. When the server asks for login, login becomes mandatory and
 * onActivityResult either reloads or prompts again. The finish override controls leaving the
 * screen: it closes an open drawer first, and on the main screen it asks for confirmation before
 * exiting.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bejo.a.h;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResCategorys;
import bejo.woo.Helpers.TimeStamp;
import bejo.woo.WooApi;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.telnono.tourismagency.adapters.CategoryAdapter;
import ir.telnono.tourismagency.store.ShoppingBag;
import ir.telnono.tourismagency.store.StoreActivity;

import java.net.URLEncoder;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and used as the anchor for the no-network snackbar.
	 */
	static AppBarLayout appBar;
	/**
	 * Static so the static showProgress can reach it; each onCreate rebinds it to the current
	 * layout.
	 */
	public static View progress;

	/**
	 * Created once per process by init_online and reused by every later call.
	 */
	static JsonAPI JSON_API = null;
	/**
	 * Replaced by each successful category load and read by setupViewPager.
	 */
	static List<Category> AllCategories = null;
	/**
	 * Limits the splash screen to one showing until a finish path resets this flag.
	 */
	public static boolean showedSplash = false;
	/**
	 * Number of loads still running; the progress view stays visible while this is above zero.
	 */
	private static int iProgress = 0;

	/**
	 * Kept so OnError can tell whether a network toast is already on screen.
	 */
	Toast networkToast = null;

	private ImageButton showMenuBtn;
	private DrawerLayout mDrawerLayout;

	ViewPager viewPager;
	NavigationView navigationView;
	TextView username;
	TextView logined;
	CircleImageView avatar;

	/**
	 * Set to false once the server demands login; after that, a failed or cancelled login prompts
	 * again.
	 */
	private boolean login_is_optional = true;
	/**
	 * True only when Extensions.storeIsLuncher returns false. It controls the up arrow, the exit
	 * confirmation, the store button and the process exit in onDestroy.
	 */
	boolean isMain = false;
	/**
	 * True while the exit-confirmation snackbar is pending.
	 */
	boolean ExitTwo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// When storeIsLuncher is true, the push setup, the splash and isMain are all skipped, so
		// the screen behaves as a secondary screen.
		if (!Extensions.storeIsLuncher(this)) {
			if (Extensions.getAllowPushe()) {
				Config.showAlertGooglePlayService(this);
				Pushe.initialize(this, false);
			}
			if (!showedSplash) {
				showedSplash = true;
				Config.Splash(this);
			}
			this.isMain = true;
		}

		setContentView(R.layout.activity_main);

		appBar = (AppBarLayout) findViewById(R.id.appbar);
		progress = findViewById(R.id.fab);

		if (!Config.isNetworkConnected(this)) {
			Config.showSnackbarDefault(this, appBar, getString(R.string.connect_network));
		}
		// Must run before startOnline, which calls JSON_API.GetCategorys on the static client.
		init_online(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		ActionBar abar = getSupportActionBar();
		// The up arrow appears only when this is not the main screen.
		abar.setDisplayHomeAsUpEnabled(!isMain);

		showMenuBtn = (ImageButton) findViewById(R.id.showMenu);
		showMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.END);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		setupDrawerContent(navigationView);
		View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header); // load header and inflate
		username = (TextView) headerLayout.findViewById(R.id.account_username);
		logined = (TextView) headerLayout.findViewById(R.id.account_logined);
		avatar = (CircleImageView) headerLayout.findViewById(R.id.account_profile_image);

		// Runs last because initUserAccount inside it writes to the header views found just above.
		startOnline();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);

	}

	public void store(View view) {
		Intent intent = new Intent(this, StoreActivity.class);
		Config.startActivityAnimation(this, intent, showMenuBtn);
	}

	public void startOnline() {
		initUserAccount();

		// read from the cache only when there is no network
		CacheMode mode = CacheMode.OFFLINE_WRITE;
		if (!Config.isNetworkConnected(this)) {
			mode = CacheMode.OFFLINE_READ;
		}

		// OnStrat raises the progress count, and OnFinish, OnLogin and OnError each lower it,
		// which keeps the counter balanced.
		JSON_API.GetCategorys(mode, new GetterInterface<ResCategorys>() {
			@Override
			public void OnStrat() {
				showProgress(true);
			}

			@Override
			public void OnRecive(int Line) {

			}

			@Override
			public void OnFinish(ResCategorys data) {
				// Must be stored before setupViewPager reads it to build the tabs and drawer
				// items.
				AllCategories = data.categories;
				showProgress(false);
				setupViewPager();

				WooApi.timeStamp = new TimeStamp(data.t);

				// If the server reports a newer version code, an indefinite snackbar offers to
				// download the APK from the returned URL.
				if (UpdateApplication.checkExistUpdate(MainActivity.this, data.joapp_api_version_code)) {
					Config.showSnackbarDefault(MainActivity.this, navigationView, getString(R.string.update_alert),
					getString(R.string.update), Snackbar.LENGTH_INDEFINITE, update(data.joapp_api_apk_url), null);
				}
			}

			private View.OnClickListener update(final String url) {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UpdateApplication.Update(MainActivity.this, url);
					}
				};
			}

			@Override
			public void OnLogin(String RegisterURL) {
				showProgress(false);
				Login.showLOGINorEXIT(MainActivity.this);
				// onActivityResult reads this to decide between reloading and prompting again.
				login_is_optional = false;
				super.OnLogin(RegisterURL);
			}

			@Override
			public void OnError(String Data, final ApiError err) {
				// Shows a new toast only when the app is offline and no earlier toast is still
				// visible. The error snackbar below appears in every case.
				if ((networkToast == null || networkToast.getView().getWindowVisibility() != View.VISIBLE)) {
					if (!Config.isNetworkConnected(MainActivity.this)) {
						if (networkToast != null)
							networkToast.cancel();
						networkToast = Config.showToastDefault(MainActivity.this, getString(R.string.connect_network));
					}
				}

				showProgress(false);
				// The retry action calls startOnline again, which reloads the data and rebuilds
				// the tabs.
				Config.showSnackbarDefault(MainActivity.this, viewPager,
				getString(R.string.error_) + " " + err.ErrorMessage, getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startOnline();
					}
				}, null);
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Trace: if login is required and the result is OK with LOGIN equal to RESULT_LOGIN_OK,
		// the data reloads; any other outcome prompts again; while login is optional, nothing
		// happens.
		if (requestCode == LoginActivity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
					if (!login_is_optional) {
						startOnline();
					}
				} else {
					if (!login_is_optional) {
						Login.showLOGINorEXIT(this);
					}
				}
			} else {
				if (!login_is_optional) {
					Login.showLOGINorEXIT(this);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the header and the bag badge, since the login or store screens may have
		// changed them.
		initUserAccount();
		count_store();
		super.onResume();
	}

	void count_store() {
		TextView text_bag_count = (TextView) findViewById(R.id.store_bag_count);
		text_bag_count.setText("" + ShoppingBag.getCount(MainActivity.this));
		// An empty bag hides the badge; a count of 3 shows "3".
		if (ShoppingBag.getCount(this) == 0) {
			text_bag_count.setVisibility(View.GONE);
		} else {
			text_bag_count.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Later calls return the existing instance, so settings and credentials come only from the
	 * context and user seen by the first call.
	 */
	public static JsonAPI init_online(Context context) {
		if (JSON_API != null) {
			return JSON_API;
		} else {
			JSON_API = new JsonAPI(h.a(context), context.getCacheDir().getPath());
			JSON_API.PageCount = Extensions.getPAGE_COUNT();
			JSON_API.DateFormat = Extensions.getDATE_FORMAT();

			JSON_API.API_KEY = h.e(context);
			WooApi.startWooCommerce(h.woo(context), 0);

			// Copies the stored credentials into the client at creation time only.
			Login.USER user = Login.getUSER(context);
			JSON_API.USERNAME = user.User;
			JSON_API.PASSWORD = user.Pass;
			JSON_API.USER = user.author;
			JsonAPI.ErrorLoadData = context.getString(R.string.error_load_data);

			return JSON_API;
		}
	}

	public void initUserAccount() {
		Login.USER user = Login.getUSER(this);
		if (user.User != "" && user.Pass != "") {
			// Loads the avatar from Gravatar by the author's email, with a fixed fallback image
			// URL passed as the default.
			if (user.author != null) {
				username.setText(JA_Config.getAuthorName(user.author));
				logined.setText(R.string.logout);
				Glide.with(this).load(
				"https://secure.gravatar.com/avatar/" + user.author.email + "?size=75&d=" +
				URLEncoder.encode("https://s.gravatar.com/avatar/00d60277d09f7a61d967d693abbecc72?s=80&r=x"))
				.override(150, 150).fitCenter().into(avatar);
			}
			// Logout needs confirmation through the snackbar action, which logs out and then
			// redraws the header by calling this method again.
			logined.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View.OnClickListener onClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Login.LogOut(MainActivity.this);
							initUserAccount();
						}
					};
					Config.showSnackbarDefault(MainActivity.this, navigationView, getString(R.string.logout),
					getString(R.string.exit_label), Snackbar.LENGTH_SHORT, onClick, null);
				}
			});
		} else {
			// For a logged-out user, the header shows placeholders and its link opens the login
			// screen.
			username.setText(R.string.notlogin);
			logined.setText(R.string.account);
			avatar.setImageResource(R.drawable.drawer_header_profile);
			logined.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					// The result returns to onActivityResult under the same request code.
					startActivityForResult(intent, LoginActivity.REQUEST_CODE);
				}
			});
		}
	}

	public void edit_user(View view) {
		Login.editUserNickName(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes through onBackPressed and therefore the finish override; every other item
		// opens the drawer.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				mDrawerLayout.openDrawer(Gravity.END);
				break;
		}

		return true;
	}

	private void setupViewPager() {
		// Runs after every successful load, so the tabs and the static fragment list are rebuilt
		// from scratch each time.
		viewPager.setAlwaysDrawnWithCacheEnabled(true);

		CategoryAdapter adapter = new CategoryAdapter(getSupportFragmentManager());

		// Clears the list first so that it holds only the fragments of the current tabs.
		RecyListFragment.listFragments.clear();

		// The optional all-posts tab takes page 0 with a null category, which shifts every
		// category tab by one.
		if (Extensions.ShowAllPosts()) {
			adapter.addFragment(new RecyListFragment().init(null), getString(R.string.all_apps));
		}

		Menu menu = navigationView.getMenu();
		// Adds one drawer item per category; their order values map to pager pages in the drawer
		// handler.
		JA_Config.setMenus(this, AllCategories, menu, R.drawable.abc_btn_check_to_on_mtrl_015);
		boolean ShowCount = Extensions.ShowCountPost();
		for (Category cat : AllCategories) {
			// With counts enabled, a category titled "Tours" with 12 posts is labelled "Tours
			// (12)".
			String countLabel = (ShowCount) ? (" (" + cat.post_count + ")") : "";
			adapter.addFragment(new RecyListFragment().init(cat), cat.title + countLabel);
		}

		viewPager.setAdapter(adapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setVisibility(View.VISIBLE);

		// The store button and drawer item appear only when WooCommerce is in use and this is the
		// main screen.
		if (JsonAPI.UsingWoocommerce && this.isMain) {
			findViewById(R.id.showStore).setVisibility(View.VISIBLE);
			menu.findItem(R.id.nav_store).setVisible(true);
			count_store();
		}
	}

	private void setupDrawerContent(NavigationView navigationView) {
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {

				if (menuItem.getItemId() == R.id.nav_auther) {
					Intent intent = new Intent(MainActivity.this, AuthorsActivity.class);
					Config.startActivityAnimation(MainActivity.this, intent, navigationView);
				} else if (menuItem.getItemId() == R.id.nav_dates) {
					Intent intent = new Intent(MainActivity.this, DatesActivity.class);
					Config.startActivityAnimation(MainActivity.this, intent, navigationView);
				} else if (menuItem.getItemId() == R.id.nav_news) {
					Intent intent = new Intent(MainActivity.this, IndexActivity.class);
					intent.putExtra("value", "0");
					intent.putExtra("type", IndexActivity.TypeIndexs.pages_index);
					Config.startActivityAnimation(MainActivity.this, intent, navigationView);
				} else if (menuItem.getItemId() == R.id.nav_store) {
					store(navigationView);
				}

				// category items: the order maps to the pager page
				if (menuItem.getGroupId() >= 100) {
					try {
						// Example: with the all-posts tab off, order 3 goes to page 2; with it on,
						// order 3 stays page 3. Order 0 is never reduced.
						int index = menuItem.getOrder();
						if (!Extensions.ShowAllPosts() && index > 0)
							index--;
						viewPager.setCurrentItem(index, true);
					} catch (Exception e) {
					}
				} else {
					// Group 99 opens the about screen; other groups below 100 only close the
					// drawer.
					if (menuItem.getGroupId() == 99) {
						JA_Config.openAbout(MainActivity.this);
					}
				}

				// Every selection closes the drawer and is reported as handled.
				mDrawerLayout.closeDrawers();

				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		// Each return to the screen restores the rule that the first back press asks for
		// confirmation.
		ExitTwo = false;
		super.onStart();
	}

	// on the main screen the first back press only asks for confirmation
	@Override
	public void finish() {
		// With the drawer open, a back press closes the drawer instead of leaving the screen.
		if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else if (this.isMain) {
			// The snackbar's action exits, and its dismissal clears ExitTwo. A second back press
			// while the snackbar is still showing exits directly.
			if (!ExitTwo) {
				ExitTwo = true;
				Config.showSnackbarDefault(MainActivity.this, viewPager, getString(R.string.exit), getString(R.string.exit_label),
				Snackbar.LENGTH_SHORT, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resetting the flag makes the next launch show the splash again.
						MainActivity.showedSplash = false;
						MainActivity.super.finish();
					}
				}, new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						ExitTwo = false;
						super.onDismissed(snackbar, event);
					}
				});

			} else {
				MainActivity.showedSplash = false;
				super.finish();
			}
		} else {
			MainActivity.showedSplash = false;
			super.finish();
		}
	}

	/**
	 * Exits at once, skipping both the drawer check and the confirmation in the finish override.
	 */
	public void FINISH_STRONG() {
		MainActivity.showedSplash = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The cached tab views hold this screen; they go with it.
		RecyListFragment.listFragments.clear();
		// On the main screen the whole process ends, which also discards the static client,
		// categories and progress count.
		if (this.isMain) {
			System.exit(0);
		}
		super.onDestroy();
	}

	/**
	 * Example: two loads start (count 2), one ends (1, still visible), then the other ends (0,
	 * hidden). An extra hide is clamped so the count stays at 0.
	 */
	public static void showProgress(boolean show) {
		if (show) {
			iProgress++;
		} else {
			iProgress--;
		}
		iProgress = (iProgress < 0) ? 0 : iProgress;

		if (iProgress > 0) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {

			case 112:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}
				break;
			default:
				break;
		}

	}
}
