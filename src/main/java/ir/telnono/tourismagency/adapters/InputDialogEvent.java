package ir.telnono.tourismagency.adapters;

import android.app.Dialog;
import android.widget.EditText;

/**
 * Callbacks of Config.showInputDialog. OK does not close the dialog; onOK dismisses it when the
 * input is accepted.
 */
public class InputDialogEvent {

    public void onOK(Dialog dialog, String text, float rate) {
    }

    public void onShow(Dialog dialog) {
    }

    public void onChangeText(EditText editText, Dialog dialog) {
    }
}
