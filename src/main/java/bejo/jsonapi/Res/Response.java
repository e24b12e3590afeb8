package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;

import org.json.JSONObject;

/**
 * The envelope every response shares: {"status":"ok"|"login"|"error", "error", "details", ...}.
 * Only "ok" counts as success; a null object (empty or unparseable text) is an error.
 */
public class Response
{
    public String StrJSON;

    public String status = "";
    public String error = "";
    public String details = "";
    public int count_total = -1;
    public int pages = -1;
    public int joapp_api_version_code = -1;
    public String joapp_api_apk_url = "";

    public Response()
    {

    }

    /**
     * The raw response text, or "" when the object was built from a JSONObject.
     */
    public String StrJSON()
    {
        return StrJSON == null ? "" : StrJSON;
    }

    public void init(JSONObject jo)
    {
        if (jo == null)
        {
            status = "error";
            error = JsonAPI.ErrorLoadData;
            return;
        }
        status = JConfig.GetJsonString(jo, "status");
        error = JConfig.GetJsonString(jo, "error");
        details = JConfig.GetJsonString(jo, "details");
        count_total = JConfig.GetJsonInt(jo, "count_total");
        pages = JConfig.GetJsonInt(jo, "pages");
        joapp_api_version_code = JConfig.GetJsonInt(jo, "joapp_api_version_code");
        joapp_api_apk_url = JConfig.GetJsonString(jo, "joapp_api_apk_url");
        // Callers show error to the user, so an error reply without a message gets the generic one.
        if (hasError() && error.isEmpty())
            error = JsonAPI.ErrorLoadData;
    }

    public boolean hasError()
    {
        return !"ok".equals(status);
    }
}
