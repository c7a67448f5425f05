/*
 * Signs a user in with a mobile number and password and, when that account differs from the
 * third-party account held by the hosting LoginThirdPartyActivity, merges the two on the server. A
 * tap on the login button runs attemptLogin, which validates input and starts UserLoginTask; its
 * onPostExecute either finishes the screens directly or starts MergeTask, whose onPostExecute
 * finishes them on success. Both tasks post form data with addApiHeader's headers, store the
 * returned user fields through PrefManager, and clear their own field (mAuthTask, mMergeTask) when
 * done, so only one of each runs at a time. The static register_complete flag, set on success,
 * tells onDestroy not to wipe the stored user name and avatar.
 */
package com.talneno.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.LoginThirdPartyActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginFragment1 extends Fragment {
	/**
	 * Non-null while a merge request is in flight; UserLoginTask starts a merge only when it is
	 * null, and MergeTask resets it when done or cancelled.
	 */
	MergeTask mMergeTask;
	/**
	 * Created in onResume and set to null in onPause; the polling runnable reposts itself only
	 * while this is non-null.
	 */
	Handler mHandler = null;
	Runnable checkInputText = null;
	/**
	 * True between onResume and onPause; the polling runnable stops rescheduling once it is false.
	 */
	private boolean isInFront = false;
	private final static String TAG = "ThirdPartyLoginFragment1";
	/**
	 * Non-null while a sign-in request runs; attemptLogin returns at once while it is set, so
	 * repeated taps start no second request.
	 */
	private UserLoginTask mAuthTask = null;
	public static final String HEADER_API_KEY = "Accept";
	public static final String HEADER_API_VAL = "application/talneno.v1";
	public static final String HEADER_API_VAL2 = "application/talneno.v2";
	public static final String HEADER_LAN_KEY = "Accept-Language";
	/**
	 * Static, so it is shared by every instance and outlives this fragment; set true after a
	 * sign-in that needs no merge or after a successful merge, and read in onDestroy.
	 */
	public static boolean register_complete = false;
	private RelativeLayout mProgressView;
	EditText mobile_edit;
	EditText mPasswordView;
	ImageView pwdVisibilityImg;
	RelativeLayout guestLogin;
	/**
	 * Tracks whether the password is shown as plain text; flipped by each tap on pwdVisibilityImg.
	 */
	boolean isPwdVis = false;

	public void showProgress(final boolean show) {
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container);
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.thirdpartyloginfragment1,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View v) {
		mobile_edit = (EditText) v.findViewById(R.id.mobile_edit);
		mPasswordView = (EditText) v.findViewById(R.id.password);

		pwdVisibilityImg = (ImageView) v.findViewById(R.id.pwdVisibilityImg);
		mProgressView = (RelativeLayout) v
				.findViewById(R.id.login_progress_thirdparty);
		// Each tap toggles between a masked password (PasswordTransformationMethod) and plain text
		// (HideReturnsTransformationMethod) and swaps the eye icon to match the new state.
		pwdVisibilityImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPwdVis) {
					pwdVisibilityImg
							.setBackgroundResource(R.drawable.btn_login_showpassword_off);
					isPwdVis = !isPwdVis;
					mPasswordView.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					pwdVisibilityImg
							.setBackgroundResource(R.drawable.btn_login_showpassword_on);
					isPwdVis = !isPwdVis;
					mPasswordView
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
			}
		});

		guestLogin = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_login_button);
		guestLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "alex checking fragment 1 button");
				// The keyboard is hidden after the request is started or the input errors are set,
				// using the window token of the view that currently has focus.
				attemptLogin();
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Unless a sign-in or merge completed, the stored user name and avatar are reset to empty
		// strings when this fragment is destroyed.
		if (!register_complete) {
			PrefManager.setUserName(getActivity(), "");
			PrefManager.setUserAvatar(getActivity(), "");
			Log.d(TAG, "onDestroy setUserName \"\" ");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		isInFront = true;
		// Dims the button background to 153 of 255, about 60 percent, until the first poll one
		// second later sets its look from the input.
		guestLogin.getBackground().setAlpha(153);
		// A handler is built only if none exists; onPause nulls it, so the next resume starts a
		// fresh one-second loop.
		if (mHandler == null) {
			mHandler = new Handler();
			// Poll the inputs every second to update the login button state.
			mHandler.postDelayed(checkInputText = new Runnable() {
				@Override
				public void run() {
					if (isInFront) {
						// With either field empty the button is green at 60 percent opacity; with
						// both filled it takes the pressed drawable at full opacity. This is only
						// a visual hint, as attemptLogin does its own checks.
						if (mobile_edit.getText().toString().equals("")
								|| mPasswordView.getText().toString()
										.equals("")) {
							guestLogin
									.setBackgroundResource(R.drawable.btn_login_button_green);
							guestLogin.setAlpha(0.6f);

						} else {
							guestLogin
									.setBackgroundResource(R.drawable.next_btn_pressed);
							guestLogin.setAlpha(1.0f);
						}
						if (mHandler != null) {
							mHandler.postDelayed(this, 1000);
						}
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing these ends the loop: the next queued run sees isInFront false and does not
		// repost.
		mHandler = null;
		checkInputText = null;
		isInFront = false;
	}

	public void attemptLogin() {

		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mobile_edit.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String mobile = mobile_edit.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		// focusView ends as the last field that failed; mobile is checked after password, so an
		// empty mobile plus a 5-character password shows both errors but focuses the mobile field.
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			mPasswordView
					.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid mobile.
		if (TextUtils.isEmpty(mobile)) {
			mobile_edit.setError(getString(R.string.error_field_required));
			focusView = mobile_edit;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else if (mAuthTask == null) {
			// The progress view stays visible until onPostExecute or onCancelled hides it, and
			// through a merge if one follows.
			showProgress(true);
			mAuthTask = new UserLoginTask(mobile, password);
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Requires at least eight characters: a 7-character password fails, an 8-character one passes.
	 * attemptLogin calls this only for a non-empty password, so an empty one is sent as is.
	 */
	private boolean isPasswordValid(String password) {
		return password.length() >= 8;
	}

	/**
	 * Connect timeout 20000 ms (20 s) and socket read timeout 30000 ms (30 s); a timeout reaches
	 * the tasks as an IOException.
	 */
	private static HttpParams getHttpParams() {

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 30000;

		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		return httpParameters;
	}

	/**
	 * The User-Agent has the form "talneno_<APP_VERSION>_android_<SDK_INT>_<MODEL>", for example
	 * "talneno_<APP_VERSION>_android_19_<MODEL>". An apiVersion other than 1 or 2 adds no Accept
	 * header.
	 */
	private static void addApiHeader(AbstractHttpMessage m, int apiVersion) {
		m.addHeader(HEADER_LAN_KEY, Talneno.getLocale());

		m.addHeader(
				"User-Agent",
				"talneno_" + Talneno.APP_VERSION + "_android_"
						+ android.os.Build.VERSION.SDK_INT + "_"
						+ android.os.Build.MODEL);
		if (apiVersion == 1) {
			m.addHeader(HEADER_API_KEY, HEADER_API_VAL);
		} else if (apiVersion == 2) {
			m.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
		}
	}

	/**
	 * Runs the sign-in POST off the UI thread and reports through its fields: connectionFailed,
	 * error_message (the server's code) and error_text (the server's message) choose which error
	 * onPostExecute shows, while mobile_userid and mobile_auth_token drive the merge decision.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		private String mMobile;
		private String mPassword;
		String response = "";
		int statusCode;
		String mobile_auth_token = "";
		String error_message = "";
		String error_text = "";
		String mobile_userid = "";
		boolean connectionFailed = false;
		// The screen that started the sign-in, for storing its reply after the user has left it.
		final Activity activity = getActivity();

		UserLoginTask(String mobile, String password) {
			mMobile = mobile;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DefaultHttpClient client = new DefaultHttpClient(
					getHttpParams());
			try {
				String url = "";
				if (Talneno.DEBUG_MODE) {
					url = com.talneno.manager.NetworkManager.HOST + "/sign_in";
				} else {
					url = com.talneno.manager.NetworkManager.HOST + "/sign_in";
				}
				HttpPost httpPost = new HttpPost(url);

				// API version 2 selects the talneno.v2 Accept value.
				ThirdPartyLoginFragment1.addApiHeader(httpPost,2);

				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mobile", mMobile));
				nameValuePairs.add(new BasicNameValuePair("password_input",
						mPassword));
				nameValuePairs.add(new BasicNameValuePair("way", "normal"));
				nameValuePairs.add(new BasicNameValuePair("sign_in_method",
						"mobile"));

				// Fields are form-encoded in UTF-8 as mobile, password_input, way=normal and
				// sign_in_method=mobile.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				org.apache.http.HttpResponse httpResponse = client
						.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				response = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				Log.d(TAG, "response status is " + statusCode);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				// Only this catch flags a connection failure, timeouts included; the two narrower
				// exceptions above return false with no code, which onPostExecute reports as a
				// wrong password.
				e.printStackTrace();
				connectionFailed = true;
				return false;
			} finally {
				// Runs on every path, including the early returns in the catch blocks, so each
				// request's connections are released.
				client.getConnectionManager().shutdown();
			}

			try {
				JSONObject responseObj = new JSONObject(response);
				JSONObject user = responseObj.getJSONObject("user");
				// A reply whose user object lacks user_id or auth_token returns false with no
				// code, shown as a wrong password; a missing user object or a missing later key
				// such as role throws into the catch below.
				if (user.has("user_id") && user.has("auth_token")) {
					// user_id is read with getInt for the log, kept as a string for the merge
					// check, then parsed back to an int for PrefManager; a non-numeric id throws
					// JSONException here.
					Log.d(TAG, "user_id is " + user.getInt("user_id"));
					Log.d(TAG, "auth_token received");
					mobile_auth_token = user.getString("auth_token");
					mobile_userid = user.getString("user_id");
					PrefManager.setUserId(activity,
							Integer.parseInt(mobile_userid));
					PrefManager.setUserAccessToken(activity,
							user.getString("access_token"));
					PrefManager.setUserRole(activity, user.getString("role"));
					PrefManager.setUserAuthToken(activity,
							mobile_auth_token);
					PrefManager.setUserMobile(activity,
							user.getString("mobile"));
					PrefManager.setUserEmail(activity,
							user.getString("email"));
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An error reply is expected to carry top-level code and error strings; if either
				// is absent the failure is treated as a connection failure and toasted.
				try {
					JSONObject responseObj = new JSONObject(response);
					error_message = responseObj.getString("code");
					error_text = responseObj.getString("error");
				} catch (JSONException e1) {
					e1.printStackTrace();
					connectionFailed = true;
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before anything else so the user can try again, even when the fragment has
			// lost its activity and returns early.
			mAuthTask = null;
			if (getActivity() == null) {
				return;
			}

			if (success) {

				// Ensures that at most one merge at a time is started from this fragment.
				if (mMergeTask == null) {

					// Equal ids mean the mobile account already is the third-party account, so
					// nothing is merged: both "42" finishes at once, while "42" against "57"
					// starts MergeTask with the new auth token.
					if (mobile_userid.equals(((LoginThirdPartyActivity) getActivity())
							.getThirdPartyUserid())) {
						// Finishing LoginActivity through its static reference with RESULT_OK,
						// then this activity, closes both sign-in screens.
						register_complete = true;
						if (LoginActivity.mLoginActivity != null) {
							LoginActivity.mLoginActivity.setResult(Activity.RESULT_OK);
							LoginActivity.mLoginActivity.finish();
						}
						getActivity().finish();
					} else {

						// Progress stays shown through the merge; MergeTask hides it only on
						// failure.
						showProgress(true);

						mMergeTask = new MergeTask(mobile_auth_token);
						mMergeTask.execute((Void) null);
					}

				}

			} else {
				showProgress(false);
				// Only RecordNotFoundError is shown on the mobile field. A failed connection is
				// toasted; every other failure is shown as a wrong password.
				if (connectionFailed) {
					Toast.makeText(getActivity(), "Connection failed. Please try again.", Toast.LENGTH_LONG).show();
				} else if (error_message.contains("RecordNotFoundError")) {
					// Strips the array brackets the server text may carry, e.g. ["Mobile not
					// found"] becomes Mobile not found.
					String temp1 = error_text.replace("[\"", "").replace(
							"\"]", "");
					mobile_edit.setError(temp1);
					mobile_edit.requestFocus();

				} else {
					mPasswordView
							.setError(getString(R.string.error_incorrect_password));
					mPasswordView.requestFocus();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Freeing mAuthTask lets attemptLogin start a new request after a cancel.
			mAuthTask = null;
			showProgress(false);
		}
	}

	/**
	 * Posts the mobile account's token as to_user_token and the third-party token from
	 * LoginThirdPartyActivity as auth_token, then stores the merged user's fields the same way
	 * UserLoginTask does.
	 */
	public class MergeTask extends AsyncTask<Void, Void, Boolean> {

		private String mobile_auth_token;
		String response = "";
		int statusCode;
		String error_message = "";
		String error_text = "";
		/**
		 * Captured when the task is built in UserLoginTask.onPostExecute; doInBackground casts it
		 * to LoginThirdPartyActivity, so the host must be that activity.
		 */
		final Activity activity = getActivity();

		MergeTask(String tk) {

			mobile_auth_token = tk;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DefaultHttpClient client = new DefaultHttpClient(
					getHttpParams());
			try {
				String url = "";
				if (Talneno.DEBUG_MODE) {
					url = com.talneno.manager.NetworkManager.HOST + "/merge_user";
				} else {
					url = com.talneno.manager.NetworkManager.HOST + "/merge_user";
				}
				HttpPost httpPost = new HttpPost(url);

				ThirdPartyLoginFragment1.addApiHeader(httpPost,2);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("to_user_token",
						mobile_auth_token));
				nameValuePairs.add(new BasicNameValuePair("auth_token",
						((LoginThirdPartyActivity) activity)
								.getThirdpartAuth()));
				Log.d(TAG, "merge at last with mobile_auth_token");
				Log.d(TAG, "merge at last with getThirdpartAuth");

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				org.apache.http.HttpResponse httpResponse = client
						.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				response = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				Log.d(TAG, "response status is " + statusCode);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				// Unlike UserLoginTask, no failure here sets a connection flag; every failure ends
				// as an error on the mobile field.
				e.printStackTrace();
				return false;
			} finally {
				client.getConnectionManager().shutdown();
			}

			try {
				JSONObject responseObj = new JSONObject(response);
				JSONObject user = responseObj.getJSONObject("user");
				if (user.has("user_id") && user.has("auth_token")) {
					Log.d(TAG, "user_id is " + user.getInt("user_id"));
					Log.d(TAG, "auth_token received");
					// Here the stored user id comes straight from getInt rather than from a parsed
					// string.
					PrefManager.setUserId(activity,
							user.getInt("user_id"));
					PrefManager.setUserAccessToken(activity,
							user.getString("access_token"));
					PrefManager.setUserRole(activity, user.getString("role"));
					PrefManager.setUserAuthToken(activity,
							user.getString("auth_token"));
					PrefManager.setUserMobile(activity,
							user.getString("mobile"));
					PrefManager.setUserEmail(activity,
							user.getString("email"));
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					JSONObject responseObj = new JSONObject(response);
					error_message = responseObj.getString("code");
					error_text = responseObj.getString("error");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so a later sign-in can start another merge.
			mMergeTask = null;
			if (getActivity() == null) {
				return;
			}
			if (success) {
				register_complete = true;
				if (LoginActivity.mLoginActivity != null) {
					LoginActivity.mLoginActivity.setResult(Activity.RESULT_OK);
					LoginActivity.mLoginActivity.finish();
				}
				getActivity().finish();

			} else {
				showProgress(false);
				// Shows the server's error text without array brackets; error_text stays empty
				// when the reply carried none, such as after a network error.
				mobile_edit.setError(error_text.replace("[\"", "").replace(
						"\"]", ""));
				mobile_edit.requestFocus();

			}
		}

		@Override
		protected void onCancelled() {
			// Freeing mMergeTask and hiding progress lets a later sign-in start another merge.
			mMergeTask = null;
			showProgress(false);
		}
	}
}
