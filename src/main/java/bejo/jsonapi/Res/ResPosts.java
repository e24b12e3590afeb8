/*
 * Reads a response whose "posts" array becomes a list of Post objects, only when the base Response
 * reports no error. The raw text goes into StrJSON when built from a string.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResPosts extends Response
{

    public List<Post> posts;


    public ResPosts()
    {

    }

    public ResPosts(String strJSON)
    {
        init(strJSON);
    }

    public ResPosts(JSONObject jo)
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
        // An error response leaves posts null.
        if(!hasError())
        {

             posts=getListPosts(JConfig.GetJsonArray(jo,"posts"));



        }
    }

    private List<Post> getListPosts(JSONArray ja)
    {
        List<Post> L;
        // No array gives a null list. Elements for which GetJsonObject returns null are dropped,
        // so the list may be shorter than the array.
        if(ja==null)
            L=null;
        else
        {
            L= new ArrayList<Post>();

            JSONObject jo;
            for(int i=0;i<ja.length();i++)
            {
                jo=JConfig.GetJsonObject(ja,i);
                if(jo!=null)
                    L.add(new Post(jo));
            }
        }

        return L;

    }
}
