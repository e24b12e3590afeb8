package bejo.jsonapi;

import org.json.JSONObject;

/**
 * Every size field is non-null. The "post-thumbnail" key uses a hyphen while the field name uses
 * an underscore.
 */
public class Thumbnail
{
	public ThumbnailNode full = new ThumbnailNode();
	public ThumbnailNode thumbnail = new ThumbnailNode();
	public ThumbnailNode medium = new ThumbnailNode();
	public ThumbnailNode large = new ThumbnailNode();
	public ThumbnailNode post_thumbnail = new ThumbnailNode();

	public Thumbnail(JSONObject JO)
	{
		if (JO != null)
		{
			this.full = new ThumbnailNode(JConfig.GetJsonObject(JO, "full"));
			this.thumbnail = new ThumbnailNode(JConfig.GetJsonObject(JO, "thumbnail"));
			this.medium = new ThumbnailNode(JConfig.GetJsonObject(JO, "medium"));
			this.large = new ThumbnailNode(JConfig.GetJsonObject(JO, "large"));
			this.post_thumbnail = new ThumbnailNode(JConfig.GetJsonObject(JO, "post-thumbnail"));
		}
	}
}
