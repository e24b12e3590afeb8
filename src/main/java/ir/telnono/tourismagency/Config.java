package ir.telnono.tourismagency;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bejo.jsonapi.CustomField;
import bejo.jsonapi.JConfig;

import ir.telnono.tourismagency.adapters.AdapterSelectDialog;
import ir.telnono.tourismagency.adapters.InputDialogEvent;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the app and the store: intents and their extras, dialogs, toasts and
 * snackbars, text formatting, opening links and intents, and downloads.
 */
public class Config {

    // ---------------------------------------------------------------- device

    public static boolean isNetworkConnected(Context context) {
        return JConfig.isNetworkConnected(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The installed versionCode, or -1 when the package cannot be read.
     */
    public static int GetVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Screen width and height in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean checkChrome(Context context) {
        return PermissionsManager.checkInstalledApp(context, "com.android.chrome");
    }

    /**
     * Pushe receives its messages through Google Play services; without them a notice is shown.
     */
    public static void showAlertGooglePlayService(Activity activity) {
        if (!PermissionsManager.checkInstalledApp(activity, "com.google.android.gms")) {
            showToastDefault(activity, activity.getString(R.string.play_services_missing));
        }
    }

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    // ---------------------------------------------------------------- intent extras

    /**
     * The String extra, or "" when absent.
     */
    public static String getIntentString(Activity activity, String key) {
        String value = activity.getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * The Serializable extra, or null when absent.
     */
    public static Object getIntentObject(Activity activity, String key) {
        return activity.getIntent().getSerializableExtra(key);
    }

    /**
     * The int extra, or -1 when absent.
     */
    public static int getIntentInt(Activity activity, String key) {
        return activity.getIntent().getIntExtra(key, -1);
    }

    public static boolean getIntentBoolean(Activity activity, String key, boolean def) {
        return activity.getIntent().getBooleanExtra(key, def);
    }

    /**
     * The String[] extra, or an empty array when absent.
     */
    public static String[] getIntentStringArray(Activity activity, String key) {
        String[] value = activity.getIntent().getStringArrayExtra(key);
        return value == null ? new String[0] : value;
    }

    /**
     * For an intent with the given action, the query parameter param of its data URI (e.g. "q"
     * of "scheme://search?q=x"); "" otherwise or when the parameter is absent.
     */
    public static String getIntentPathString(Activity activity, String action, String param) {
        Intent intent = activity.getIntent();
        if (action.equals(intent.getAction()) && intent.getData() != null) {
            try {
                String value = intent.getData().getQueryParameter(param);
                if (value != null)
                    return value;
            } catch (UnsupportedOperationException e) {
                // not a hierarchical URI: it has no query parameters
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- starting things

    /**
     * Starts the intent with the new screen scaling up from the view.
     */
    public static void startActivityAnimation(Activity activity, Intent intent, View from) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight());
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Shows the splash layout full screen over the activity for SplashSettings.DelaySplash
     * seconds. Called before setContentView.
     */
    public static void Splash(final Activity activity) {
        final Dialog splash = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splash.setContentView(R.layout.splash);
        splash.setCancelable(false);
        splash.show();

        int seconds;
        try {
            seconds = Integer.parseInt(SplashSettings.DelaySplash.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splash.isShowing() && !activity.isFinishing())
                    splash.dismiss();
            }
        }, seconds * 1000L);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void OpenURL(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openURLChroum(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.chrome");
        startActivity(context, intent);
    }

    /**
     * Opens an intent described by a JSON object; text that is not JSON is opened as a URL.
     * Keys (all optional): "action" (default android.intent.action.VIEW), "data" (URI), "type"
     * (MIME type), "package", "class" (a component in "package"), "extras" (an object of String
     * extras). fromActivity is false when called outside an activity (the push service), which
     * needs a new task.
     */
    public static void OpenIntent(String json, Context context, Object unused, boolean fromActivity) {
        JSONObject jo;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            OpenURL(context, json);
            return;
        }

        Intent intent = new Intent(jo.optString("action", Intent.ACTION_VIEW));
        String data = jo.optString("data", "");
        String type = jo.optString("type", "");
        if (data.length() > 0 && type.length() > 0)
            intent.setDataAndType(Uri.parse(data), type);
        else if (data.length() > 0)
            intent.setData(Uri.parse(data));
        else if (type.length() > 0)
            intent.setType(type);

        String pkg = jo.optString("package", "");
        String cls = jo.optString("class", "");
        if (pkg.length() > 0 && cls.length() > 0)
            intent.setClassName(pkg, cls);
        else if (pkg.length() > 0)
            intent.setPackage(pkg);

        JSONObject extras = jo.optJSONObject("extras");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, extras.optString(key));
            }
        }

        if (!fromActivity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    public static void shareTxt(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, null));
    }

    /**
     * Opens the image viewer on the given URLs, the first one shown first.
     */
    public static void showImage(Context context, List<String> urls) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(ImageViewerActivity.IntentKeys.IMAGES, urls.toArray(new String[urls.size()]));
        startActivity(context, intent);
    }

    /**
     * The last path segment of the URL, e.g. "a.zip" for "http://x/files/a.zip?v=1".
     */
    public static String getFilenameFromURL(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Downloads the file with the system's download manager, into the app's folder on external
     * storage (JA_Config.CreatePrivatePath) or, if it cannot be made, into Downloads.
     */
    public static void Download(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        JA_Config.CreatePrivatePath(context);
        if (JA_Config.CreateFolderCach)
            request.setDestinationUri(Uri.fromFile(new File(JA_Config.CachePath, fileName)));
        else
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        showToastDefault(context, context.getString(R.string.download_started) + " " + fileName);
    }

    // ---------------------------------------------------------------- custom fields

    /**
     * A tap on the button lists the fields' values in a popup; picking one acts on it by the
     * field's type: download, video or audio (played by an external player), image (image
     * viewer), webview (the page in a dialog) or intentjoapp (an intent). With useTitles, items
     * are labelled by the field title (numbered when a field has several values), otherwise by
     * the value itself.
     */
    public static void setPopupCustom(final View button, final List<CustomField> fields, final boolean useTitles) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                final List<Pair<CustomField, String>> items = new ArrayList<>();
                PopupMenu popup = new PopupMenu(context, v);
                for (CustomField field : fields) {
                    int n = 0;
                    for (String value : field.value) {
                        n++;
                        String label = useTitles ? (field.value.size() > 1 ? field.title + " " + n : field.title) : value;
                        popup.getMenu().add(0, items.size(), items.size(), label);
                        items.add(new Pair<>(field, value));
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Pair<CustomField, String> picked = items.get(item.getItemId());
                        openCustomField(context, picked.first, picked.second);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    private static void openCustomField(Context context, CustomField field, String value) {
        Intent intent;
        switch (field.type) {
            case "download":
                Download(context, value, getFilenameFromURL(value));
                break;
            case "video":
            case "audio":
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(value), field.type + "/*");
                startActivity(context, intent);
                break;
            case "image":
                List<String> urls = new ArrayList<>();
                urls.add(value);
                for (String other : field.value)
                    if (!other.equals(value))
                        urls.add(other);
                showImage(context, urls);
                break;
            case "webview":
                WebView webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(value);
                new AlertDialog.Builder(context).setTitle(field.title).setView(webView).show();
                break;
            case "intentjoapp":
                OpenIntent(value, context, null, true);
                break;
            default:
                OpenURL(context, value);
                break;
        }
    }

    // ---------------------------------------------------------------- toasts and snackbars

    /**
     * Shows a toast with the app's own text view (so getView() is never null) and returns it.
     */
    public static Toast showToastDefault(Context context, String msg) {
        Toast toast = makeToast(context, msg);
        toast.show();
        return toast;
    }

    public static Toast showToastDefault(Context context, String msg, int gravity) {
        Toast toast = makeToast(context, msg);
        toast.setGravity(gravity, 0, 0);
        toast.show();
        return toast;
    }

    private static Toast makeToast(Context context, String msg) {
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xDD333333);
        text.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad / 2, pad, pad / 2);

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setView(text);
        return toast;
    }

    public static Snackbar showSnackbarDefault(Context context, View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    /**
     * A snackbar with an action; callback (may be null) is told when it is shown and dismissed.
     */
    public static Snackbar showSnackbarDefault(Context context, View view, String msg, String action, int duration,
                                               View.OnClickListener onAction, Snackbar.Callback callback) {
        Snackbar snackbar = Snackbar.make(view, msg, duration).setAction(action, onAction);
        if (callback != null)
            snackbar.addCallback(callback);
        snackbar.show();
        return snackbar;
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Shows and returns a "waiting" progress dialog.
     */
    public static ProgressDialog showProgressDialog(Context context, boolean cancelable) {
        ProgressDialog progress = getProgressDialog(context, R.string.waiting, cancelable);
        progress.show();
        return progress;
    }

    /**
     * A progress dialog with the message, not shown yet.
     */
    public static ProgressDialog getProgressDialog(Context context, int msgResId, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(msgResId));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(cancelable);
        return progress;
    }

    /**
     * A message with one button per pair (label, click). A click runs the listener and closes
     * the dialog.
     */
    public static Dialog showQuest(String title, String msg, Context context, List<Pair<String, View.OnClickListener>> buttons) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(bar)
                .create();

        for (final Pair<String, View.OnClickListener> button : buttons) {
            Button b = new Button(context);
            b.setText(button.first);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (button.second != null)
                        button.second.onClick(v);
                }
            });
            bar.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog.show();
        return dialog;
    }

    /**
     * A message with OK. With a listener, OK runs it and a cancel button is added.
     */
    public static void showConfirm(String title, String msg, Context context, final View.OnClickListener onOk) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        final AlertDialog[] dialog = new AlertDialog[1];
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (onOk != null)
                    onOk.onClick(dialog[0].getButton(which));
            }
        });
        if (onOk != null)
            builder.setNegativeButton(android.R.string.cancel, null);
        dialog[0] = builder.show();
    }

    public static void showInputDialog(Context context, String title, String text, InputDialogEvent event) {
        showInputDialog(context, title, text, event, false);
    }

    /**
     * A text box with a rating bar (hidden when hideRating) and OK. OK passes the text and the
     * rating to event.onOK and leaves the dialog open; the event dismisses it when the input is
     * accepted.
     */
    public static void showInputDialog(Context context, String title, String text, final InputDialogEvent event, boolean hideRating) {
        View view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
        final EditText input = (EditText) view.findViewById(R.id.input_dialog_text);
        final RatingBar rating = (RatingBar) view.findViewById(R.id.input_dialog_rating);
        Button ok = (Button) view.findViewById(R.id.input_dialog_ok);
        input.setText(text);
        rating.setVisibility(hideRating ? View.GONE : View.VISIBLE);

        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                event.onChangeText(input, dialog);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.onOK(dialog, input.getText().toString(), rating.getRating());
            }
        });

        dialog.show();
        event.onShow(dialog);
    }

    public static void showSelectDialogPair(Context context, String title, List<Pair<String, String>> items,
                                            boolean cancelable, SelectDialogEvent<Integer> event) {
        showSelectDialogPair(context, title, items, cancelable, event, R.layout.one_select_dialog);
    }

    /**
     * A list of (label, sub-label) rows in the row layout. A tap calls event.onSelect(index,
     * dialog), which closes the dialog unless overridden; cancelling calls event.onCancel.
     */
    public static void showSelectDialogPair(Context context, String title, List<Pair<String, String>> items,
                                            boolean cancelable, final SelectDialogEvent<Integer> event, int rowLayout) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
        ListView list = (ListView) view.findViewById(R.id.select_dialog_list);
        list.setAdapter(new AdapterSelectDialog(context, rowLayout, items, event));

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setCancelable(cancelable)
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                event.onCancel(dialog);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                event.onSelect(position, dialog);
            }
        });
        dialog.show();
    }

    public static void showSelectDialogCustomString(Context context, String title, List<String> items,
                                                    boolean cancelable, SelectDialogEvent<Integer> event) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (String item : items)
            pairs.add(new Pair<String, String>(item, ""));
        showSelectDialogPair(context, title, pairs, cancelable, event);
    }

    // ---------------------------------------------------------------- text

    @SuppressWarnings("deprecation")
    public static CharSequence htmlString(String html) {
        if (html == null)
            return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    public static String getShortString(String str, int max, String suffix) {
        return getShortString(str, max, suffix, false);
    }

    /**
     * The text of str (HTML removed), cut to max characters with suffix added when cut; max <= 0
     * means no cut. With alwaysSuffix the suffix is added also when nothing was cut (callers use
     * "\n" to join values).
     */
    public static String getShortString(String str, int max, String suffix, boolean alwaysSuffix) {
        String text = htmlString(str).toString().trim();
        if (max > 0 && text.length() > max)
            return text.substring(0, max) + suffix;
        return alwaysSuffix ? text + suffix : text;
    }

    /**
     * CSS colour "#RRGGBB" of the colour resource.
     */
    public static String getColorHex(Context context, int colorRes) {
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }

    /**
     * The amount with thousands separators, e.g. "1250000" → "1,250,000". With a context the
     * currency word (R.string.fee) follows. Text that is not a number is returned unchanged.
     */
    public static String feeFormat(Context context, String fee) {
        String result;
        try {
            result = NumberFormat.getNumberInstance(Locale.US).format(new BigDecimal(fee.trim()));
        } catch (RuntimeException e) {
            result = fee;
        }
        if (context != null)
            result += " " + context.getString(R.string.fee);
        return result;
    }

    public static String feeFormat(Context context, int fee) {
        return feeFormat(context, String.valueOf(fee));
    }

    public static boolean isNumeric(String str) {
        return str != null && str.length() > 0 && TextUtils.isDigitsOnly(str);
    }

    public static boolean isValidEmail(String str) {
        return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
