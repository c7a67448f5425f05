/*
 * Builds and shows the photo editing toolbar popup for a selected editor element.
 * showEditBarWithPhotoLayout chooses which buttons to hide from the element's type and the product
 * model string. show then inflates the bar, sizes each button to a sixth of the device width and
 * wires the clicks to the shared second-level bar, a dialog or the activity. It hides the chosen
 * buttons and passes the layout to showPopupWindow. The last PopupWindow created is kept in one
 * static field, which getPopupWindow exposes and showFilterFragment dismisses. For the filter and
 * delete actions, the Context passed in must be a MainActivity.
 */
package com.talneno.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talneno.activity.MainActivity;
import com.talneno.controller.PhotoSortrView;
import com.talneno.dao.EditorElement;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

public class PopEditFuctionView {

	/**
	 * Holds the most recently shown popup; each showPopupWindow call replaces the reference
	 * without dismissing the earlier window.
	 */
	private static PopupWindow popupWindow;

	public static PopupWindow getPopupWindow() {
		return popupWindow;
	}

	private static void showPopupWindow(final Context ctx,
			RelativeLayout popLayout, View parent, int x, int y) {
		popupWindow = new PopupWindow(ctx);
		// Not focusable, so the editing surface underneath keeps input focus; outside touches are
		// allowed, and the BitmapDrawable background is what lets such touches dismiss the window.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(popLayout);

		popupWindow.setAnimationStyle(R.style.pop_edit_function_style);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(Talneno.deviceWidth);
		// Two button rows of deviceWidth / 6 each plus 3 pixels; the integer division happens
		// first, so a 1080-wide device gives 180 * 2 + 3 = 363.
		popupWindow.setHeight(Talneno.deviceWidth / 6 * 2 + 3);
		popupWindow.showAsDropDown(parent, x, y);
	}

	/**
	 * 点击图片弹出PopWindow的方法，按元素类型和品类隐藏不可用的按钮
	 */
	public static void showEditBarWithPhotoLayout(final Context ctx,
			final PhotoSortrView photoSortrView,
			final EditorElement photoLayout,
			final ArrayList<EditorElement> photoLayouts, int position,
			final RelativeLayout footLayout, final String model) {
		// idArr lists the buttons to hide, chosen by element type 1 to 12; the model test uses
		// contains, so any model string holding one of these four substrings takes the first
		// table, which also hides alpha.
		int[] idArr = null;
		if (model.contains("shortsleeve") || model.contains("usb")
				|| model.contains("powerbank") || model.contains("glass_case")) {
			// 这些品类同时隐藏透明度按钮
			switch (photoLayout.getType()) {
			case 1:
				idArr = new int[] { R.id.color, R.id.text, R.id.alpha };
				break;
			case 2:
				idArr = new int[] { R.id.color, R.id.text, R.id.alpha };
				break;
			case 3:
				idArr = new int[] { R.id.move, R.id.rotate, R.id.filter,
						R.id.text, R.id.alpha };
				break;
			case 4:
				idArr = new int[] { R.id.filter, R.id.text, R.id.alpha };
				break;
			case 5:
				idArr = new int[] { R.id.alpha, R.id.filter, R.id.text,
						R.id.alpha };
				break;
			case 6:
				idArr = new int[] { R.id.filter, R.id.text, R.id.alpha };
				break;
			case 7:
				idArr = new int[] { R.id.filter, R.id.text, R.id.alpha };
				break;
			case 8:
				idArr = new int[] { R.id.filter, R.id.text, R.id.alpha };
				break;
			case 9:
				idArr = new int[] { R.id.filter, R.id.text, R.id.alpha };
				break;
			case 10:
				idArr = new int[] { R.id.move, R.id.filter, R.id.alpha };
				break;
			case 11:
				idArr = new int[] { R.id.move, R.id.filter, R.id.text,
						R.id.alpha };
				break;
			case 12:
				idArr = new int[] { R.id.filter, R.id.alpha, R.id.color,
						R.id.text };
				break;
			}
		} else { // 其他品类
			switch (photoLayout.getType()) {
			case 1:
				idArr = new int[] { R.id.color, R.id.text };
				break;
			case 2:
				idArr = new int[] { R.id.color, R.id.text };
				break;
			case 3:
				idArr = new int[] { R.id.move, R.id.rotate, R.id.filter,
						R.id.text };
				break;
			case 4:
				idArr = new int[] { R.id.filter, R.id.text };
				break;
			case 5:
				idArr = new int[] { R.id.alpha, R.id.filter, R.id.text };
				break;
			case 6:
				idArr = new int[] { R.id.filter, R.id.text };
				break;
			case 7:
				idArr = new int[] { R.id.filter, R.id.text };
				break;
			case 8:
				idArr = new int[] { R.id.filter, R.id.text };
				break;
			case 9:
				idArr = new int[] { R.id.filter, R.id.text };
				break;
			case 10:
				// Only an exact ornament_wood model hides filter, color and alpha here; every
				// other model in this branch hides move and filter.
				if (model.equals("ornament_wood")) {
					idArr = new int[] { R.id.filter, R.id.color, R.id.alpha };
				} else {
					idArr = new int[] { R.id.move, R.id.filter };
				}
				break;
			case 11:
				idArr = new int[] { R.id.move, R.id.filter, R.id.text };
				break;
			case 12:
				idArr = new int[] { R.id.filter, R.id.alpha, R.id.color,
						R.id.text };
				break;
			}
		}

		// The chosen hide list travels with the element, its position and the layouts into show,
		// which builds and displays the popup.
		show(ctx, photoSortrView, photoLayout, position, photoLayouts,
				footLayout, idArr);
	}

	/**
	 * Builds a fresh view tree on each call, so every listener captures this call's element,
	 * position and second-level bar rather than anything from an earlier popup.
	 */
	private static void show(final Context ctx,
			final PhotoSortrView photoSortrView,
			final EditorElement editorElement, final int position,
			final ArrayList<EditorElement> photoLayouts,
			final RelativeLayout footLayout, int[] idArr) {

		View v = LayoutInflater.from(ctx).inflate(
				R.layout.pop_edit_function_bar, null);
		final RelativeLayout popLayout = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_pop);

		RelativeLayout relativeLayout2 = (RelativeLayout) v
				.findViewById(R.id.relativeLayout2);

		// Raises relativeLayout2 above its siblings in the inflated layout's drawing order.
		relativeLayout2.bringToFront();

		// 编辑功能操作界面的样式
		final PopupSecondFunctionBar popupSecondFunctionBar = (PopupSecondFunctionBar) popLayout
				.findViewById(R.id.popupSecondFunctionBar1);
		// The second-level bar spans the full width and is one button high; it is given the
		// element before any button can show it.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupSecondFunctionBar
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = Talneno.deviceWidth / 6;
		popupSecondFunctionBar.setLayoutParams(params);
		popupSecondFunctionBar.setEditorElement(editorElement);
		// 照片移动按钮
		ImageView move = (ImageView) popLayout.findViewById(R.id.move);
		LinearLayout.LayoutParams paramsMove = (LinearLayout.LayoutParams) move
				.getLayoutParams();
		paramsMove.width = Talneno.deviceWidth / 6;
		paramsMove.height = Talneno.deviceWidth / 6;
		move.setLayoutParams(paramsMove);
		// Each mode button hides the second-level bar first if it is open, then shows it again
		// with its own mode code: move 2, rotate 1, color 3, alpha 5, effect 7.
		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (popupSecondFunctionBar.isShowing()) {
					popupSecondFunctionBar.hide();
				}
				popupSecondFunctionBar.show(ctx, photoSortrView, 2);
			}
		});

		// 照片旋转按钮
		ImageView rotate = (ImageView) popLayout.findViewById(R.id.rotate);
		LinearLayout.LayoutParams paramsRotate = (LinearLayout.LayoutParams) rotate
				.getLayoutParams();
		paramsRotate.width = Talneno.deviceWidth / 6;
		paramsRotate.height = Talneno.deviceWidth / 6;
		rotate.setLayoutParams(paramsRotate);
		rotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (popupSecondFunctionBar.isShowing()) {
					popupSecondFunctionBar.hide();
				}
				popupSecondFunctionBar.show(ctx, photoSortrView, 1);
			}
		});

		// 照片滤镜效果按钮
		ImageView filter = (ImageView) popLayout.findViewById(R.id.filter);
		LinearLayout.LayoutParams paramsFilter = (LinearLayout.LayoutParams) filter
				.getLayoutParams();
		paramsFilter.width = Talneno.deviceWidth / 6;
		paramsFilter.height = Talneno.deviceWidth / 6;
		filter.setLayoutParams(paramsFilter);
		filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Filter bypasses the second-level bar; it dismisses the static popup and asks
				// MainActivity to open the filter screen for this position.
				showFilterFragment(ctx, position);
			}
		});

		// 照片色彩效果按钮
		ImageView color = (ImageView) popLayout.findViewById(R.id.color);
		LinearLayout.LayoutParams paramsColor = (LinearLayout.LayoutParams) color
				.getLayoutParams();
		paramsColor.width = Talneno.deviceWidth / 6;
		paramsColor.height = Talneno.deviceWidth / 6;
		color.setLayoutParams(paramsColor);
		color.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (popupSecondFunctionBar.isShowing()) {
					popupSecondFunctionBar.hide();
				}
				popupSecondFunctionBar.show(ctx, photoSortrView, 3);
			}
		});

		// 照片透明度按钮
		ImageView alpha = (ImageView) popLayout.findViewById(R.id.alpha);
		LinearLayout.LayoutParams paramsAlpha = (LinearLayout.LayoutParams) alpha
				.getLayoutParams();
		paramsAlpha.width = Talneno.deviceWidth / 6;
		paramsAlpha.height = Talneno.deviceWidth / 6;
		alpha.setLayoutParams(paramsAlpha);
		alpha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (popupSecondFunctionBar.isShowing()) {
					popupSecondFunctionBar.hide();
				}
				popupSecondFunctionBar.show(ctx, photoSortrView, 5);
			}
		});

		// 删除照片按钮
		ImageView trash = (ImageView) popLayout.findViewById(R.id.trash);
		RelativeLayout.LayoutParams paramsTrash = (RelativeLayout.LayoutParams) trash
				.getLayoutParams();
		paramsTrash.width = Talneno.deviceWidth / 6;
		paramsTrash.height = Talneno.deviceWidth / 6;
		trash.setLayoutParams(paramsTrash);
		trash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Deletion goes through a confirmation dialog rather than removing the element
				// directly.
				showDeleteDialog(ctx, position);
			}
		});

		// 照片文字按钮
		ImageView text = (ImageView) popLayout.findViewById(R.id.text);
		LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) text
				.getLayoutParams();
		paramsText.width = Talneno.deviceWidth / 6;
		paramsText.height = Talneno.deviceWidth / 6;
		text.setLayoutParams(paramsText);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);

				// Creates a new PopupTextWindow on each click, seeded with the element's current
				// text info; false marks it as editing an existing layout, and the Context must
				// implement its CallbackListener.
				PopupTextWindow popupTextWindow = new PopupTextWindow();
				popupTextWindow.showTextPopupwindow(ctx,
						editorElement.getTextInfo(), false);
			}
		});

		// 照片效果按钮
		ImageView effect = (ImageView) popLayout.findViewById(R.id.effect);
		LinearLayout.LayoutParams paramsEffect = (LinearLayout.LayoutParams) effect
				.getLayoutParams();
		paramsEffect.width = Talneno.deviceWidth / 6;
		paramsEffect.height = Talneno.deviceWidth / 6;
		effect.setLayoutParams(paramsEffect);
		effect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (popupSecondFunctionBar.isShowing()) {
					popupSecondFunctionBar.hide();
				}
				popupSecondFunctionBar.show(ctx, photoSortrView, 7);
			}
		});

		// Only these six ids can be hidden; effect and trash are absent, so they stay visible
		// whatever idArr holds. For example, type 4 on a shortsleeve model hides filter, text and
		// alpha, leaving move, rotate, color, effect and trash.
		int[] allIdArr = new int[] { R.id.move, R.id.rotate, R.id.filter,
				R.id.color, R.id.alpha, R.id.text };
		for (int hideId : idArr) {
			for (int id : allIdArr) {
				if (id == hideId) {
					ImageView hideImage = (ImageView) popLayout
							.findViewById(id);
					hideImage.setVisibility(View.GONE);
				}
			}
		}
		// Anchored under footLayout and shifted up by one button height (deviceWidth / 6), so the
		// popup's top starts that far above footLayout's bottom edge.
		showPopupWindow(ctx, popLayout, footLayout, 0,
				-Talneno.deviceWidth / 6);
	}

	/**
	 * Asks for confirmation; only the positive button removes the element at position through
	 * MainActivity, and the negative button just closes the dialog.
	 */
	private static void showDeleteDialog(final Context context, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
				R.string.ask_user_delete));
		builder.setPositiveButton(R.string.ask_user_edit_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((MainActivity) context).removeEditorElement(position);
					}
				});
		builder.setNegativeButton(R.string.ask_user_edit_cancel, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private static void showFilterFragment(Context context, int position) {
		// Dismisses through the static field, so it closes whichever popup was shown last, then
		// passes position to MainActivity.
		popupWindow.dismiss();
		((MainActivity) context).showFilterFragment(position);
	}
}
