package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.woo.Res.OrderModels.ShippingAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's saved shipping address, the checkout fields the server wants shown, and the
 * problems the server found with the bag.
 */
public class ResUserOrderShipping extends Response
{

    public enum ShippingForms
    {
        FIRST_NAME, LAST_NAME, COMPANY, ADDRESS_1, ADDRESS_2, POSTCODE, EMAIL, PHONE, CITY, STATE, NOTE
    }

    public ShippingAddress shipping = new ShippingAddress();
    public List<CheckOrder> check_orders = new ArrayList<CheckOrder>();
    /**
     * Lower-case ShippingForms names from "shipping_forms"; null when the key is absent, which
     * means every field is shown.
     */
    public List<String> shipping_forms;


    public ResUserOrderShipping()
    {

    }

    public ResUserOrderShipping(String strJSON)
    {
        init(strJSON);
    }

    public ResUserOrderShipping(JSONObject jo)
    {
        init(jo);
    }

    public void init(String strJSON)
    {
        StrJSON = strJSON;
        init(JConfig.GetJsonObject(strJSON));

    }

    @Override
    public void init(JSONObject jo)
    {
        super.init(jo);
        if (!hasError())
        {
            // Every field is read as a string, so a missing one is "" rather than null.
            JSONObject shipping_obj = JConfig.GetJsonObject(jo, "shipping");
            shipping.first_name = JConfig.GetJsonString(shipping_obj, "first_name");
            shipping.last_name = JConfig.GetJsonString(shipping_obj, "last_name");
            shipping.company = JConfig.GetJsonString(shipping_obj, "company");
            shipping.address_1 = JConfig.GetJsonString(shipping_obj, "address_1");
            shipping.address_2 = JConfig.GetJsonString(shipping_obj, "address_2");
            shipping.city = JConfig.GetJsonString(shipping_obj, "city");
            shipping.state = JConfig.GetJsonString(shipping_obj, "state");
            shipping.postcode = JConfig.GetJsonString(shipping_obj, "postcode");
            shipping.country = JConfig.GetJsonString(shipping_obj, "country");
            shipping.email = JConfig.GetJsonString(shipping_obj, "email");
            shipping.phone = JConfig.GetJsonString(shipping_obj, "phone");

            check_orders = getListCheckOrders(JConfig.GetJsonArray(jo, "check_orders"));

            if (JConfig.GetJsonArray(jo, "shipping_forms") != null)
                shipping_forms = JConfig.GetStringArray(jo, "shipping_forms");
        }
    }

    public boolean checkActiveInForm(ShippingForms form)
    {
        return shipping_forms == null || shipping_forms.contains(form.name().toLowerCase(Locale.US));
    }

    /**
     * A missing array yields an empty list. Non-object entries are skipped.
     */
    private List<CheckOrder> getListCheckOrders(JSONArray ja)
    {
        List<CheckOrder> L = new ArrayList<CheckOrder>();
        if (ja != null)
        {
            JSONObject jo;
            for (int i = 0; i < ja.length(); i++)
            {
                jo = JConfig.GetJsonObject(ja, i);
                if (jo != null)
                    L.add(new CheckOrder(jo));
            }
        }

        return L;

    }
}
