/*
 * Wraps an info response. On success the whole JSON object, not a sub-key, is passed to Info and
 * kept as controllers.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Info;
import bejo.jsonapi.JConfig;

import org.json.JSONObject;

public class ResInfo extends Response
{
    public Info controllers;
    public ResInfo()
    {
        super();
    }

    public ResInfo(String strJSON)
    {
        init(strJSON);
    }

    public ResInfo(JSONObject jo)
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
            // controllers stays null when the base fields report an error.
            controllers = new Info(jo);
        }
    }
}
