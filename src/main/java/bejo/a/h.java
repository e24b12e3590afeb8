package bejo.a;

import android.content.Context;

import ir.telnono.tourismagency.R;

/**
 * The app's site settings, read from the settings resource (res/values/settings.xml).
 */
public class h
{
	/**
	 * The JoApp endpoint URL of the site, without a query.
	 */
	public static String a(Context context)
	{
		return context.getString(R.string.joapp_url);
	}

	/**
	 * The JoApp API key.
	 */
	public static String e(Context context)
	{
		return context.getString(R.string.joapp_api_key);
	}

	/**
	 * The store's connection settings for WooApi.startWooCommerce: _1 consumer key, _2 consumer
	 * secret, _4 host[:port][/path] without scheme.
	 */
	public static Store.A woo(Context context)
	{
		Store.A settings = new Store.A();
		settings._1 = context.getString(R.string.woo_consumer_key);
		settings._2 = context.getString(R.string.woo_consumer_secret);
		settings._4 = context.getString(R.string.woo_host);
		return settings;
	}
}
