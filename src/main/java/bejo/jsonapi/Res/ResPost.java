/*
 * Parses a single-post response, building a Post from the "post" object when the base Response
 * reports no error. The raw text is kept in StrJSON.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.Post;

import org.json.JSONObject;

public class ResPost extends Response
{
    public Post post;
    public ResPost()
    {

    }

    public ResPost(String strJSON)
    {
        init(strJSON);
    }

    public ResPost(JSONObject jo)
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
           post=new Post(JConfig.GetJsonObject(jo,"post"));
        }
    }
}
