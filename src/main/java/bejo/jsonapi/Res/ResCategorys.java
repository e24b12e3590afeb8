/*
 * Parses a category listing: categories and sliders from their arrays, the using_woocommerce flag
 * and a numeric t. All of these are read only when the base Response reports no error. A
 * successful parse also copies the flag into the static JsonAPI.UsingWoocommerce, which is shared
 * beyond this object.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Category;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Slider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResCategorys extends Response
{

    public List<Category> categories;
    public List<Slider> sliders;
    /**
     * Defaults to false and stays false when the response carries an error.
     */
    public boolean using_woocommerce = false;
    /**
     * Stays 0 unless the "t" value parses as a long.
     */
    public long t = 0;

    public ResCategorys()
    {
    }

    public ResCategorys(String strJSON)
    {
        init(strJSON);
    }

    public ResCategorys(JSONObject jo)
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

            categories = getListCategorys(JConfig.GetJsonArray(jo, "categories"));
            sliders = getListSliders(JConfig.GetJsonArray(jo, "sliders"));
            using_woocommerce = JConfig.GetJsonBoolean(jo, "using_woocommerce");
            // A "t" value that is not a long, such as "abc", throws and is ignored, leaving t at 0
            // on a new object; "1700" gives 1700.
            try {
                t = Long.parseLong(JConfig.GetJsonString(jo, "t"));
            }
            catch (Exception e){

            }
            // Each successful parse overwrites this shared static with the latest flag.
            JsonAPI.UsingWoocommerce = using_woocommerce;


        }
    }

    private List<Slider> getListSliders(JSONArray ja)
    {
        List<Slider> L;
        // A missing "sliders" array gives null. Elements that GetJsonObject returns as null are
        // skipped.
        if (ja == null) L = null;
        else
        {
            L = new ArrayList<Slider>();

            JSONObject jo;
            for (int i = 0; i < ja.length(); i++)
            {
                jo = JConfig.GetJsonObject(ja, i);
                if (jo != null) L.add(new Slider(jo));
            }
        }

        return L;

    }

    private List<Category> getListCategorys(JSONArray ja)
    {
        List<Category> L;
        // Same rule as the sliders: a null array gives a null list, and null elements are dropped.
        if (ja == null) L = null;
        else
        {
            L = new ArrayList<Category>();

            JSONObject jo;
            for (int i = 0; i < ja.length(); i++)
            {
                jo = JConfig.GetJsonObject(ja, i);
                if (jo != null) L.add(new Category(jo));
            }
        }

        return L;

    }
}
