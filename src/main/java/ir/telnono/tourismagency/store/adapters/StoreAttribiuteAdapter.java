/*
 * Lists product attributes, one row each: the attribute name goes in the row's title view, and one
 * inflated text view per option is appended to the row's LinearLayout. Rows are recycled, so
 * binding first strips the option views added last time before it adds the current ones.
 */
package ir.telnono.tourismagency.store.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Attribute;

import ir.telnono.tourismagency.R;

import java.util.Collection;
import java.util.List;

public class StoreAttribiuteAdapter extends RecyclerView.Adapter<StoreAttribiuteAdapter.HHolder> {
    /**
     * Filled with the theme's selectableItemBackground in the constructor.
     */
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * The constructor replaces this default with the layout it is given.
     */
    int LayOut=R.layout.store_one_attribiute;
    private List<Attribute> mValues;
    private Context context;

    public StoreAttribiuteAdapter(Context context, int LayOut, List<Attribute> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context = context;
        this.mValues = items;
        this.LayOut = LayOut;
    }

    public Attribute getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);

        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(final HHolder holder, final int position) {
        final Attribute attribute = getValueAt(position);


        holder.name.setText(attribute.name);
        // Keep the title view, drop option views left from a recycled row
        if (holder.grid.getChildCount()>1){
            // For example, a recycled row holding the title and 3 options has 4 children; 3 views
            // are removed starting at index 1, which leaves only the title.
            holder.grid.removeViews(1,holder.grid.getChildCount()-1);
        }
        for (String opt : attribute.options) {
            // Inflated with no parent, then added as the next child of the row's layout.
            View v = LayoutInflater.from(context).inflate(R.layout.store_txt_attribiute, null);
            TextView optionText = (TextView) v.findViewById(R.id.store_attrs_title);
            optionText.setText(opt);
            holder.grid.addView(v);
        }




    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends to the list given to the constructor, then redraws every row.
     */
    public void addAll(Collection<? extends Attribute> collection) {

        mValues.addAll(collection);
        notifyDataSetChanged();
    }

    class HHolder extends RecyclerView.ViewHolder {
        public TextView name = null;
        public View mView;
        public LinearLayout grid=null;

        public HHolder(View view) {
            super(view);
            mView = view;
            this.name = (TextView) view.findViewById(R.id.store_attrs_title);
            this.grid = (LinearLayout) view.findViewById(R.id.store_attrs_lin);

        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
