package bejo.jsonapi;

import org.json.JSONObject;

public class Attribute
{
	public int id = -1;
	public String name = "";
	public String slug = "";

	/**
	 * id stays -1 for a null object, and a missing "id" also gives -1.
	 */
	public Attribute(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.name = JConfig.GetJsonString(JO, "name");
			this.slug = JConfig.GetJsonString(JO, "slug");
		}
	}
}
