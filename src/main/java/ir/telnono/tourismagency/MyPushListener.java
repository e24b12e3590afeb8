package ir.telnono.tourismagency;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

	@Override
	public void onMessageReceived(JSONObject message, JSONObject content) {
		if (message.length() != 0) {
			try {
				String i = message.getString("intent");
				if (!i.isEmpty()) {
					// a JSON object describes an intent, anything else is opened as a URL
					if (i.startsWith("{") && i.endsWith("}")) {
						Config.OpenIntent(i, getApplicationContext(), null, false);
					} else {
						Config.OpenURL(getApplicationContext(), i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
