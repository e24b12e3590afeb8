package bejo.jsonapi;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JConfig
{
	public static boolean ShowDebugs = false;

	/**
	 * Default replaces both a missing key and an empty value.
	 */
	public static String GetJsonString(JSONObject JO, String key, String Default)
	{
		String Res = GetJsonString(JO, key);
		if (Res == null || Res.isEmpty())
			Res = Default;

		return Res;
	}

	/**
	 * Any failure counts as offline; only a non-null active network gives true.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		boolean state = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			state = cm.getActiveNetworkInfo() != null;
		}
		catch (Exception e)
		{

		}
		return state;
	}

	public static String getStringFromFile(String filePath) throws Exception
	{
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		try
		{
			return convertStreamToString(fin);
		}
		finally
		{
			//Make sure you close all streams.
			fin.close();
		}
	}

	/**
	 * Every line, the last too, ends with "\n", so "a\r\nb" becomes "a\nb\n". Closing the reader
	 * also closes is.
	 */
	public static String convertStreamToString(InputStream is) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Lowercase hex, two digits per byte, 32 characters in all. Bytes use the platform default
	 * charset. Returns "" if MD5 is unavailable.
	 */
	public static final String md5(final String s)
	{
		final String MD5 = "MD5";
		try
		{

			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest)
			{
				// The 0xFF mask stops sign extension, so byte -1 gives "ff", not "ffffffff";
				// padding turns 0x0A into "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Returns "" for a null object, a missing key or a conversion error.
	 */
	public static String GetJsonString(JSONObject JO, String key)
	{
		try
		{
			if (JO == null)
				return "";

			if (JO.has(key) == false)
				return "";

			return JO.getString(key);
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}
		return "";
	}

	/**
	 * A null array or an out-of-range index gives "".
	 */
	public static String GetJsonString(JSONArray JA, int index)
	{
		try
		{
			if (JA == null)
				return "";

			return JA.getString(index);
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}
		return "";
	}

	/**
	 * Always returns a list: empty for a null object, missing key or non-array value; elements
	 * read before an error stay.
	 */
	public static List<String> GetStringArray(JSONObject jo, String Key)
	{
		List<String> L = new ArrayList<String>();
		if (jo != null)
		{
			// Ex : "controllers" : [ "core" , "posts", "respond", "widgets" ]
			try
			{
				JSONArray st = jo.getJSONArray(Key);
				for (int i = 0; i < st.length(); i++)
				{
					String str = st.getString(i);
					L.add(str);
				}
			}
			catch (Exception e)
			{
				if (ShowDebugs)
					e.printStackTrace();
			}
		}
		return L;
	}

	/**
	 * Returns -1 for a null object, missing key or non-numeric value, so callers cannot tell these
	 * from a stored -1.
	 */
	public static int GetJsonInt(JSONObject JO, String key)
	{
		int Result = -1;
		if (JO != null)
		{
			try
			{
				if (JO.has(key))
					Result = JO.getInt(key);
			}
			catch (JSONException e)
			{
				if (ShowDebugs)
					e.printStackTrace();
			}
		}
		return Result;
	}

	/**
	 * Returns null on any failure, including a missing key. Each element must be an Integer; any
	 * other number type fails the cast and nulls the whole list.
	 */
	public static List<Integer> GetJsonArrayInt(JSONObject JO, String key)
	{
		List<Integer> list;
		try
		{
			list = new ArrayList<Integer>();
			JSONArray arr = GetJsonArray(JO, key);
			for (int i = 0; i < arr.length(); i++)
			{
				list.add((Integer) arr.get(i));
			}
		}
		catch (Exception e)
		{
			if (ShowDebugs)
				e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * null when the key is missing or its value is not an object.
	 */
	public static JSONObject GetJsonObject(JSONObject JO, String key)
	{
		JSONObject Result = null;

		if (JO == null)
			return Result;

		try
		{
			Result = JO.getJSONObject(key);
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}

		return Result;
	}

	public static JSONObject GetJsonObject(JSONArray JA, int index)
	{
		JSONObject Result = null;

		if (JA == null)
			return Result;

		try
		{
			Result = JA.getJSONObject(index);
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}

		return Result;
	}

	public static JSONArray GetJsonArray(JSONArray JA, int index)
	{
		JSONArray Result = null;

		if (JA == null)
			return Result;

		try
		{
			Result = JA.getJSONArray(index);
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}

		return Result;
	}

	/**
	 * null for a null object, a missing key or a value that is not an array.
	 */
	public static JSONArray GetJsonArray(JSONObject JO, String key)
	{
		JSONArray Result = null;

		if (JO == null)
			return Result;

		try
		{
			if (JO.has(key))
			{
				Result = JO.getJSONArray(key);
			}
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}

		return Result;
	}

	/**
	 * null when the text does not parse as an object.
	 */
	public static JSONObject GetJsonObject(String strJSON)
	{
		JSONObject Result = null;
		try
		{
			Result = new JSONObject(strJSON);
		}
		catch (JSONException e)
		{
			if (ShowDebugs)
				e.printStackTrace();
		}
		return Result;
	}

	/**
	 * false for a null object, missing key or non-boolean value.
	 */
	public static boolean GetJsonBoolean(JSONObject jo, String key)
	{
		boolean result = false;
		if (jo != null)
		{
			try
			{
				result = jo.getBoolean(key);
			}
			catch (JSONException e)
			{
				if (ShowDebugs)
					e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * def is used only when jo is null; a missing key or a non-numeric value still yields -1
	 * whatever def is.
	 */
	public static float GetJsonFloat(JSONObject jo, String key, int def)
	{
		float res = -1;
		if (jo == null)
		{
			res = def;
		}
		else
		{
			try
			{
				res = Float.parseFloat(jo.getString(key));
			}
			catch (JSONException | NumberFormatException e)
			{
			}
		}

		return res;
	}
}
