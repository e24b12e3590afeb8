/*
 * Binds label pairs to rows of a select dialog, reusing recycled rows through a SelectHolder kept
 * in the row's tag. After its text is set, each row is handed to the optional SelectDialogEvent,
 * which can adjust it further.
 */
package ir.telnono.tourismagency.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a select dialog: first is the label, second the sub-label (hidden when empty). Each
 * bound row is passed to the event's OnView.
 */
public class AdapterSelectDialog extends BaseAdapter {

    private Context context;
    /**
     * Row layout resource; it must contain views with the ids android.R.id.text1 and text2, which
     * SelectHolder looks up.
     */
    private int LayOut;
    private List<Pair<String, String>> mValues;
    private SelectDialogEvent<Integer> event;

    public AdapterSelectDialog(Context context, int layout, List<Pair<String, String>> items, SelectDialogEvent<Integer> event) {
        this.context = context;
        this.LayOut = layout;
        this.mValues = items;
        this.event = event;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectHolder holder;
        // New rows are inflated once and keep their holder as the tag, so recycled rows skip the
        // view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayOut, parent, false);
            holder = new SelectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }

        Pair<String, String> item = getItem(position);
        holder.title.setText(item.first);
        // Visibility is set both ways because a recycled row may have been hidden for an earlier
        // empty or null sub-label.
        if (item.second == null || item.second.isEmpty()) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(item.second);
        }

        // The event sees the row after the default binding, so changes it makes win.
        if (event != null)
            event.OnView(position, parent, convertView, holder);
        return convertView;
    }

    public static class SelectHolder {
        public View mView;
        public TextView title;
        public TextView subtitle;

        public SelectHolder(View view) {
            mView = view;
            title = (TextView) view.findViewById(android.R.id.text1);
            subtitle = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
