/*
 * Parses shipping options into ShippingCost objects from the "shipping" array and reads
 * "payment_place" into a PaymentPlace. Both are read only when the base Response reports no error.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.PaymentPlace;
import bejo.jsonapi.ShippingCost;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResShippings extends Response
{

    public List<ShippingCost> shipping;
    public PaymentPlace payment_place;


    public ResShippings()
    {

    }

    public ResShippings(String strJSON)
    {
        init(strJSON);
    }

    public ResShippings(JSONObject jo)
    {
        init(jo);
    }
    public void init(String strJSON)
    {
        StrJSON=strJSON;
        init(JConfig.GetJsonObject(strJSON));

    }

    @Override
    public void init(JSONObject jo)
    {
        super.init(jo);
        if(!hasError())
        {

             shipping = getListShippings(JConfig.GetJsonArray(jo, "shipping"));

             // A missing or non-object "payment_place" leaves payment_place null.
             JSONObject payment_obj = JConfig.GetJsonObject(jo, "payment_place");
             Gson gson = new Gson();
             // The org.json object is turned back into text so Gson can bind it to PaymentPlace.
             payment_place = payment_obj == null ? null : gson.fromJson(payment_obj.toString(), PaymentPlace.class);


        }
    }


    private List<ShippingCost> getListShippings(JSONArray ja)
    {
        List<ShippingCost> L;
        // A null array gives a null list. Elements that GetJsonObject returns as null are skipped.
        if(ja==null)
            L=null;
        else
        {
            L= new ArrayList<ShippingCost>();

            JSONObject jo;
            for(int i=0;i<ja.length();i++)
            {
                jo=JConfig.GetJsonObject(ja,i);
                if(jo!=null)
                    L.add(new ShippingCost(jo));
            }
        }

        return L;

    }
}
