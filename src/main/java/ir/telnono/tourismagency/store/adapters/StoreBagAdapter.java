/*
 * Shows each bag entry as a row with the product title, its price and unit count, an image, the
 * selected variation fees and a delete button. Tapping a row opens the product page. Deleting asks
 * for confirmation, removes the entry at that position from both this list and ShoppingBag, then
 * updates the total on StoreShoppingBagActivity through its static refreshPrice.
 */
package ir.telnono.tourismagency.store.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.ShoppingBag;
import ir.telnono.tourismagency.store.StoreOneProductActivity;
import ir.telnono.tourismagency.store.StoreShoppingBagActivity;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class StoreBagAdapter extends RecyclerView.Adapter<StoreBagAdapter.HHolder> {
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * The constructor replaces this default; the chosen layout also decides the image size used in
     * onBindViewHolder.
     */
    int LayOut = R.layout.one_news_large;
    private List<ShoppingBag.ShoppType> mValues;
    private Context context;

    public StoreBagAdapter(Context context, int LayOut, List<ShoppingBag.ShoppType> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context = context;
        this.mValues = items;
        this.LayOut = LayOut;
    }

    public ShoppingBag.ShoppType getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);

        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(final HHolder holder, final int position) {
        final ShoppingBag.ShoppType item = getValueAt(position);


        holder.name.setText(item.product.title);
        // An empty price string shows no amount, but the unit suffix is still added; a Count of 0
        // is shown as 1. For example, a Count of 3 gives the formatted price followed by " (3 "
        // plus the unit label and ")".
        String price = "".equals(item.product.price) ? "" : Config.feeFormat(context, item.product.price);
        price += " (" + (item.Count == 0 ? 1 : item.Count) + " " + context.getString(R.string.store_unit) + ")";

        holder.price.setText(price);
        // Out-of-stock rows are drawn at half opacity; the alpha is reset to 1 otherwise because
        // views are reused for other entries.
        if (!item.product.in_stock) {
            holder.mView.setAlpha(0.5f);
        } else {
            holder.mView.setAlpha(1f);
        }


        // The large product layout loads the image at 350 by 350, and any other layout at 150 by
        // 150, both fitted to center.
        if (LayOut == R.layout.store_one_product_large) {
            Glide.with(context)
                    .load(item.product.getImageURL())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()
                    .override(350, 350)
                    .into(holder.icon);
        } else {
            Glide.with(context)
                    .load(item.product.getImageURL()).asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()

                    .override(150, 150)
                    .into(holder.icon);
        }

        // Each selected variation becomes one view showing the key, then a new line, then its
        // first value, " : " and its formatted amount. removeAllViews clears the views left by an
        // earlier binding; the section is hidden when there are no selections.
        if (item.variations_selected != null && item.variations_selected.size() > 0) {
            holder.fees.setVisibility(View.VISIBLE);
            holder.fees.removeAllViews();
            for (String key : item.variations_selected.keySet()) {
                View v = LayoutInflater.from(context).inflate(R.layout.store_one_fees, null);
                TextView feeText = (TextView) v.findViewById(R.id.store_attrs_title);
                feeText.setText(key + "\n" + item.variations_selected.get(key).first + " : " + Config.feeFormat(context, item.variations_selected.get(key).second.intValue()));
                holder.fees.addView(v);
            }
        } else {
            holder.fees.setVisibility(View.GONE);
        }


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locale.US is used to fill the product title into the delete message.
                String message = String.format(Locale.US, context.getString(R.string.delete_bag), item.product.title);
                Config.showConfirm(context.getString(R.string.delete), message, context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position was captured when the row was bound, and the same index is
                        // removed from both lists; notifyDataSetChanged then rebinds every row, so
                        // each row gets its current index again.
                        mValues.remove(position);
                        ShoppingBag.Remove(position, new ShoppingBag.BagChange() {
                            @Override
                            public void OnBagChanges(List<ShoppingBag.ShoppType> bag) {
                                // Recomputes the total label; this needs a bag screen to be open,
                                // since refreshPrice reads its static fields.
                                StoreShoppingBagActivity.refreshPrice();
                            }
                        }, context);
                        notifyDataSetChanged();

                    }
                });
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreOneProductActivity.class);
                // The product page reads the id under the key "ProductID".
                intent.putExtra("ProductID", item.product.id);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addAll(Collection<? extends ShoppingBag.ShoppType> collection) {

        mValues.addAll(collection);
        notifyDataSetChanged();
    }


    class HHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView price = null;
        public TextView name = null;
        public ImageButton delete = null;
        public View mView;
        public LinearLayout fees;

        public HHolder(View view) {
            super(view);
            mView = view;
            this.icon = (ImageView) view.findViewById(R.id.store_product_icon);
            this.price = (TextView) view.findViewById(R.id.store_product_price);
            this.name = (TextView) view.findViewById(R.id.store_product_name);
            this.delete = (ImageButton) view.findViewById(R.id.store_bag_delete);
            this.fees = (LinearLayout) view.findViewById(R.id.store_onebag_fees);

        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
