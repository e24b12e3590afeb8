package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category
{
	public int id;
	public String slug = "";
	public String title = "";
	public String description = "";
	public int parent = -1;
	public int post_count;
	public String image = "";
	public List<Slider> sliders;

	private Category _PARENT = null;
	private boolean _searched_parent = false;

	/**
	 * With a null object sliders stays null; with an object it is always a list.
	 */
	public Category(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.slug = JConfig.GetJsonString(JO, "slug");
			this.title = JConfig.GetJsonString(JO, "title");
			this.description = JConfig.GetJsonString(JO, "description");
			this.parent = JConfig.GetJsonInt(JO, "parent");
			this.post_count = JConfig.GetJsonInt(JO, "post_count");
			this.image = JConfig.GetJsonString(JO, "image");
			this.sliders = this.getListSliders(JConfig.GetJsonArray(JO, "sliders"));
		}
	}

	/**
	 * Searches L only on the first call and caches the result, even a miss; later calls ignore L.
	 * Only Category items are compared, by id against parent.
	 */
	public Category getParent(List<?> L)
	{
		if (_searched_parent)
			return _PARENT != null ? _PARENT : null;
		else
		{
			_searched_parent = true;
			for (Object c : L)
			{
				if (c instanceof Category)
				{
					if (((Category) c).id == this.parent)
					{
						_PARENT = (Category) c;
						return _PARENT;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Never returns null: a null array gives an empty list, and entries that are not objects are
	 * skipped.
	 */
	private List<Slider> getListSliders(JSONArray JA)
	{
		List<Slider> L = new ArrayList<Slider>();
		if (JA != null)
		{
			for (int i = 0; i < JA.length(); i++)
			{
				JSONObject jo = JConfig.GetJsonObject(JA, i);
				if (jo != null)
					L.add(new Slider(jo));
			}
		}
		return L;
	}
}
