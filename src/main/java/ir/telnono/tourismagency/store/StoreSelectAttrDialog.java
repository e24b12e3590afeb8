/*
 * Bottom-anchored, full-width dialog that lists variation attributes for the user to choose and
 * only confirms once every one has a choice. Each constructor runs init, which builds the window
 * and layout and wires the OK button to ok. A caller must call setVariation to fill the list and
 * setEvent to receive the chosen list before OK is tapped. ok uses both the adapter and event, and
 * it does not close the dialog itself.
 */
package ir.telnono.tourismagency.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Attribute;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;
import ir.telnono.tourismagency.store.adapters.StoreSelectAttribiuteAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreSelectAttrDialog extends Dialog {

    StoreSelectAttribiuteAdapter adapter;

    List<Attribute.JoAppVariation> datas = new ArrayList<>();
    SelectDialogEvent<List<Attribute.JoAppVariation>> event;

    public StoreSelectAttrDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public StoreSelectAttrDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected StoreSelectAttrDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public void setEvent(SelectDialogEvent<List<Attribute.JoAppVariation>> event) {
        this.event = event;
    }

    private void init() {
        // A transparent window background leaves only the layout's own shape visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.store_select_attr_dialog);

        // Copies the current window attributes, then overrides only the size, making the dialog
        // full width and as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        ((TextView) findViewById(R.id.select_dialog_title)).setText(R.string.select_custom_feild);
        Button btn_ok = findViewById(R.id.store_select_dialog_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok(v);
            }
        });
    }

    /**
     * Each call builds a new adapter on the given list. datas refers to that same list rather than
     * a copy.
     */
    public void setVariation(List<Attribute.JoAppVariation> varrs) {
        this.datas = varrs;
        ListView listView = findViewById(R.id.select_dialog_listview);
        adapter = new StoreSelectAttribiuteAdapter(getContext(), R.layout.store_select_attr, datas);
        listView.setAdapter(adapter);
    }

    /**
     * Any variation whose Selected is -1 blocks confirmation with a toast. Otherwise the adapter's
     * full list and this dialog go to event.onSelect.
     */
    public void ok(View view) {
        List<Attribute.JoAppVariation> all = adapter.getAll();
        for (Attribute.JoAppVariation joAppVariation : all) {
            if (joAppVariation.Selected == -1) {
                Config.showToastDefault(getContext(), getContext().getString(R.string.select_custom_feild));
                return;
            }
        }
        event.onSelect(all, this);
    }
}
