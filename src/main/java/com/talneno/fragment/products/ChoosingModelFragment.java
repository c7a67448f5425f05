/*
 * Shows a title-less dialog listing the models of one category, each with an optional price, and
 * hands the chosen model's key to MainActivity. The caller fills it before showing:
 * setProductModel supplies the title text and the isFilter mode, and feedInModelItemsWithPrices
 * supplies parallel arrays of names, prices and keys. All of these are written to the saved-state
 * bundle and read back in onCreate, so the list survives recreation. A tap sends the key at that
 * position to doneSelectProduct in filter mode or to showEditFragment otherwise, then dismisses
 * the dialog.
 */
package com.talneno.fragment.products;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.me.R;

import java.util.Locale;

public class ChoosingModelFragment extends DialogFragment {
    /**
     * Parallel arrays indexed by list position; modelPrices may be null, which switches every row
     * to a centered, name-only style.
     */
    String[] modelItems, modelPrices, modelKeys;
    /**
     * Holds whatever text the caller passes; ChoosingCategoryFragment passes the category display
     * name, and the field only feeds the title.
     */
    String categoryKey;
    boolean isFilter;

    public void setProductModel(String categoryKey, boolean isFilter){
        this.categoryKey = categoryKey;
        this.isFilter = isFilter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; a key that is absent reads back as
            // null.
            modelItems = savedInstanceState.getStringArray("modelItems");
            modelPrices = savedInstanceState.getStringArray("modelPrices");
            modelKeys = savedInstanceState.getStringArray("modelKeys");
            categoryKey = savedInstanceState.getString("categoryKey");
            isFilter = savedInstanceState.getBoolean("isFilter");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("modelItems", modelItems);
        outState.putStringArray("modelPrices", modelPrices);
        outState.putStringArray("modelKeys", modelKeys);
        outState.putString("categoryKey", categoryKey);
        outState.putBoolean("isFilter", isFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = LayoutInflater.from(getActivity());
        View view = li.inflate(R.layout.fragment_product_choosing_model_dialog, null);
        BaseAdapter ba = new ModelsAdapter(getActivity());
        ((ListView)view.findViewById(R.id.filter_cat_list)).setAdapter(ba);
        ((ListView)view.findViewById(R.id.filter_cat_list)).setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // modelKeys must be at least as long as modelItems, because the clicked position
                // indexes it directly.
                if(isFilter){
                    ((MainActivity)getActivity()).doneSelectProduct(modelKeys[position],0);
                }else{
                    ((MainActivity)getActivity()).showEditFragment(modelKeys[position]);
                }
                dismiss();
            }
        });
        Locale currLocale = Locale.getDefault();
        // The title's word order depends on the device language: for Japanese the category text
        // comes before the choose string, elsewhere it comes after.
        if(currLocale.getLanguage().equals("ja")){
            ((TextView)view.findViewById(R.id.category_title)).setText(categoryKey+getActivity().getString(R.string.choose_text));
        }else{
            ((TextView)view.findViewById(R.id.category_title)).setText(getActivity().getString(R.string.choose_text)+categoryKey);
        }
        // Tapping the title row closes the dialog without a choice.
        view.findViewById(R.id.filter_cat_title).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Keeps references to the caller's arrays rather than copies.
     */
    public void feedInModelItemsWithPrices(String[] modelsOfProduct, String[] modlePrices, String producModleKeys[]) {
        modelItems = modelsOfProduct;
        modelPrices = modlePrices;
        modelKeys = producModleKeys;
    }

    /**
     * A model with a special price ("null" when it has none) shows that price in its row.
     */
    public void feedInModelItemsWithPrices(String[] modelsOfProduct, String[] modlePrices, String producModleKeys[], String[] customPrices) {
        // Writes into the passed modlePrices array, so the caller's array changes too;
        // customPrices must be no longer than modlePrices and hold no null entries. Example:
        // prices {"100","200"} with custom {"null","150"} become {"100","150"}.
        for (int i = 0; i < customPrices.length; i++) {
            if (!customPrices[i].equals("null")) modlePrices[i] = customPrices[i];
        }
        // Hands the merged prices to the three-array overload, which stores them.
        feedInModelItemsWithPrices(modelsOfProduct, modlePrices, producModleKeys);
    }

    private class ModelsAdapter extends BaseAdapter {
        Context mContext;

        public ModelsAdapter(Context c){
            super();
            mContext = c;
        }

        @Override
        public int getCount() {
            // A null modelItems throws here, so feedInModelItemsWithPrices has to run (or the
            // saved state be restored) before the list is attached.
            return modelItems.length;
        }

        @Override
        public Object getItem(int position) {
            return modelItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                LayoutInflater li = LayoutInflater.from(mContext);
                convertView = li.inflate(R.layout.item_two_textview, null);
            }
            // With no price array, the row is styled like a category row: price hidden, name
            // centered at 18sp.
            if(modelPrices == null){
                convertView.findViewById(R.id.product_modle_price_tv).setVisibility(View.GONE);
                ((TextView)convertView.findViewById(R.id.product_modle_tv)).setGravity(Gravity.CENTER);
                ((TextView)convertView.findViewById(R.id.product_modle_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            ((TextView)convertView.findViewById(R.id.product_modle_tv)).setText(modelItems[position]);
            // With prices, row i shows modelPrices[i], so the array must cover every model row.
            if(modelPrices != null){
                ((TextView)convertView.findViewById(R.id.product_modle_price_tv)).setText(modelPrices[position]);
            }
            return convertView;
        }
    }
}
