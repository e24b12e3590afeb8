/*
 * Builds a post list. When the slider list is non-empty, position 0 is a slider row and each later
 * position p shows post p-1; offset() supplies that shift to getValueAt, getItemCount and
 * getItemViewType. Post rows show the title, date, author, comment count and an optional
 * thumbnail, and a tap opens OnePageActivity with the post id. Each time the slider row is bound,
 * it fills an ImagePagerAdapter with one ImageFragment per slide.
 */
package ir.telnono.tourismagency.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.Post;
import bejo.jsonapi.Slider;
import bejo.woo.Res.ProductModels.Image;

import com.bumptech.glide.Glide;
import com.tmall.ultraviewpager.UltraViewPager;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.JA_Config;
import ir.telnono.tourismagency.OnePageActivity;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.ImageFragment;

import java.util.Collection;
import java.util.List;

/**
 * A post list in the layout the caller passes. With a non-empty slider list, position 0 is a
 * slider row and the posts follow it. items is held, not copied, so addAll also adds to the
 * caller's list.
 */
public class RecyAdapterPost extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only position 0 can ever be the slider type.
     */
    private static final int ITEM_TYPE_POST = 0;
    private static final int ITEM_TYPE_SLIDER = 1;

    int LayOut = R.layout.one_news_large;
    private Context context;
    private List<Post> mValues;
    /**
     * Null when no slides were given, so a single null check tells whether the header row exists.
     */
    private List<Slider> sliders;

    public RecyAdapterPost(Context _context, int _layout, List<Post> items, List<Slider> _sliders) {
        context = _context;
        mValues = items;
        LayOut = _layout;
        // An empty slide list is stored as null, so it adds no row. For example, an empty list
        // with 3 posts gives 3 rows, not 4.
        sliders = (_sliders != null && _sliders.size() > 0) ? _sliders : null;
    }

    /**
     * 1 while the slider row takes position 0, otherwise 0.
     */
    private int offset() {
        return sliders == null ? 0 : 1;
    }

    public Post getValueAt(int position) {
        // Turns an adapter position into a list index. With sliders, position 3 reads mValues[2];
        // position 0 would read index -1 and throw, so only post positions may be passed.
        return mValues.get(position - offset());
    }

    @Override
    public int getItemViewType(int position) {
        return (sliders != null && position == 0) ? ITEM_TYPE_SLIDER : ITEM_TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The slider row always uses one_slider; the caller's layout applies only to post rows.
        if (viewType == ITEM_TYPE_SLIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_slider, parent, false);
            return new HHolderSlider(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The slider check has to come first: casting that holder to HHolder or calling getValueAt
        // at position 0 would fail.
        if (getItemViewType(position) == ITEM_TYPE_SLIDER) {
            bindSlider((HHolderSlider) viewHolder);
            return;
        }

        HHolder holder = (HHolder) viewHolder;
        final Post post = getValueAt(position);

        holder.title.setText(Config.htmlString(post.title));
        holder.date.setText(post.date);
        holder.author.setText(JA_Config.getAuthorName(post.author));
        // Negative comment counts are shown as 0.
        holder.comments.setText(context.getString(R.string.post_comments, Math.max(post.comment_count, 0)));

        String url = JA_Config.getThumbSmall(post);
        // An empty thumbnail URL hides the image. Glide.clear cancels any load still pending on a
        // recycled view, so an older post's picture cannot land in it.
        if (url.length() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).placeholder(R.drawable.ic_image).centerCrop().into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OnePageActivity.class);
                intent.putExtra("id", post.id);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Same slider as the store home: one image fragment per slide, looping, with dots. A slide
     * with an intent opens it on tap. context must be a FragmentActivity.
     */
    private void bindSlider(HHolderSlider holder) {
        // A new adapter and new fragments are made on every bind of the slider row. The cast
        // requires context to be a FragmentActivity.
        ImagePagerAdapter adapter = new ImagePagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
        int i = 0;
        // i becomes each fragment's index, counting from 0 in slide order.
        for (final Slider slide : sliders) {
            Image img = new Image();
            img.src = slide.url;
            ImageFragment fragment = new ImageFragment();
            fragment.setImageFragment(img.src, i);
            i++;
            // A slide with an empty intent gets no click handler; slide.intent must not be null,
            // or length() throws.
            if (slide.intent.length() > 0) {
                fragment.setOnClickEvent(new SelectDialogEvent<Integer>() {
                    @Override
                    public void onSelect(Integer data, Dialog dlg) {
                        // Opens the slide's intent string through Config.OpenIntent; the Integer
                        // passed to onSelect is not used.
                        Config.OpenIntent(slide.intent, context, null, true);
                    }
                });
            }
            adapter.addFragment(fragment, img);
        }

        holder.imagePager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        holder.imagePager.setAdapter(adapter);
        // With 1 slide there are no dots and no looping. With 2 or 3 slides there are dots, but
        // the pager stays finite. With 4 or more it also loops and auto-scrolls every 5000 ms.
        if (sliders.size() > 1) {
            holder.imagePager.initIndicator();
            holder.imagePager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(context.getResources().getColor(R.color.color_btns))
                    .setNormalColor(context.getResources().getColor(R.color.color_btns_txt))
                    .setMargin(0, 0, 0, 7)
                    .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
            // Places the dots at the bottom centre of the pager.
            holder.imagePager.getIndicator().setGravity(Gravity.CENTER | Gravity.BOTTOM);
            holder.imagePager.getIndicator().build();
            // The looping pager needs at least 4 pages (see StoreCategoryAdapter), so it only
            // loops when there are that many.
            if (sliders.size() > 3) {
                holder.imagePager.setInfiniteLoop(true);
                holder.imagePager.setAutoScroll(5000);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Posts plus the slider row: 4 posts with sliders give 5 items.
        return mValues.size() + offset();
    }

    class HHolder extends RecyclerView.ViewHolder {

        public View mView;
        public ImageView image;
        public TextView title;
        public TextView date;
        public TextView author;
        public TextView comments;

        public HHolder(View view) {
            super(view);
            mView = view;
            image = (ImageView) view.findViewById(R.id.post_image);
            title = (TextView) view.findViewById(R.id.post_title);
            date = (TextView) view.findViewById(R.id.post_date);
            author = (TextView) view.findViewById(R.id.post_author);
            comments = (TextView) view.findViewById(R.id.post_comment_count);
        }

        @Override
        public String toString() {
            return title.getText().toString();
        }
    }

    /**
     * Holder of the slider row; the pager's size is fixed once, when the holder is created.
     */
    class HHolderSlider extends RecyclerView.ViewHolder {
        public UltraViewPager imagePager;

        public HHolderSlider(View view) {
            super(view);
            imagePager = (UltraViewPager) view.findViewById(R.id.slider_pager);

            // Full width of the shorter screen side, half as high, as in the store slider.
            Pair<Integer, Integer> sizes = Config.getScreenSize(context);
            ViewGroup.LayoutParams params = imagePager.getLayoutParams();
            // Example: a 720 by 1280 screen gives a pager 720 wide and 360 high, the half taken by
            // integer division.
            params.width = Math.min(sizes.first, sizes.second);
            params.height = params.width / 2;
            imagePager.setClickable(true);
        }
    }

    /**
     * Appends posts after any slider row, so the item count grows by the number added and the
     * slider stays at position 0.
     */
    public void addAll(Collection<? extends Post> elements) {
        mValues.addAll(elements);
        notifyDataSetChanged();
    }
}
