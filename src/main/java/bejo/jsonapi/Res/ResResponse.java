/*
 * Holds only what Response itself parses, such as the error state, and keeps the raw text in
 * StrJSON when built from a string. Its override adds nothing after super.init.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;

import org.json.JSONObject;

public class ResResponse extends Response
{

    public ResResponse()
    {

    }

    public ResResponse(String strJSON)
    {
        init(strJSON);
    }

    public ResResponse(JSONObject jo)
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
        if(hasError())
        {

        }
    }

}
