/*
 * Static helpers for the app's server traffic, which deliver results to callers as Android Handler
 * messages whose Bundle holds a status code, a body string and an action code. Retrofit calls
 * fetch orders and a page of public works. doAddLayerToWork builds a multipart PUT by hand on its
 * own thread, converting a layer from editor coordinates into product coordinates and flagging
 * layers that do not cover the product. One shared progress HUD and connectivity checks support
 * these calls. setContext must run before any method that reads mContext.
 */
package com.talneno.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.talneno.activity.SplashActivity;
import com.talneno.dao.EditorElement;
import com.talneno.dao.Layer;
import com.talneno.dao.Work;
import com.talneno.fragment.ShopFragment;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.talneno.network.GetUiGuest;
import com.talneno.network.retrofit.ApiManager;
import com.talneno.network.retrofit.ApiOrder;
import com.talneno.network.retrofit.ApiWork;
import com.talneno.utility.ProductDataUtil;
import com.google.common.io.Files;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.walnutlabs.android.ProgressHUD;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NetworkManager {

	public static final String TAG = "NetworkManager";
	/**
	 * Shared context, null until setContext runs; used for preferences, resources, system services
	 * and the error dialogs.
	 */
	private static Context mContext;
	
	/**
	 * Read once at class load from the "talneno.host" system property with a fixed default; it is
	 * public and not final, so code may reassign it later.
	 */
	public static String HOST = System.getProperty("talneno.host", "https://api.photoprint.example/api");
	/**
	 * cancelAllAsyncTask cancels every task in this list and leaves them in it.
	 */
	public static ArrayList<AsyncTask<String, String, String>> ASYNC_TASK = new ArrayList<AsyncTask<String, String, String>>();

	public static final String HEADER_LAN_KEY = "Accept-Language";
	public static final String HEADER_API_KEY = "Accept";
	/**
	 * Action codes go under RES_ACTION. Several share a value: ACTION_OPEN_LOADING_PROGRESS and
	 * ACTION_CREATE_ORDER_1 are 5, ACTION_SHOW_WORK and ACTION_CREATE_ORDER_3 are 4, and
	 * ACTION_CREATE_ORDER_2, _4_1, _4_2 and _5 equal ACTION_CREATE_LAYERS,
	 * ACTION_UPDATE_ONE_LAYER, ACTION_SHOW_WORK_RESULT and LAYER_DELETED. A handler that switches
	 * on the number cannot tell these pairs apart.
	 */
	public static final int ACTION_SIGN_IN = 0;
	public static final int ACTION_GET_MODELS = 2;
	public static final int ACTION_MY_ALL_WORKS = 3;
	public static final int ACTION_SHOW_WORK = 4;
	public static final int ACTION_OPEN_LOADING_PROGRESS = 5;
	public static final int ACTION_GET_ALL_PUBLIC_WORK = 6;
	public static final int ACTION_CREATE_ORDER_1 = 5;
	public static final int ACTION_CREATE_ORDER_2 = 10;
	public static final int ACTION_CREATE_ORDER_3 = 4;
	public static final int ACTION_CREATE_ORDER_4_1 = 11;
	public static final int ACTION_CREATE_ORDER_4_2 = 12;
	public static final int ACTION_CREATE_ORDER_5 = 21;
	
	/**
	 * Bundle keys that every handler message in this class uses for the status code, the body text
	 * and the action code.
	 */
	public static final String RES_STATUS_CODE = "status_code";
	public static final String RES_CONTENT = "response_content";
	public static final String RES_ACTION = "action_response";
	public static final int ACTION_DELETE_WORK = 8;
	public static final int ACTION_GET_LAYER_FROM_ONE_WORK = 9;

	public static final int ACTION_CREATE_LAYERS = 10;
	public static final int ACTION_UPDATE_ONE_LAYER = 11;
	public static final int ACTION_SHOW_WORK_RESULT = 12;
	public static final int ACTION_VALIDATE_COUPON = 13;
	public static final int ACTION_GET_ALL_ORDERS = 14;
	public static final int ACTION_GET_ORDER = 15;
	public static final int ACTION_ORDER_CREATED = 16;
	public static final int ACTION_ORDER_PAID = 17;
	public static final int ACTION_CREATE_GUEST_USER = 18;
	public static final int ACTION_GET_PRODUCTS = 19;
	public static final int LAYER_DELETED = 21;
	public static final int ACTION_CREATE_ONE_LAYER_DONE = 22;
	public static final int ACTION_ORDER_PAY_PINGPP = 25;
	public static final int ACTION_PINGPP_ORDER_PAID = 26;

	/**
	 * One HUD is shared by all callers; showProgressDialog overwrites this reference, so
	 * dismissProgressDialog only reaches the most recently shown one.
	 */
	private static ProgressHUD PROGRESS_HUD;

	/**
	 * Must be called before the network methods, since they read mContext for tokens, resources
	 * and dialogs.
	 */
	public static void setContext(Context ctx) {
		NetworkManager.mContext = ctx;
	}
	
	public static void showProgressDialog(Context ctx, String message) {
		// The back key cannot cancel the HUD, so some caller must end it with
		// dismissProgressDialog.
		PROGRESS_HUD = ProgressHUD.show(ctx, message, true, true, null);
		PROGRESS_HUD.setCancelable(false);
	}
	
	public static void updateProgressDialog(Context ctx, String message) {
		// dismissProgressDialog keeps the reference, so after a dismissal this check is false and
		// only the message of the dismissed HUD changes; a new HUD appears only before the first
		// show.
		if (PROGRESS_HUD == null) {
			PROGRESS_HUD = ProgressHUD.show(ctx, message, true, true, null);
			PROGRESS_HUD.setCancelable(false); 
		}
		PROGRESS_HUD.setMessage(message);
	}
	
	public static void dismissProgressDialog() {
		if ( (PROGRESS_HUD != null) && (PROGRESS_HUD.isShowing()) ) {
			PROGRESS_HUD.dismiss();
		}
	}

	public static void	cancelAllAsyncTask() {
		// Volley requests tagged "public" are cancelled first, then each listed task with
		// interruption allowed.
		TalnenoApplication.getVolleyRequestQueue().cancelAll("public");
		for (int i = 0; i < ASYNC_TASK.size(); i++) {
			ASYNC_TASK.get(i).cancel(true);
		}
	}

	/**
	 * Has no body; doAddLayerToWork calls it before starting its upload thread.
	 */
	private static void	beforeAction() {
	}

	/**
	 * Registers this device for a guest (PUT /devices/{id}) under the push registration id that
	 * was stored at registration, and the Getui client id.
	 */
	public static void createGuestUser(Context ctx) {
		// Falls back to an empty string when no registration id has been saved.
		String regId = PreferenceManager.getDefaultSharedPreferences(ctx).getString(SplashActivity.PROPERTY_REG_ID, "");
		new GetUiGuest(ctx, "", Talneno.GetUiId, regId).volleyGetUiGuest();
	}

	/**
	 * Registers this device under the signed-in user (PUT /my/devices/{regId}?access_token=).
	 */
	public static void createDevice(String authToken, String regId) throws JSONException {
		new GetUiGuest(mContext, authToken, Talneno.GetUiId, regId).volleyGetUi();
	}

	/**
	 * GET /my/orders; the reply reaches the handler as ACTION_GET_ALL_ORDERS.
	 */
	public static void doGetMyOrders(Handler handler) {
		// A new rest adapter with the V3 request interceptor is built on every call, so changing
		// HOST affects the next request.
		ApiWork.ApiWorkService service = ApiManager.providesRestAdapter(HOST, ApiManager.requestInterceptorV3).create(ApiWork.ApiWorkService.class);
		service.doGetMyOrders(PrefManager.getUserAuthToken(mContext), PrefManager.getUserAccessToken(mContext),
				handlerCallback(handler, ACTION_GET_ALL_ORDERS, "doGetMyOrders"));
	}

	/**
	 * GET /my/orders/{uuid}; the reply reaches the handler as ACTION_GET_ORDER.
	 */
	public static void getOrder(Handler handler, String uuid) {
		ApiOrder.ApiOrderService service = ApiManager.providesRestAdapter(HOST, ApiManager.requestInterceptorV3).create(ApiOrder.ApiOrderService.class);
		// Only the access token is sent here, while doGetMyOrders also passes the auth token.
		service.getOrder(uuid, PrefManager.getUserAccessToken(mContext), handlerCallback(handler, ACTION_GET_ORDER, "getOrder"));
	}

	/**
	 * A success hands the body and HTTP status to the handler. A failure shows the error and hands
	 * "error" with the HTTP status, or 150 when no response came.
	 */
	private static Callback<String> handlerCallback(final Handler handler, final int action, final String apiName) {
		// Each call returns a new callback bound to one action code; its failure path uses
		// mContext to show the error, so setContext must already have run.
		return new Callback<String>() {
			@Override
			public void success(String body, Response response) {
				ApiManager.sendMessageToHandler(handler, body, action, response.getStatus(), null);
			}

			@Override
			public void failure(RetrofitError error) {
				ApiManager.showErrorMsg(error, mContext, apiName, "");
				ApiManager.sendMessageToHandler(handler, "error", action, error.getResponse() == null ? 150 : error.getResponse().getStatus(), null);
			}
		};
	}

	/**
	 * Loads one page of the public works of a model (GET /works?page&model_key, reply {"works":
	 * [...], "total_pages": n}) into Talneno.publicWorkInfos, the list ShopFragment's adapters
	 * show, and sets ShopFragment's page counters. clearFirst empties the list first. A reply whose
	 * batchId is no longer Talneno.latest_batch_id belongs to an older request and is dropped.
	 */
	public static void showPublicWorkByModelId(final int page, String modelId, final boolean clearFirst, final ShopFragment shopFragment, final int batchId) {
		ApiWork.ApiWorkService service = ApiManager.providesRestAdapter(HOST, ApiManager.requestInterceptorV3).create(ApiWork.ApiWorkService.class);
		// Used only in the failure message.
		final String params = "page=" + page + "&model_key=" + modelId;
		service.getShop(String.valueOf(page), modelId, PrefManager.getUserAccessToken(mContext), new Callback<String>() {
			@Override
			public void success(String body, Response response) {
				// The stale check runs before parsing, so an outdated reply leaves the list and
				// the page counters unchanged.
				if (batchId != Talneno.latest_batch_id) return;
				try {
					JSONObject result = new JSONObject(body);
					JSONArray works = result.getJSONArray("works");
					// The list is cleared only after "works" has parsed, so a reply without that
					// array throws JSONException and keeps the old list.
					if (clearFirst) Talneno.clearPublicWorks();
					for (int i = 0; i < works.length(); i++) {
						Work work = new Work(works.getJSONObject(i));
						// Marks each work as public so later code can tell these apart from the
						// user's own works.
						work.isPublicWork = true;
						Talneno.publicWorkInfos.add(work);
					}
					ShopFragment.mCurrentLoadingPage = page;
					// When "total_pages" is absent it defaults to the current page, so the current
					// and total counters become equal.
					ShopFragment.mTotalLoadingPage = result.optInt("total_pages", page);
					shopFragment.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ApiManager.showErrorMsg(error, mContext, "showPublicWorkByModelId", params);
			}
		});
	}

	private static int 		currentPage = 0;
	
	/**
	 * Sends the handler one ACTION_SHOW_WORK message: on success it carries the HTTP status, the
	 * body and, under "uploadLayer", a copy holding the converted values as sent; on any exception
	 * it carries status 150 and "error" after a dialog is shown. The work runs on a new thread
	 * that reads the shared Talneno size fields and may write them.
	 */
	public static void 		doAddLayerToWork(Handler handler, Layer layer) {
		beforeAction();
		
		Thread thread = new Thread() {
			@Override
			public void run() {

				// Copy built from the values placed in the form, not from the editor values; only
				// uuid and workUUID are copied unchanged.
				Layer uploadLayer=new Layer();

				uploadLayer.uuid=layer.uuid;
				uploadLayer.workUUID=layer.workUUID;


				// 120 s connect and 240 s read timeouts from getHttpParams; the finally block
				// shuts this client down on both paths.
				DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());
				try {
					String access_token = PrefManager.getUserAccessToken(mContext);
					// The access token travels in the query string, not in a header.
					String url = HOST + "/my/works/"  + layer.workUUID + "/layers/" + layer.uuid + "?access_token=" + access_token;

					layer.dump("uploadLayer");
					HttpPut httpPut = new HttpPut(url);
					// Sends the locale, a User-Agent made of app version, SDK level and device
					// model, and the versioned Accept type.
					httpPut.addHeader(
							HEADER_LAN_KEY,
							Talneno.getLocale()
					);
					httpPut.addHeader(
							"User-Agent",
							"talneno_"
									+ Talneno.APP_VERSION
									+ "_android_"
									+ android.os.Build.VERSION.SDK_INT
									+ "_"
									+ android.os.Build.MODEL
					);
					httpPut.addHeader(
							HEADER_API_KEY,
							"application/vnd.talneno.v3+json"
					);
					// Any exception inside this try, from here or from the parsing and file reads
					// below, ends in the catch that shows the dialog and sends status 150.
					String model = DBManager.getWork(mContext, layer.workUUID).model;


					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					entity.addPart(
							"uuid",
							new StringBody(layer.uuid)
					);

					// A zero or negative editor size is filled in from the display width. This
					// writes the shared Talneno size fields as a side effect.
					if(Talneno.EditorViewSize == 0||Talneno.EditorViewSize<0){
						Display display = ((android.view.WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						Point deviceDisplay = new Point();
						display.getSize(deviceDisplay);

						// init the device dimension
						Talneno.deviceWidth = deviceDisplay.x;
						Talneno.deviceHeight = deviceDisplay.y;
						int deviceWidth = Talneno.deviceWidth;

						Talneno.EditorViewSize = deviceWidth;
					}
						// scale maps product units to editor units, fitted by height unless the
						// centred width would go past the left edge. Example: product 1000 by
						// 2000, editor 400 by 600: scale1 is 0.3, w is 300, x is 200 - 150 = 50,
						// so scale stays 0.3 and scala3 is 2000 / 600 = 3.33. In either branch
						// scala3 is the reciprocal of scale.
						float[] Spec = ProductDataUtil.getProductWidthHeight(model);
						float rawW = Spec[0];
						float rawH = Spec[1];
						float scale = 1f;
						float scale1 = Talneno.modelHeight / rawH;
						float scale2 = Talneno.modelWidth / rawW;
						scale = scale1;
						int w = (int) (rawW * scale);
						int x = Talneno.modelWidth / 2 - (w / 2);
						float scala3 = rawH / Talneno.modelHeight;
						if( x < 0 ) {
							scale = scale2;
							scala3 = rawW / Talneno.modelWidth;
						}

						// These display metrics are only logged and feed no other value.
						DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
						float density = metric.density;
						int densityDPI = metric.densityDpi;
						float xdpi = metric.xdpi;
						float ydpi = metric.ydpi;
						Log.e(TAG, "kim ---- xdpi=" + xdpi + "; ydpi=" + ydpi);

						Log.e(TAG, "kim ---- density=" + density + "; densityDPI=" + densityDPI);

						// Offset from the editor centre, converted to product units. Example:
						// positionX 250, modelWidth 400, scala3 3.33 gives (250 - 200) * 3.33 =
						// 166.7. modelWidth / 2 is integer division, so an odd width drops half a
						// unit.
						float posX = (layer.positionX - (Talneno.modelWidth / 2)) * scala3;
						float posY = (layer.positionY - (Talneno.modelHeight / 2)) * scala3;

						// Radians to degrees, e.g. 1.5708 becomes about 90.
						float orientation = (layer.orientation * 180) / 3.1415927f;

						// layer.type holds an integer as text; a non-numeric value throws
						// NumberFormatException and takes the error path.
						String layerType = EditorElement.LayerType.get(Integer.parseInt(layer.type));
						uploadLayer.positionX=posX;
						uploadLayer.positionY=posY;
						uploadLayer.orientation=orientation;
						entity.addPart(
								"position_x",
								new StringBody(String.valueOf(posX))
						);
						entity.addPart(
								"position_y",
								new StringBody(String.valueOf(posY))
						);
						entity.addPart(
								"orientation",
								new StringBody(String.valueOf(orientation))
						);
						int intLayerType = Integer.parseInt(layer.type);
						float scalex, scaley;
						// A scale of zero makes divide throw ArithmeticException, and an infinite
						// or NaN scale makes new BigDecimal throw NumberFormatException; either
						// goes to the catch.
						if (intLayerType == EditorElement.Camera || intLayerType == EditorElement.Photo) {
							BigDecimal a = new BigDecimal(layer.scaleX).divide(new BigDecimal(scale), 2, BigDecimal.ROUND_DOWN);//第一步运算
							// a has two decimals and b three, so the rounding below matters: a of
							// 3.01 gives b of 1.505 and scalex 1.51; scaleX 1.5 with scale 0.5
							// gives 3.00 then 1.50.
							BigDecimal b = a.multiply(new BigDecimal(0.5));//第二步运算
							scalex = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//后处理，保留两位小数，并四舍五入（round half up）。
							BigDecimal ay = new BigDecimal(layer.scaleY).divide(new BigDecimal(scale), 2, BigDecimal.ROUND_DOWN);//第一步运算
							BigDecimal by = ay.multiply(new BigDecimal(0.5));//第二步运算
							scaley = by.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						} else if (intLayerType == EditorElement.Text) {
							BigDecimal a = new BigDecimal(layer.scaleX).divide(new BigDecimal(scale), 2, BigDecimal.ROUND_DOWN);
							scalex = a.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							BigDecimal ay = new BigDecimal(layer.scaleY).divide(new BigDecimal(scale), 2, BigDecimal.ROUND_DOWN);
							scaley = ay.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						} else {
							Log.d(TAG, "kim==============" + " Talneno.EditorViewSize is " + Talneno.EditorViewSize );
							Log.d(TAG, "kim==============" + " scale is " + scale);

							// Each step truncates to two decimals. Example: scaleX 1,
							// EditorViewSize 1080, scale 0.5: 1080 / 2500 = 0.432 becomes 0.43,
							// over 0.5 is 0.86, times 310 is 266.6, over 300 is 0.8886 which
							// becomes 0.88; the final HALF_UP then changes nothing.
							BigDecimal a = new BigDecimal(layer.scaleX).multiply(new BigDecimal(Talneno.EditorViewSize)).divide(new BigDecimal(2500), 2, BigDecimal.ROUND_DOWN);//第一步运算
							BigDecimal b = a.divide(new BigDecimal(scale), 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(310)).divide(new BigDecimal(300), 2, BigDecimal.ROUND_DOWN);//第二步运算
							scalex = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//后处理，保留两位小数，并四舍五入（round half up）。
							BigDecimal ay = new BigDecimal(layer.scaleY).multiply(new BigDecimal(Talneno.EditorViewSize)).divide(new BigDecimal(2500), 2, BigDecimal.ROUND_DOWN);//第一步运算
							BigDecimal by = ay.divide(new BigDecimal(scale), 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(310)).divide(new BigDecimal(300), 2, BigDecimal.ROUND_DOWN);
							scaley = by.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						}

						entity.addPart(
								"scale_x",
								new StringBody(String.valueOf(scalex))
						);
						entity.addPart(
								"scale_y",
								new StringBody(String.valueOf(scaley))
						);

					Log.d(TAG, "kim==============" + "scale_x 111" + " is " + String.valueOf(scalex));
						Log.d(TAG, "kim==============" + "scale_y 222 is " + String.valueOf(scaley));

					// Colours go out with "#" turned into "x" and a leading "0", so "#FF00AA" is
					// sent as "0xFF00AA"; colour stickers send an empty string.
					if(!layerType.equals("colorsticker")){
						entity.addPart("color",
								new StringBody("0" + layer.color.replace("#","x"))
						);
						uploadLayer.color=("0" + layer.color.replace("#","x"));
					} else {
						entity.addPart("color",
								new StringBody("")
						);
						uploadLayer.color=("");
					}
					entity.addPart(
							"layer_type",
							new StringBody(layerType)
					);
					// Opacity is divided by 255, so 255 becomes 1.0 and 128 about 0.502.
					entity.addPart(
							"transparent",
							new StringBody(String.valueOf(layer.transparent / 255f))
					);
					entity.addPart(
							"material_name",
							new StringBody(layer.material_name)
					);
					entity.addPart(
							"position",
							new StringBody(String.valueOf(layer.position))
					);
					uploadLayer.scaleX=scalex;
					uploadLayer.scaleY=scaley;
					uploadLayer.type=layerType;
					uploadLayer.transparent=layer.transparent / 255f;
					uploadLayer.material_name=layer.material_name;
					uploadLayer.position=layer.position;

					// These 2500 defaults remain only for layer types that read no image file
					// below.
					int imgW = 2500;
					int imgH = 2500;
					Log.d(TAG, "kim==============" + "layerType is " + layerType);
					Log.d(TAG, "kim==============" + "layerType is " + layerType);
					Log.d(TAG, "kim==============" + " layer.filterImage is " + layer.filterImage);
					// The upload prefers IMG_<uuid>_filter.png. When that file is missing, camera
					// and photo layers fall back to the _cover file, and text layers to the
					// _upload file, which is rebuilt through DBManager.adjust and stored under
					// <uuid>_filter when it is under 1080 pixels wide. The part keeps the name in
					// fileName even when photoPath points at the rebuilt file.
					if (layerType.equals("camera") || layerType.equals("photo") || layerType.equals("text")) {
						String fileName = "IMG_"  + layer.uuid + "_filter.png";
						String photoPath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/" + fileName;
						Log.d(TAG, "check photoPath is " + photoPath);
						File f = new File(photoPath);
						if(!f.exists()){
							if(layerType.equals("camera")
							|| layerType.equals("photo")){
								fileName = "IMG_"  + layer.uuid + "_cover.png";
								photoPath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/" + fileName;
								Log.d(TAG, fileName + " is camera and photo " );
							}else {
								fileName = "IMG_" + layer.uuid + "_upload.png";
								Log.d(TAG, "====================>" + fileName + " is text" );
								photoPath= FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/" + fileName;
								Log.d(TAG, "====================>" + photoPath + "photoPath  is text" );
								BitmapFactory.Options out = FileManager.getOutFull(photoPath);
								Log.d(TAG, "====================>" + fileName + " out.outWidth---" + out.outWidth );
								Log.d(TAG, "====================>" + fileName + " out.outWidth---" + out.outHeight );
								if(out.outWidth<1080){
									Log.d(TAG, "====================> out.outWidth-<1080--" );
									Bitmap adjust= DBManager.adjust(mContext, model, layer, true);
									Log.d(TAG, "====================>adj----" + adjust.getWidth());
									photoPath=FileManager.storageWorkPhoto(layer.uuid + "_filter", adjust);
								}
							}
							Log.d(TAG, "final photoPath----" + photoPath);
							f = new File(photoPath);
							BitmapFactory.Options out = FileManager.getOutFull(photoPath);
							Log.d("qqq", "final photoPath--- out.outWidth---" + out.outWidth );
						}
						// The whole file is read into memory; a missing file throws IOException
						// and takes the error path.
						byte[] buff = Files.toByteArray(f);
						ByteArrayBody body = new ByteArrayBody(buff, fileName);

						entity.addPart("filtered_image", body );

						// inJustDecodeBounds reads only the pixel size of the chosen file, which
						// sizes the layer box below.
						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inJustDecodeBounds=true;
						NBSBitmapFactoryInstrumentation.decodeFile(photoPath,op);
						imgW = op.outWidth;
						imgH = op.outHeight;
					}
					// Layer size in the product's units: camera and photo use pixels * scale /
					// 0.5, so 1000 px at scale 0.3 gives 600; text uses 1080 * scale; other types
					// use EditorViewSize * scale.
					if(layerType.equals("camera")||layerType.equals("photo")){
						imgW = (int) (((float) imgW) * scale / 0.5);
						imgH = (int) (((float) imgH) * scale / 0.5);
					} else if(layerType.equals("text")){
						imgW=(int) (1080f*scale);
						imgH=(int) (1080f*scale);
					}else {
						imgW = (int) ((float) Talneno.EditorViewSize * scale);
						imgH = (int) ((float) Talneno.EditorViewSize * scale);
					}
					// Layers are flagged in ISSUE_LAYERS with 1 for a negative scale or 3 for not
					// covering the product; the upload continues either way.
					if((scale<0)||scala3<0.0f){
						Talneno.ISSUE_LAYERS.put(layer, 1);
						Log.w("email","Scale value less than zero.======" + layer.uuid);
					} else {
						// Corners of the layer box, centred on the product centre plus the offset,
						// ordered top-left, top-right, bottom-right, bottom-left as x,y pairs;
						// imgW / 2 is integer division.
						float[] pts =  new float[8];
						pts[0] = (rawW / 2.0f) - (imgW / 2) + (posX);
						pts[1] = (rawH / 2.0f) - (imgH / 2) + (posY);
						pts[2] = (rawW / 2.0f) + (imgW / 2) + (posX);
						pts[3] = (rawH / 2.0f) - (imgH / 2) + (posY);
						pts[4] = (rawW / 2.0f) + (imgW / 2) + (posX);
						pts[5] = (rawH / 2.0f) + (imgH / 2) + (posY);
						pts[6] = (rawW / 2.0f) - (imgW / 2) + (posX);
						pts[7] = (rawH / 2.0f) + (imgH / 2) + (posY);
						// A 1x1 canvas serves only to build a rotation matrix; canvas.rotate turns
						// about (0,0), so the corners are rotated about the product's origin, not
						// the layer centre.
						Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas( bmp );
						canvas.save();
						canvas.rotate(orientation);
						canvas.drawColor(Color.RED);
						Matrix matrix = canvas.getMatrix();
						canvas.restore();
						matrix.mapPoints(pts);

						if(!isBorderFilled(pts, (int)rawW, (int)rawH,Integer.parseInt(layer.type))){
							Talneno.ISSUE_LAYERS.put(layer, 3);
							Log.w("email", "Layer not filled======" + layer.uuid);
						}
					}

					Log.d("email", "Commandp.ISSUE_LAYERS======" + Talneno.ISSUE_LAYERS.size());

					entity.addPart(
							"filter_type",
							new StringBody(layer.filterName)
					);
					entity.addPart(
							"font_name",
							new StringBody(String.valueOf(layer.font_name))
					);
					entity.addPart(
							"font_text",
							new StringBody(String.valueOf(layer.font_text))
					);
					// Spacing and alignment are always sent as empty strings.
					entity.addPart("text_spacing_x", new StringBody( "" ) );
					entity.addPart("text_spacing_y", new StringBody( "" ) );
					entity.addPart("text_alignment", new StringBody( "" ) );

					uploadLayer.filterName=layer.filterName;
					uploadLayer.font_name=layer.font_name;
					uploadLayer.font_text=layer.font_text;

					Bundle bundle=new Bundle();
					// putSerializable requires Layer to be Serializable; the receiver reads the
					// sent values from this key.
					bundle.putSerializable("uploadLayer",uploadLayer);
					httpPut.setEntity(entity);

					HttpResponse httpResponse = httpClient instanceof HttpClient ? NBSInstrumentation.execute((HttpClient) httpClient,httpPut) : httpClient.execute(httpPut);
					// The real HTTP status and the body read as UTF-8 reach the handler with the
					// uploadLayer bundle.
					sendMessageToHandler(handler, httpResponse, NetworkManager.ACTION_SHOW_WORK, bundle);

				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
					// The upload thread cannot show UI, so the dialog is posted to the main
					// looper; the inner try swallows failures such as a context that cannot host a
					// dialog.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(mContext.getResources().getString(R.string.no_internet)).setCancelable(false).setPositiveButton(mContext.getResources().getString(R.string.OK),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The error message has no "uploadLayer" entry, so receivers must check the
					// status before reading it.
					Bundle bundle = new Bundle();
					bundle.putInt(RES_STATUS_CODE, 150);
					bundle.putString(RES_CONTENT, "error");
					bundle.putInt(RES_ACTION, NetworkManager.ACTION_SHOW_WORK);
					Message msg = new Message();
					msg.setData(bundle);
					handler.sendMessage(msg);
				} finally {
					// Releases the connection on both the success and the error path.
					httpClient.getConnectionManager().shutdown();
				}


			}
		};
		thread.start();
	}
	/**
	 * Tests whether the axis-aligned box around the four corners overlaps the product rectangle;
	 * coordinates are truncated toward zero, and boxes that only touch an edge do not count.
	 * intersect also shrinks layerR, which is discarded.
	 */
	public static boolean isOverlappedBase(float[] pts,int rawW,int rawH) {

		Float min_x = Collections.min(Arrays.asList(pts[0], pts[2], pts[4], pts[6]));
		Float min_y = Collections.min(Arrays.asList(pts[1], pts[3], pts[5], pts[7]));
		Float max_x = Collections.max(Arrays.asList(pts[0], pts[2], pts[4], pts[6]));
		Float max_y = Collections.max(Arrays.asList(pts[1], pts[3], pts[5], pts[7]));
		Rect layerR = new Rect(min_x.intValue(), min_y.intValue(), max_x.intValue(), max_y.intValue() );
		Rect baseR = new Rect(0,0,rawW,rawH);
        return layerR.intersect(baseR);
	}

	/**
	 * The box around the four corners must reach within 5 units of every edge: for a 1000 by 2000
	 * product, min x at most 5, max x at least 995, min y at most 5 and max y at least 1995. It
	 * checks the box only, so a rotated layer can pass while its corners leave gaps.
	 */
	public static boolean isBorderFilled(float pts[], int rawW, int rawH, int type) {
		boolean left, top, right, bottom;
		Float min_x = Collections.min(Arrays.asList(pts[0], pts[2], pts[4], pts[6]));
		left = (min_x <= 5.0f);
		Float min_y = Collections.min(Arrays.asList(pts[1], pts[3], pts[5], pts[7]));
		top = (min_y <= 5.0f);
		Float max_x = Collections.max(Arrays.asList(pts[0], pts[2], pts[4], pts[6]));
		right = (max_x >= ( rawW - 5 ));
		Float max_y = Collections.max(Arrays.asList(pts[1], pts[3], pts[5], pts[7]));
		bottom = ( max_y >= ( rawH - 5 ) );

		// layer types 3 and 5 always count as filled
		boolean ishasBG=type==EditorElement.BackgroundColor||type==EditorElement.Crops;
		return (left && right && bottom && top) ||  ishasBG;
	}

	public static boolean isNetworkConnectionAvailable() {
		return isNetworkConnectionAvailable(mContext);
	}

	/**
	 * True only when the Wi-Fi network reports CONNECTED; mobile-only and every other state give
	 * false. A null NetworkInfo for either type counts as not connected.
	 */
	public static boolean isNetWorkWifi(){
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (wifi == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		else if (mobile == NetworkInfo.State.CONNECTED)
		{
			return false;
		}
		return false;
	}
	/**
	 * A connection that is still being set up counts as available; no active network gives false.
	 */
	public static boolean isNetworkConnectionAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		boolean result = Boolean.FALSE;
		if (info != null) {
			NetworkInfo.State network = info.getState();
			result = (network == NetworkInfo.State.CONNECTED) || (network == NetworkInfo.State.CONNECTING);
		}
		return result;
	}

	/**
	 * 120000 ms to connect and 240000 ms between reads.
	 */
	private static HttpParams getHttpParams() {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 120000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 240000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}

	/**
	 * Passes a null bundle, so the four-argument overload makes a fresh one.
	 */
	private static void 	sendMessageToHandler(Handler handler, HttpResponse httpResponse, int action) throws ParseException, IOException {
		sendMessageToHandler(handler, httpResponse, action, null);
	}

	/**
	 * Sets the status to 900 regardless of the reply; the other keys are written into the caller's
	 * bundle, replacing entries with the same names.
	 */
	private static void 	sendMessageToHandler(Handler handler, String response, int action, Bundle extraBundle) throws ParseException, IOException {
		int statusCode = 900;

		if (extraBundle == null) 		extraBundle = new Bundle();
		extraBundle.putInt(RES_STATUS_CODE, statusCode);
		extraBundle.putString(RES_CONTENT, response);
		extraBundle.putInt(RES_ACTION, action);

		Message msg = new Message();
		msg.setData(extraBundle);
		handler.sendMessage(msg);
	}

	/**
	 * EntityUtils consumes the response entity, so the body can be read only once and only here.
	 */
	private static void 	sendMessageToHandler(Handler handler, HttpResponse httpResponse, int action, Bundle extraBundle) throws ParseException, IOException {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		String response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");

		if (extraBundle == null) 		extraBundle = new Bundle();
		extraBundle.putInt(RES_STATUS_CODE, statusCode);
		extraBundle.putString(RES_CONTENT, response);
		extraBundle.putInt(RES_ACTION, action);

		Message msg = new Message();
		msg.setData(extraBundle);
		handler.sendMessage(msg);
	}
}
