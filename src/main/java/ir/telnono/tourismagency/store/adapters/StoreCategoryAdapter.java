/*
 * Builds the store's home list: an optional image-slider row comes first, then one row per
 * category, and each category row holds a horizontal strip of that category's products. The
 * constructor flattens sliders and categories into mValues. getItemViewType tells the two kinds
 * apart by whether an entry is an ArrayList, and onBindViewHolder fills the matching holder.
 * Category rows get their products through setCategoryProducts, which reads CASH first and
 * otherwise calls WooApi asynchronously. A category whose fetch fails or returns nothing is taken
 * out of mValues with remove, so positions shift while the list is on screen.
 */
package ir.telnono.tourismagency.store.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Slider;
import bejo.woo.Res.ProductModels.Image;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.WooApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.tmall.ultraviewpager.UltraViewPager;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.Extensions;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.adapters.ImageChipsAdapter;
import ir.telnono.tourismagency.adapters.ImagePagerAdapter;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;
import ir.telnono.tourismagency.store.ImageFragment;
import ir.telnono.tourismagency.store.StoreProductsActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class StoreCategoryAdapter extends RecyclerView.Adapter  {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any type
     * other than category is built as a slider.
     */
    private static final int ITEM_TYPE_CATEGORY = 0;
    private static final int ITEM_TYPE_SLIDER = 1;

    /**
     * Filled in the constructor with the theme's selectableItemBackground attribute.
     */
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Product lists already fetched, keyed by category slug and kept as long as the adapter lives,
     * so a row bound again after scrolling reuses the list instead of calling the API.
     */
    private Hashtable<String, List<Product> > CASH = new Hashtable<>();

    private Context context;
    /**
     * Mixed list: at most one List<Slider> at index 0, followed by Category objects; addAll
     * appends more categories.
     */
    private List<Object> mValues;

    public StoreCategoryAdapter(Context context, List<Category> categories, List<Slider> sliders ) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context = context;

        mValues = new ArrayList<>();
        // The whole slider list goes in as one element, and only when it is non-empty. It then
        // takes position 0; with no sliders, categories start at 0. categories must not be null.
        if (sliders != null && sliders.size() > 0)
            mValues.add(sliders);
        mValues.addAll(categories);
    }

    public Object getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_CATEGORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_one_category, parent, false);
            holder = new HHolder(view);
        } else { // Slider
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_one_slider, parent, false);
            holder = new HHolderSlider(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // The slider entry is recognised by its runtime class, the same test getItemViewType uses.
        if (getValueAt(position) instanceof ArrayList) { // Image Slider
            List<Slider> sliders = (List<Slider>) getValueAt(position);
            // Pads the list to at least four pages by repeating the first slider, e.g. two sliders
            // become [a, b, a, a]. The stored list itself grows, so later binds find it already
            // long enough. The constructor only adds a non-empty list, so get(0) exists.
            while (sliders.size() <= 3) {
                sliders.add(sliders.get(0));
            }
            HHolderSlider holder = (HHolderSlider) viewHolder;

            holder.imagePager.setAlwaysDrawnWithCacheEnabled(true);

            // context must be a FragmentActivity because the pages are fragments held by its
            // support fragment manager; a new pager adapter is built on every bind.
            ImagePagerAdapter adapter = new ImagePagerAdapter(((FragmentActivity) context).getSupportFragmentManager());

            int i=0;
            for (final Slider slide:sliders) {
                Image img = new Image();
                img.src = slide.url;
                ImageFragment slideFragment = new ImageFragment(); // Create tab
               // i is the page index handed to each fragment, counted in slider order.
               slideFragment.setImageFragment(img.src, i); i++;

                // Only sliders with a non-empty intent get a click action, which opens that intent
                // through Config.OpenIntent; slide.intent must not be null.
                if (slide.intent.length() > 0) {
                    slideFragment.setOnClickEvent(new SelectDialogEvent<Integer>() {
                        @Override
                        public void onSelect(Integer data, Dialog dlg) {
                            Config.OpenIntent(slide.intent, context, null ,true);
                        }
                    });

                }

                adapter.addFragment(slideFragment, img);

            }

            // The indicator is set up in this order: initIndicator, then styling, then build.
            // After that the pager loops and auto-scrolls every 5000 ms.
            holder.imagePager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            holder.imagePager.setAdapter(adapter);
            holder.imagePager.initIndicator();
            holder.imagePager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(context.getResources().getColor(R.color.color_btns))
                    .setNormalColor(context.getResources().getColor(R.color.color_btns_txt))
                    .setMargin(0, 0, 0, 7)
                    .setRadius((int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));


            holder.imagePager.getIndicator().setGravity(Gravity.CENTER|Gravity.BOTTOM);
            holder.imagePager.getIndicator().build();
            holder.imagePager.setInfiniteLoop(true);
            holder.imagePager.setAutoScroll(5000);

        } else {

            final Category category = (Category) getValueAt(position);
            final HHolder holder = (HHolder) viewHolder;
            // The parent is looked up among this adapter's own entries and is used only for the
            // label below.
            Category parentCategory = category.getParent(mValues);

            // The category's own sliders show as a second strip of image chips, which is hidden
            // when there are none.
            boolean sliders = category.sliders != null && category.sliders.size() > 0;
            holder.sliders.setVisibility(sliders ? View.VISIBLE : View.GONE);
            if (sliders) {
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
                final ImageChipsAdapter imageChipsAdapter = new ImageChipsAdapter(context, category.sliders);
                holder.sliders.setLayoutManager(layoutManager);
                holder.sliders.setAdapter(imageChipsAdapter);
            }

            // With the parent label switched on, the title reads parent • child, e.g. Tours •
            // Winter. Without a parent, only the child title is shown.
            if (Extensions.ShowLBLStoreParentCategore()) {
                holder.name.setText(((parentCategory != null ? parentCategory.title + " • " : "") + category.title));
            } else {
                holder.name.setText(category.title);
            }


            // Only an image string starting with http is loaded, at 150x150. Anything else hides
            // the icon, so a recycled row does not keep an old picture. category.image must not be
            // null.
            if (category.image.startsWith("http")) {
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(context).load(category.image).
                        asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .override(150, 150)
                        .fitCenter()
                        .into(holder.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // Reverse-layout horizontal manager (third argument true), so the strip starts from
            // the right edge.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            holder.products.setLayoutManager(layoutManager);

            setCategoryProducts(holder.products, holder, position);


            // Opens the full product list for this category, passing the slug and title as extras;
            // the entry with id -999 sends an empty slug.
            holder.other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StoreProductsActivity.class);

                    String catname = category.slug;
                    if (category.id == -999)
                        catname = "";

                    intent.putExtra("CATEGORE", catname);
                    intent.putExtra("CATEGORENAME", category.title);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any ArrayList entry is the slider row; every other entry is cast to Category when bound.
        return mValues.get(position) instanceof ArrayList ? ITEM_TYPE_SLIDER : ITEM_TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Views of one category row, looked up once per inflated row.
     */
    class HHolder extends RecyclerView.ViewHolder {

        public View mView;
        public ImageView icon = null;
        public View other = null;
        public TextView name = null;
        public RecyclerView products = null;
        public RecyclerView sliders = null;
        public View progress = null;

        public HHolder(View view) {
            super(view);
            mView = view;
            icon = (ImageView) view.findViewById(R.id.store_category_icon);
            other = view.findViewById(R.id.store_category_countinu);
            name = (TextView) view.findViewById(R.id.store_category_name);
            progress = view.findViewById(R.id.store_category_progress);
            products = (RecyclerView) view.findViewById(R.id.store_category_products);
            sliders = (RecyclerView) view.findViewById(R.id.store_category_sliders);
        }

        @Override
        public String toString() {
            return name.getText().toString() ;
        }
    }

    /**
     * Holder for the slider row; it sizes the pager once when created rather than on each bind.
     */
    class HHolderSlider extends RecyclerView.ViewHolder {
        public UltraViewPager imagePager = null;

        public HHolderSlider(View view) {
            super(view);
            imagePager = (UltraViewPager) view.findViewById(R.id.store_image_slider);


            ViewGroup.LayoutParams params = imagePager.getLayoutParams();
            Pair<Integer,Integer> sizes = Config.getScreenSize(context);
            // The shorter screen side becomes the width and half of it the height, e.g. a
            // 1080x1920 screen gives a 1080x540 pager in either orientation.
            int sMin = sizes.first > sizes.second ? sizes.second:sizes.first;
            int sMax = sizes.first > sizes.second ? sizes.first:sizes.second;

            params.width = sMin;
            params.height = params.width / 2;

            // The row itself fills the list width and wraps the pager's height.
            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(rowParams);
            imagePager.setClickable(true);

        }

        @Override
        public String toString() {
            return "Slider";
        }
    }

    /**
     * Appends categories after the current entries and redraws everything, without the per-item
     * animation that remove uses.
     */
    public void addAll(Collection<? extends Category> elements){
        mValues.addAll(elements);
        notifyDataSetChanged();
    }
    public void remove(int position) {
        // Positions outside the list, such as -1 for an entry already removed, are ignored.
        if (position >= 0 && position < mValues.size()) {
            mValues.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Fills a category row's product strip, either at once from CASH or from an asynchronous API
     * call. position is the adapter position at bind time. The callbacks use indexOf(category)
     * instead, because other rows may have been removed by then.
     */
    private void setCategoryProducts(final RecyclerView products, final HHolder holder ,final int position) {

        final Category category = (Category) getValueAt(position);
        String categoryKey = category.slug;
        // The row's current category, so that a late answer leaves a recycled row alone.
        products.setTag(category);
        // The strip stays invisible until products are attached, leaving the progress view
        // showing.
        holder.products.setVisibility(View.INVISIBLE);
        if (CASH.containsKey(categoryKey)) {
            // A cached empty list drops the row straight away.
            if (CASH.get(categoryKey).size() == 0) {
                remove(position);
            } else {
                StoreProductAdapter mAdapter = new StoreProductAdapter(context,R.layout.store_one_product_small,CASH.get(categoryKey));
                products.setAdapter(mAdapter);
                holder.progress.setVisibility(View.GONE);
                holder.products.setVisibility(View.VISIBLE);
            }
        } else {

            // The request key can differ from the cache key: id -999, and a slug equal to the
            // new_products string, are both requested with an empty category but cached under
            // their slug.
            if (category.id == -999)
                categoryKey = "";

            // New Products
            if (categoryKey.equals(context.getString(R.string.new_products)))
                categoryKey = "";

            // Requests page 1 of the category's products; the callback may run after this row has
            // been recycled for another category.
            WooApi.getProductsCategoryMain(categoryKey, 1, new GetterInterface<List<Product>>() {
                @Override
                public void OnFinish(List<Product> prods) {
                    // No products means the category is removed. indexOf gives -1 if an earlier
                    // callback already removed it, and remove ignores -1.
                    if (prods == null || prods.size() == 0) {
                        remove(mValues.indexOf(category));
                    } else {
                        // Compared by identity with the tag set above, so the answer is drawn only
                        // if the row still shows this category.
                        if (products.getTag() == category) {
                            StoreProductAdapter mAdapter = new StoreProductAdapter(context, R.layout.store_one_product_small, prods);
                            products.setAdapter(mAdapter);
                            holder.progress.setVisibility(View.GONE);
                            holder.products.setVisibility(View.VISIBLE);
                        }

                        if (prods.size() == 0)
                            holder.mView.setVisibility(View.GONE);

                        // The first answer for a slug is kept; later answers for the same slug do
                        // not replace it.
                        if (!CASH.containsKey(category.slug))
                            CASH.put(category.slug, prods);

                        super.OnFinish(prods);
                    }
                }

                @Override
                public void OnError(String msg, ApiError err) {
                    // On error, the strip and progress view are hidden only if the row still
                    // belongs to this category; then the category is removed, as for an empty
                    // answer.
                    if (products.getTag() == category) {
                        products.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.GONE);
                    }

                    remove(mValues.indexOf(category));

                    super.OnError(msg, err);
                }
            });
        }

    }
}
