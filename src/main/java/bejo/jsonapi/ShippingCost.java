package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShippingCost
{
	public String method_id = "";
	/**
	 * Titles differ: "Shipping Method..." without JSON, "Shipping Method" when the key is missing
	 * or empty.
	 */
	public String title = "Shipping Method...";
	public String cost = "0";
	public String extra_cost = "0";
	public String insurance_cost = "0";
	public String no_class_cost = "0";
	public String min_amount = "0";

	public ShippingCost(JSONObject JO)
	{
		if (JO != null)
		{
			this.title = JConfig.GetJsonString(JO, "title", "Shipping Method");
			this.cost = JConfig.GetJsonString(JO, "cost", "0");
			this.method_id = JConfig.GetJsonString(JO, "method_id", "");
			this.extra_cost = JConfig.GetJsonString(JO, "extra_cost", "0");
			this.insurance_cost = JConfig.GetJsonString(JO, "insurance_cost", "0");
			this.no_class_cost = JConfig.GetJsonString(JO, "no_class_cost", "0");
			this.min_amount = JConfig.GetJsonString(JO, "min_amount", "0");
		}
	}

	/**
	 * Null or empty input gives an empty list; output order follows the input.
	 */
	public static List<ShippingCostParsed> getMethods(List<ShippingCost> ships)
	{
		List<ShippingCostParsed> res = new ArrayList<ShippingCostParsed>();
		if (ships != null && ships.size() != 0)
		{
			for (ShippingCost sh : ships)
				res.add(sh.getMethod());
		}
		return res;
	}

	/**
	 * A positive min_amount wins and sets is_min_amount; else a positive no_class_cost; else
	 * insurance plus cost plus extra. E.g. cost "10", extra "5", insurance "2", others "0" gives
	 * fee 17.
	 */
	public ShippingCostParsed getMethod()
	{
		int cost = toInteger(this.cost);
		int extracost = toInteger(this.extra_cost);
		int insintcost = toInteger(this.insurance_cost);
		int no_class_cost = toInteger(this.no_class_cost);
		int min_amount = toInteger(this.min_amount);
		if (min_amount > 0)
			return new ShippingCostParsed(min_amount, true, this.title, this.method_id);
		else if (no_class_cost > 0)
			return new ShippingCostParsed(no_class_cost, false, this.title, this.method_id);
		else
		{
			int fee = insintcost + cost + extracost;
			return new ShippingCostParsed(fee, false, this.title, this.method_id);
		}
	}

	/**
	 * Any text that does not parse as an int, such as "12.5" or "", becomes 0.
	 */
	private int toInteger(String str)
	{
		int i = 0;
		try
		{
			i = Integer.parseInt(str);
		}
		catch (Exception ee)
		{
		}
		return i;
	}

	public static class ShippingCostParsed
	{
		public String method_id = null;
		public String title;
		public int fee = 0;
		public boolean is_min_amount;

		public ShippingCostParsed(int fee, boolean is_min_amount, String title, String method_id)
		{
			this.fee = fee;
			this.is_min_amount = is_min_amount;
			this.title = title;
			this.method_id = method_id;
		}
	}
}
