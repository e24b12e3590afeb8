package bejo.a;

// The hidden string table is not decoded in this build: this class has only the members Store and
// TableLoader call, and each of its methods throws UnsupportedOperationException.

public class g
{
	/**
	 * What TableLoader replaces line breaks, tabs and spaces with: it strips them.
	 */
	public static String c = "";

	Store store;

	public g(Store s)
	{
		this.store = s;
	}

	public String i(String data)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}

	public String d(String data)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}

	public String h(String data)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}
}
