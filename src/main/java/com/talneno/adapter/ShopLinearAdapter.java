/*
 * Shows the shared list Talneno.publicWorkInfos as full-width rows: an author strip with avatar
 * and name, then the work's name, price and a large shop cover image. Every size, margin and text
 * size is recomputed on each bind from Talneno.deviceWidth and deviceHeight as fractions of the
 * screen, so rows scale with the device. Tapping the cover area goes through the ViewHolder to
 * shopClick. shopClick logs the tap and either starts ShopFragment.GetWorkBitmapFromURLTask or
 * shows a "not ready" toast. The share row, when visible, hands the cover URL to
 * ShareWorkBitmapFromURLTask. The ViewHolder records the cover area's inflated padding so each
 * bind can put it back after a tap has changed it.
 */
package com.talneno.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talneno.asyncTask.ShareWorkBitmapFromURLTask;
import com.talneno.dao.User;
import com.talneno.dao.Work;
import com.talneno.fragment.ShopFragment;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.view.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopLinearAdapter extends RecyclerView.Adapter<ShopLinearAdapter.ViewHolder>  {


    public interface OnItemActionListener {
        public void onItemClickListener(View view, int position);
    }


    private Activity mActivity;

    private int mPosition = 0;

    private ArrayList<Work> workInfos;

    private LayoutInflater mLayoutInflater;

    private int mode = 0;

    private Work workInfo;
    private ShopFragment shopFragment;

    public ShopLinearAdapter(Activity activity,ShopFragment shopFragment) {
        mActivity = activity;
        workInfos = Talneno.publicWorkInfos;
        this.shopFragment = shopFragment;
        mLayoutInflater = LayoutInflater.from(activity.getApplicationContext());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.item_work_list, viewGroup, false));
    }


    @Override
    public int getItemCount() {
        return workInfos.size();
    }

    @Override
    public void onBindViewHolder(ShopLinearAdapter.ViewHolder viewHolder, int position) {
        workInfo = workInfos.get(position);
        mPosition = position;
        viewHolder.itemView.setTag(mPosition);

        //author area
        LinearLayout.LayoutParams profileLayoutLayoutParams = (LinearLayout.LayoutParams) viewHolder.profileLayout.getLayoutParams();
        // The author strip is a twelfth of the screen height, e.g. 1920 gives 160 px.
        profileLayoutLayoutParams.height = (int) (Talneno.deviceHeight / 12);
        viewHolder.profileLayout.setLayoutParams(profileLayoutLayoutParams);

        RelativeLayout.LayoutParams profilePhotoImgLayoutParams = (RelativeLayout.LayoutParams) viewHolder.profilePhotoImg.getLayoutParams();
        profilePhotoImgLayoutParams.leftMargin = (int) (Talneno.deviceWidth / 30);
        profilePhotoImgLayoutParams.rightMargin = (int) (Talneno.deviceWidth / 30);
        // On a 1080 px wide screen the avatar is a 90 px square with 36 px margins on each side.
        profilePhotoImgLayoutParams.width = (int) (Talneno.deviceWidth / 12);
        profilePhotoImgLayoutParams.height = (int) (Talneno.deviceWidth / 12);
        viewHolder.profilePhotoImg.setLayoutParams(profilePhotoImgLayoutParams);
        // A null or empty avatar URL skips the load and shows the default drawable instead.
        if(workInfo.userInfo.avatar[User.PHOTO_NORMAL]!=null && !workInfo.userInfo.avatar[User.PHOTO_NORMAL].equals("")) {
            // Loads the avatar cropped to fill the view and drawn with RoundedTransformation. The
            // default account drawable shows while loading and replaces the image if the load
            // fails.
            Picasso.with(mActivity.getApplicationContext()).load(workInfo.userInfo.avatar[User.PHOTO_NORMAL]).transform(new RoundedTransformation(150,4)).placeholder(R.drawable.img_main_new_account_default).error(R.drawable.img_main_new_account_default).centerCrop().fit().into(viewHolder.profilePhotoImg);
        } else {
            // Cancelling matters for recycled holders: a load still pending from the row this
            // holder showed before would otherwise replace the default drawable once it finished.
            Picasso.with(mActivity.getApplicationContext()).cancelRequest(viewHolder.profilePhotoImg);
            viewHolder.profilePhotoImg.setImageResource(R.drawable.img_main_new_account_default);
        }

        // Text sizes are given in raw pixels so they track screen width: at 1080 px the author
        // name is 30 px, the work name 1080/21.6 = 50 px and the price 1080/15.4285714 ≈ 70 px.
        viewHolder.profileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 36));
        viewHolder.profileNameText.setSingleLine(true);
        viewHolder.profileNameText.setText(workInfo.userInfo.username);

        //production area
        viewHolder.productionNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 21.6));
        viewHolder.productionNameText.setSingleLine(true);
        viewHolder.productionNameText.setText(workInfo.name);

        // The price string comes from Talneno.getFormatPrice applied to customPrice.
        viewHolder.priceText.setText(Talneno.getFormatPrice(workInfo.customPrice));
        viewHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 15.4285714));

        // cover img
        LinearLayout.LayoutParams productionLayoutLayoutParams = (LinearLayout.LayoutParams) viewHolder.productionLayout.getLayoutParams();
        // The cover area takes half the screen height, e.g. 960 px on a 1920 px tall screen.
        productionLayoutLayoutParams.height = Talneno.deviceHeight / 2;
        viewHolder.productionLayout.setLayoutParams(productionLayoutLayoutParams);
        viewHolder.productionLayout.setPadding(viewHolder.coverPaddingLeft, viewHolder.coverPaddingTop, viewHolder.coverPaddingRight, viewHolder.coverPaddingBottom);

        // At deviceWidth 1080 this is 1080/1.6875 = 640, halved to 320. The height below is
        // 1.25925926 × 640 ≈ 805 px, and the width is 320×2+180 = 820 px.
        int pressImgWidth = (int) (Talneno.deviceWidth / 1.6875 / 2);
        int pressImgHeight = (int) (1.25925926 * pressImgWidth * 2);
        RelativeLayout.LayoutParams productionCoverImgLayoutParams = (RelativeLayout.LayoutParams)viewHolder.productionCoverImg.getLayoutParams();
        productionCoverImgLayoutParams.height = pressImgHeight;
        productionCoverImgLayoutParams.width = pressImgWidth*2+180;
        viewHolder.productionCoverImg.setLayoutParams(productionCoverImgLayoutParams);
        String fileName = "IMG_"+workInfo.uuid + ".png";
        // The cover is fetched at 400×400 with centerCrop from the shop-size URL, not the
        // normal-size URL used by the click handler.
        Picasso.with(mActivity.getApplicationContext()).load(workInfo.coverImageURL[Work.COVER_IMG_SHOP]).resize(400, 400).centerCrop().into(viewHolder.productionCoverImg);





        // Logs a share event and passes the shop cover URL to ShareWorkBitmapFromURLTask. workInfo
        // is read when the click happens, not when the listener is set.
        viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Talneno.ga("shop", "share", workInfo.uuid+"");
                new ShareWorkBitmapFromURLTask(mActivity, workInfo).execute(workInfo.coverImageURL[Work.COVER_IMG_SHOP]);
            }
        });

        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });



    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public OnItemActionListener shopClick = new OnItemActionListener() {
        @Override
        public void onItemClickListener(View view, int position) {

            Talneno.ga("shop", "click", workInfos.get(position).model+"_"+ workInfos.get(position).name);




            // A cover URL that is null, or the literal text "null", means the product is not
            // ready, and the user gets a toast instead of a download.
            if (workInfos.get(position).coverImageURL[Work.COVER_IMG_NORMAL] != null && !workInfos.get(position).coverImageURL[Work.COVER_IMG_NORMAL].equals("null")) {
                NetworkManager.cancelAllAsyncTask();
                // The task receives the fragment's listener, the tapped Work and the application
                // context, and the normal cover URL is its only parameter.
                new ShopFragment.GetWorkBitmapFromURLTask(shopFragment.listener,workInfos.get(position),mActivity.getApplicationContext()).execute(workInfos.get(position).coverImageURL[Work.COVER_IMG_NORMAL]);
            } else {
                Toast.makeText(mActivity,R.string.error_product_not_ready,Toast.LENGTH_LONG).show();
            }



        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout profileLayout;
        ImageView profilePhotoImg;
        TextView profileNameText;

        TextView productionNameText;
        TextView priceText;

        RelativeLayout productionLayout;
        ImageView productionCoverImg;
        int coverPaddingLeft, coverPaddingTop, coverPaddingRight, coverPaddingBottom;

        RelativeLayout shareLayout;
        RelativeLayout deleteLayout;


        public ViewHolder(final View itemView) {
            super(itemView);


            profileLayout = (RelativeLayout) itemView.findViewById(R.id.profile_layout);
            profilePhotoImg = (ImageView) itemView.findViewById(R.id.profile_photo);
            profileNameText = (TextView) itemView.findViewById(R.id.profile_name);

            productionNameText = (TextView) itemView.findViewById(R.id.production_name);
            priceText = (TextView) itemView.findViewById(R.id.work_list_item_price);

            productionLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            // The padding is captured right after inflation, before any tap has changed it, so
            // that onBindViewHolder can restore the layout's own values.
            coverPaddingLeft = productionLayout.getPaddingLeft();
            coverPaddingTop = productionLayout.getPaddingTop();
            coverPaddingRight = productionLayout.getPaddingRight();
            coverPaddingBottom = productionLayout.getPaddingBottom();
            productionCoverImg = (ImageView) itemView.findViewById(R.id.cover_img);


            shareLayout = (RelativeLayout) itemView.findViewById(R.id.share_layout);
            // The share and delete rows start GONE, so their click listeners set in
            // onBindViewHolder take effect only once a row is made visible.
            shareLayout.setVisibility(View.GONE);

            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.delete_layout);
            deleteLayout.setVisibility(View.GONE);


            productionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped cover area is inset by 30 px on each side, and the original
                    // padding is restored when the row is bound again.
                    view.setPadding(30, 30, 30, 30);
                    if (shopClick != null) {
                        shopClick.onItemClickListener(view, getLayoutPosition());
                    }
                }
            });

        }
    }
}
