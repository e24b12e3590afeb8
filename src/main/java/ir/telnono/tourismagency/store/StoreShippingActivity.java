/*
 * Collects a shipping address for the items in the shopping bag, turns them into a store order,
 * and then hands the user off to a payment page. On create it shows a progress dialog and sends
 * the bag's line items and the user's credentials to the server to get saved shipping data. That
 * reply decides which form fields show, fills them in, and may list bag problems that close the
 * screen. The pay button checks login and the form, fetches shipping methods, lets the user pick a
 * method and, where allowed, pay-at-place or online, then sends the order and opens a payment link
 * built from the reply. The `data` field and the views exist only after init has run.
 */
package ir.telnono.tourismagency.store;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import bejo.a.h;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.PaymentPlace;
import bejo.jsonapi.Res.CheckOrder;
import bejo.jsonapi.Res.ResShippings;
import bejo.jsonapi.Res.ResUserOrderShipping;
import bejo.jsonapi.ShippingCost;
import bejo.woo.Res.City;
import bejo.woo.Res.OrderModels.BillingModel;
import bejo.woo.Res.OrderModels.FeeLine;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.ShippingAddress;
import bejo.woo.Res.OrderModels.ShippingLine;
import bejo.woo.Res.StateEntry;
import bejo.woo.WooApi;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.Extensions;
import ir.telnono.tourismagency.JA_Config;
import ir.telnono.tourismagency.Login;
import ir.telnono.tourismagency.LoginActivity;
import ir.telnono.tourismagency.MainActivity;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreShippingActivity extends AppCompatActivity
{
    /**
     * Shared by the initial load and by order submission: their OnStrat callbacks show it and
     * their finish or error paths dismiss it. Cancelling it closes the activity.
     */
    private ProgressDialog progress = null;
    /**
     * Read from the intent extra named by IntentKeys.CusttomerID and replaced by the "id" query
     * parameter when the screen is opened from a link. Holds -1 when neither is present.
     */
    private int CusttomerID = -1;
    //get views
    EditText first_name, last_name, company, address_1, address_2, postcode, email, phone;
    /**
     * state is filled from City.State; city is refilled with the selected state's cities each time
     * the state changes.
     */
    AppCompatSpinner city, state;
    /**
     * Server reply stored by init. It drives field visibility, prefilled values, the spinner
     * listener and the bag checks in vlidateOrders.
     */
    ResUserOrderShipping data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init Variables
        CusttomerID = Config.getIntentInt(this, IntentKeys.CusttomerID);
        //progress dialog
        progress = Config.showProgressDialog(this, true);
        // Back-cancelling the dialog finishes the activity, because no layout is set until init
        // runs and the screen would otherwise be empty.
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });
        //web url
        try
        {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Only VIEW intents (links) carry an id: a link ending in "?id=42" sets CusttomerID to
            // 42. Data strings shorter than five characters are skipped, and a missing or
            // non-numeric id makes parseInt throw, which lands in the catch and finishes the
            // activity.
            if (Intent.ACTION_VIEW.equals(action))
            {
                String query = intent.getDataString();
                if (query != null && query.length() >= 5)
                {
                    CusttomerID = Integer.parseInt(Uri.parse(query).getQueryParameter("id"));
                }
            }
        }
        catch (Exception e)
        {
            finish();
        }


        // Starts the server request. The layout is inflated later, in init, once data arrives.
        initOnline();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so Calligraphy can apply its custom fonts to every view inflated
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds line items from the bag and requests the user's order shipping data. The fin
     * snackbar's retry button and a successful login in onActivityResult both call this again.
     */
    private void initOnline()
    {
        //get Bag Orders
        List<ShoppingBag.ShoppType> orders = ShoppingBag.getBag(this);
        List<LineItem> lineItems = new ArrayList<>();
        for (ShoppingBag.ShoppType o : orders)
        {
            LineItem item = new LineItem();
            item.product_id = o.product.id;
            // A Count of 0 is sent as 1, so each bag entry asks for at least one unit: Count 0
            // becomes 1 and Count 3 stays 3.
            item.quantity = (o.Count == 0 ? 1 : o.Count);
            item.price = o.product.price;
            lineItems.add(item);
        }
        //get orders
        GetterInterface<ResUserOrderShipping> event = new GetterInterface<ResUserOrderShipping>()
        {
            @Override
            public void OnStrat()
            {
                progress.show();
                super.OnStrat();
            }

            @Override
            public void OnFinish(ResUserOrderShipping data)
            {
                // init dismisses the progress dialog itself after inflating the layout.
                init(data);
                super.OnFinish(data);
            }

            @Override
            public void OnError(String Data, ApiError err)
            {
                progress.dismiss();
                // Shows a retry snackbar whose button calls initOnline again.
                fin(err);
                super.OnError(Data, err);
            }

            @Override
            public void OnLogin(String RegisterURL)
            {
                progress.dismiss();
                // The server requires a login; the login result comes back through
                // onActivityResult, which reloads on success.
                Login.showLOGINorEXIT(StoreShippingActivity.this);
                super.OnLogin(RegisterURL);
            }
        };
        //get data
        MainActivity.init_online(this).GetUserOrderShipping(Login.getUSER(this).User, Login.getUSER(this).Pass, lineItems, event);
    }

    //----------------------------------fin----------------------------------
    protected void fin(ApiError err)
    {
        // The message depends on connectivity: without a network it asks the user to connect,
        // otherwise it reports a load error. The indefinite snackbar stays until its retry button
        // reruns initOnline.
        int messageId = Config.isNetworkConnected(this) ? R.string.error_load_data : R.string.connect_network;
        int buttonId = R.string.tryy;
        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(messageId),
                getResources().getString(buttonId), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        initOnline();
                    }
                }, null);
    }

    //----------------------------------init----------------------------------
    private void init(ResUserOrderShipping shippingData)
    {
        // Must be stored before the spinner listener is attached, because onItemSelected reads
        // data.shipping to restore the saved city.
        data = shippingData;
        // The layout is inflated only after a successful load, so every view field stays null
        // until this point; validate, pay and getShippingAddress depend on it.
        setContentView(R.layout.store_activity_shipping);
        progress.dismiss();
        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.shipping_address);

        //get views
        first_name = (EditText) findViewById(R.id.shipping_first_name);
        // Each field is hidden (GONE) when the server's form config marks it inactive. validate
        // skips hidden fields, but getShippingAddress still reads their text.
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.FIRST_NAME))
            first_name.setVisibility(View.GONE);
        last_name = (EditText) findViewById(R.id.shipping_last_name);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.LAST_NAME))
            last_name.setVisibility(View.GONE);
        company = (EditText) findViewById(R.id.shipping_company);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.COMPANY))
            company.setVisibility(View.GONE);
        address_1 = (EditText) findViewById(R.id.shipping_address_1);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.ADDRESS_1))
            address_1.setVisibility(View.GONE);
        address_2 = (EditText) findViewById(R.id.shipping_address_2);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.ADDRESS_2))
            address_2.setVisibility(View.GONE);
        postcode = (EditText) findViewById(R.id.shipping_postcode);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.POSTCODE))
            postcode.setVisibility(View.GONE);
        email = (EditText) findViewById(R.id.shipping_email);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.EMAIL))
            email.setVisibility(View.GONE);
        phone = (EditText) findViewById(R.id.shipping_phone);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.PHONE))
            phone.setVisibility(View.GONE);
        city = (AppCompatSpinner) findViewById(R.id.shipping_city);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.CITY))
            city.setVisibility(View.GONE);
        state = (AppCompatSpinner) findViewById(R.id.shipping_state);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.STATE))
            state.setVisibility(View.GONE);

        EditText note_order_edittext = (EditText) findViewById(R.id.note_order);
        if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.NOTE))
            note_order_edittext.setVisibility(View.GONE);


        //init
        ArrayAdapter<StateEntry> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, City.State);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The state spinner lists every entry of City.State in array order, so a spinner position
        // is also an index into that array.
        state.setAdapter(spinnerArrayAdapter);
        // On each state selection the city spinner gets a new adapter holding that state's cities.
        // If the state matches the saved one, the saved city is selected again.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                //get Strate code
                StateEntry selected = City.State[position];
                final String stateCode = selected.getCode();
                //get City By Strate
                ArrayAdapter<StateEntry> adap = new ArrayAdapter<StateEntry>(StoreShippingActivity.this, android.R.layout.simple_spinner_item, City.getCities(stateCode));
                adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                city.setAdapter(adap);

                // Setting a new adapter resets the city selection, so the saved city is restored
                // only when the user is back on the saved state.
                if (data != null && data.shipping.state.equals(stateCode))
                    city.setSelection(City.getPosition(data.shipping.state, data.shipping.city));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });


        // Prefills the form from the server's saved shipping address, including fields that were
        // hidden above.
        first_name.setText(data.shipping.first_name);
        last_name.setText(data.shipping.last_name);
        company.setText(data.shipping.company);
        address_1.setText(data.shipping.address_1);
        address_2.setText(data.shipping.address_2);
        postcode.setText(data.shipping.postcode);
        email.setText(data.shipping.email);
        phone.setText(data.shipping.phone);
        // Selecting the saved state fires the listener above, which swaps in that state's cities
        // and reapplies the saved city.
        state.setSelection(City.getPosition(data.shipping.state));
        city.setSelection(City.getPosition(data.shipping.state, data.shipping.city));

        // Bag problems are shown right after loading; any message in the dialog ends the screen.
        vlidateOrders();
    }

    /**
     * Returns false and shows a dialog of server messages when data.check_orders is non-empty;
     * both selecting an entry and cancelling finish the activity. With an empty list it returns
     * true and shows nothing. init and validate both call it.
     */
    private boolean vlidateOrders()
    {
        boolean valid = true;
        if (data.check_orders.size() > 0)
        {
            List<String> error_orders = new ArrayList<>();
            for (CheckOrder ch : data.check_orders)
            {
                error_orders.add(ch.message);
            }
            Config.showSelectDialogCustomString(this, getString(R.string.error), error_orders, true, new SelectDialogEvent<Integer>()
            {
                @Override
                public void onCancel(Dialog dialog)
                {
                    finish();
                }

                @Override
                public void onSelect(Integer index, Dialog dialog)
                {
                    finish();
                }
            });
            valid = false;
        }
        return valid;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar Up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    void login()
    {
        Login.showLOGINorEXIT(this);
    }

    /**
     * Handles the login screen's result. Inside this method `data` is the result Intent, not the
     * field. Reloading happens only on RESULT_OK with a LOGIN extra equal to RESULT_LOGIN_OK; any
     * other outcome shows the login-or-exit prompt again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if ((data.hasExtra("LOGIN")) && (data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK))
                {
                    initOnline();
                }
                else
                {
                    Login.showLOGINorEXIT(this);
                }
            }
            else
            {
                Login.showLOGINorEXIT(this);
            }
        }
    }

    //pay
    public void pay(View view)
    {
        // Button handler: login is checked first, then the form, and only then are shipping
        // methods fetched. view is the clicked view and serves as the snackbar anchor.
        if (!Login.checkLogin(this))
        {
            Login.showLOGINorEXIT(this);
            return;
        }
        if (!validate())
            return;


        JsonAPI api = MainActivity.init_online(this);
        // This is a separate progress dialog from the field; it is cancelled on both success and
        // error.
        final ProgressDialog progress_dlg = Config.getProgressDialog(this, R.string.waiting, false);
        api.GetShippings(new GetterInterface<ResShippings>()
        {
            @Override
            public void OnError(String Data, ApiError err)
            {

                progress_dlg.cancel();
                // Retry calls pay again, which repeats the login and form checks before
                // refetching.
                Config.showSnackbarDefault(StoreShippingActivity.this, view, err.ErrorMessage,
                        getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                pay(view);
                            }
                        }, null);
            }

            @Override
            public void OnStrat()
            {
                progress_dlg.show();
            }

            @Override
            public void OnFinish(ResShippings data)
            {
                progress_dlg.cancel();
                // Continues to method selection with the fetched methods and payment-place
                // settings.
                requestPayAfterShippingFees(view, data);
            }
        });
    }

    /**
     * When the server returns shipping methods, it shows a dialog with each method's title and
     * fee, where min-amount methods show 0. Otherwise it goes straight to gateway selection with
     * no method.
     */
    private void requestPayAfterShippingFees(final View view, final ResShippings shipping)
    {
        //step2
        if (shipping.shipping != null && shipping.shipping.size() != 0)
        {
            final List<ShippingCost.ShippingCostParsed> methods = ShippingCost.getMethods(shipping.shipping);
            List<Pair<String, String>> items = new ArrayList<>();
            for (ShippingCost.ShippingCostParsed sc : methods)
            {
                // For min-amount methods the fee field holds the minimum bag total, not a charge.
                // That is why 0 is displayed here and why onSelect compares fee against the bag
                // total.
                if (sc.is_min_amount)
                    items.add(new Pair<>(sc.title, Config.feeFormat(this, 0)));
                else
                    items.add(new Pair<>(sc.title, Config.feeFormat(this, sc.fee)));
            }
            Config.showSelectDialogPair(this, getString(R.string.select_shipping), items, true, new SelectDialogEvent<Integer>()
            {
                @Override
                public void onSelect(Integer index, Dialog dialog)
                {
                    ShippingCost.ShippingCostParsed select = methods.get(index);
                    if (select.is_min_amount)
                    {
                        // For example, a fee of 500000 with a bag total of 300000 shows a toast
                        // and keeps the dialog open; a total of 500000 or more lets the selection
                        // through.
                        if (ShoppingBag.getPriceTotal(StoreShippingActivity.this) < select.fee)
                        {
                            Config.showToastDefault(StoreShippingActivity.this, String.format(getString(R.string.is_min_amount),
                                    Config.feeFormat(null, select.fee), getString(R.string.fee)));
                            return;
                        }
                    }
                    dialog.dismiss();
                    // The same index is used on methods and on shipping.shipping, so getMethods
                    // must keep the order and count of the raw list.
                    requestSelectGatway(view, shipping.shipping.get(index).getMethod(), shipping.payment_place);
                }
            });
        }
        else
        {
            requestSelectGatway(view, null, shipping.payment_place);
        }
    }

    /**
     * Decides whether the user may choose pay-at-place. It passes true to requestPay only when
     * pay-at-place is chosen or forced, and false for online payment.
     */
    private void requestSelectGatway(final View view, final ShippingCost.ShippingCostParsed shipping, PaymentPlace payment_place)
    {
        // With pay-at-place missing or disabled, the order always goes to online payment.
        if (payment_place == null || !payment_place.enabled)
        {
            requestPay(view, shipping, false);
            return;
        }
        // With no shipping method and pay-at-place enabled, pay-at-place is used without asking.
        if (shipping == null)
        {
            requestPay(view, shipping, true);
            return;
        }
        // method_id is expected in the form type:instance. An id like "abc:2" splits into "abc"
        // and "2", and any id that doesn't split into exactly two parts falls back to online
        // payment.
        String[] shiping_type = shipping.method_id.split(":");
        if (shiping_type.length != 2)
        {
            requestPay(view, shipping, false);
            return;
        }

        // An empty enable_for_method list allows every method type. Otherwise the part before the
        // colon must appear in the list, or payment goes online.
        if (payment_place.enable_for_method.size() != 0)
        {
            if (!payment_place.enable_for_method.contains(shiping_type[0]))
            {
                requestPay(view, shipping, false);
                return;
            }
        }


        // The order of the options matters: onSelect treats index 0 as pay-at-place and index 1 as
        // online.
        List<Pair<String, String>> items = new ArrayList<>();
        items.add(new Pair<>(getString(R.string.gateway_place), getString(R.string.gateway_place_disc)));
        items.add(new Pair<>(getString(R.string.gateway_online), getString(R.string.gateway_online_disc)));
        SelectDialogEvent<Integer> event = new SelectDialogEvent<Integer>()
        {
            @Override
            public void onSelect(Integer index, Dialog dialog)
            {
                requestPay(view, shipping, index == 0);
                dialog.dismiss();
            }
        };
        Config.showSelectDialogPair(this, getString(R.string.select_gateway), items,
                true, event, R.layout.one_select_dialog_2);
    }

    /**
     * Builds the BillingModel from the form, the bag and the chosen method, then submits it as an
     * order. On success it opens the payment page and finishes this screen.
     */
    private void requestPay(final View view, final ShippingCost.ShippingCostParsed shipping, final boolean payment_place)
    {


        //get user
        int UserID = Login.getUSER(this).author.id;
        //create billing
        ShippingAddress shippingAddress = getShippingAddress();
        // Billing and shipping are two separate objects with the same content, both read from the
        // form.
        ShippingAddress billingAddress = getShippingAddress();
        List<LineItem> lineItems = new ArrayList<>();
        List<ShoppingBag.ShoppType> orders = ShoppingBag.getBag(this);
        List<FeeLine> feelines = new ArrayList<>();
        ShippingLine shippingLines = new ShippingLine();
        // Without a method, shippingLines stays default-constructed with no title, id or total set
        // here.
        if (shipping != null){
            // Min-amount methods add no shipping charge.
            shippingLines.total = (shipping.is_min_amount ? 0 : shipping.fee);
            shippingLines.method_title = shipping.title;
            shippingLines.method_id = shipping.method_id;
        }

        //get orders
        for (ShoppingBag.ShoppType o : orders)
        {
            LineItem item = new LineItem();
            item.product_id = o.product.id;
            item.quantity = (o.Count == 0 ? 1 : o.Count);
            // Each selected variation becomes a fee line whose title names the product, its id,
            // the variation key, the chosen option and the quantity. Its total is the option price
            // times the quantity, so 20000 × 3 gives 60000 before conversion to a string.
            if (o.variations_selected != null)
            {

                for (String key : o.variations_selected.keySet())
                {
                    FeeLine fee = new FeeLine();
                    fee.title = o.product.title + "(" + o.product.id + ")" + "-> " + key + "-> " + o.variations_selected.get(key).first
                            + "(× " + item.quantity + " "
                            + getString(R.string.store_unit)
                            + ")";
                    fee.total = (o.variations_selected.get(key).second * item.quantity) + "";
                    feelines.add(fee);
                }
            }
            // Unlike initOnline, no price is set on these line items; variation prices travel as
            // fee lines.
            lineItems.add(item);
        }

        //---------create object---------
        final BillingModel billing = new BillingModel(UserID, shippingAddress, billingAddress, lineItems, feelines, shippingLines);
        // Payment details are dropped for online payment and kept only for pay-at-place.
        if (!payment_place)
            billing.payment_details = null;
        EditText note_order_edittext = (EditText) findViewById(R.id.note_order);
        String note_order = note_order_edittext.getText().toString();
        // A non-empty user note is followed by a separator line. The app identification line is
        // always appended, so an empty note yields just that line.
        if (note_order.isEmpty())
            note_order = "";
        else
            note_order = note_order + "\n-----------\n";
        note_order = note_order +
                "Requested By " + Config.getPackageName(this) + " Version " + Config.GetVersionCode(this) + " JoApp."
        ;
        billing.note = note_order;

        // Wraps the billing model under the "order" key for the order request.
        final JSONObject posts = JA_Config.createPosts("order", billing);
        GetterInterface<String> event = new GetterInterface<String>()
        {
            @Override
            public void OnStrat()
            {
                progress.show();
                super.OnStrat();
            }

            @Override
            public void OnError(String Data, ApiError err)
            {
                // Any send failure shows the generic load-error snackbar, and the form stays as it
                // is.
                Config.showSnackbarDefault(StoreShippingActivity.this, view, JsonAPI.ErrorLoadData);
                progress.dismiss();
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(String data)
            {
                try
                {
                    // Expects an "order" object with id, order_key and order_number. The id is
                    // kept in the static ShoppingBag.LastOrderId.
                    JSONObject jo = new JSONObject(data);
                    JSONObject jo_order = jo.getJSONObject("order");
                    ShoppingBag.LastOrderId = jo_order.getString("id");

                    // Online payment uses the order-pay path and pay-at-place uses order-received.
                    // Order number 123 with key k gives "order-pay/123/?pay_for_order=true&key=k".
                    String link = "order-pay/%s/?pay_for_order=true&key=%s";
                    if (payment_place)
                    {
                        link = "order-received/%s/?pay_for_order=true&key=%s";
                    }
                    String order_key = jo_order.getString("order_key");
                    String order_number = jo_order.getString("order_number");
                    link = String.format(Locale.US, link, order_number, order_key);

                    Login.USER user = Login.getUSER(StoreShippingActivity.this);
                    // User name, password and link are joined with "{WOO}" and Base64-encoded with
                    // Android's DEFAULT flags to form the d parameter.
                    String b64 = Base64.encodeToString((user.User + "{WOO}" + user.Pass + "{WOO}" + link).getBytes(), android.util.Base64.DEFAULT);

                    //url parameters
                    String data_post = "API_KEY=" + h.e(StoreShippingActivity.this) + "&d=" + b64;
                    // The open_pay_woo action is added as a query parameter on this URL.
                    String url = h.a(StoreShippingActivity.this);
                    url = url + "?joapp=open_pay_woo";
                    //go to bank
                    if (Extensions.isPaymentWebView() || !Config.checkChrome(StoreShippingActivity.this))
                    {
                        // In web-view mode, or when Chrome is unavailable, StorePayActivity
                        // receives the URL and the post body as separate extras. Otherwise both
                        // are joined with "&" into a single URL opened in Chrome.
                        Intent intent = new Intent(StoreShippingActivity.this, StorePayActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("DATA_POST", data_post);
                        startActivity(intent);
                    }
                    else
                        Config.openURLChroum(StoreShippingActivity.this, url + "&" + data_post);
                    // This screen closes after the hand-off, whichever way the payment page was
                    // opened.
                    finish();

                }
                catch (JSONException e)
                {
                    // A malformed reply is only logged: the screen stays open and the progress
                    // dialog is dismissed below.
                    e.printStackTrace();
                }
                super.OnFinish(data);
                progress.dismiss();
            }
        };
        // Sends the order; the callbacks above handle progress, errors and the payment hand-off.
        WooApi.sendOrder(posts, event);
    }

    private boolean validate()
    {
        // Starts false and becomes true only when every check passes. The first failing check
        // shows a toast naming the field and stops. Only visible fields are checked: names need 3
        // characters, address_1 needs 10, the postcode must be exactly 10 digits, the email needs
        // 6 characters and valid syntax, the phone needs 10 digits, and city and state must be
        // past position 0, which counts as not chosen.
        boolean valid = false;
        if (!vlidateOrders())
        {

        }
        else if (first_name.getVisibility() == View.VISIBLE && first_name.getText().toString().length() < 3)
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_first_name)));
        else if (last_name.getVisibility() == View.VISIBLE && last_name.getText().toString().length() < 3)
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_last_name)));

        else if (last_name.getVisibility() == View.VISIBLE && last_name.getText().toString().length() < 3)
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_last_name)));

        else if (address_1.getVisibility() == View.VISIBLE && address_1.getText().toString().length() < 10)
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_address_1)));

        else if (postcode.getVisibility() == View.VISIBLE && (postcode.getText().toString().length() != 10 || !Config.isNumeric(postcode.getText().toString())))
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_postcode)));

        else if (email.getVisibility() == View.VISIBLE && (email.getText().toString().length() < 6 || !Config.isValidEmail(email.getText().toString())))
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_email)));

        else if (phone.getVisibility() == View.VISIBLE && (phone.getText().toString().length() < 10 || !Config.isNumeric(phone.getText().toString())))
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_phone)));

        else if (city.getVisibility() == View.VISIBLE && city.getSelectedItemPosition() < 1)
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_city)));

        else if (state.getVisibility() == View.VISIBLE && state.getSelectedItemPosition() < 1)
            Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_state)));
        else
            valid = true;
        return valid;
    }

    /**
     * Reads every field whether visible or not and always sets the country to "IR". The state is
     * looked up by spinner position in City.State and the city by position in that state's city
     * list, so both spinners must hold adapters built from those same lists.
     */
    private ShippingAddress getShippingAddress()
    {
        ShippingAddress address = new ShippingAddress();
        address.first_name = first_name.getText().toString();
        address.last_name = last_name.getText().toString();
        address.company = company.getText().toString();
        address.address_1 = address_1.getText().toString();
        address.address_2 = address_2.getText().toString();
        address.postcode = postcode.getText().toString();
        address.email = email.getText().toString();
        address.phone = phone.getText().toString();
        address.country = "IR";
        StateEntry stateItem = City.State[state.getSelectedItemPosition()];
        address.state = stateItem.getCode();
        StateEntry cityItem = City.getCities(stateItem.getCode()).get(city.getSelectedItemPosition());
        address.city = cityItem.getName();
        return address;
    }

    //keys
    public class IntentKeys
    {
        /**
         * Key under which callers pass the customer id in the launching intent.
         */
        public static final String CusttomerID = "CusttomerID";
    }
}
