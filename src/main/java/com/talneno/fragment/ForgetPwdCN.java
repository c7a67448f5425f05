/*
 * Drives a password-reset screen in which the user enters a phone number, an SMS code and a new
 * password twice, then submits them to the server. Asking for a code fires a GET task and starts
 * the host's countdown; an SMS broadcast receiver copies the digits of incoming messages into the
 * code field once such a request has been made. A one-second handler loop enables the reset button
 * only while all four fields are non-empty. Submitting validates locally, then posts the form in a
 * background task whose response is mapped onto field errors or, on success, closes the host
 * activity.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talneno.activity.AccountManageActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.stripe.android.compat.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

public class ForgetPwdCN extends Fragment {

	/**
	 * Header names and Accept values that addApiHeader attaches to every request built here.
	 */
	public static final String HEADER_API_KEY = "Accept";
	public static final String HEADER_API_VAL = "application/talneno.v1";
	public static final String HEADER_API_VAL2 = "application/talneno.v2";
	public static final String HEADER_LAN_KEY = "Accept-Language";

	private static final String TAG = "RegisterCN";

	private TextView getSmsCodeTv;
	private Button resetPwdBtn;
	private EditText phoneEdt,smsEdt,registPwdEdt,confirmPwdEdt;

	/**
	 * Both visibility flags start false, matching the masked state the password fields show at
	 * first.
	 */
	private boolean isPwdVis;
	private boolean isConfirmPwdVis;

	private ImageView pwdVisibilityImg,confirmVisibilityImg;
	private SmsCodeAsynctask_CN smsCodeTask;

	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;

	private Activity activity;

	/**
	 * A non-null handler means the polling loop was started in the current resumed period; onPause
	 * clears it so the next onResume starts a fresh loop.
	 */
	Handler mHandler = null;
	Runnable checkInputText = null;
	private boolean isInFront = false;

	public ForgetPwdCN(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater,container);
	}

	private View initView(LayoutInflater inflater,ViewGroup container) {
		View view = inflater.inflate(R.layout.forgetpwd_cn, container, false);
		initViews(view);
		initReceiver();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for initReceiver, onDestroy and the final finish(); onAttach runs before
		// onCreateView, so the field is set by the time the receiver is registered.
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isInFront = true;
		// 153 of 255 is 0.6, the same dimmed level the poll applies to the disabled button, so the
		// button looks disabled from the first frame until the first poll.
		resetPwdBtn.getBackground().setAlpha(153);
		if (mHandler == null) {
			mHandler = new Handler();
			// Poll the inputs every second and enable the reset button once all are filled
			mHandler.postDelayed(checkInputText = new Runnable() {

				@Override
				public void run() {
					// After onPause sets isInFront to false, the pending run neither updates the
					// button nor reposts itself, so the loop ends on its own.
					if (isInFront) {
						if (phoneEdt.getText().toString().equals("") || smsEdt.getText().toString().equals("") || registPwdEdt.getText().toString().equals("") || confirmPwdEdt.getText().toString().equals("")) {
							resetPwdBtn.setBackgroundResource(R.drawable.btn_login_button_green);
							resetPwdBtn.setAlpha(0.6f);
							resetPwdBtn.setClickable(false);
						} else {
							resetPwdBtn.setBackgroundResource(R.drawable.next_btn_pressed);
							resetPwdBtn.setAlpha(1f);
							resetPwdBtn.setClickable(true);
						}
						if (mHandler != null) {
							mHandler.postDelayed(this, 1 * 1000);
						}
					}
				}
			}, 1 * 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler = null;
		checkInputText = null;
		isInFront = false;
	}
	
	private void initViews(View v) {
		phoneEdt = (EditText) v.findViewById(R.id.phoneEdt);
		// The cast requires the host to be an AccountManageActivity; the phone field uses that
		// activity's shared input filter.
		phoneEdt.setFilters(new InputFilter[]{((AccountManageActivity)getActivity()).emailFilter});
		resetPwdBtn = (Button) v.findViewById(R.id.resetPwdBtn);
		resetPwdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forGetPwd();
			}
		});
		smsEdt = (EditText) v.findViewById(R.id.smsEdt);
		registPwdEdt = (EditText) v.findViewById(R.id.registPwdEdt);
		confirmPwdEdt = (EditText) v.findViewById(R.id.confirmPwdEdt);
		pwdVisibilityImg = (ImageView) v.findViewById(R.id.pwdVisibilityImg);
		pwdVisibilityImg.setOnClickListener(isPwdVisibility);
		confirmVisibilityImg = (ImageView) v.findViewById(R.id.confirmVisibilityImg);
		confirmVisibilityImg.setOnClickListener(isPwdVisibility);
		resetPwdBtn = (Button) v.findViewById(R.id.resetPwdBtn);
		getSmsCodeTv = (TextView) v.findViewById(R.id.getVerifyCodeTv);
		getSmsCodeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSmsCode();
			}
		});
	}

	/**
	 * Only emptiness is checked here; any non-empty text is sent as the mobile number.
	 */
	private void getSmsCode() {
		phoneEdt.setError(null);
		String phoneNo = phoneEdt.getText().toString();
		View focusView = null;
		boolean cancel = false;
		if(TextUtils.isEmpty(phoneNo)){
			phoneEdt.setError(getString(R.string.please_input_mobile_number_code11));
			focusView = phoneEdt;
			cancel = true;
		}
		if (cancel) {
			// There was an error; focus the form field with an error.
			focusView.requestFocus();
		} else {
			((AccountManageActivity)getActivity()).showProgress(true);
			((AccountManageActivity)getActivity()).smsCodeCountDownTimer(getSmsCodeTv);
			// Assigning smsCodeTask also arms the SMS receiver, which ignores messages until this
			// field is non-null.
			smsCodeTask = new SmsCodeAsynctask_CN((AccountManageActivity)getActivity(),getActivity(), phoneEdt.getText().toString(),smsEdt);
			smsCodeTask.execute((Void) null);
		}
	}
	
	private void initReceiver() {
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE gives this receiver the highest priority when the SMS broadcast is
		// delivered in order.
		filter2.setPriority(Integer.MAX_VALUE);

		// Fills in the verification code from incoming SMS digits
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				Object messages[] = (Object[]) bundle.get("pdus");
				for (Object obj : messages) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					sms.getOriginatingAddress();
					String testStr = message;
					testStr = testStr.trim();
					String regEx = "[^0-9]";
					Pattern p = Pattern.compile(regEx);
					// Every non-digit is removed and the remaining digits are joined, so a body
					// such as "Code: 12 34." yields "1234"; a body with no digits yields an empty
					// string and leaves the field untouched.
					String smsCode = p.matcher(testStr).replaceAll("").trim();
					if (smsCodeTask != null && !TextUtils.isEmpty(smsCode)) {
						smsEdt.setText(smsCode.toString());
					}
				}
			}
		};
		activity.registerReceiver(smsReceiver, filter2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made while the view is built.
		activity.unregisterReceiver(smsReceiver);
	}
	
	/**
	 * One listener serves both eye icons and tells them apart by view id; each branch flips its
	 * own flag, swaps the icon and switches between masking (PasswordTransformationMethod) and
	 * plain text (HideReturnsTransformationMethod).
	 */
	private View.OnClickListener isPwdVisibility = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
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

			default:
				break;
			}
		}
	};
	
	private void forGetPwd() {
		phoneEdt.setError(null);
		smsEdt.setError(null);
		registPwdEdt.setError(null);
		confirmPwdEdt.setError(null);
		
		View focusView = null;
		boolean cancel = false;
		
		// Checks run from the bottom field up, and each failure overwrites focusView, so focus
		// ends on the topmost field in error; with the phone and code both empty, for example, the
		// phone field gets focus.
		if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
			confirmPwdEdt.setError(getString(R.string.please_enter_confirm_password));
			focusView = confirmPwdEdt;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(registPwdEdt.getText().toString())) {
			registPwdEdt.setError(getString(R.string.please_enter_new_password));
			focusView = registPwdEdt;
			cancel = true;
		}
		
		// This runs after the empty check, so with a filled new password and an empty confirmation
		// the confirmation error shown is the mismatch message.
		if (!registPwdEdt.getText().toString().equals(confirmPwdEdt.getText().toString())) {
			confirmPwdEdt.setError(getString(R.string.password_not_match));
			focusView = confirmPwdEdt;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(smsEdt.getText().toString())) {
			smsEdt.setError(getString(R.string.sms_short_code));
			focusView = smsEdt;
			cancel = true;
		}
		
		if(TextUtils.isEmpty(phoneEdt.getText().toString())){
			phoneEdt.setError(getString(R.string.please_input_mobile_number_code11));
			focusView = phoneEdt;
			cancel = true;
		}
		if (cancel) {
			// There was an error; focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			((AccountManageActivity) getActivity()).showProgress(true);
			// Nothing is sent unless every check passed; the task reads the four fields itself.
			ForgetPwdAsynctask forgetPwdAsynctask = new ForgetPwdAsynctask();
			forgetPwdAsynctask.execute();
		}
	}
	
	/**
	 * Connection attempts give up after 20 seconds and reads stall out after 30 seconds without
	 * data.
	 */
	private static HttpParams getHttpParams() {
	    HttpParams httpParameters = new BasicHttpParams();
	    int timeoutConnection = 20000;
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    int timeoutSocket = 30000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    return httpParameters;
	}

	/**
	 * Adds locale and a User-Agent built from the app version, SDK level and device model; version
	 * 1 or 2 selects the Accept media type, and any other value adds no Accept header. Both tasks
	 * here pass 2.
	 */
	private static void addApiHeader(AbstractHttpMessage message, int version) {
		message.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
		message.addHeader("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
		if (version == 1) {
			message.addHeader(HEADER_API_KEY, HEADER_API_VAL);
		} else if (version == 2) {
			message.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
		}
	}
	/**
	 * Requests an SMS code for one mobile number; construction captures the number and the field
	 * that shows errors and takes focus.
	 */
	public class SmsCodeAsynctask_CN extends AsyncTask<Void, Void, Boolean> {

		static final String HEADER_API_KEY = "Accept";
		static final String HEADER_API_VAL = "application/talneno.v1";
		static final String HEADER_API_VAL2 = "application/talneno.v2";
		static final String HEADER_LAN_KEY = "Accept-Language";

		static final String TAG = "SmsCodeAsynctask";

		private Activity activity;
		private AccountManageActivity accountManageActivity;
		private EditText smsEdt;

		String error_message = "";
		String smsCode = "";
		JSONObject responseObj = null;
		String mobile;
		private String smsFromServer;

		/**
		 * Constructor
		 */
		public SmsCodeAsynctask_CN(AccountManageActivity accountManageActivity, Activity activity, String mobile, EditText smsEdt) {
			this.mobile = mobile;
			this.activity = activity;
			this.accountManageActivity = accountManageActivity;
			this.smsEdt = smsEdt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			DefaultHttpClient client = new DefaultHttpClient(ForgetPwdCN.getHttpParams());
			try {
				String url = NetworkManager.HOST + "/mobile/forget_password";
				Log.d(TAG, "url is " + url);

				// The number is URL-encoded as a query parameter, so characters such as '+' reach
				// the server intact.
				HttpGet getMethod = new HttpGet(url + "?" + "mobile=" + URLEncoder.encode(mobile, "UTF-8"));
				Log.e("url" , url  +"?" + "mobile=" + mobile);
				ForgetPwdCN.addApiHeader(getMethod, 2);

				HttpResponse response = client.execute(getMethod);
				HttpEntity resEntity = response.getEntity();

				// Any body containing the substring "error" is parsed as an error object with a
				// top-level "error" string; otherwise the code is read from data.code. Missing
				// keys throw JSONException and end in false.
				String result = EntityUtils.toString(resEntity);
				// if error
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
				// Runs on every path, including the early returns from the catch blocks, so each
				// client's connections are released.
				client.getConnectionManager().shutdown();
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			accountManageActivity.showProgress(false);
			// A server error message takes priority over the success flag, since the request
			// itself completed with true.
			if (!TextUtils.isEmpty(error_message)) {

				smsEdt.setError(error_message);
			} else if (success) {
				
				smsFromServer = smsCode;
				smsEdt.requestFocus();
				// Puts the cursor after any code the receiver may already have filled in.
				smsEdt.setSelection(smsEdt.getText().toString().length());
				Toast.makeText(activity, activity.getResources().getString(R.string.please_check_your_sms_message), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			accountManageActivity.showProgress(false);
		}

	}
	/**
	 * Posts the reset form and keeps the status code, raw body, parsed error text and the object
	 * holding field errors for onPostExecute.
	 */
	public class ForgetPwdAsynctask extends AsyncTask<Void, Void, Boolean>{
		int statusCode = 0;
		String response = "";
		JSONObject responseObj = null;
		String error_text = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void ...params) {

			DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
			try {
				String url;
				if (Talneno.DEBUG_MODE) {
					url= NetworkManager.HOST + "/mobile/reset_password";
				} else {
					url = NetworkManager.HOST + "/mobile/reset_password";
				}
				Log.d(TAG, "host is " + url);
				
				HttpPost httpPost = new HttpPost(url);
				addApiHeader(httpPost, 2);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mobile", phoneEdt.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("code", smsEdt.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password", registPwdEdt.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password_confirmation", confirmPwdEdt.getText().toString()));
				// The four values are sent form-encoded as UTF-8 under the keys mobile, code,
				// password and password_confirmation.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse httpResponse = client.execute(httpPost);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				Log.d(TAG, "froget password response " + response);
				
				// if error 
				if(response.contains("\"error\"")){
					error_text = new JSONObject(response).getString("error");
					// Field-level messages live under record_errors when present; otherwise the
					// whole body is searched for field keys in onPostExecute.
					if (new JSONObject(response).has("record_errors")) {
						responseObj = new JSONObject(response).getJSONObject("record_errors");						
					} 
					else {
						responseObj = new JSONObject(response);
					}
				} else {
					responseObj = new JSONObject(response).getJSONObject("data");
				}
				
			}  catch (ClientProtocolException e) {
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
				client.getConnectionManager().shutdown();
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Returns early when the fragment is no longer attached, because showProgress,
			// getString and Toast below all need the activity.
			if (getActivity() == null) {
				return;
			}
			((AccountManageActivity)(getActivity())).showProgress(false);
			if (!TextUtils.isEmpty(error_text)){
				try {
					// Field keys are tried in a fixed order (email, password,
					// password_confirmation, mobile) and only the first one found is shown; an
					// email error is put on the SMS code field.
					if (responseObj.has("email")){
						// getString on a JSON array gives its text form, so ["is invalid"] loses
						// its bracket-and-quote wrapper and shows as is invalid.
						smsEdt.setError((responseObj.getString("email").replace("[\"", "")).replace("\"]", ""));
						smsEdt.requestFocus();
					} else if(responseObj.has("password")) {
						registPwdEdt.setError(responseObj.getString("password").replace("[\"", "").replace("\"]", ""));
						registPwdEdt.requestFocus();
					} else if(responseObj.has("password_confirmation")) {
						confirmPwdEdt.setError((responseObj.getString("password_confirmation").replace("[\"", "")).replace("\"]", ""));
						confirmPwdEdt.requestFocus();
					} else if (responseObj.has("mobile")) {
						phoneEdt.setError(responseObj.getString("mobile").replace("[\"", "").replace("\"]", ""));
						phoneEdt.requestFocus();
					} else 
						switch(statusCode){
						case 400:
							Toast.makeText(getActivity(), error_text.replace("[\"", "").replace("\"]", ""), Toast.LENGTH_LONG).show();
							break;
						case 401:
							smsEdt.setError(error_text.replace("[\"", "").replace("\"]", ""));
							smsEdt.requestFocus();
							break;
						case 404:
							phoneEdt.setError(error_text.replace("[\"", "").replace("\"]", ""));
							phoneEdt.requestFocus();
							break;
						case 422:
							confirmPwdEdt.setError(error_text.replace("[\"", "").replace("\"]", ""));
							confirmPwdEdt.requestFocus();
							break;
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (success) {
				// Success closes the host activity stored in onAttach, not only this fragment.
				Toast.makeText(getActivity(), getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		}

		@Override
		protected void onCancelled() {
			((AccountManageActivity)(getActivity())).showProgress(false);
		}
		
	}

}
