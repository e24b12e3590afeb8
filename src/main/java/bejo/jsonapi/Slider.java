package bejo.jsonapi;

import org.json.JSONObject;

public class Slider
{

	public String intent = "";
	public String url = "";

	public Slider(JSONObject JO)
	{
		init(JO);
	}

	/**
	 * A null object sets both fields to "".
	 */
	public void init(JSONObject JO)
	{
		this.url = JConfig.GetJsonString(JO, "url");
		this.intent = JConfig.GetJsonString(JO, "intent");
	}

}
