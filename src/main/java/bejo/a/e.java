package bejo.a;

// The hidden string table is not decoded in this build: this class has only the member
// TableLoader calls, and it throws UnsupportedOperationException.

public class e
{
	Store store;

	public e(Store s)
	{
		this.store = s;
	}

	public String e(String data, String key)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}
}
