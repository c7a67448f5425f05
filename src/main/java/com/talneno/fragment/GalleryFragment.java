/*
 * Shows the current user's profile header and their saved works, loaded from
 * DBManager.getPrivateWorks, in either a grid or a list; the two icons switch between them. Both
 * adapters are built over the same mWorks list, so a delete made in the list view also changes
 * what the grid shows, and both adapters must be notified. Tapping a work decodes its cover PNG
 * from the app directory, builds preview bitmaps into static Talneno fields, and asks the host
 * activity, through CallbackListener, to show the preview. The host is cast to CallbackListener in
 * onActivityCreated. Sizes are computed from Talneno.deviceWidth and deviceHeight.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.dao.Work;
import com.talneno.manager.DBManager;
import com.talneno.manager.FileManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.PreviewImageFactory;
import com.talneno.utility.ProductDataUtil;
import com.talneno.view.RoundedTransformation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends BasicFragment{
	/**
	 * Also used as the analytics screen name sent in onStart.
	 */
	public final static String TAG = "gallery";

	/**
	 * Null until onActivityCreated runs; every click handler that calls it depends on that having
	 * happened first.
	 */
	private CallbackListener listener;
	/**
	 * Loaded once per onCreateView, and this same instance is handed to both adapters, so a
	 * removal through either adapter changes the data behind the other.
	 */
	private ArrayList<Work> mWorks;

	// user profile
	private ImageButton	mIbGoback;
	/**
	 * Left visible only for a real user name; it is made INVISIBLE for guests or blank names.
	 */
	public ImageButton	mIbEdit;
	private ImageView 		mIvUser;
	private TextView  		mTvUserName;
	private TextView		mDisplayName;
	private TextView 		mTvDesignCount;
	private ImageView 		mIvSeperateline;
    private LinearLayout    mLayoutWorkSummary;
    private LinearLayout    mCatogeryLayout;
	private ImageView 		mIvGridIconte;
	private ImageView 		mIvListIcon;
	private GridView		mGridView;
	private WorkGridViewAdapter mGridAdapter;
	private ListView		mListView;
	private WorkListViewAdapter mListAdapter;

	/**
	 * Attached only to the grid. The position indexes mWorks directly, which matches the grid's
	 * rows because the grid adapter wraps that same list.
	 */
	private OnItemClickListener WorOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// enter design
        	Work workDetailInfo = mWorks.get(position);

            // The preview uses the _cover.png file, while the thumbnails show the _order.png file
            // for the same uuid.
            String orderFileName = "IMG_" + workDetailInfo.uuid + "_cover.png";
            String orderFilePath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath()+"/"+ orderFileName;
            // The bitmap must be decoded before generatePreviewImages reads it. If the file is
            // missing, BitmapFactory gives null and that null is passed on. The result is kept in
            // static Talneno fields, where the preview fragment picks it up.
            Talneno.finishEditBitmap = BitmapFactory.decodeFile(orderFilePath);
            Talneno.previewBitmaps = PreviewImageFactory.generatePreviewImages((Activity)listener, workDetailInfo.model, Talneno.finishEditBitmap);

            // This is called only after the static bitmaps are set, so the preview fragment finds
            // them already filled.
            listener.showPreviewFragment(workDetailInfo);
        }

     };

	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view on every start, so coming back to this fragment is counted again.
		Tracker t = Talneno.getTracker();
		t.setScreenName(TAG);
		Log.w("TAG", "-----" +TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.w("GalleryFragment", "onResume");
    }

    /**
     * This is not a lifecycle override, so it runs only when something calls it. It does nothing
     * before onCreateView, because mTvUserName is null until then.
     */
    public void onFragmentResume(){
        if(mTvUserName != null){
            mTvUserName.setText(PrefManager.getUserName(getActivity()));
        }
        Log.w("GalleryFragment", "onFragmentResume");
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The works are loaded before any view is built, because the count label and both adapters
		// read them. Each new view creation reloads the list and replaces both adapters.
		mWorks = DBManager.getPrivateWorks(getActivity());

		// The layout is inflated with no parent. The casts below to RelativeLayout.LayoutParams
		// and LinearLayout.LayoutParams therefore depend on each view's parent in fragment_user,
		// and a mismatch throws ClassCastException.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user, null);

		mIbGoback = (ImageButton) view.findViewById(R.id.imageView1);
		RelativeLayout.LayoutParams gobackParams = (RelativeLayout.LayoutParams)mIbGoback.getLayoutParams();
		// The margin is deviceWidth/24.5, so a width of 1080 px gives 44 px. The same value is
		// used for the edit button and the avatar's top margin.
		gobackParams.leftMargin = (int)(Talneno.deviceWidth/24.5);
		gobackParams.topMargin = (int)(Talneno.deviceWidth/24.5);
		mIbGoback.setLayoutParams(gobackParams);
		mIbGoback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mIbEdit = (ImageButton) view.findViewById(R.id.imageView2);
		RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams)mIbEdit.getLayoutParams();
		editParams.rightMargin = (int)(Talneno.deviceWidth/24.5);
		editParams.topMargin = (int)(Talneno.deviceWidth/24.5);
		mIbEdit.setLayoutParams(editParams);
		mIbEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showEditProfileFragment();
			}
		});
		// This hides the button when the name is "guest" in any case, or is empty after trimming.
		// getUserName must not return null here. INVISIBLE keeps the button's space in the layout.
		if(PrefManager.getUserName(getActivity()).equalsIgnoreCase("guest") ||
           TextUtils.isEmpty(PrefManager.getUserName(getActivity()).trim())){
			mIbEdit.setVisibility(View.INVISIBLE);
		}

		mIvUser= (ImageView) view.findViewById(R.id.iv_desiner_shop);
		RelativeLayout.LayoutParams userParams = (RelativeLayout.LayoutParams)mIvUser.getLayoutParams();
		// The avatar is a square of deviceWidth/3.6, which is 300 px at a width of 1080. The
		// bottom margin deviceWidth/49 uses integer division and gives 22 px.
		userParams.width = (int)(Talneno.deviceWidth/3.6);
		userParams.height = (int)(Talneno.deviceWidth/3.6);
		userParams.topMargin = (int)(Talneno.deviceWidth/24.5);
		userParams.bottomMargin = Talneno.deviceWidth/49;
		mIvUser.setLayoutParams(userParams);
        // The avatar string is resized to 200x200 and rounded. If loading fails, the default
        // account drawable shows. With no avatar set, the view keeps its layout image.
        if(PrefManager.getUserAvatar(getActivity()) != null){
            String userAvatar = PrefManager.getUserAvatar(getActivity());
            if(userAvatar != null && !userAvatar.equals("")){
                Picasso.with(getActivity()).load(userAvatar)
                        .resize(200,200)
                        .transform(new RoundedTransformation(150, 4))
                        .placeholder(R.drawable.img_main_new_account_default)
                        .error(R.drawable.img_main_new_account_default)
                        .into(mIvUser);
            }
        }

		mTvUserName = (TextView) view.findViewById(R.id.textView1);
		mTvUserName.setText(PrefManager.getUserName(getActivity()));

		mDisplayName = (TextView) view.findViewById(R.id.textView2);
		RelativeLayout.LayoutParams displaynameParams = (RelativeLayout.LayoutParams)mDisplayName.getLayoutParams();
		displaynameParams.topMargin = Talneno.deviceWidth/180;
		displaynameParams.bottomMargin = Talneno.deviceWidth/32;
		mDisplayName.setLayoutParams(displaynameParams);
		mDisplayName.setText(R.string.gallery_user_display_name);

		mTvDesignCount = (TextView) view.findViewById(R.id.textView3);
		// The label is the count with the string resource appended, so 5 works shows "5" followed
		// by gallery_designs. It is rebuilt the same way after a delete.
		int size = mWorks.size();
        mTvDesignCount.setText(String.valueOf(size) + getString(R.string.gallery_designs));

        mIvSeperateline = (ImageView) view.findViewById(R.id.imageView4);
		RelativeLayout.LayoutParams splineParams = (RelativeLayout.LayoutParams)mIvSeperateline.getLayoutParams();
		// This height is in raw pixels, not dp.
		splineParams.height = 1;
		mIvSeperateline.setLayoutParams(splineParams);

        mLayoutWorkSummary = (LinearLayout) view.findViewById(R.id.ll_design_summary);
        RelativeLayout.LayoutParams topviewParams = (RelativeLayout.LayoutParams)mLayoutWorkSummary.getLayoutParams();
        // The summary row and the category row each take an eighth of the device height, which is
        // 240 px at a height of 1920.
        topviewParams.height = Talneno.deviceHeight/8;
        mLayoutWorkSummary.setLayoutParams(topviewParams);
        mLayoutWorkSummary.setDividerPadding(Talneno.deviceHeight/30);

        mCatogeryLayout= (LinearLayout) view.findViewById(R.id.cart_check_ship_info_layout);
        LinearLayout.LayoutParams catogeryParams = (LinearLayout.LayoutParams)mCatogeryLayout.getLayoutParams();
        catogeryParams.height = Talneno.deviceHeight/8;
        mCatogeryLayout.setLayoutParams(catogeryParams);
        mCatogeryLayout.setDividerPadding(Talneno.deviceHeight/30);

        // switch between grid and list display of works
		mIvGridIconte = (ImageView) view.findViewById(R.id.imageView6);
		// Each toggle sets both icons and both visibilities together, so only one view is ever
		// shown. These listeners use mIvListIcon and mListView, which are assigned further down;
		// this works because clicks can only come after this method returns.
		mIvGridIconte.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvGridIconte.setImageResource(R.drawable.btn_user_tile_on);
				mIvListIcon.setImageResource(R.drawable.btn_user_list_off);
                mGridView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
			}
		});

		mIvListIcon = (ImageView) view.findViewById(R.id.imageView7);
		mIvListIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvGridIconte.setImageResource(R.drawable.btn_user_tile_off);
				mIvListIcon.setImageResource(R.drawable.btn_user_list_on);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
			}
		});
		mGridView = (GridView) view.findViewById(R.id.work_gridview);
        mGridAdapter = new WorkGridViewAdapter(mWorks);
        mGridView.setAdapter(mGridAdapter);
        // Only the grid gets an item click listener; the list rows attach their own listeners in
        // getView.
        mGridView.setOnItemClickListener(WorOnItemClickListener);

    	mListView = (ListView) view.findViewById(R.id.work_listview);
        mListAdapter = new WorkListViewAdapter(mWorks);
        mListView.setAdapter(mListAdapter);

        // The grid is the view shown first.
        mListView.setVisibility(View.GONE);



		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// This throws ClassCastException if the host activity does not implement CallbackListener.
		listener = (CallbackListener) getActivity();
	}

	/**
	 * Holds the shared list and answers count and item lookups from it. Subclasses supply the rows
	 * through getView.
	 */
	class BasicItemAdapter extends BaseAdapter {

		protected ArrayList<Work> workDetailInfos;

		public BasicItemAdapter(ArrayList<Work> workDetailInfos) {
			this.workDetailInfos = workDetailInfos;
		}

		@Override
		public int getCount() {
			return workDetailInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return workDetailInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after any removal.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	class WorkGridViewAdapter extends BasicItemAdapter{
	    public WorkGridViewAdapter(ArrayList<Work> workDetailInfos) {
			super(workDetailInfos);
		}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Work workDetailInfo = workDetailInfos.get(position);

            // A recycled cell is already a square ImageView one third of the device width wide,
            // with center crop, so only new cells are set up.
            if(convertView == null) {
                ImageView imageView = new ImageView(getActivity());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                		Talneno.deviceWidth/3, Talneno.deviceWidth/3);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ScaleType.CENTER_CROP);
                convertView = imageView;
            }

            String orderFileName = "IMG_" + workDetailInfo.uuid + "_order.png";
            String orderFilePath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath()+"/"+ orderFileName;
            File orderFile = new File(orderFilePath);

            // skipMemoryCache makes Picasso read the file again on each bind instead of reusing a
            // cached bitmap.
            Picasso.with(getActivity()).load(orderFile).skipMemoryCache().into((ImageView)convertView);

            return convertView;
        }
    }

    /**
     * Each row shows the user's avatar and name, the work's name and price, its cover, and share
     * and delete controls.
     */
    class WorkListViewAdapter extends BasicItemAdapter{

        public WorkListViewAdapter(ArrayList<Work> workDetailInfos) {
            super(workDetailInfos);
        }

        /**
         * Stored in the row's tag, so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            RelativeLayout profileLayout;
            ImageView profilePhotoImg;
            TextView profileNameText;
            TextView productionNameText;
            TextView productionPrice;
            RelativeLayout productionLayout;
            ImageView productionCoverImg;
            RelativeLayout shareLayout;
            RelativeLayout deleteLayout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Work workDetailInfo = workDetailInfos.get(position);
            ViewHolder holder = null;

            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_work_list, null);
                holder = new ViewHolder();

                holder.profileLayout = (RelativeLayout) convertView.findViewById(R.id.profile_layout);
                holder.profilePhotoImg = (ImageView) convertView.findViewById(R.id.profile_photo);
                holder.profileNameText = (TextView) convertView.findViewById(R.id.profile_name);
                holder.productionNameText = (TextView) convertView.findViewById(R.id.production_name);
                holder.productionPrice = (TextView) convertView.findViewById(R.id.work_list_item_price);
                holder.productionLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
                holder.productionCoverImg = (ImageView) convertView.findViewById(R.id.cover_img);
                holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.share_layout);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Sizes are applied again on every bind, including for recycled rows.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.profileLayout.getLayoutParams();
            params.height = Talneno.deviceHeight/12;
            holder.profileLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.profilePhotoImg.getLayoutParams();
            params1.leftMargin = Talneno.deviceWidth / 30;
            params1.rightMargin = Talneno.deviceWidth/30;
            params1.width = Talneno.deviceWidth/12;
            params1.height = Talneno.deviceWidth/12;
            holder.profilePhotoImg.setLayoutParams(params1);

            // Every row shows the same current user's avatar and name, not data stored with the
            // work.
            String userAvatar = PrefManager.getUserAvatar(getActivity());
            if(userAvatar != null && !userAvatar.isEmpty()){
                Picasso.with(getActivity()).load(PrefManager.getUserAvatar(getActivity()))
                        .resize(200,200)
                        .transform(new RoundedTransformation(150, 4))
                        .placeholder(R.drawable.img_main_new_account_default)
                        .error(R.drawable.img_main_new_account_default)
                        .into(holder.profilePhotoImg);
            }

            holder.profileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 36);
            holder.profileNameText.setSingleLine(true);
            holder.profileNameText.setText(PrefManager.getUserName(getActivity()));

            // The text size is in pixels, deviceWidth/21.6, which is 50 px at a width of 1080.
            holder.productionNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Talneno.deviceWidth/21.6));
            holder.productionNameText.setSingleLine(true);
            holder.productionNameText.setText(workDetailInfo.name);
            holder.productionPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Talneno.deviceWidth/21.6));
            // The price is looked up from the work's model key and not stored with the work. It is
            // cast to float for getFormatPrice.
            holder.productionPrice.setText(Talneno.getFormatPrice((float) ProductDataUtil.getPriceByModelKey(workDetailInfo.model, true)));

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.productionLayout.getLayoutParams();
            params2.height = Talneno.deviceHeight/2;
            holder.productionLayout.setLayoutParams(params2);

            String orderFileName = "IMG_" + workDetailInfo.uuid + "_order.png";
            String orderFilePath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath()+"/"+ orderFileName;
            File orderFile = new File(orderFilePath);

            Picasso.with(getActivity()).load(orderFile).skipMemoryCache().into(holder.productionCoverImg);

            // Follows the same steps as the grid click: decode the cover, build the previews, then
            // ask the host to show the preview. The item is read again by the position captured
            // for this row.
            holder.productionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Work workDetailInfo = workDetailInfos.get(position);

                    String orderFileName = "IMG_" + workDetailInfo.uuid + "_cover.png";
                    String orderFilePath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath()+"/"+ orderFileName;
                    Talneno.finishEditBitmap = BitmapFactory.decodeFile(orderFilePath);
                    Talneno.previewBitmaps = PreviewImageFactory.generatePreviewImages((Activity)listener, workDetailInfo.model, Talneno.finishEditBitmap);
                    listener.showPreviewFragment(workDetailInfo);
                }
            });

            // Shares the work's order PNG as a file URI through the system chooser.
            holder.shareLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = "IMG_" + workDetailInfo.uuid + "_order.png";
                    String photoPath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath()+"/"+ fileName;

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
                    shareIntent.setType("image/png");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.work_list_share)));
                }
            });

            holder.deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.work_list_delete_confirm);
                    // Not cancelable, so only the two buttons can close the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.work_list_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The work is deleted from the database first, then from the shared
                            // list. Both adapters are notified because the grid wraps the same
                            // list, and the count is rebuilt from what remains.
                            DBManager.deleteWork(getActivity(), workDetailInfo.uuid);
                            workDetailInfos.remove(position);
                            notifyDataSetChanged();
                            mGridAdapter.notifyDataSetChanged();
                            int size = workDetailInfos.size();
                            mTvDesignCount.setText(String.valueOf(size) + getString(R.string.gallery_designs));
                        }
                    });
                    builder.setNegativeButton(R.string.work_list_delete_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            return convertView;
        }

    }
	/**
	 * The host activity implements this. This fragment calls only showPreviewFragment and
	 * showEditProfileFragment.
	 */
	public interface CallbackListener {
		public void showPreviewFragment(Work workDetailInfo);
		public void showEditFragment(Work workDetailInfo);
		public void showEditProfileFragment();
		public void showShoppingCartFragment();
	}


}
