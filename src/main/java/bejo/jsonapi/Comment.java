package bejo.jsonapi;

import org.json.JSONObject;

public class Comment
{
	public int id;
	public int parent;
	public String name = "";
	public String url = "";
	public String date = "";
	public String content = "";
	public Author author;
	public float rating = -1;
	public int parent_position = -1;

	/**
	 * rating stays -1 without an object. With one, a missing "rating" key also yields -1, and
	 * author is always built, even when "author" is absent.
	 */
	public Comment(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.parent = JConfig.GetJsonInt(JO, "parent");
			this.name = JConfig.GetJsonString(JO, "name");
			this.url = JConfig.GetJsonString(JO, "url");
			this.date = JConfig.GetJsonString(JO, "date");
			this.content = JConfig.GetJsonString(JO, "content");
			this.author = new Author(JConfig.GetJsonObject(JO, "author"));
			this.rating = JConfig.GetJsonFloat(JO, "rating", -1);
			this.parent_position = JConfig.GetJsonInt(JO, "parent_position");
		}
	}

}
