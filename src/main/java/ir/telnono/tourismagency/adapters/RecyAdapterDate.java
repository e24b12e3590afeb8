/*
 * Lists archive months from string pairs: the first is the month label and the second the post
 * count, and both are shown as given. A tap opens IndexActivity with the dates_index type and the
 * label as the value. The list is held by reference, so addAll also grows the caller's list.
 */
package ir.telnono.tourismagency.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.telnono.tourismagency.IndexActivity;
import ir.telnono.tourismagency.R;

import java.util.Collection;
import java.util.List;

/**
 * Archive months: first is "YYYY/MM", second the number of posts. A tap lists that month's
 * posts.
 */
public class RecyAdapterDate extends RecyclerView.Adapter<RecyAdapterDate.HHolder> {
    int LayOut = R.layout.one_date;
    private Context context;
    /**
     * Both halves are already strings, so the month and the count are neither parsed nor formatted
     * here.
     */
    private List<Pair<String, String>> mValues;

    public RecyAdapterDate(Context _context, int _layout, List<Pair<String, String>> items) {
        context = _context;
        mValues = items;
        LayOut = _layout;
    }

    public Pair<String, String> getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(HHolder holder, int position) {
        // Final so the click listener can read this pair later; each bind replaces the listener,
        // so recycled rows open their own month.
        final Pair<String, String> date = getValueAt(position);
        holder.title.setText(date.first);
        holder.count.setText(date.second);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IndexActivity.class);
                // The month label is passed unchanged as the value extra, together with the
                // dates_index type.
                intent.putExtra("value", date.first);
                intent.putExtra("type", IndexActivity.TypeIndexs.dates_index);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class HHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView title;
        public TextView count;

        public HHolder(View view) {
            super(view);
            mView = view;
            title = (TextView) view.findViewById(R.id.date_title);
            count = (TextView) view.findViewById(R.id.date_count);
        }

        @Override
        public String toString() {
            return title.getText().toString();
        }
    }

    /**
     * Appends to the caller's list and redraws every row.
     */
    public void addAll(Collection<? extends Pair<String, String>> elements) {
        mValues.addAll(elements);
        notifyDataSetChanged();
    }
}
