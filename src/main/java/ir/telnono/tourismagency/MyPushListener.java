/*
 * Handles incoming push messages by reading the "intent" string of a non-empty message. A value
 * wrapped in braces goes to Config.OpenIntent as an intent description, and any other value is
 * opened as a URL. An empty value is ignored, and a missing field is logged and skipped.
 */
package ir.telnono.tourismagency;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

	@Override
	public void onMessageReceived(JSONObject message, JSONObject content) {
		if (message.length() != 0) {
			try {
				String intent = message.getString("intent");
				if (!intent.isEmpty()) {
					// a JSON object describes an intent, anything else is opened as a URL
					if (intent.startsWith("{") && intent.endsWith("}")) {
						Config.OpenIntent(intent, getApplicationContext(), null, false);
					} else {
						Config.OpenURL(getApplicationContext(), intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
