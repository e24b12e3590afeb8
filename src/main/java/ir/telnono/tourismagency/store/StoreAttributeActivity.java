/*
 * Lists product attributes from the static Attrs list in one column under a toolbar with an up
 * arrow. The caller must fill Attrs before starting this screen. A null or empty list closes the
 * screen at once, and pull-to-refresh is turned off because nothing here reloads the data.
 */
package ir.telnono.tourismagency.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import bejo.woo.Res.ProductModels.Attribute;

import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.store.adapters.StoreAttribiuteAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreAttributeActivity extends AppCompatActivity {
    /**
     * Set by the caller before launch and read in onCreate and init.
     */
    public static List<Attribute> Attrs;
    RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private StoreAttribiuteAdapter adapter=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        if (Attrs!=null && Attrs.size()!=0) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setTitle(R.string.product_details);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDefaultDisplayHomeAsUpEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            gridView = (RecyclerView) findViewById(R.id.recyclerview);

            layoutManager = new GridLayoutManager(this, 1);
            gridView.setLayoutManager(layoutManager);

            init();
        }else{
            finish();
        }
    }

    /**
     * Refreshing is switched off because the screen has no reload path. The size check repeats
     * onCreate's guard.
     */
    private void init() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        if (Attrs.size() == 0){
            finish();
        }else {
            adapter = new StoreAttribiuteAdapter(this, R.layout.store_one_attribiute, Attrs);
            gridView.setAdapter(adapter);
        }
    }


    /**
     * The up arrow behaves like the back button; every other item goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font setup applies to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    public enum TypeIndexs{
        pages_index,authors_index,dates_index,
    }


    public class IntentKeys {
        public static final String STRING_ATTRIBUTE ="STRING_ATTRIBUTE";
    }
}
