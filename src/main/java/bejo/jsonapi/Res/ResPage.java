/*
 * Parses a single-page response, building a Post from the "page" object when the base Response
 * reports no error. The raw text is kept in StrJSON when built from a string.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.Post;

import org.json.JSONObject;

public class ResPage extends Response
{
    public Post page;
    public ResPage()
    {

    }

    public ResPage(String strJSON)
    {
        init(strJSON);
    }

    public ResPage(JSONObject jo)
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
           page=new Post(JConfig.GetJsonObject(jo,"page"));
        }
    }
}
