package bejo.jsonapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post
{
	//////////////// <Post Fields>
	public int id;
	public String type = "";
	public String slug = "";
	public String url = "";
	public String title = "";
	public String title_plain = "";
	public String content = "";
	public String excerpt = "";
	public String date = "";
	public String modified = "";
	public String comment_status = "";
	public String thumbnail = "";
	public List<CustomField> custom_fields = new ArrayList<CustomField>();
	//////////////// </Post Fields>

	//////////////// <Post Childs>
	public List<Category> categories;
	public List<Tag> tags;
	public Author author;
	public List<Attachment> attachments;
	public Thumbnail thumbnail_images;
	public int comment_count;
	public List<Comment> comments;
	//////////////// </Post Childs>

	public Post()
	{

	}

	/**
	 * Missing scalars become "" or -1. author and thumbnail_images are always built; list fields
	 * are null when their key is absent and empty when the array is empty.
	 */
	public Post(JSONObject JO)
	{
		if (JO != null)
		{
			this.id = JConfig.GetJsonInt(JO, "id");
			this.type = JConfig.GetJsonString(JO, "type");
			this.slug = JConfig.GetJsonString(JO, "slug");
			this.url = JConfig.GetJsonString(JO, "url");
			this.title = JConfig.GetJsonString(JO, "title");
			this.title_plain = JConfig.GetJsonString(JO, "title_plain");
			this.content = JConfig.GetJsonString(JO, "content");
			this.excerpt = JConfig.GetJsonString(JO, "excerpt");
			this.date = JConfig.GetJsonString(JO, "date");
			this.modified = JConfig.GetJsonString(JO, "modified");
			this.comment_count = JConfig.GetJsonInt(JO, "comment_count");
			this.comment_status = JConfig.GetJsonString(JO, "comment_status");

			this.thumbnail = JConfig.GetJsonString(JO, "thumbnail");
			// If "custom_fields" is missing, cf is null, cf.toString throws, and the catch keeps
			// the initial empty list.
			try
			{
				Type listType = new TypeToken<List<CustomField>>()
				{
				}.getType();
				JSONArray cf = JConfig.GetJsonArray(JO, "custom_fields");
				this.custom_fields = new Gson().fromJson(cf.toString(), listType);
			}
			catch (Exception ee)
			{
			}

			this.categories = this.getListCategories(JConfig.GetJsonArray(JO, "categories"));
			this.tags = this.getListTags(JConfig.GetJsonArray(JO, "tags"));
			this.author = new Author(JConfig.GetJsonObject(JO, "author"));
			this.comments = this.getListComments(JConfig.GetJsonArray(JO, "comments"));
			this.attachments = this.getListAttachment(JConfig.GetJsonArray(JO, "attachments"));

			this.thumbnail_images = new Thumbnail(JConfig.GetJsonObject(JO, "thumbnail_images"));


		}

	}

	/**
	 * Returns null for a null array so absent and empty stay distinct; entries that are not
	 * objects are skipped. The list builders below follow the same rule.
	 */
	private List<Attachment> getListAttachment(JSONArray JA)
	{
		List<Attachment> L = null;

		if (JA != null)
		{
			L = new ArrayList<Attachment>();
			for (int i = 0; i < JA.length(); i++)
			{
				JSONObject jo = JConfig.GetJsonObject(JA, i);
				if (jo != null)
					L.add(new Attachment(jo));
			}
		}
		return L;
	}

	private List<Comment> getListComments(JSONArray JA)
	{
		List<Comment> L = null;

		if (JA != null)
		{
			L = new ArrayList<Comment>();
			for (int i = 0; i < JA.length(); i++)
			{
				JSONObject jo = JConfig.GetJsonObject(JA, i);
				if (jo != null)
					L.add(new Comment(jo));
			}
		}
		return L;
	}

	private List<Tag> getListTags(JSONArray JA)
	{
		List<Tag> L = null;

		if (JA != null)
		{
			L = new ArrayList<Tag>();
			for (int i = 0; i < JA.length(); i++)
			{
				JSONObject jo = JConfig.GetJsonObject(JA, i);
				if (jo != null)
					L.add(new Tag(jo));
			}
		}
		return L;
	}

	private List<Category> getListCategories(JSONArray JA)
	{
		List<Category> L = null;

		if (JA != null)
		{
			L = new ArrayList<Category>();
			for (int i = 0; i < JA.length(); i++)
			{
				JSONObject jo = JConfig.GetJsonObject(JA, i);
				if (jo != null)
					L.add(new Category(jo));
			}
		}
		return L;
	}
}
