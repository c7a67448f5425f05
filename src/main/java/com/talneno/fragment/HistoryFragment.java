/*
 * Shows the signed-in user's order history as a list of rows. When the view is built, a blank
 * stored user name clears the list; otherwise, if a network connection is available, it asks
 * NetworkManager for the user's orders, passing the MainActivity handler. updateUI takes a fetched
 * list, rebuilds the rows and dismisses the progress dialog. Tapping a row requests that order by
 * its uuid through the same handler, and onStart reports a screen view to analytics.
 */
package com.talneno.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.dao.History;
import com.talneno.dao.Order;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class HistoryFragment extends BasicFragment {

	public static String TAG = "order history";

	private FragmentTopView topView;
	private LinearLayout mContentLayout;

	private ArrayList<History> mHistories = new ArrayList<>();
	private CallbackListener mListener;

	public interface CallbackListener {
		public void showHistoryDetailFragment(History history);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host activity must implement CallbackListener, and row clicks later cast this
		// listener to MainActivity, so the host must be a MainActivity as well.
		mListener = (CallbackListener) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = Talneno.getTracker();
		// The screen name is set before the hit is built so the view is recorded under TAG.
		t.setScreenName(TAG);

		Log.w("TAG", "-----" + TAG);

		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_history, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		topView.setTitle(getString(R.string.history_title));
		mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

		String userName = PrefManager.getUserName(getActivity());

		// Trimming first makes a whitespace-only name count as signed out; the stored name must
		// not be null here.
		if (TextUtils.isEmpty(userName.trim())) {
			if (mContentLayout != null) {
				mContentLayout.removeAllViews();
				mContentLayout.invalidate();
			}
		} else {
			// Without a connection no request is made and the list stays empty.
			if (NetworkManager.isNetworkConnectionAvailable())
			NetworkManager.doGetMyOrders(((MainActivity)getActivity()).getHandler());
		}
		return view;
	}

	public void clearUI() {
		if (mContentLayout != null) {
			mContentLayout.removeAllViews();
			mContentLayout.invalidate();
		}
	}

	public synchronized void updateUI(ArrayList<History> remotes) {
		Log.d(TAG, "updateUI :" + mHistories.size());
		// The given list is kept by reference, not copied.
		mHistories = remotes;
		// Old rows are removed first so repeated updates do not stack duplicate rows.
		mContentLayout.removeAllViews();
		addHistoryItemIntoContentLayout();
		NetworkManager.dismissProgressDialog();
		mContentLayout.invalidate();
	}

	private void addHistoryItemIntoContentLayout() {
		// An empty history shows a dialog whose OK button goes back; the loop below then adds no
		// rows.
		if (mHistories.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getActivity().getString(R.string.no_order_history))
					.setPositiveButton(getActivity().getString(R.string.ask_user_edit_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int id) {
									getActivity().onBackPressed();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		for (final History history : mHistories) {
			for (Order order: history.getOrderItems()) {
			}
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_history_list, null);
			TextView historyIdText = (TextView) view.findViewById(R.id.history_id);
			TextView historyDateText = (TextView) view.findViewById(R.id.history_date);
			TextView historyPriceText = (TextView) view.findViewById(R.id.history_price);
			historyIdText.setText(history.getOrderNo());
			// Only the first 10 characters of the created date are shown; a shorter string throws
			// StringIndexOutOfBoundsException.
			historyDateText.setText(history.getCreatedDate().subSequence(0, 10));
			historyPriceText.setText(history.getStatus());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's own history is captured by the final loop variable, so each row
					// requests its own uuid.
					NetworkManager.getOrder(((MainActivity)mListener).getHandler(),history.getUuid());
				}
			});
			mContentLayout.addView(view);
		}
	}

}
