package bejo.a;

// The hidden string table is not decoded in this build: this class has only the members
// TableLoader calls, and each throws UnsupportedOperationException.

public class c
{
	Store store;

	public c(Store s)
	{
		this.store = s;
	}

	public String l(String fileName)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}

	public String k(String data, int n)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}
}
