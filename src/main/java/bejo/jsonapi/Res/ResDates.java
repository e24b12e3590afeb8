/*
 * Flattens a two-level "tree" object into Dates. Each pair's first part joins the outer and inner
 * keys with a slash, and its second part is the inner value read as a string.
 */
package bejo.jsonapi.Res;

import android.util.Pair;

import bejo.jsonapi.JConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ResDates extends Response
{
    /**
     * Created with the object and only appended to, so each init adds pairs to those already
     * there.
     */
    public List<Pair<String, String>> Dates = new ArrayList<>();


    public ResDates()
    {
    }

    public ResDates(String strJSON)
    {
        init(strJSON);
    }

    public ResDates(JSONObject jo)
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
        // The jo check avoids reading keys from a missing object. A missing "tree" adds nothing,
        // and so does an outer entry that is not an object.
        if (!hasError() && jo != null)
        {
            JSONObject JTree = JConfig.GetJsonObject(jo, "tree");
            if(JTree != null)
            {
                JSONObject JMonths;
                for(Iterator<String> iter = JTree.keys(); iter.hasNext();)
                {
                    String key = iter.next();
                    JMonths = JConfig.GetJsonObject(JTree, key);
                    if(JMonths != null)
                    {
                        for(Iterator<String> iterMonths = JMonths.keys(); iterMonths.hasNext();)
                        {
                            String key_month = iterMonths.next();
                            String post_count = JConfig.GetJsonString(JMonths, key_month);
                            // For {"tree":{"a":{"b":"3"}}} this adds the pair ("a/b", "3").
                            Dates.add(new Pair<String, String>(key + "/" + key_month, post_count));
                        }
                    }
                }
            }
        }
    }
}
