package bejo.jsonapi;

import org.json.JSONObject;

public class Attachment
{
	public int id;
	public String url = "";
	public String slug = "";
	public String title = "";
	public String description = "";
	public String caption = "";
	public int parent;
	public String mime_type = "";
	public Thumbnail images;

	/**
	 * A null object leaves empty strings, id 0 and images null. Otherwise missing keys give "" or
	 * -1, and images is built even without "images".
	 */
	public Attachment(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.url = JConfig.GetJsonString(JO, "url");
			this.slug = JConfig.GetJsonString(JO, "slug");
			this.title = JConfig.GetJsonString(JO, "title");
			this.description = JConfig.GetJsonString(JO, "description");
			this.caption = JConfig.GetJsonString(JO, "caption");
			this.parent = JConfig.GetJsonInt(JO, "parent");
			this.mime_type = JConfig.GetJsonString(JO, "mime_type");
			this.images = new Thumbnail(JConfig.GetJsonObject(JO, "images"));
		}
	}


}
