package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay-on-delivery gateway settings, filled by Gson from the "payment_place" object. An empty
 * enable_for_method allows every shipping method type.
 */
public class PaymentPlace
{
	public boolean enabled = false;
	public List<String> enable_for_method = new ArrayList<String>();

	public PaymentPlace()
	{
	}
}
