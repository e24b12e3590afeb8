/*
 * Shows a list of products, one inflated row per product, in a layout chosen by the caller; the
 * category rows use it with store_one_product_small. onBindViewHolder fills the title, optional
 * description, price, struck-through old price, featured mark and stock state. It also loads the
 * image with Glide and, on tap, opens StoreOneProductActivity with the product id. mValues is the
 * list passed in, assigned without copying, so addAll grows the caller's list as well.
 */
package ir.telnono.tourismagency.store.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Product;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.StoreOneProductActivity;

import java.util.Collection;
import java.util.List;

public class StoreProductAdapter extends RecyclerView.Adapter<StoreProductAdapter.HHolder>  {
    /**
     * Layout inflated for every row; the constructor argument replaces it, and it also decides the
     * image size.
     */
    int LayOut = R.layout.one_news_large;
    private Context context;
    private final TypedValue mTypedValue = new TypedValue();
    private List<Product> mValues;

    public StoreProductAdapter(Context _context,int _layout, List<Product> items ) {
        _context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        context = _context;
        mValues = items;
        LayOut = _layout;
    }

    public Product getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
            return new HHolder(view);

    }

    @Override
    public void onBindViewHolder(final HHolder holder, int position) {

        final Product product = getValueAt(position);

        holder.name.setText(product.title);
        if (holder.description != null) {
            // Description views are optional; layouts without one leave this null. The text is cut
            // by Config.getShortString with a limit of 300 and a "..." suffix.
            holder.description.setText(Config.getShortString(product.short_description, 300, "..."));
        }
        // An empty price string leaves the price blank instead of formatting it.
        holder.price.setText("".equals(product.price)  ? "": Config.feeFormat(context,product.price));

        // The old price shows only when a regular price exists and differs from the price, e.g.
        // price 80 with regular_price 100 shows 100 struck through. product.price must not be null
        // here.
        if (!"".equals(product.regular_price) && !product.price.equals(product.regular_price) ) {
            holder.price_old.setVisibility(View.VISIBLE);
            holder.price_old.setText(Config.feeFormat(null, product.regular_price));
        } else {
            holder.price_old.setVisibility(View.GONE);
        }

        holder.featured.setVisibility(product.featured ? View.VISIBLE : View.GONE);

        // Out-of-stock items replace the price text and hide the old price. The else branch
        // restores colour and alpha because rows are reused.
        if (!product.in_stock) {
            holder.mView.setAlpha(0.7f);
            holder.price.setText(R.string.not_in_stock);
            holder.price.setTextColor(context.getResources().getColor(R.color.card_title));
            holder.price_old.setVisibility(View.GONE);
        } else {
            holder.price.setTextColor(context.getResources().getColor(R.color.card_details));
            holder.mView.setAlpha(1.0f);
        }

        // The large layout loads 350x350 images, every other layout 200x200.
        if (LayOut == R.layout.store_one_product_large ) {
            Glide.with(context).load(product.getImageURL()).
                    asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter().override(350,350)
                    .into(holder.icon);
        } else {
            Glide.with(context).load(product.getImageURL()).
                    asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter().override(200,200)
                    .into(holder.icon);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreOneProductActivity.class);
                intent.putExtra("ProductID", product.id);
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
        public ImageView icon = null;
        public View featured = null;
        public TextView price = null;
        public TextView price_old = null;
        public TextView name = null;
        public TextView description = null;

        public HHolder(View view) {
            super(view);
            mView = view;
            icon = (ImageView) view.findViewById(R.id.store_product_icon);
            price = (TextView) view.findViewById(R.id.store_product_price);
            price_old = (TextView) view.findViewById(R.id.store_product_price_old);

            name = (TextView) view.findViewById(R.id.store_product_name);
            description = (TextView) view.findViewById(R.id.store_product_description);

            // Strike-through is set once per holder, so every old price shown in this row is
            // crossed out.
            price_old.setPaintFlags(price_old.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);

            featured = view.findViewById(R.id.store_product_featured);


        }

        @Override
        public String toString() {
            return name.getText().toString() ;
        }
    }

    /**
     * Appends to the shared list and redraws all rows.
     */
    public void addAll(Collection<? extends Product> elements){
        mValues.addAll(elements);
        notifyDataSetChanged();
    }

}
