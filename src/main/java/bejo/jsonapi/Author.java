package bejo.jsonapi;

import org.json.JSONObject;

public class Author
{
	public int id;
	public String slug = "";
	public String name = "";
	public String first_name = "";
	public String last_name = "";
	public String nickname = "";
	public String url = "";
	public String description = "";
	public String email = "";

	/**
	 * A null object keeps empty strings and id 0. With an object, a missing key gives "" or, for
	 * id, -1, so both 0 and -1 mean no id.
	 */
	public Author(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.slug = JConfig.GetJsonString(JO, "slug");
			this.name = JConfig.GetJsonString(JO, "name");
			this.first_name = JConfig.GetJsonString(JO, "first_name");
			this.last_name = JConfig.GetJsonString(JO, "last_name");
			this.nickname = JConfig.GetJsonString(JO, "nickname");
			this.url = JConfig.GetJsonString(JO, "url");
			this.description = JConfig.GetJsonString(JO, "description");
			this.email = JConfig.GetJsonString(JO, "email");
		}
	}

}
