package bejo.a;

import android.content.Context;

import java.util.HashMap;

// The hidden string table is not decoded in this build: this class holds only the state Store and
// TableLoader use; no table is read and nothing is decoded.

/**
 * Store's state: b the context, c the key Store builds from the package, d the loaded table.
 */
public class b
{
	public Context b;
	public String c;
	public HashMap<String, String> d;
}
