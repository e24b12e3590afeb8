package bejo.jsonapi;

import java.util.List;

import org.json.JSONObject;

public class Info
{
	public boolean core = false;
	public boolean posts = false;
	public boolean respond = false;
	public boolean widgets = false;

	/**
	 * A flag is true only when "controllers" lists that exact name; a missing or empty array
	 * leaves all four false.
	 */
	public Info(JSONObject JO)
	{
		if (JO != null)
		{
			List<String> Controllers = JConfig.GetStringArray(JO, "controllers");
			if (Controllers != null && Controllers.size() != 0)
			{
				this.core = Controllers.contains("core");
				this.posts = Controllers.contains("posts");
				this.respond = Controllers.contains("respond");
				this.widgets = Controllers.contains("widgets");
			}
		}
	}
}
