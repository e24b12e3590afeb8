package bejo.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.R;

import java.util.Locale;

/**
 * Holds the helpers and shared state used to read the bundled string table; the table is loaded
 * lazily by lookup.
 */
public class Store
{
	public b state;
	public c fileCipher;
	public d stringDecoder;
	public e keyedCipher;
	public g encoder;
	public TableLoader tableLoader;


	/**
	 * Helpers are created before state is filled because each takes this Store. If the package
	 * lookup fails, the catch leaves state.c as it was.
	 */
	public Store(Context context)
	{
		this.state = new b();
		this.fileCipher = new c(this);
		this.stringDecoder = new d(this);
		this.keyedCipher = new e(this);
		this.tableLoader = new TableLoader(this);
		this.encoder = new g(this);
		this.state.b = context;
		PackageInfo pinfo;
		try
		{
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// state.c joins package name, versionCode and encoder.i of the app name, so it changes
			// with every version code.
			this.state.c = this.state.b.getPackageName() + pinfo.versionCode + this.encoder.i(this.state.b.getString(R.string.app_name));
		}
		catch (PackageManager.NameNotFoundException ee)
		{

		}
	}

	/**
	 * Loads the table on the first call only. Keys are upper-cased with Locale.US, so stored keys
	 * must be in that form.
	 */
	public String lookup(String key)
	{
		if (this.state.d == null)
			this.state.d = this.tableLoader.load();
		String v = key.toUpperCase(Locale.US);
		return this.state.d.get(v);
	}



	public static class A
	{
		public String _1;
		public String _2;
		public String _3;
		public String _4;
	}

}
