package ir.telnono.tourismagency.adapters;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/**
 * Callbacks of the select dialogs (Config.showSelectDialog*) and of other pickers. Subclasses
 * override what they need and may call super.
 */
public class SelectDialogEvent<T> {

    /**
     * A pick. The default closes the dialog; dialog may be null when there is none.
     */
    public void onSelect(T data, Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * The dialog was cancelled (back or a touch outside).
     */
    public void onCancel(Dialog dialog) {
    }

    /**
     * Called for each row after its texts are set, to change the row view.
     */
    public void OnView(int position, ViewGroup parent, View view, AdapterSelectDialog.SelectHolder holder) {
    }
}
