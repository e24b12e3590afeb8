package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the Pushe 1.x SDK's message listener service, which is not served to this build.
 * Starting the subclass with an intent delivers one push message: the extra "json" holds the
 * message's custom JSON and the extra "content" its notification content (both JSON object
 * text; absent or unparsable means an empty object). They are handed to onMessageReceived.
 */
public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject customJson, JSONObject content);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(parse(intent.getStringExtra("json")), parse(intent.getStringExtra("content")));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static JSONObject parse(String text) {
        if (text == null || text.isEmpty())
            return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
