/*
 * Shows one image from a URL in a zoomable ImageView, loaded with Glide, with an optional tap
 * callback that reports the image's index. Callers must set the URL, index, layout and click event
 * before the view is created, because onCreateView and getData read them only once. A placeholder
 * icon shows until the bitmap arrives. The progress view is hidden when loading succeeds and shown
 * when it fails.
 */
package ir.telnono.tourismagency.store;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.telnono.tourismagency.ImageZoomHelper;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;

public class ImageFragment extends Fragment {

    public String URL = "";
    View rootView;
    /**
     * Any layout set here must contain views with ids image_view and fab, because getData and
     * onCreateView look both up.
     */
    private int LayOut = R.layout.image_fragment;
    private int INDEX;
    private View progress;
    private ImageView ImageView;
    private SelectDialogEvent event;

    public void setOnClickEvent(SelectDialogEvent event) {
        this.event = event;
    }

    public void setLayout(int Layout) {
        LayOut = Layout;
    }

    public void setImageFragment(String URL, int index) {
        this.URL = URL;
        INDEX = index;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayOut, container, false);
        // The view with id fab serves as the load-status indicator that the Glide listener
        // toggles.
        this.progress = rootView.findViewById(R.id.fab);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            rootView.setNestedScrollingEnabled(true);
        getData();
        return rootView;
    }

    private void getData() {
        this.ImageView = rootView.findViewById(R.id.image_view);
        ImageZoomHelper.setViewZoomable(ImageView);
        ImageView.setMinimumHeight(400);
        // Without an event no click listener is attached; an event set after the view is created
        // does not reach this view.
        if (event != null)
            ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No dialog exists here, so null is passed as the dialog argument.
                    event.onSelect(INDEX, null);
                }
            });
        RequestListener<String, Bitmap> requestListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception ex, String model, Target<Bitmap> target, boolean isFirstResource) {
                progress.setVisibility(View.VISIBLE);
                // Returning false leaves Glide's own handling of the failed load in place after
                // the indicator is shown.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                return false;
            }
        };
        // The placeholder is set before the request so the view is not empty while the download
        // runs.
        ImageView.setImageResource(R.drawable.ic_image);
        Glide.with(getContext()).load(URL).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).fitCenter().listener(requestListener).into(ImageView);
    }
}
