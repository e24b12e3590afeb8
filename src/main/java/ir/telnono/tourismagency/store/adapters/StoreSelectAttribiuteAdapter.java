/*
 * Builds one row per product attribute, each holding the attribute name and a radio option with
 * its fee for every variation. The chosen option is kept in each JoAppVariation's Selected field,
 * which callers can read back through getAll. Each option radio sits inside its own inflated
 * layout, so the row's RadioGroup tag tracks the last checked radio, and the listener unchecks it
 * by hand to keep one choice per row.
 */
package ir.telnono.tourismagency.store.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Attribute;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.R;

import java.util.List;

public class StoreSelectAttribiuteAdapter extends ArrayAdapter<Attribute.JoAppVariation> {

    int LayOut = R.layout.store_one_attribiute;
    private LayoutInflater inflater;

    private Context context;
    private List<Attribute.JoAppVariation> mValues;

    public StoreSelectAttribiuteAdapter(Context _context, int _layout,List<Attribute.JoAppVariation> items) {
        super(_context, _layout, items);
        mValues = items;
        context = _context;
        LayOut = _layout;
        inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Attribute.JoAppVariation getValueAt(int position) {
        return mValues.get(position);
    }
    public List<Attribute.JoAppVariation> getAll() {
        return mValues;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Attribute.JoAppVariation attr = mValues.get(position);

        // A new row is inflated on each call and convertView is not reused, so options are never
        // added twice to the same group.
        View rowView =   inflater.inflate(LayOut, null);

        final HHolder holder = new HHolder(rowView);

        holder.name.setText(attr.name);

        int i = 0;
        for (final Pair<String, Integer> opt : attr.variations) {
            View optionView = LayoutInflater.from(context).inflate(R.layout.store_one_select_attr, null);

            final RadioButton radio = (RadioButton) optionView.findViewWithTag("radio");
            radio.setText(opt.first);

            final TextView fee = (TextView) optionView.findViewById(R.id.store_attrs_fee);
            // opt.first is the option label and opt.second its fee, formatted by Config.feeFormat.
            fee.setText(Config.feeFormat(context, opt.second.intValue()));

            // Index of this option in attr.variations, captured for the listener.
            final int select = i;
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean check) {

                    // Only the checked event acts: the previous radio is unchecked, this one
                    // becomes the tag, and its index is saved as the selection.
                    if (check) {
                        Object lastChecked = holder.grid.getTag();
                        if (lastChecked != null) {
                            ((RadioButton) lastChecked).setChecked(false);
                        }
                        holder.grid.setTag(radio);
                        attr.Selected = select;
                    }
                }
            });

            // A single option is chosen automatically; the listener is already attached, so this
            // check also sets the group's tag.
            if (attr.variations.size() == 1) {
                attr.Selected = 0;
                radio.setChecked(true);
            } else if (attr.Selected == select) {
                // A rebuilt row shows the option chosen before.
                radio.setChecked(true);
            }

            // Tapping the fee text also selects the option.
            fee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radio.setChecked(true);
                }
            });


            holder.grid.addView(optionView);


            i++;

        }


        return rowView;

    }


    class HHolder  {

        public View mView;
        public TextView name = null;
        public RadioGroup grid = null;

        public HHolder(View view) {
            mView = view;
            name = (TextView) view.findViewById(R.id.store_attrs_title);
            grid = (RadioGroup) view.findViewById(R.id.store_attrs_lin);

        }

        @Override
        public String toString() {
            return name.getText().toString() ;
        }
    }

}
