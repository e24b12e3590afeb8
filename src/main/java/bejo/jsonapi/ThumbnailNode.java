/*
 * Holds a thumbnail url, width and height read from a JSON object; null input leaves an empty url
 * and -1 sizes.
 */
package bejo.jsonapi;

import org.json.JSONObject;

public class ThumbnailNode {
public String url = "";
public int width = -1;
public int height = -1;
public ThumbnailNode(JSONObject jo) {
	if (jo != null) {
	this.url = JConfig.GetJsonString(jo, "url");
	this.width = JConfig.GetJsonInt(jo, "width");;
	this.height = JConfig.GetJsonInt(jo, "height");;
	}
}
public ThumbnailNode() {}
}
