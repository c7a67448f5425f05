/*
 * Shows the shared list Talneno.publicWorkInfos as a grid of square cover thumbnails and starts
 * loading a work's full cover when its thumbnail is tapped. onCreateViewHolder inflates a cell,
 * and the ViewHolder wires the cell's image to shopClick. onBindViewHolder sizes each image from
 * Talneno.deviceWidth and loads the normal cover with Picasso. When tapped, shopClick logs an
 * event through Talneno.ga. It then either starts ShopFragment.GetWorkBitmapFromURLTask with the
 * fragment's listener or shows a toast. The list is read through a shared reference, so
 * getItemCount and the bind and click lookups always see that list's current contents.
 */
package com.talneno.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talneno.dao.Work;
import com.talneno.fragment.ShopFragment;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopGridAdapter extends RecyclerView.Adapter<ShopGridAdapter.ViewHolder> {


    /**
     * Callback for a tapped cell; shopClick below is the one implementation here, called from each
     * ViewHolder's image click listener.
     */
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

    public ShopGridAdapter(Activity activity,ShopFragment shopFragment) {
        mActivity = activity;
        // This is a reference to Talneno.publicWorkInfos, not a copy, so changes to that list
        // show here only after the adapter is notified.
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
                R.layout.item_work_grid, viewGroup, false));
    }


    @Override
    public int getItemCount() {
        return workInfos.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Each bind overwrites workInfo and mPosition, so between binds they hold the row bound
        // last, not a value per row.
        workInfo = workInfos.get(position);
        mPosition = position;
        viewHolder.itemView.setTag(mPosition);

        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        viewHolder.image.setPadding(5,5,5,5);
        viewHolder.image.setAdjustViewBounds(true);

        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
        // Cells are square and a third of the screen wide: deviceWidth 1080 gives 360 px a side,
        // and integer division turns 1000 into 333.
        imageLayoutParams.width = Talneno.deviceWidth / 3;
        imageLayoutParams.height = Talneno.deviceWidth / 3;
        viewHolder.image.setLayoutParams(imageLayoutParams);

        // Picasso crops the cover to a 200×200 square, and the CENTER_INSIDE scale type set above
        // then fits that square inside the padded cell.
        Picasso.with(mActivity).load(workInfo.coverImageURL[Work.COVER_IMG_NORMAL]).resize(200, 200).centerCrop().into(viewHolder.image);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public OnItemActionListener shopClick = new OnItemActionListener() {
        @Override
        public void onItemClickListener(View view, int position) {

            Talneno.ga("shop", "click", workInfos.get(position).model+"_"+ workInfos.get(position).name);


            // A cover URL that is null, or is the literal text "null", counts as not ready and
            // leads to the toast rather than a download.
            if (workInfos.get(position).coverImageURL[Work.COVER_IMG_NORMAL] != null && !workInfos.get(position).coverImageURL[Work.COVER_IMG_NORMAL].equals("null")) {
                NetworkManager.cancelAllAsyncTask();
                new ShopFragment.GetWorkBitmapFromURLTask(shopFragment.listener,workInfos.get(position),mActivity.getApplicationContext()).execute(workInfos.get(position).coverImageURL[Work.COVER_IMG_NORMAL]);
            } else {
                Toast.makeText(mActivity,R.string.error_product_not_ready,Toast.LENGTH_LONG).show();
            }



        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(final View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imageView);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shopClick != null) {
                        // getLayoutPosition gives the row's position as of the latest layout pass,
                        // and shopClick uses it as an index into workInfos.
                        shopClick.onItemClickListener(view, getLayoutPosition());
                    }
                }
            });

        }
    }
}
