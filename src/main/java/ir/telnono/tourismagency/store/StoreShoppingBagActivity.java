/*
 * Shows the shopping bag in a one-column list with its running total, and on every resume checks
 * the status of the last placed order, if one is recorded. Depending on that status the bag is
 * cleared and reloaded, or the recorded order id is dropped. The static context and total_fee_txt
 * point at the open bag screen, so the bag adapter can call refreshPrice after an item is removed.
 * The pay button goes on to shipping only when the bag is not empty and the user is logged in.
 */
package ir.telnono.tourismagency.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.WooApi;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.Login;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.adapters.StoreBagAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreShoppingBagActivity extends AppCompatActivity {
    /**
     * Static so that refreshPrice can reach it from the adapter; it is set in onCreate and cleared
     * in onDestroy.
     */
    static TextView total_fee_txt;

    /**
     * The bag screen that is open now; it is also the Context used by the order-status callback
     * and by the static refreshPrice.
     */
    static Context context = null;
    RecyclerView gridView;
    private GridLayoutManager layoutManager;
    ProgressDialog progress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_bag);

        // Only one bag screen is kept open; close the previous instance
        if (context != null) {
            ((Activity) context).finish();
        }
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        total_fee_txt = (TextView) findViewById(R.id.bag_total_fee);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.shopping_bag);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);

        // A span count of 1 turns the grid into a plain vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);

        // Must run after gridView and total_fee_txt are assigned, because doLoad uses both.
        doLoad();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    private void doLoad() {
        // Each call builds a new adapter from the current ShoppingBag contents, so a reload after
        // Clear replaces the whole list; the total is then recomputed.
        adapter = new StoreBagAdapter(this, R.layout.store_one_bag, ShoppingBag.getBag(this));
        gridView.setAdapter(adapter);
        refreshPrice();

    }

    private StoreBagAdapter adapter=null;




    @Override
    protected void onResume() {
        // A non-empty LastOrderId means an order was placed from this bag, so its status is
        // checked each time the screen comes back.
        if (!ShoppingBag.LastOrderId.isEmpty()) {
            checkOrder();
        }

        super.onResume();
    }

    void checkOrder() {
        // OnStrat shows the progress dialog; OnError hides it and offers a retry; OnFinish hides
        // it, shows the status text and acts on it.
        WooApi.getStatusOrder(ShoppingBag.LastOrderId, new GetterInterface<OrderStatusType>() {
            @Override
            public void OnError(String Data, ApiError err) {
                showProgress(false);
                fin(err);
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(OrderStatusType data) {
                showProgress(false);

                Config.showToastDefault(context,OrderStatusType.toStr(context,data));
                // If the status lets the bag be deleted, the bag is cleared and the list is
                // reloaded in the change callback. Otherwise the id is emptied so later resumes
                // skip the check.
                if (OrderStatusType.allowDeleteOrderInBag(data)) {
                    ShoppingBag.Clear(new ShoppingBag.BagChange() {
                        @Override
                        public void OnBagChanges(List<ShoppingBag.ShoppType> bag) {
                            doLoad();
                        }
                    }, StoreShoppingBagActivity.this);
                } else {
                    ShoppingBag.LastOrderId = "";
                }
                super.OnFinish(data);
            }

            @Override
            public void OnStrat() {
                showProgress(true);
                super.OnStrat();
            }
        });
    }

    protected void fin(ApiError err) {

        // Both branches below overwrite this 0.
        int message = 0;
        if (Config.isNetworkConnected(StoreShoppingBagActivity.this)) {
            message = R.string.error_load_data;
        } else {
            message = R.string.connect_network;
        }
        // The snackbar stays until dismissed, and its retry action calls checkOrder again, which
        // runs the whole status request a second time.
        Config.showSnackbarDefault(StoreShoppingBagActivity.this, findViewById(android.R.id.content),
                getResources().getString(message),
                getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkOrder();
                    }
                }, null);

    }

    void showProgress(boolean show) {
        // The dialog is created on first use and then reused for every show and hide.
        if(progress==null){
            progress = Config.getProgressDialog(this, R.string.update,false);
        }
        if(show){
            progress.show();
        }else{
            progress.dismiss();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                    return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs a bag screen to be open, since it reads the static context and total_fee_txt; the text
     * is the label, the formatted total and the currency label, joined by spaces.
     */
    public static void refreshPrice() {
        int total = ShoppingBag.getPriceTotal(context);
        total_fee_txt.setText(context.getString(R.string.total_fee_bag) + " " + Config.feeFormat(null, total) + " " + context.getString(R.string.fee));
    }

    @Override
    protected void onDestroy() {
        // The static fields let go of this screen once it is gone.
        if (context == this) {
            context = null;
            total_fee_txt = null;
        }
        super.onDestroy();
    }

    public void pay(View view) {
        // Checks run in order: an empty bag shows a toast, then a missing login shows the login
        // prompt, and only then does shipping open with the customer id under the key
        // "CusttomerID".
        if (ShoppingBag.getCount(this) == 0) {
            Config.showToastDefault(this, getString(R.string.error_empty_bag));
        }else if (!Login.checkLogin(this)) {
            Login.showLOGINorEXIT(this);
        } else {

            Intent intent = new Intent(this, StoreShippingActivity.class);
            intent.putExtra("CusttomerID", Login.getUSER(this).author.id);
            startActivity(intent);


        }
    }


}
