package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;

import org.json.JSONObject;

/**
 * One problem the server found with the bag (e.g. a product out of stock).
 */
public class CheckOrder
{
    public String message = "";

    public CheckOrder(JSONObject JO)
    {
        if (JO != null)
        {
            this.message = JConfig.GetJsonString(JO, "message");
        }
    }
}
