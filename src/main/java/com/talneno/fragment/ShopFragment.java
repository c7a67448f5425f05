/*
 * Shows a shop screen of works in a RecyclerView that switches between a one-column list and a
 * three-column grid, each backed by its own adapter built over this fragment. The filter button
 * opens a category chooser dialog, and the reset methods change the title, the product id and the
 * page counters that paging reads. When scrolling stops on the last item and more pages remain, a
 * scroll listener asks NetworkManager for the next page. A static nested AsyncTask downloads a
 * work's cover image, builds preview bitmaps into a shared static field and hands the work to the
 * host activity's callback.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talneno.adapter.ShopGridAdapter;
import com.talneno.adapter.ShopLinearAdapter;
import com.talneno.dao.Work;
import com.talneno.fragment.products.ChoosingCategoryFragment;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.PRODUCT_MODEL_KEY;
import com.talneno.utility.PreviewImageFactory;
import com.talneno.view.ShoppingTopView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShopFragment extends BasicFragment {

    public static String TAG = "shop";
    
    public static final int PAGE_LIST = 0;
    public static final int PAGE_GRID = 1;
    private ShoppingTopView mTopView;
    private LinearLayout mTabLayout;
    private ArrayList<View> mTabIcons = new ArrayList<View>();
    private Button mBtfilter;
    private RecyclerView mRecyclerView;
    private ShopGridAdapter shopGridAdapter;
    private ShopLinearAdapter shopLinearAdapter;
    private Activity mActivity;
    /**
     * Picks the default product key by country: code "CN" selects one key, any other code selects
     * the other.
     */
    private String mDefaultProductModelKey = Talneno.COUNTRY_CODE.equals("CN") ? PRODUCT_MODEL_KEY.mi_note_cases_cn: PRODUCT_MODEL_KEY.samsung_s5_cases;
    /**
     * Index 2 of the spec array is used as the title; if the mapping has no entry for the key when
     * the fragment is built, the fixed fallback text is shown instead.
     */
    private String mTitle = ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.containsKey(mDefaultProductModelKey)?ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(mDefaultProductModelKey)[2]:"SAMSUNG S5 CASE";
    private ArrayList<String> shopUrl = new ArrayList<String>();
    public String currentProductId= "";
    /**
     * Both page counters are static, so every instance shares them; a next page is requested only
     * while the current page is below the total.
     */
    public static int mCurrentLoadingPage = 1;
    public static int mTotalLoadingPage = 1;
    /**
     * Index 0 is the list tab and index 1 the grid tab, matching the order of mTabIcons.
     */
    private final int[] TAB_RES_ON = {R.drawable.btn_list_on,R.drawable.btn_tile_on};
    private final int[] TAB_RES_OFF = {R.drawable.btn_list,R.drawable.btn_tile};
    
    /**
     * The key must be in the spec mapping, and mBtfilter must exist, so this runs only after
     * onCreateView; the total page count and the adapters are left as they are.
     */
    public void resetProduct(String key,String id){
    	mCurrentLoadingPage = 1;
		mTitle = ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(key)[2];
		mBtfilter.setText(mTitle);
		currentProductId = id;
    }
    /**
     * Unlike resetProduct, this also refreshes both adapters, which exist only after onCreateView.
     */
    public void resetProduct4Campaign(String title){
    	mCurrentLoadingPage = 1;
    	mTitle = title;
    	mBtfilter.setText(mTitle);
		shopLinearAdapter.notifyDataSetChanged();
		shopGridAdapter.notifyDataSetChanged();
    }
    
	public CallbackListener listener;
	public interface CallbackListener{
		public void showSelectCategoryFragment(int position);
		public void showPreviewFragment(Work work);
		public void showShoppingCartFragment();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The host activity must implement CallbackListener, or this cast throws
	    // ClassCastException.
	    listener = (CallbackListener) getActivity();
	}
	@Override
	public void onStart() {
	    super.onStart();
	    Tracker t = Talneno.getTracker();
		t.setScreenName(TAG);
		Log.w("TAG","-----"+TAG);

		// A screen-view hit named after TAG is sent on every start, not just the first.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		mActivity=getActivity();
		
		// Inflating with a null parent drops the root's layout params from XML, so the heights
		// below are set in code.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_work, null);
		
		mTopView = (ShoppingTopView)view.findViewById(R.id.topView);
		// The top bar gets a tenth of the device height, for example 1920 / 10 = 192 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Talneno.deviceHeight/10);
		mTopView.setLayoutParams(params);
		
		mTabLayout = (LinearLayout)view.findViewById(R.id.tabLayout);
		// Integer division runs first: for 1920, 1920 / 100 = 19, then 19 * 6 = 114 px instead of
		// 115.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Talneno.deviceHeight/100*6);
		mTabLayout.setLayoutParams(params);
		
		// Cleared first because the view can be created again, which would otherwise add stale
		// icons after the first two.
		mTabIcons.clear();
		mTabIcons.add(view.findViewById(R.id.list_icon));
		mTabIcons.add(view.findViewById(R.id.grid_icon));
		
		mBtfilter = (Button)view.findViewById(R.id.filter_button);
		mBtfilter.setText(mTitle);
		mBtfilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChoosingCategoryFragment chooseCateFrag = new ChoosingCategoryFragment();
				chooseCateFrag.setFilter(true);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				chooseCateFrag.show(fm,"category");
			}
		});
		
		View listTouch = view.findViewById(R.id.list_friend);//only for the touch event,the container is for the layout design.
		listTouch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps in a linear layout and the list adapter, then lights the list icon and
				// dims the grid icon.
				mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				mRecyclerView.setAdapter(null);
				mRecyclerView.setAdapter(shopLinearAdapter);
				((ImageView)mTabIcons.get(0)).setImageResource(TAB_RES_ON[0]);
				((ImageView)mTabIcons.get(1)).setImageResource(TAB_RES_OFF[1]);
			}
		});
		View gridTouch = view.findViewById(R.id.grid_friend);//same as list touch
		gridTouch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Three columns per row in grid mode, with the grid adapter and icons set the
				// other way round.
				mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
				mRecyclerView.setAdapter(null);
				mRecyclerView.setAdapter(shopGridAdapter);
				((ImageView)mTabIcons.get(0)).setImageResource(TAB_RES_OFF[0]);
				((ImageView)mTabIcons.get(1)).setImageResource(TAB_RES_ON[1]);
			}
		});
		
		mRecyclerView = (RecyclerView)view.findViewById(R.id.shopRV);
		shopLinearAdapter=new ShopLinearAdapter(getActivity(), this);
		shopGridAdapter=new ShopGridAdapter(getActivity(), this);
		// The list layout is the starting mode.
		mRecyclerView.setAdapter(shopLinearAdapter);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				int lastPosition = -1;
				// Only checks for more pages once scrolling comes to rest, not on every scroll
				// step.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

		            // GridLayoutManager is a subclass of LinearLayoutManager, so it is tested
		            // first, though both branches make the same call.
		            if (layoutManager instanceof GridLayoutManager) {
		                lastPosition = ((GridLayoutManager) layoutManager)
		                        .findLastVisibleItemPosition();
		            } else if (layoutManager instanceof LinearLayoutManager) {
		                lastPosition = ((LinearLayoutManager) layoutManager)
		                        .findLastVisibleItemPosition();
		            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
		                int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager)
		                        .getSpanCount()];
		                ((StaggeredGridLayoutManager) layoutManager)
		                        .findLastVisibleItemPositions(lastPositions);
		                // For a staggered layout the last index of the list adapter is used, so
		                // this case always counts as being at the end.
		                lastPosition = shopLinearAdapter.getItemCount()-1;
		            }
					// scrolled to the last item: load the next page if there is one
					if (lastPosition == recyclerView.getLayoutManager().getItemCount() -1
							&&  mCurrentLoadingPage < mTotalLoadingPage) {
							// The request sequence number is stored globally as the latest batch
							// id and passed along with the page request.
							int bId =  Talneno.getVolleyRequestQueue().getSequenceNumber(); 
							Talneno.latest_batch_id = bId;
							NetworkManager.showPublicWorkByModelId(mCurrentLoadingPage+1, currentProductId,
									false, ShopFragment.this, bId);
		            }
				 }
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});
		return view;
	}
	/**
	 * With both counters back at 1, no further page is requested until the total is raised again.
	 */
	public void resetShopUrl(){
		shopUrl.clear();
		mCurrentLoadingPage = 1;
		mTotalLoadingPage = 1;
	}
	/**
	 * Notifies both adapters that the data has changed.
	 */
	public void notifyDataSetChanged(){
		// Does nothing before onCreateView has built the adapters.
		if(shopGridAdapter != null && shopLinearAdapter != null){
		shopGridAdapter.notifyDataSetChanged();
		shopLinearAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Static, so the task holds no reference to the fragment; the callback it gets must also be an
	 * Activity, since it is cast to one below.
	 */
	static public class GetWorkBitmapFromURLTask extends AsyncTask<String, Integer, Bitmap>  {
		private CallbackListener listener;
		private Work workInfo;
		private Context mContext;
		public GetWorkBitmapFromURLTask (CallbackListener callbackListener,Work workInfo,Context context) {
		    this.workInfo = workInfo;
		    listener = callbackListener;
		    mContext = context;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download, so the dialog is up while the image
			// loads.
			NetworkManager.showProgressDialog((Activity)listener, mContext.getResources().getString(R.string.loading_));
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				// params[0] is the image URL.
				HttpGet httpRequest = new HttpGet(params[0]);
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffers the whole response body before decoding the bitmap from it.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
				// Stores the cover and builds the previews into the shared static list from this
				// background thread, before onPostExecute reads the first one.
				workInfo.coverImg = bitmap;
				Log.d("tmp", "workInfo.model:"+workInfo.model);
				Talneno.previewBitmaps = PreviewImageFactory.generatePreviewImages((Activity)listener, workInfo.model, bitmap);
				httpRequest.abort();
			}
			catch (IOException e) {
				// Only IOException is caught here; a bitmap that fails to decode also comes back
				// as null.
				bitmap = null;
			}
			finally {
				// The connection manager is shut down whether the download worked or not.
				httpclient.getConnectionManager().shutdown();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download shows no preview.
			if (result == null) {
				NetworkManager.dismissProgressDialog();
				return;
			}
			// The first preview image becomes the work's order image, and the dialog is dismissed
			// on both the failure path and this one.
			workInfo.orderImg = Talneno.previewBitmaps.get(0);
			NetworkManager.dismissProgressDialog();
			listener.showPreviewFragment(workInfo);
		}
	}
	
}
