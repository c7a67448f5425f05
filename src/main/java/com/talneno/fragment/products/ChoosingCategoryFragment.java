/*
 * Shows a title-less dialog listing product category names from ProductDataUtil and routes the
 * user on a tap. The isFilter flag, set by the caller and kept across recreation in the
 * saved-state bundle, picks the outcome: in filter mode the chosen product key goes to
 * MainActivity.doneSelectProduct, otherwise to MainActivity.showEditFragment. When the tapped
 * category holds one model, that key is used at once; with more, a ChoosingModelFragment is filled
 * with the category's model names, prices and keys and shown. In both cases this dialog then
 * dismisses itself.
 */
package com.talneno.fragment.products;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import com.talneno.utility.ProductDataUtil;

public class ChoosingCategoryFragment extends DialogFragment {
    /**
     * Row labels for the list; onCreate replaces them with ProductDataUtil's category names, and a
     * row's position is also used to index getProductCategoryKeys().
     */
    String[] categoryItems;
    /**
     * True when picking a product for a filter, false when picking one to edit; stays false unless
     * setFilter runs or saved state restores it.
     */
    boolean isFilter;

    public void setFilter(boolean isFilter){
        this.isFilter = isFilter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded on every create, so the rows follow ProductDataUtil's category order.
        categoryItems = ProductDataUtil.getProductCategoryNames();
        if (savedInstanceState != null) {
            // Same key that onSaveInstanceState writes.
            isFilter = savedInstanceState.getBoolean("isFilter");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFilter", isFilter);
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = LayoutInflater.from(getActivity());
        // Same layout as ChoosingModelFragment, so both dialogs use the same list and title view
        // ids.
        View view = li.inflate(R.layout.fragment_product_choosing_model_dialog, null);
        BaseAdapter ba = new ModelsAdapter(getActivity());
        ((ListView)view.findViewById(R.id.filter_cat_list)).setAdapter(ba);
        ((ListView)view.findViewById(R.id.filter_cat_list)).setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                //create fragment and show it
                String[][] modleNamePriceKey = ProductDataUtil.getModelNameListInCategoryByKey(ProductDataUtil.getProductCategoryKeys()[position], isFilter);
                // The lookup returns parallel rows: row 0 is passed on as model names, row 1 as
                // prices, row 2 as keys. The tapped position indexes the category key array, so
                // that array must match the displayed name order. Example: a category with one
                // model gives row 0 a length of 1, so its only key, row 2 element 0, goes straight
                // to MainActivity.
                if(isFilter){
                    // getActivity() is cast to MainActivity, so this dialog must be hosted by that
                    // activity.
                    if(modleNamePriceKey[0].length==1){
                        ((MainActivity)getActivity()).doneSelectProduct(modleNamePriceKey[2][0],0);
                    }else{
                        ChoosingModelFragment newFragment_num = new ChoosingModelFragment();
                        // The category's display name is passed, not its key;
                        // ChoosingModelFragment uses it only in its title.
                        newFragment_num.setProductModel(ProductDataUtil.getProductCategoryNames()[position], isFilter);
                        newFragment_num.feedInModelItemsWithPrices(modleNamePriceKey[0], modleNamePriceKey[1], modleNamePriceKey[2]);
                        FragmentManager ft = getFragmentManager();
                        ft.beginTransaction().addToBackStack(null);
                        newFragment_num.show(ft, "dialog");
                    }
                    // Runs after the model dialog is shown, so that one stays on screen in place
                    // of this one.
                    dismiss();
                }else{
                    // Same routing as filter mode, but a single model opens the edit screen
                    // instead of finishing a selection.
                    if(modleNamePriceKey[0].length==1){
                        ((MainActivity)getActivity()).showEditFragment(modleNamePriceKey[2][0]);
                    }else{
                        ChoosingModelFragment newFragment_num = new ChoosingModelFragment();
                        newFragment_num.setProductModel(ProductDataUtil.getProductCategoryNames()[position], isFilter);
                        newFragment_num.feedInModelItemsWithPrices(modleNamePriceKey[0], modleNamePriceKey[1], modleNamePriceKey[2]);
                        FragmentManager ft = getFragmentManager();
                        ft.beginTransaction().addToBackStack(null);
                        newFragment_num.show(ft, "dialog");
                    }
                    dismiss();
                }
            }
        });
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
     * Only lasts if called after onCreate, because onCreate overwrites categoryItems.
     */
    public void feedInModelItemsWithPrices(String[] categoryItems) {
        this.categoryItems = categoryItems;
    }

    private class ModelsAdapter extends BaseAdapter {
        Context mContext;

        public ModelsAdapter(Context c){
            super();
            mContext = c;
        }

        @Override
        public int getCount() {
            // Row count follows categoryItems, which onCreate sets before the view and this
            // adapter exist.
            return categoryItems.length;
        }

        @Override
        public Object getItem(int position) {
            return categoryItems[position];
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
            // Categories carry no price, so the price view of the two-text row layout is hidden
            // and the name is centered at 18sp.
            convertView.findViewById(R.id.product_modle_price_tv).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(R.id.product_modle_tv)).setGravity(Gravity.CENTER);
            ((TextView)convertView.findViewById(R.id.product_modle_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            ((TextView)convertView.findViewById(R.id.product_modle_tv)).setText(categoryItems[position]);
            return convertView;
        }
    }
}
