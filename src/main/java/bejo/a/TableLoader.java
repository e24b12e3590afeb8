package bejo.a;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TableLoader
{
	Store store;

	public TableLoader(Store s)
	{
		this.store = s;
	}

	/**
	 * Reads "db.db", strips line breaks, tabs and spaces, then applies the steps below in a fixed
	 * order; reordering any step changes the result. The key is Store's state.c.
	 */
	public HashMap<String, String> load()
	{
		String data = this.store.fileCipher.l("db.db");
		data = data.trim();
		data = data.replace("\n", g.c);
		data = data.replace("\t", g.c);
		data = data.replace("\r", g.c);
		data = data.replace(" ", g.c);

		data = this.store.fileCipher.k(data, 2);
		data = this.store.stringDecoder.i(data);
		data = new StringBuilder(data).reverse().toString();

		data = this.store.keyedCipher.e(data, this.store.state.c);
		data = this.store.encoder.d(data);

		// The decode, keyed and encoder steps run a second time on the first pass's output.
		data = this.store.stringDecoder.i(data);
		data = this.store.keyedCipher.e(data, this.store.state.c);
		data = this.store.encoder.d(data);

		return this.parse(data);
	}


	/**
	 * Invalid JSON gives an empty or partial map; entries added before the exception stay.
	 * Duplicate decoded keys keep the last value.
	 */
	public HashMap<String, String> parse(String jsonStrData)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		try
		{
			JSONObject m = new JSONObject(jsonStrData);
			Iterator<?> key = m.keys();
			while (key.hasNext())
			{
				String k = (String) key.next();
				String k0 = this.store.encoder.h(k);
				k0 = this.store.stringDecoder.i(k0);
				k0 = this.store.encoder.h(k0);
				String k1 = m.get(k).toString();
				k1 = this.store.encoder.h(k1);
				k1 = this.store.stringDecoder.i(k1);
				result.put(k0, k1);
			}
		}
		catch (JSONException e)
		{
		}
		return result;
	}
}
