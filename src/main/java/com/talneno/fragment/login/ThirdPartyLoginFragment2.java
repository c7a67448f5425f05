/*
 * Signs a user up with a phone number, an SMS code and a password typed twice, and links the new
 * account to a third-party login. Tapping the code link runs SmsCodeAsynctask, which asks the
 * server to text a code and keeps the code from the reply in smsCode; attemptRegister later checks
 * the typed code against it before starting RegisterAsyncTask. A successful sign-up saves the user
 * through PrefManager, then either closes the login screens, when the new user id equals the host
 * activity's third-party user id, or runs MergeTask with both tokens. While the fragment is
 * resumed, a handler checks the fields once a second and enables or dims the register button. The
 * three tasks share the progress overlay, the input fields and the mAuthTask and mMergeTask
 * references, which stop a second sign-up or merge from starting while one is running.
 */
package com.talneno.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.LoginThirdPartyActivity;
import com.talneno.activity.UserPrivacyActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.stripe.android.compat.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginFragment2 extends Fragment {

	private static final String TAG = "ThirdPartyLoginFragment2";
	private EditText phone_edit, registPwdEdt, smsEdt, confirmPwdEdt;
	private Button quick_register_btn;
	private ImageView pwdVisibilityImg, confirmVisibilityImg;
	private SmsCodeAsynctask smsCodeTask;
	/**
	 * Non-null only while a sign-up request runs; attemptRegister returns at once while it is set,
	 * and the task's onPostExecute and onCancelled set it back to null.
	 */
	private RegisterAsyncTask mAuthTask = null;
	private TextView getSmsCodeTv, provisionTv;
	/**
	 * Set when a merge starts and cleared when it ends or is cancelled; RegisterAsyncTask starts a
	 * merge only while this is null.
	 */
	MergeTask mMergeTask;
	private RelativeLayout mProgressView;
	private CheckBox readedProvisionCb;
	private JSONObject errorResponse;
	/**
	 * Public so onDestroy can cancel the 60-second resend countdown before the fragment's views go
	 * away.
	 */
	public CountDownTimer smsTimer;
	/**
	 * Also works as the on/off switch for the once-a-second input check: onPause sets it to null,
	 * and the posted runnable reposts itself only while it is non-null.
	 */
	Handler mHandler = null;
	Runnable checkInputText = null;
	/**
	 * True between onResume and onPause; a check that is already queued does nothing once this is
	 * false.
	 */
	private boolean isInFront = false;

	private boolean isPwdVis = false;
	private boolean isConfirmPwdVis = false;

	/**
	 * One listener serves both eye icons and picks a branch by view id. Each branch flips its own
	 * flag, swaps the icon and swaps the transformation: PasswordTransformationMethod masks the
	 * text and HideReturnsTransformationMethod shows it plainly.
	 */
	private View.OnClickListener isPwdVisibility = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pwdVisibilityImg:
				if (isPwdVis) {
					pwdVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_off);
					isPwdVis = false;
					registPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					pwdVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_on);
					isPwdVis = true;
					registPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				break;
			case R.id.confirmVisibilityImg:
				if (isConfirmPwdVis) {
					confirmVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_off);
					isConfirmPwdVis = false;
					confirmPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					confirmVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_on);
					isConfirmPwdVis = true;
					confirmPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				break;
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// initView inflates the layout and wires every listener, so all view fields are set before
		// onResume reads them.
		return initView(inflater, container);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops onTick and onFinish from writing to the code link after the fragment is
		// destroyed.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		// ThirdPartyLoginFragment1.register_complete is set only by a matching sign-up or a
		// successful merge here; in every other case the stored user name is blanked on the way
		// out.
		if (!ThirdPartyLoginFragment1.register_complete) {
			PrefManager.setUserName(getActivity(), "");
		}
		Log.d(TAG, "onDestroy2************getUserName*********" + PrefManager.getUserName(getActivity()));
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		isInFront = true;
		// 153 of 255 is 0.6, the same dimming the polling check applies with setAlpha(0.6f).
		quick_register_btn.getBackground().setAlpha(153);
		// A new handler is made only after onPause has cleared the old one, so coming back to the
		// screen starts exactly one new repost chain.
		if (mHandler == null) {
			mHandler = new Handler();
			mHandler.postDelayed(checkInputText = new Runnable() {

				@Override
				public void run() {
					if (isInFront) {
						// The button is enabled only when all four fields hold text and the terms
						// box is ticked. For example, with the password typed but the confirm
						// field empty, it stays dimmed at 0.6 and cannot be clicked.
						if (phone_edit.getText().toString().equals("") || smsEdt.getText().toString().equals("")
								|| registPwdEdt.getText().toString().equals("")
								|| confirmPwdEdt.getText().toString().equals("") || !readedProvisionCb.isChecked()) {
							quick_register_btn.setBackgroundResource(R.drawable.btn_login_button_green);
							quick_register_btn.setAlpha(0.6f);
							quick_register_btn.setClickable(false);
						} else {
							quick_register_btn.setBackgroundResource(R.drawable.next_btn_pressed);
							quick_register_btn.setAlpha(1f);
							quick_register_btn.setClickable(true);
						}
						// Reposts itself every 1000 ms. After onPause, mHandler is null and
						// isInFront is false, so the chain ends at its next run.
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
		// The runnable already queued is not removed from the old handler, but the cleared flags
		// make it return without reposting.
		mHandler = null;
		checkInputText = null;
		isInFront = false;
	}

	public void showProgress(final boolean show) {

		// The overlay is shown by each request. Callers hide it again when their request ends,
		// except on the paths that finish the activity.
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.thirdpartyloginfragment2, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		phone_edit = (EditText) v.findViewById(R.id.phone_edit);
		getSmsCodeTv = (TextView) v.findViewById(R.id.getSmsCodeTv);
		getSmsCodeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getSmsCode does its own empty check and shows the error. The countdown starts
				// only for a non-empty number, so an empty field leaves the link clickable.
				getSmsCode();
				if (!TextUtils.isEmpty(phone_edit.getText().toString())) {
					smsCodeCountDownTimer(getSmsCodeTv);
				}
			}
		});
		mProgressView = (RelativeLayout) v.findViewById(R.id.login_progress_thirdparty);
		smsEdt = (EditText) v.findViewById(R.id.smsEdt);
		registPwdEdt = (EditText) v.findViewById(R.id.registPwdEdt);
		confirmPwdEdt = (EditText) v.findViewById(R.id.confirmPwdEdt);
		pwdVisibilityImg = (ImageView) v.findViewById(R.id.pwdVisibilityImg);
		pwdVisibilityImg.setOnClickListener(isPwdVisibility);
		confirmVisibilityImg = (ImageView) v.findViewById(R.id.confirmVisibilityImg);
		confirmVisibilityImg.setOnClickListener(isPwdVisibility);
		quick_register_btn = (Button) v.findViewById(R.id.quick_register_btn);
		quick_register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the terms box unticked, a click does nothing here; the polling check also
				// keeps the button unclickable in that case.
				if (readedProvisionCb.isChecked()) {
					attemptRegister();
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard after validation so that error messages and the progress
					// overlay can be seen.
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		readedProvisionCb = (CheckBox) v.findViewById(R.id.readedProvisionCb);
		provisionTv = (TextView) v.findViewById(R.id.provisionTv);
		provisionTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the terms and privacy screen when the user taps the provision text.
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserPrivacyActivity.class);
				startActivity(intent);
			}
		});

	}

	private void getSmsCode() {
		// Clears any earlier error first, so only the result of this check is shown.
		phone_edit.setError(null);
		if (TextUtils.isEmpty(phone_edit.getText().toString())) {
			phone_edit.setError(getString(R.string.invalid_number));
			phone_edit.requestFocus();
		} else {
			phone_edit.setError(null);
			smsEdt.setError(null);
			registPwdEdt.setError(null);
			confirmPwdEdt.setError(null);
			showProgress(true);
			// The task gets the activity for its toast and the code field for its error and focus;
			// the code itself comes back through the outer smsCode field.
			smsCodeTask = new SmsCodeAsynctask(getActivity(), phone_edit.getText().toString(), smsEdt);
			smsCodeTask.execute((Void) null);
		}

	}

	public void smsCodeCountDownTimer(final TextView smsCodeTv) {
		// The link stays unclickable for 60 s. Each tick writes the whole seconds left followed by
		// the resend-time text (41999 ms left shows 41), and onFinish restores the resend label
		// and makes the link clickable again.
		smsCodeTv.setClickable(false);
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The timer is created inside the posted runnable, so smsTimer is set only after
				// that post runs.
				smsTimer = new CountDownTimer(60000, 1000) {

					@Override
					public void onFinish() {
						smsCodeTv.setText(getResources().getString(R.string.resend_short_code));
						smsCodeTv.setClickable(true);

					}

					@Override
					public void onTick(long millisUntilFinished) {
						// Any exception while writing a tick is printed, and that tick's text is
						// skipped, so the timer keeps running.
						try {
							if (getResources() != null) {
								smsCodeTv.setText((millisUntilFinished / 1000)
										+ getResources().getString(R.string.sms_resend_time));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}.start();
			}
		});

	}

	public void attemptRegister() {
		// Ignores the click while a sign-up is already in flight.
		if (mAuthTask != null) {
			return;
		}
		phone_edit.setError(null);
		smsEdt.setError(null);
		registPwdEdt.setError(null);
		confirmPwdEdt.setError(null);
		String phoneNo = phone_edit.getText().toString();
		String password = registPwdEdt.getText().toString();
		String confirmPwd = confirmPwdEdt.getText().toString();
		String code = smsEdt.getText().toString();

		// All checks run rather than stopping at the first one, so several fields can show errors
		// together. focusView ends on the last check that failed, in this order: confirm empty,
		// password, code empty, code mismatch, phone empty, passwords differ. For example, an
		// empty phone plus different passwords puts focus on the confirm field.
		boolean cancel = false;
		View focusView = null;
		// Check that a confirm password was entered.
		if (TextUtils.isEmpty(confirmPwd)) {
			confirmPwdEdt.setError(getString(R.string.confirm_password_is_a_required_field));
			focusView = confirmPwdEdt;
			cancel = true;
		}

		// Check that a password was entered.
		if (TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			registPwdEdt.setError(getString(R.string.password_is_a_required_field));
			focusView = registPwdEdt;
			cancel = true;
		}
		// input short code check
		if (TextUtils.isEmpty(code)) {
			smsEdt.setError(getString(R.string.invalid_short_code));
			focusView = smsEdt;
			cancel = true;
		}
		// Compares against the code saved from the latest successful SmsCodeAsynctask reply, so a
		// code typed before any code has been received is rejected here.
		if (!smsCode.equals(code)) {
			smsEdt.setError(getString(R.string.invalid_short_code));
			focusView = smsEdt;
			cancel = true;
		}
		// Check for a valid number, if the user entered one.
		if (TextUtils.isEmpty(phoneNo)) {
			phone_edit.setError(getString(R.string.invalid_number));
			focusView = phone_edit;
			cancel = true;
		}
		if (!password.equals(confirmPwd)) {
			confirmPwdEdt.setError(getString(R.string.password_not_match));
			focusView = confirmPwdEdt;
			cancel = true;
		}

		if (cancel) {
			// focusView is non-null whenever cancel is true, because every failing check sets
			// both.
			focusView.requestFocus();
		} else {
			showProgress(true);
			// Sends the field texts read again, which are the same values checked above.
			mAuthTask = new RegisterAsyncTask(phone_edit.getText().toString(), smsEdt.getText().toString(),
					registPwdEdt.getText().toString(), confirmPwdEdt.getText().toString());
			mAuthTask.execute((Void) null);
		}

	}

	/**
	 * Written by SmsCodeAsynctask on its background thread and read by attemptRegister on the UI
	 * thread.
	 */
	String smsCode = "";

	public class SmsCodeAsynctask extends AsyncTask<Void, Void, Boolean> {
		static final String HEADER_API_KEY = "Accept";
		static final String HEADER_API_VAL = "application/talneno.v1";
		static final String HEADER_API_VAL2 = "application/talneno.v2";
		static final String HEADER_LAN_KEY = "Accept-Language";
		JSONObject responseObj = null;
		/**
		 * Stays empty unless the reply text contains an error, and onPostExecute tests it before
		 * success.
		 */
		String error_message = "";
		String mobile;

		private Activity activity;
		private EditText smsEdt;

		public SmsCodeAsynctask(Activity activity, String mobile, EditText smsEdt) {
			this.mobile = mobile;
			this.activity = activity;
			this.smsEdt = smsEdt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());
			try {
				String url = Talneno.DEBUG_MODE ? com.talneno.manager.NetworkManager.HOST + "/mobile/code"
						: com.talneno.manager.NetworkManager.HOST + "/mobile/code";

				// The number is URL-encoded into the query string; for example, +123 is sent as
				// %2B123.
				HttpGet httpGet = new HttpGet(url + "?mobile=" + URLEncoder.encode(mobile, "UTF-8"));
				addApiHeader(httpGet, 2);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity resEntity = response.getEntity();
				String result = EntityUtils.toString(resEntity);
				// Any reply whose text contains "error" anywhere is parsed as an error object.
				// Otherwise the code is read from data.code into the outer smsCode.
				if (result.contains("error")) {
					responseObj = new JSONObject(result);
					error_message = responseObj.getString("error");
				} else {
					responseObj = new JSONObject(result).getJSONObject("data");
					smsCode = responseObj.getString("code");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on every path, so the client's connections are released even after an
				// exception.
				httpClient.getConnectionManager().shutdown();
			}
			// True means the reply was parsed. An error reply also returns true, which is why
			// onPostExecute checks error_message first.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			showProgress(false);

			if (!TextUtils.isEmpty(error_message)) {
				// Strips JSON array brackets from the server message; for example, ["already
				// used"] becomes already used.
				smsEdt.setError(error_message.replace("[\"", "").replace("\"]", ""));
				smsEdt.requestFocus();
			} else if (success) {
				smsEdt.requestFocus();
				smsEdt.setSelection(smsEdt.getText().toString().length());
				Toast.makeText(activity, activity.getResources().getString(R.string.please_check_your_sms_message),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			showProgress(false);
		}
	}

	/**
	 * Represents an asynchronous registration task used to authenticate the
	 * user.
	 */
	private class RegisterAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String error_text = "";
		String response = "";
		/**
		 * These fields hold the values passed to the constructor; this smsCode is not the outer
		 * field of the same name.
		 */
		String phoneNo, smsCode, password, password_confirmation;
		int statusCode;
		String mobile_auth_token = "";
		String mobile_userid = "";
		// The screen that started the sign-up, for storing its reply after the user has left it.
		final Activity activity = getActivity();

		public RegisterAsyncTask(String phoneNo, String smsCode, String password, String password_confirmation) {
			this.phoneNo = phoneNo;
			this.smsCode = smsCode;
			this.password = password;
			this.password_confirmation = password_confirmation;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());
			try {
				String url = Talneno.DEBUG_MODE ? com.talneno.manager.NetworkManager.HOST + "/sign_up"
						: com.talneno.manager.NetworkManager.HOST + "/sign_up";
				HttpPost httpPost = new HttpPost(url);
				addApiHeader(httpPost, 2);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Sends the form as UTF-8 url-encoded fields: mobile registration, phone, SMS
				// code, both passwords and way=normal.
				nameValuePairs.add(new BasicNameValuePair("register_method", "mobile"));
				nameValuePairs.add(new BasicNameValuePair("mobile", phoneNo));
				nameValuePairs.add(new BasicNameValuePair("code", smsCode));// smscode
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("password_confirmation", password_confirmation));
				nameValuePairs.add(new BasicNameValuePair("way", "normal"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			// Success is decided by the body alone: a user object holding user_id and auth_token.
			// Any JSONException, whether the body is not JSON or a field is missing, goes to the
			// catch block and gives false.
			try {
				JSONObject json = new JSONObject(response);
				JSONObject user = json.getJSONObject("user");
				if (user.has("user_id") && user.has("auth_token")) {
					Log.d(TAG, "user_id is " + user.getInt("user_id"));
					mobile_auth_token = user.getString("auth_token");
					mobile_userid = user.getString("user_id");

					// user_id is read as a string and parsed, so a reply with user_id 42 stores
					// the int 42.
					PrefManager.setUserId(activity, Integer.parseInt(mobile_userid));
					PrefManager.setUserAccessToken(activity, user.getString("access_token"));
					PrefManager.setUserRole(activity, user.getString("role"));
					PrefManager.setUserAuthToken(activity, mobile_auth_token);
					PrefManager.setUserMobile(activity, user.getString("mobile"));
					PrefManager.setUserEmail(activity, user.getString("email"));

				} else {
					return false;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				try {
					// Parses the same body again as an error reply: error_text comes from "error",
					// and errorResponse from "record_errors", which is null when that key is
					// absent.
					JSONObject responseObj = new JSONObject(response);
					Log.d("responseObj", responseObj.toString());
					error_text = responseObj.getString("error");
					errorResponse = responseObj.optJSONObject("record_errors");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before the detached check, so a new attempt is possible even if the screen
			// has gone away.
			mAuthTask = null;
			if (getActivity() == null) {
				return;
			}

			showProgress(false);
			// A non-empty error_text takes priority over success. Only the first key present among
			// email, password, password_confirmation and mobile gets its message shown.
			if (!TextUtils.isEmpty(error_text)) {
				if (errorResponse != null) {
					try {
						if (errorResponse.has("email")) {
							smsEdt.setError(errorResponse.getString("email").replace("[\"", "").replace("\"]", ""));
							smsEdt.requestFocus();
						} else if (errorResponse.has("password")) {
							registPwdEdt.setError(errorResponse.getString("password").replace("[\"", "")
									.replace("\"]", ""));
							registPwdEdt.requestFocus();
						} else if (errorResponse.has("password_confirmation")) {
							confirmPwdEdt.setError(errorResponse.getString("password_confirmation").replace("[\"", "")
									.replace("\"]", ""));
							confirmPwdEdt.requestFocus();
						} else if (errorResponse.has("mobile")) {
							phone_edit.setError(errorResponse.getString("mobile").replace("[\"", "").replace("\"]", ""));
							phone_edit.requestFocus();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (success) {
				// The cast means the host must be LoginThirdPartyActivity. When the ids match,
				// register_complete is set, the stored LoginActivity is closed with RESULT_OK and
				// this activity finishes; otherwise the progress overlay stays up while the merge
				// runs.
				if (mMergeTask == null) {
					if (mobile_userid.equals(((LoginThirdPartyActivity) getActivity()).getThirdPartyUserid())) {
						ThirdPartyLoginFragment1.register_complete = true;

						if (LoginActivity.mLoginActivity != null) {
							LoginActivity.mLoginActivity.setResult(Activity.RESULT_OK);
							LoginActivity.mLoginActivity.finish();
						}
						getActivity().finish();
					} else {
						// 进行合并的代码，然后更新用户信息
						showProgress(true);
						mMergeTask = new MergeTask(mobile_auth_token);
						mMergeTask.execute((Void) null);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the reference lets the user try to register again after a cancel.
			mAuthTask = null;
			showProgress(false);
		}

	}

	/**
	 * Read by the static addApiHeader; version 1 and version 2 choose between the two Accept
	 * values.
	 */
	public static final String HEADER_API_KEY = "Accept";
	public static final String HEADER_API_VAL = "application/talneno.v1";
	public static final String HEADER_API_VAL2 = "application/talneno.v2";
	public static final String HEADER_LAN_KEY = "Accept-Language";

	/** Returns an HttpParams object with the connection and socket timeouts set. */
	private static HttpParams getHttpParams() {
		HttpParams httpParameters = new BasicHttpParams();

		// Gives up after 20 s when connecting and after 30 s waiting for data on the socket.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		return httpParameters;
	}

	/** Adds the standard API headers to an HttpMessage. */
	private static void addApiHeader(AbstractHttpMessage httpMessage, int version) {

		// Every request sends the app locale and a user agent built from the app version, SDK
		// level and device model. All three tasks pass version 2; any version other than 1 or 2
		// adds no Accept header.
		httpMessage.addHeader("Accept-Language", Talneno.getLocale());
		httpMessage.addHeader("User-Agent",
				"talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
		if (version == 1) {
			httpMessage.addHeader(HEADER_API_KEY, HEADER_API_VAL);
		} else if (version == 2) {
			httpMessage.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
		}

	}

	private boolean isPasswordValid(String password) {
		// Requires at least 8 characters, so a 7-character password gives false.
		return password.length() >= 8;
	}

	/**
	 * Sends the new account's token together with the third-party token to the merge endpoint,
	 * then stores the returned user like a sign-up does.
	 */
	public class MergeTask extends android.os.AsyncTask<Void, Void, Boolean> {

		int statusCode;
		private String mobile_auth_token;
		String response = "";
		String error_message = "";
		String error_text = "";
		/**
		 * Captured when the task is built, so the background thread can read the third-party token
		 * and write preferences without calling getActivity.
		 */
		final Activity activity = getActivity();

		MergeTask(String mobile_auth_token) {

			this.mobile_auth_token = mobile_auth_token;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());
			try {

				String url = Talneno.DEBUG_MODE ? com.talneno.manager.NetworkManager.HOST + "/merge_user"
						: com.talneno.manager.NetworkManager.HOST + "/merge_user";
				HttpPost httpPost = new HttpPost(url);
				addApiHeader(httpPost, 2);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// to_user_token is the token of the account just created; auth_token is the
				// third-party token taken from the host activity.
				nameValuePairs.add(new BasicNameValuePair("to_user_token", mobile_auth_token));
				nameValuePairs.add(new BasicNameValuePair("auth_token",
						((LoginThirdPartyActivity) activity).getThirdpartAuth()));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// Uses the same success rule as the sign-up task. The returned user's id, tokens,
			// role, mobile and email overwrite the stored ones.
			try {
				JSONObject json = new JSONObject(response);
				JSONObject user = json.getJSONObject("user");
				if (user.has("user_id") && user.has("auth_token")) {
					Log.d(TAG, "user_id is " + user.getInt("user_id"));
					PrefManager.setUserId(activity, user.getInt("user_id"));
					PrefManager.setUserAccessToken(activity, user.getString("access_token"));
					PrefManager.setUserRole(activity, user.getString("role"));
					PrefManager.setUserAuthToken(activity, user.getString("auth_token"));
					PrefManager.setUserMobile(activity, user.getString("mobile"));
					PrefManager.setUserEmail(activity, user.getString("email"));

				} else {
					return false;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				// On a failed reply, error_text holds the server's "error" message, which
				// onPostExecute shows on the phone field.
				try {
					JSONObject responseObj = new JSONObject(response);
					error_message = responseObj.getString("code");
					error_text = responseObj.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first, so a later sign-up can start a new merge.
			mMergeTask = null;
			if (getActivity() == null) {
				return;
			}
			// Success closes LoginActivity with RESULT_OK and this activity without hiding the
			// overlay; failure hides it and puts the error on the phone field.
			if (success) {
				ThirdPartyLoginFragment1.register_complete = true;
				if (LoginActivity.mLoginActivity != null) {
					LoginActivity.mLoginActivity.setResult(Activity.RESULT_OK);
					LoginActivity.mLoginActivity.finish();
				}
				getActivity().finish();
			} else {
				showProgress(false);
				phone_edit.setError(error_text.replace("[\"", "").replace("\"]", ""));
				phone_edit.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the reference allows a new merge after a cancel.
			mMergeTask = null;
			showProgress(false);
		}
	}

}
