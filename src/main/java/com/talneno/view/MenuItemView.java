/*
 * A menu row made of an icon and a single-line title. Every constructor calls initView. initView
 * inflates the item_menu layout, sizes both children from Talneno.deviceWidth and adds the result
 * as this view's only child. The setters then change the title, icon and click handling.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

public class MenuItemView extends LinearLayout {
	private TextView titleText;
	private ImageView iconImg;
	private LinearLayout container;
	
	public MenuItemView(Context context) {
		super(context);
		initView(context);
		
	}
	
	private MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}
	
	private MenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Edits the container's existing params object in place. The cast holds because addView gave
	 * the inflated root LinearLayout default params.
	 */
	public void setMargin(int margin){
		LinearLayout.LayoutParams param=(LinearLayout.LayoutParams) container.getLayoutParams();
		param.setMargins(margin, 0, 0, 0);
	}
	
	private void initView(Context ctx){
		// Inflating with a null parent drops the root's layout_ attributes from XML; the root gets
		// default params when added below.
		View view=LayoutInflater.from(ctx).inflate(R.layout.item_menu, null);
		
		this.container=(LinearLayout) view;
		
		// All sizes scale with device width. At 1080 px the icon is 108×216 with 27 px side
		// margins, the title is 216 px tall, and the text is 1080/22 = 49 px after integer
		// division.
		iconImg=(ImageView) view.findViewById(R.id.imageView1);
		LinearLayout.LayoutParams iconParma=(LinearLayout.LayoutParams) iconImg.getLayoutParams();
		iconParma.height=Talneno.deviceWidth/5;
		iconParma.width=Talneno.deviceWidth/10;
		iconParma.leftMargin=Talneno.deviceWidth/40;
		iconParma.rightMargin=Talneno.deviceWidth/40;
		iconImg.setLayoutParams(iconParma);
		
		titleText=(TextView) view.findViewById(R.id.textView1);
		LinearLayout.LayoutParams parma=(LinearLayout.LayoutParams) titleText.getLayoutParams();
		parma.gravity=Gravity.CENTER_VERTICAL;
		parma.height=Talneno.deviceWidth/5;
		titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth/22);
		titleText.setSingleLine(true);
		titleText.setEnabled(true);
		
		addView(view);
	}
	
	public void setTitle(String title) {
		titleText.setText(title);
	}
	
	public void setIcon(int resource) {
		iconImg.setImageResource(resource);
	}
	
	public void setIcon(Bitmap bitmap) {
		iconImg.setImageBitmap(bitmap);
	}
	
	/**
	 * The same listener goes on the title and the row, so a tap on either one fires it.
	 */
	public void setAction(OnClickListener clickListener) {
		titleText.setOnClickListener(clickListener);
		this.setOnClickListener(clickListener);
	}
	
	public ImageView getIcon(){
		return iconImg;
	}
}
