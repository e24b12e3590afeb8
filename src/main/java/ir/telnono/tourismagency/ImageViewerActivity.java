/*
 * Shows a swipeable set of full-screen images given as URL strings, one ImageFragment per page,
 * with tab dots as a page indicator. onCreate reads the URLs from the intent, and initImageViewer
 * builds the pager or closes the screen when there is nothing to show. Touch events go to
 * ImageZoomHelper first. Its zoom listener is registered in onResume and removed in onPause.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import bejo.woo.Res.ProductModels.Image;

import ir.telnono.tourismagency.adapters.ImagePagerAdapter;
import ir.telnono.tourismagency.store.ImageFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ImageViewerActivity extends AppCompatActivity {

    private ViewPager imagePager;
    String[] IMAGES = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewr);
        // The helper must exist before any touch arrives, because dispatchTouchEvent calls it
        // without a null check.
        imageZoomHelper = new ImageZoomHelper(this);
        // Both callbacks are empty. The listener exists so onResume and onPause have one object to
        // add and remove.
        onZoomListener = new ImageZoomHelper.OnZoomListener() {
            @Override
            public void onImageZoomStarted(View zoomableView) {
            }

            @Override
            public void onImageZoomEnded(View zoomableView) {
            }
        };

        IMAGES = Config.getIntentStringArray(this, IntentKeys.IMAGES);
        // An absent extra must come back as an empty array, since length is read without a null
        // check. In that case the single VIEW-intent URL, if there is one, is used instead.
        if (IMAGES.length == 0 && Config.getIntentPathString(this, Intent.ACTION_VIEW, "url").length() > 0) {
            IMAGES = new String[]{Config.getIntentPathString(this, Intent.ACTION_VIEW, "url")};
        }
        initImageViewer();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initImageViewer() {
        // With no images the user gets an empty-data toast and the activity finishes, so nothing
        // below runs.
        if (IMAGES == null || IMAGES.length == 0) {
            Config.showToastDefault(this, getString(R.string.empty_data));
            finish();
        } else {

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
            // A single page needs no page indicator, so the dots are hidden.
            if (IMAGES.length == 1)
                tabLayout.setVisibility(View.GONE);
            imagePager = (ViewPager) findViewById(R.id.imageviewr_imagespager);

            imagePager.setAlwaysDrawnWithCacheEnabled(true);


            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());

            // Counts only non-null URLs so each fragment's index matches its page position. For
            // {"a", null, "b"} the indices are 0 and 1.
            int i = 0;

            for (String img : IMAGES) {
                if (img != null) {
                    if (img != null) {
                        // The Image model carries the URL into the adapter next to its fragment.
                        Image IMG = new Image();
                        IMG.src = img;
                        ImageFragment imgf = new ImageFragment();
                        imgf.setImageFragment(img, i);
                        adapter.addFragment(imgf, IMG);
                        i++;
                    }

                }

            }

            imagePager.setAdapter(adapter);
            try {
                // Exceptions from linking the dots to the pager are ignored, and the pager still
                // works without them.
                tabLayout.setupWithViewPager(imagePager);

            } catch (Exception ex) {
            }
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the zoom helper reports it handled the event, normal dispatch to the views is
        // skipped.
        return imageZoomHelper.onDispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Declared here but created in onCreate. onResume, onPause and dispatchTouchEvent all depend
     * on that.
     */
    ImageZoomHelper imageZoomHelper;
    ImageZoomHelper.OnZoomListener onZoomListener;

    @Override
    protected void onResume() {
        super.onResume();
        imageZoomHelper.addOnZoomListener(onZoomListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageZoomHelper.removeOnZoomListener(onZoomListener);
    }

    public class IntentKeys {
        /**
         * Intent extra key for the array of image URLs read in onCreate.
         */
        public static final String IMAGES = "IMAGES";
    }
}
