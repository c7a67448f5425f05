/*
 * Shows a focusable bottom popup for entering or editing text, with a horizontal style picker, an
 * alignment toggle and a confirm button. The Context must implement CallbackListener. On confirm,
 * the old TextInfo (null when creating) and a newly built one go to selectText; the input is then
 * cleared, the window dismissed and the soft keyboard hidden. inputGravity and spaceLine are
 * instance state, reset from the TextInfo on every showTextPopupwindow call and read by the click
 * listeners. Hiding the soft keyboard also dismisses the window.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talneno.dao.TextInfo;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class PopupTextWindow {

	private static final String TAG = "PopupTextWindow";
	
	/**
	 * Values callers pass as isNewLayout, which is forwarded unchanged to selectText.
	 */
	public static final boolean IS_NEW_LAYOUT = true;
	public static final boolean NOT_NEW_LAYOUT = false;
	
	private CallbackListener mListener;
	
	private int inputGravity;
	private int spaceLine;
	
	public void showTextPopupwindow(final Context ctx,
			final TextInfo textInfo, final boolean isNewLayout) {
		// Throws ClassCastException if the Context does not implement CallbackListener.
		mListener = (CallbackListener) ctx;
		// A null textInfo means new text: left aligned with line spacing 1.
		if (textInfo == null) {
			inputGravity = Gravity.LEFT;
			spaceLine = 1;
		} else {
			inputGravity = textInfo.gravity;
			spaceLine = textInfo.spaceLine;
		}
		// 一个自定义的布局，作为显示的内容
		final PopupWindow popWindow = new PopupWindow(ctx);
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.view_choose_text, null);

		final DetectiveKeyboardLayout popLayout = (DetectiveKeyboardLayout) view
				.findViewById(R.id.popLayout);
		popLayout.setOnSoftKeyboardVisibilityChangeListener(new DetectiveKeyboardLayout.SoftKeyboardVisibilityChangeListener() {
			
			@Override
			public void onSoftKeyboardShow() {
			}
			
			@Override
			public void onSoftKeyboardHide() {
				// Closing the keyboard closes the popup without calling the listener, so nothing
				// typed is passed on.
				popWindow.dismiss();
			}
		});
		
		final EditText inputEdit = (EditText) view.findViewById(R.id.input_edit);
		if (textInfo != null) {
			inputEdit.setText(textInfo.text);
		}
		
		inputEdit.setGravity(inputGravity);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputEdit
				.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        inputEdit.setLayoutParams(params);
        
		
		final HorizontalScrollListView horizontalListView = (HorizontalScrollListView) view.findViewById(R.id.horizontalScrollListView1);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) horizontalListView
				.getLayoutParams();
		// deviceHeight / 10.6 truncated to int, e.g. 1920 gives 181; the toolbar row and both
		// icons use the same size.
		params1.height = (int) (Talneno.deviceHeight / 10.6);
		horizontalListView.setLayoutParams(params1);
		// 将文本和控件传入滚动选择控制器
		horizontalListView.setEditText(inputEdit);
		horizontalListView.setTextInfo(textInfo);
		
		final RelativeLayout layout2 = (RelativeLayout) view
				.findViewById(R.id.relativeLayout1);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layout2
				.getLayoutParams();
		params2.height = (int) (Talneno.deviceHeight / 10.6);
		layout2.setLayoutParams(params2);
		
		// 对齐图标
		final ImageView alignImg = (ImageView) view.findViewById(R.id.align_img);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) alignImg
				.getLayoutParams();
		params3.height = (int) (Talneno.deviceHeight / 10.6);
		params3.width = (int) (Talneno.deviceHeight / 10.6);
		alignImg.setLayoutParams(params3);
		alignImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Cycles LEFT to CENTER_HORIZONTAL to RIGHT and back to LEFT; any other stored
				// gravity restarts at LEFT. The result is written back to inputGravity so the next
				// tap and the confirm button see it.
				int gravity = inputGravity;
				// 从左对齐到居中对齐
				if (gravity == Gravity.LEFT) {
					alignImg
							.setImageResource(R.drawable._img_text_controlbar_align_center);
					inputEdit.setGravity(Gravity.CENTER_HORIZONTAL);
					gravity = Gravity.CENTER_HORIZONTAL;
				}
				// 从居中到右对齐
				else if (gravity == Gravity.CENTER_HORIZONTAL) {
					alignImg
							.setImageResource(R.drawable._img_text_controlbar_align_right);
					inputEdit.setGravity(Gravity.RIGHT);
					gravity = Gravity.RIGHT;
				}
				// 从右对齐到左对齐
				else if (gravity == Gravity.RIGHT) {
					alignImg
							.setImageResource(R.drawable._img_text_controlbar_align_left);
					inputEdit.setGravity(Gravity.LEFT);
					gravity = Gravity.LEFT;
				} else {
					alignImg
							.setImageResource(R.drawable._img_text_controlbar_align_left);
					inputEdit.setGravity(Gravity.LEFT);
					gravity = Gravity.LEFT;
				}
				inputGravity = gravity;
			}
		});
		
		final ImageView checkImg = (ImageView) view.findViewById(R.id.check_img);
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) checkImg
				.getLayoutParams();
		params4.height = (int) (Talneno.deviceHeight / 10.6);
		params4.width = (int) (Talneno.deviceHeight / 10.6);
		checkImg.setLayoutParams(params4);
		checkImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// 按输入框当前字体查找字体名
				String fontPattern = null;
				// Matches by reference, not equals, so only a Typeface object taken from FONT_MAP
				// is found; fontPattern stays null otherwise, and the first matching key in
				// iteration order wins.
				for (String key : Talneno.FONT_MAP.keySet()) {
					if (inputEdit.getTypeface() == Talneno.FONT_MAP.get(key)) {
						fontPattern = key;
						break;
					}
				}
				TextInfo textfo = null;
				// New text starts black, while edited text keeps its old color; the old object's
				// bitmap reference is cleared before both objects go to the listener.
				if (textInfo == null) {
					textfo = new TextInfo(inputEdit.getText().toString(),
							"#000000", fontPattern, spaceLine, 0f, inputGravity,ctx);
				} else {
					if (textInfo.bitmap != null) {
						textInfo.bitmap = null;
					}
					textfo = new TextInfo(inputEdit.getText().toString(),
							textInfo.color, fontPattern, spaceLine, 0f, inputGravity,ctx);
				}
				mListener.selectText(textInfo, textfo, isNewLayout);
				
				// Cleared only after selectText has received the text.
				inputEdit.setText("");
				popWindow.dismiss();
				Talneno.hideSoftkeyboard(ctx);
			}
		});
		popWindow.setWidth(Talneno.deviceWidth);
		// Two rows of the picker height plus 1, e.g. 181 * 2 + 1 = 363; the window is shown at the
		// bottom with a y offset of minus that height minus 10.
		int height = (int) (Talneno.deviceHeight / 10.6) * 2 + 1;
		popWindow.setHeight(height);
		popWindow.setOutsideTouchable(true);

		popWindow.setContentView(popLayout);

		popWindow.setAnimationStyle(R.style.pop_edit_function_style);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable so the EditText can take keyboard input.
		popWindow.setFocusable(true);
		popWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);	
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		popWindow
				.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, -height - 10);
	}
	
	public interface CallbackListener {
		public void selectText(TextInfo oldTextInfo, TextInfo newTextInfo, boolean isNewLayout);
	}
}
