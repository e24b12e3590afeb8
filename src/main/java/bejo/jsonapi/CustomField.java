package bejo.jsonapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One custom field of a post or product, filled by Gson from {"type":..,"title":..,"value":[..]}.
 * type is one of download, video, audio, image, webview, intentjoapp, text; value holds the URLs
 * (or intent strings, or texts) of the field.
 */
public class CustomField
{

	public String type = "";
	public String title = "";
	public List<String> value = new ArrayList<String>();

	public CustomField()
	{
	}

	/**
	 * Parses a JSON array of fields; returns an empty list when the text is not such an array.
	 */
	public static List<CustomField> jsonToCustomFields(String json)
	{
		List<CustomField> L = null;
		try
		{
			Type listType = new TypeToken<List<CustomField>>()
			{
			}.getType();
			L = new Gson().fromJson(json, listType);
		}
		catch (Exception e)
		{
		}
		if (L == null)
			L = new ArrayList<CustomField>();
		return L;
	}

	public static List<CustomField> getDownloads(List<CustomField> fields)
	{
		return getByType(fields, "download");
	}

	public static List<CustomField> getVideos(List<CustomField> fields)
	{
		return getByType(fields, "video");
	}

	public static List<CustomField> getAudios(List<CustomField> fields)
	{
		return getByType(fields, "audio");
	}

	public static List<CustomField> getImages(List<CustomField> fields)
	{
		return getByType(fields, "image");
	}

	public static List<CustomField> getWebView(List<CustomField> fields)
	{
		return getByType(fields, "webview");
	}

	public static List<CustomField> getIntentJoApp(List<CustomField> fields)
	{
		return getByType(fields, "intentjoapp");
	}

	public static List<CustomField> getTexts(List<CustomField> fields)
	{
		return getByType(fields, "text");
	}

	/**
	 * Never null; a null list gives an empty one. Null entries and entries without values are
	 * skipped.
	 */
	private static List<CustomField> getByType(List<CustomField> fields, String type)
	{
		List<CustomField> L = new ArrayList<CustomField>();
		if (fields != null)
		{
			for (CustomField f : fields)
			{
				if (f != null && type.equals(f.type) && f.value != null)
					L.add(f);
			}
		}
		return L;
	}
}
