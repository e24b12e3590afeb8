/*
 * Shows a paged grid of posts for one category, or for all posts when no category is set, loading
 * pages from MainActivity.JSON_API on scroll-to-bottom and pull-to-refresh. onCreateView caches
 * each root view in a static map keyed by category id, using -1 for none, and later returns the
 * cached view. getData requests page Page+1 unless a request is running or all pages are loaded.
 * refreshList appends the results, advances Page and re-arms the scroll listener that calls
 * getData again.
 */
package ir.telnono.tourismagency;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Res.ResPosts;

import ir.telnono.tourismagency.adapters.RecyAdapterPost;

import java.util.HashMap;

public class RecyListFragment extends Fragment {
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, View> listFragments = new HashMap<Integer, View>();
    public Category CATEGORY = null;
    public int Page = 0;
    /**
     * Total page count from the last response; getData keeps loading while it exceeds Page.
     */
    int CountTotal;
    RecyclerView gridView;
    View rootView;
    /**
     * Set in OnStrat and cleared on finish, error or login, so only one page request runs at a
     * time.
     */
    boolean isBusy = false;
    private RecyAdapterPost adapter = null;
    private View progress;
    SwipeRefreshLayout refresh;
    //التحقق بروزرسانی اطلاعات با کشیدن صفحه از بالا
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Ignored while a load is running; otherwise dropping the adapter and counters makes
            // getData fetch page 1 and refreshList build a fresh adapter.
            if(isBusy)
                return;
            adapter=null;
            CountTotal=0;
            Page=0;
            getData();
            refresh.setRefreshing(true);
        }
    };

    public RecyListFragment() {
        super();
    }

    public RecyListFragment init(Category category) {
        CATEGORY = category;
        return this;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int id = -1;
        if (CATEGORY == null)
            id = -1;
        else
            id = CATEGORY.id;
        // A View can have only one parent, so the cached view is detached before the new container
        // adds it.
        View cached = listFragments.get(id);
        if (listFragments.containsKey(id))
            if (cached != null) {
                ViewGroup parent = (ViewGroup) cached.getParent();
                if (parent != null)
                    parent.removeView(cached);
            }

        if (listFragments.containsKey(id)) {
            // The cached view's layout manager is stored here because this instance may be new
            // with a null field, and onConfigurationChanged reads it.
            layoutManager = (GridLayoutManager) ((RecyclerView) cached.findViewById(R.id.recyclerview)).getLayoutManager();
            return cached;
        } else {


            rootView = inflater.inflate(R.layout.fragment_cheese_recy, container, false);

            refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
            refresh.setOnRefreshListener(updateByRefresh);
            progress = rootView.findViewById(R.id.fab);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                rootView.setNestedScrollingEnabled(true);

            gridView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            gridView.setLayoutManager(setManager());


            getData();
            listFragments.put(id, rootView);

            return rootView;
        }
    }

    private GridLayoutManager layoutManager;

    private RecyclerView.LayoutManager setManager() {
        // With columns = 2 and a category that has sliders, item 0 spans both columns as the
        // slider header and every other item spans 1.
        layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.columns));
        if (CATEGORY != null && CATEGORY.sliders != null && CATEGORY.sliders.size() > 0)
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? getContext().getResources().getInteger(R.integer.columns) : 1;
                }
            });
        return layoutManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column resource can differ by configuration, e.g. after rotation, so the span count
        // is read again.
        layoutManager.setSpanCount(getContext().getResources().getInteger(R.integer.columns));
    }


    private void getData() {
        if (isBusy)
            return;
        // Loads when there is no adapter yet or pages remain. With pages = 3, Page = 2 still loads
        // page 3; after that Page = 3 and loading stops.
        if (adapter == null || CountTotal > Page) {
            // Online requests use OFFLINE_WRITE; without a network they use OFFLINE_READ.
            CacheMode CACHE_MODE = Config.isNetworkConnected(getContext()) ? CacheMode.OFFLINE_WRITE : CacheMode.OFFLINE_READ;

            if (CATEGORY != null) {
                MainActivity.JSON_API.GetCategoryPosts(Page + 1,
                        CATEGORY.id, CACHE_MODE, new GetterInterface<ResPosts>() {
                            @Override
                            public void OnStrat() {
                                isBusy = true;
                                MainActivity.showProgress(true);

                            }

                            @Override
                            public void OnFinish(ResPosts data) {
                                refreshList(data);
                                CountTotal = data.pages;
                                isBusy = false;
                                refresh.setRefreshing(false);
                                MainActivity.showProgress(false);
                            }

                            @Override
                            public void OnError(String Data, ApiError err) {
                                isBusy = false;
                                refresh.setRefreshing(false);
                                MainActivity.showProgress(false);
                            }

                            @Override
                            public void OnRecive(int Line) {
                                // Only stops the swipe spinner; isBusy and the main progress wait
                                // for OnFinish or OnError.
                                refresh.setRefreshing(false);

                            }

                            @Override
                            public void OnLogin(String RegisterURL) {
                                isBusy = false;
                                Login.showLOGINorEXIT(getContext());
                                MainActivity.showProgress(false);
                                super.OnLogin(RegisterURL);
                            }

                        });
            } else {
                MainActivity.JSON_API.GetPosts(Page + 1, CACHE_MODE, new GetterInterface<ResPosts>() {
                    @Override
                    public void OnStrat() {
                        isBusy = true;
                        MainActivity.showProgress(true);

                    }

                    @Override
                    public void OnFinish(ResPosts data) {
                        refreshList(data);
                        CountTotal = data.pages;
                        isBusy = false;
                        refresh.setRefreshing(false);

                        MainActivity.showProgress(false);
                    }

                    @Override
                    public void OnError(String Data, ApiError err) {
                        isBusy = false;
                        refresh.setRefreshing(false);
                        MainActivity.showProgress(false);
                    }

                    @Override
                    public void OnRecive(int Line) {
                        refresh.setRefreshing(false);

                    }

                    @Override
                    public void OnLogin(String RegisterURL) {
                        isBusy = false;
                        Login.showLOGINorEXIT(getContext());
                        MainActivity.showProgress(false);
                        super.OnLogin(RegisterURL);
                    }
                });
            }
        }

    }

    protected void refreshList(ResPosts res) {
        // Page counts the pages loaded so far and is compared with CountTotal in getData.
        Page++;

        if (adapter == null) {
            // The first page creates the adapter with the category's sliders; later pages are
            // appended.
            adapter = new RecyAdapterPost(getContext(), R.layout.one_news_large, res.posts, CATEGORY != null ? CATEGORY.sliders : null);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(res.posts);
        }
        // Scroll
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {

                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Triggers when the last item is visible: with 20 items, first visible 14
                        // and 6 visible, 14 + 6 ≥ 20 calls getData, whose isBusy and page checks
                        // stop duplicate requests; exceptions here are ignored.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            getData();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

}
