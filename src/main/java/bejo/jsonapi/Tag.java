package bejo.jsonapi;

import org.json.JSONObject;

public class Tag
{
	public int id;
	public String slug = "";
	public String title = "";
	public String description = "";
	public int post_count;

	/**
	 * A null object keeps id and post_count 0; with an object, a missing key gives -1.
	 */
	public Tag(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.slug = JConfig.GetJsonString(JO, "slug");
			this.title = JConfig.GetJsonString(JO, "title");
			this.description = JConfig.GetJsonString(JO, "description");
			this.post_count = JConfig.GetJsonInt(JO, "post_count");
		}
	}
}
