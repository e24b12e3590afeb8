/*
 * Walks the user through chained pick lists to filter store products: a category, then an
 * attribute fetched for that category, then a term of that attribute, and finally opens
 * StoreFiltersActivity with the three slugs as extras. show() builds the category list from the
 * shared static StoreActivity.AllCategories, or goes straight to the attribute step for all
 * categories when fewer than two are loaded. showCAT fetches attributes through
 * MainActivity.init_online(...).GetFilters and get_all_terms fetches terms through WooApi. Each
 * fetch shows a progress dialog from OnStrat until OnFinish or OnError. The chosen category slug
 * rides along in closures until the final intent.
 */
package ir.telnono.tourismagency.store;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Attribute;
import bejo.jsonapi.Category;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.Res.ResAttribute;
import bejo.woo.Res.ProductModels.AttrebiuteTerms;
import bejo.woo.WooApi;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.MainActivity;
import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.adapters.AdapterSelectDialog;
import ir.telnono.tourismagency.adapters.SelectDialogEvent;

import java.util.ArrayList;
import java.util.List;

public class FilterAttribiutes {


    /**
     * Used for strings, dialogs and the attribute fetch; get_all_terms takes its own context,
     * which comes from the attribute dialog.
     */
    Context context;

    public FilterAttribiutes(Context context) {
        this.context = context;
    }
    public void show(){
        // With no category list, or only one category, the picker is skipped and attributes load
        // for all categories, with an empty slug and id -1.
        if(StoreActivity.AllCategories == null || StoreActivity.AllCategories.size() < 2){
            showCAT("", -1);
            return;
        }
        List<Pair<String, String>> items = new ArrayList<>();

        // Each row label is prefixed with its parent's title when getParent finds the parent in
        // the same list, so parent "Tours" and child "Beach" give "Tours • Beach". The second
        // value of the pair is the row's subtitle.
        for (final Category d : StoreActivity.AllCategories) {
            final Category parent = d.getParent(StoreActivity.AllCategories);
            items.add(new Pair<String, String>(((parent != null) ? (parent.title + " \u2022 ") : "") + d.title, context.getString(R.string.filter_category)));
        }
        // Inserted at position 0 after the loop, so the picker has one more row than
        // AllCategories.
        items.add(0, new Pair<String, String>(context.getString(R.string.in_all_category), context.getString(R.string.filter_category)));
        Config.showSelectDialogPair(context, context.getString(R.string.select_category), items, true, new SelectDialogEvent<Integer>() {
            @Override
            public void onSelect(Integer index, Dialog dialog) {
                if (index == 0)
                {
                    showCAT("", -1);
                }
                else{
                    // first entry is "all categories", so shift back to the list index
                    int i = index - 1;
                    showCAT(StoreActivity.AllCategories.get(i).slug, StoreActivity.AllCategories.get(i).id);
                }
                super.onSelect(index, dialog);
            }
            // Gives every row of the one_select_dialog_2 layout the same check icon.
            @Override
            public void OnView(int position, ViewGroup parent, View view, AdapterSelectDialog.SelectHolder appHolder) {
                ((ImageView)appHolder.mView.findViewById(R.id.select_dialog_icon)).setImageResource(R.drawable.ic_check);
            }
        }, R.layout.one_select_dialog_2);
    }

    /**
     * Only ID_CAT is sent to GetFilters; slug_cat is just carried forward so the final intent can
     * name the category.
     */
    private void showCAT(final String slug_cat, final int ID_CAT){
        // Created before the request so the OnStrat, OnError and OnFinish callbacks all close over
        // the same dialog.
        final ProgressDialog wating = Config.getProgressDialog(context, R.string.waiting, false);
        MainActivity.init_online(context).GetFilters(ID_CAT, new GetterInterface<ResAttribute>() {
            @Override
            public void OnStrat() {
                wating.show();
                super.OnStrat();
            }

            @Override
            public void OnError(String Data, ApiError err) {
                wating.dismiss();
                Config.showToastDefault(context, context.getString(R.string.error_get_data));
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(final ResAttribute data) {
                wating.dismiss();
                List<Pair<String, String>> items = new ArrayList<>();
                // No header row is added here, so a selected index maps directly onto
                // data.filters.
                for (Attribute d : data.filters)
                    items.add(new Pair<String, String>(d.name, context.getString(R.string.view_sub)));
                Config.showSelectDialogPair(context, context.getString(R.string.filter_product), items, true, new SelectDialogEvent<Integer>() {
                    @Override
                    public void onSelect(Integer index, Dialog dialog) {
                        // The attribute dialog's context is passed on, so the term fetch and its
                        // dialogs use it rather than the field.
                        get_all_terms(dialog.getContext(), data.filters.get(index).id, data.filters.get(index).slug, slug_cat);
                        super.onSelect(index, dialog);
                    }
                });
                super.OnFinish(data);
            }
        });
    }

    void get_all_terms(final Context context, int attr_id, final String slug_attr, final String slug_cat){
        final ProgressDialog wating = Config.getProgressDialog(context, R.string.waiting, false);
        // WooApi takes the attribute id as a string, hence the "" + attr_id concatenation.
        WooApi.getAttrebuteTerms("" + attr_id, new GetterInterface<List<AttrebiuteTerms>>() {
            @Override
            public void OnStrat() {
                wating.show();
                super.OnStrat();
            }

            @Override
            public void OnError(String Data, ApiError err) {
                wating.dismiss();
                Config.showToastDefault(context, context.getString(R.string.error_get_data));
                super.OnError(Data, err);
            }

            @Override
            public void OnFinish(final List<AttrebiuteTerms> data) {
                wating.dismiss();
                final List<AttrebiuteTerms> dataList = new ArrayList<>();
                // Terms with a count of zero or less are dropped. If none remain, a toast is
                // shown, no dialog opens and super.OnFinish is not reached.
                for (AttrebiuteTerms attrebiuteTerms: data)
                    if(attrebiuteTerms.count > 0)
                        dataList.add(attrebiuteTerms);
                if (dataList.isEmpty()) {
                    Config.showToastDefault(context, context.getString(R.string.empty_data));
                    return;
                }
                List<Pair<String, String>> items = new ArrayList<>();
                for (AttrebiuteTerms d : dataList)
                    items.add(new Pair<String, String>(d.name, context.getString(R.string.view_products)));

                Config.showSelectDialogPair(context, context.getString(R.string.filter_by), items, true, new SelectDialogEvent<Integer>() {
                    @Override
                    public void onSelect(Integer index, Dialog dialog) {
                        // Indexes the filtered dataList, not data, so positions match the rows
                        // actually shown.
                        AttrebiuteTerms selected = dataList.get(index);
                        if (selected.count == 0) {
                            Config.showToastDefault(context, context.getString(R.string.empty_data));
                            return;
                        }
                        String slug_term = selected.slug;
                        // SLUG_CAT is an empty string when "all categories" was chosen or the
                        // category picker was skipped.
                        Intent intent = new Intent(context, StoreFiltersActivity.class);
                        intent.putExtra("SLUG_ATTR", slug_attr);
                        intent.putExtra("SLUG_TERM", slug_term);
                        intent.putExtra("SLUG_CAT", slug_cat);
                        context.startActivity(intent);
                        super.onSelect(index, dialog);
                    }
                });
                super.OnFinish(data);
            }
        });
    }
}
