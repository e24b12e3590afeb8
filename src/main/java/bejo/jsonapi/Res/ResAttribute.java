/*
 * Reads a response whose "filters" array becomes a list of Attribute objects, once the base
 * Response finds no error. When built from a string, the raw text is kept in StrJSON.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Attribute;
import bejo.jsonapi.JConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResAttribute extends Response
{
    public List<Attribute> filters;


    public ResAttribute()
    {

    }

    public ResAttribute(String strJSON)
    {
        init(strJSON);
    }

    public ResAttribute(JSONObject jo)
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
        // Filters are read only when the base fields report no error, so an error response leaves
        // filters null.
        if(!hasError())
        {

             filters=getListFilters(JConfig.GetJsonArray(jo,"filters"));



        }
    }

    private List<Attribute> getListFilters(JSONArray ja)
    {
        List<Attribute> L;
        // A missing array gives null rather than an empty list. Entries for which GetJsonObject
        // returns null are skipped.
        if(ja==null)
            L=null;
        else
        {
            L= new ArrayList<Attribute>();

            JSONObject jo;
            for(int i=0;i<ja.length();i++)
            {
                jo=JConfig.GetJsonObject(ja,i);
                if(jo!=null)
                    L.add(new Attribute(jo));
            }
        }

        return L;

    }
}
