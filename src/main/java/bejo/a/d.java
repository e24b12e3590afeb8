package bejo.a;

// The hidden string table is not decoded in this build: this class has only the member
// TableLoader calls, and it throws UnsupportedOperationException.

public class d
{
	Store store;

	public d(Store s)
	{
		this.store = s;
	}

	public String i(String data)
	{
		throw new UnsupportedOperationException("The hidden table is not decoded in this build.");
	}
}
