/*
 * Shows a list of slider images in a RecyclerView, loading each URL with Glide, centre-cropped,
 * with a placeholder icon until the image arrives. A slide with a non-empty intent string opens
 * that intent through Config.OpenIntent when its row is tapped.
 */
package ir.telnono.tourismagency.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bejo.jsonapi.Slider;

import com.bumptech.glide.Glide;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.R;

import java.util.List;

/**
 * A strip of a category's slider images. A slide with an intent opens it on tap.
 */
public class ImageChipsAdapter extends RecyclerView.Adapter<ImageChipsAdapter.HHolder> {
    private Context context;
    private List<Slider> mValues;

    public ImageChipsAdapter(Context _context, List<Slider> items) {
        context = _context;
        mValues = items;
    }

    public Slider getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_image_chip, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(HHolder holder, int position) {
        final Slider slider = getValueAt(position);
        Glide.with(context).load(slider.url).placeholder(R.drawable.ic_image).centerCrop().into(holder.image);

        // slider.intent must not be null here, since length() is called on it.
        if (slider.intent.length() > 0) {
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.OpenIntent(slider.intent, context, null, true);
                }
            });
        } else {
            // Holders are recycled, so the listener is cleared; otherwise a row reused for a slide
            // without an intent would still open the previous slide's intent.
            holder.mView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Keeps the row view and its image so that binding does no lookups.
     */
    class HHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView image;

        public HHolder(View view) {
            super(view);
            mView = view;
            image = (ImageView) view.findViewById(R.id.image_chip);
        }
    }
}
