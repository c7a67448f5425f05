/*
 * Holds the product catalogue JSON in static state and derives from it the lists the app shows:
 * category keys, names, images and starting prices for the main list, and category keys and names
 * for the shop list. The catalogue is set by feedProductsApiJSONObject, or loaded by
 * feedProductsApiJSONObjectWithFile from a private file with a bundled asset as fallback. It must
 * be set before initProductData or initShopProductData run, and those must run before their
 * getters return anything but null. Lookups by model key scan every category's models in order and
 * stop at the first match. JSON errors are reported through MainActivity's reporter when one
 * exists, then printed, and the lookup methods return a default instead of throwing.
 */
package com.talneno.utility;

import android.content.Context;
import android.util.Log;

import com.talneno.activity.MainActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDataUtil {
	
	private static final String TAG = "ProductDataUtil";

	/**
	 * Drawable ids, index-aligned with productCategoryKeys; both are built in the same loop of
	 * initProductData.
	 */
	private static Integer[] productImgs;

	/**
	 * Display names for the main list, index-aligned with productCategoryKeys; an entry stays null
	 * if reading its category failed.
	 */
	private static String[] productCategoryNames;
	/**
	 * Shop-list display names, index-aligned with productShopCategoryKeys.
	 */
	private static String[] productShopCategoryNames;

	private static String[] productCategoryKeys;
	private static String[] productShopCategoryKeys;

	/**
	 * Ready-to-show starting-price strings, index-aligned with productCategoryKeys.
	 */
	private static String[] productCategoryLowestPrices;

	/**
	 * Catalogue root; every reader expects a "categories" array whose entries carry "key", "name"
	 * and a "models" array.
	 */
	private static JSONObject apiProductsJSONObject;

	/**
	 * Category key to home-screen drawable; refilled on each initProductData call, and put
	 * overwrites, so repeated calls leave the same contents.
	 */
	private static HashMap<String, Integer> productImgMap = new HashMap();
	/**
	 * Category key to display name, written by initProductData and never cleared, so keys from an
	 * earlier catalogue stay readable.
	 */
	private static HashMap<String, String> modelNameMap = new HashMap();

	/**
	 * Private-storage file names; feedProductsApiJSONObjectWithFile picks the first for country
	 * code CN and the second otherwise.
	 */
	static String UPDATE_PRODUCT_FILENAME = "update_product_model.json";
	static String UPDATE_PRODUCT_GLOBAL_FILENAME = "update_product_model_global.json";

	/**
	 * Builds the main-list arrays in two passes: first collects the keys of categories that
	 * isShowModel accepts, then looks each key up again to fill its name and lowest price. Needs
	 * the catalogue to be set and calls CurrencyUtil for the current currency.
	 */
	public static void initProductData(Context context) {
		ArrayList<String> productCategoryKeysCollector = new ArrayList();
		ArrayList<Integer> productCategoryImgsCollector = new ArrayList();

		productImgMap.put("sticker", R.drawable.home_stickers_circle);
		productImgMap.put("case", R.drawable.home_cases_samsung);
		productImgMap.put("cover", R.drawable.home_ipadair_cover);
		productImgMap.put("smartcard", R.drawable.home_card);
		productImgMap.put("clock", R.drawable.home_clocks);
		productImgMap.put("mug", R.drawable.home_mug);
		productImgMap.put("canvas", R.drawable.home_canvas_30x30cm);
		productImgMap.put("glass_case", R.drawable.home_glassescases_cover);
		productImgMap.put("usb", R.drawable.home_usb_cover);
		productImgMap.put("pillow", R.drawable.home_pillow_cover);
		productImgMap.put("powerbank", R.drawable.home_powerbank_cover);
		productImgMap.put("glass_case_tpu", R.drawable.home_glassescases_tpu_mate7_cover);
		productImgMap.put("matte_case", R.drawable.home_cases_matt_cover);
		productImgMap.put("bookjacket", R.drawable.home_bookjacket_cover);
		productImgMap.put("tshirt", R.drawable.home_tshirt_wdshortsleeve_cover);

		productImgMap.put("bag", R.drawable.home_bag_wdcanvas);
		productImgMap.put("waterpackage", R.drawable.home_waterpackage_yhl350ml);
		productImgMap.put("coaster", R.drawable.home_coaster_yhlsquare);
		productImgMap.put("mousepad", R.drawable.home_mousepad_yhl15x18cm);
		productImgMap.put("towel", R.drawable.home_towel_default);

        productImgMap.put("wood_charm", R.drawable.home_ornament_wood_default);

		// Keeps catalogue order; a category whose key has no drawable entry still appears, shown
		// with the launcher icon.
		try {
			int categoryCount = apiProductsJSONObject.getJSONArray("categories").length();
			
			for (int i=0; i<categoryCount; i++) {
				String key = apiProductsJSONObject.getJSONArray("categories").getJSONObject(i).getString("key");
				if (isShowModel(apiProductsJSONObject.getJSONArray("categories").getJSONObject(i))) {
					productCategoryKeysCollector.add(key);
					if (productImgMap.get(key) != null) {
						productCategoryImgsCollector.add(productImgMap.get(key));
					} else {
						productCategoryImgsCollector.add(R.drawable.ic_launcher);
					}
				}
			}
		} catch (Exception e) {
			// With no catalogue set, the NullPointerException lands here, both collectors stay
			// empty, every array below gets length zero and the naming loop never runs.
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}

		// Arrays are sized from the key collector; the image collector always has the same size
		// because both are added to together.
		productCategoryKeys = new String[productCategoryKeysCollector.size()];
		productImgs = new Integer[productCategoryKeysCollector.size()];

		productCategoryKeysCollector.toArray(productCategoryKeys);
		productCategoryImgsCollector.toArray(productImgs);
		productCategoryNames = new String[productCategoryKeys.length];
        productCategoryLowestPrices = new String[productCategoryKeys.length];
		// The formatted price is wrapped as pre + price + space + post.
		String pre = context.getString(R.string.home_main_start_price_pre);
		String post = context.getString(R.string.home_main_start_price_post);
		// set category name
		for (int i=0; i<productCategoryKeys.length; i++) {
 			// The try sits inside the loop, so a failure on one category leaves only its name and
 			// price null and the other categories still fill.
 			try {
				int categoryCount = apiProductsJSONObject.getJSONArray("categories").length();
				for (int counter=0; counter<categoryCount; counter++) {

					String categoryKey = apiProductsJSONObject.getJSONArray("categories").getJSONObject(counter).getString("key");
					// Finds the category object again by key; the first category with that key is
					// used and break ends the search.
					if (productCategoryKeys[i].equals(categoryKey)) {
						int modelCount = apiProductsJSONObject.getJSONArray("categories").getJSONObject(counter).getJSONArray("models").length();
						// A single-model category takes its model's name, otherwise the category
						// name. With zero models getJSONObject(0) throws, so that entry stays
						// null.
						if (modelCount <= 1) {
							// only one model
							productCategoryNames[i] = apiProductsJSONObject.getJSONArray("categories")
									.getJSONObject(counter).getJSONArray("models").getJSONObject(0).getString("name");
							modelNameMap.put(categoryKey, apiProductsJSONObject.getJSONArray("categories")
									.getJSONObject(counter).getJSONArray("models").getJSONObject(0).getString("name"));
						} else {
							// multiple model
							productCategoryNames[i] = apiProductsJSONObject.getJSONArray("categories")
									.getJSONObject(counter).getString("name");
							modelNameMap.put(categoryKey, apiProductsJSONObject.getJSONArray("categories")
									.getJSONObject(counter).getString("name"));

						}

                        // find out lowest price of each category
                        JSONArray modelJSONarray = apiProductsJSONObject.getJSONArray("categories")
                                .getJSONObject(counter).getJSONArray("models");
						String currencyCode = CurrencyUtil.getCurrencyCode();
                        // Seeds the minimum with the first model's regular price in the current
                        // currency, then every model is compared by its special price when it has
                        // one, else by its regular price.
                        double lowestPrice = modelJSONarray.getJSONObject(0).getJSONObject("prices").getDouble(currencyCode);
                        for (int mC=0; mC<modelCount; mC++) {
							// isNull is true both for a missing key and for a JSON null. Example:
							// model 0 priced 10 with no special, model 1 priced 8 with special 6:
							// the seed is 10, model 0 gives 10, model 1 gives 6, so the lowest is
							// 6.
							if (modelJSONarray.getJSONObject(mC).isNull("customized_special_prices")) {
								double price = modelJSONarray.getJSONObject(mC).getJSONObject("prices").getDouble(currencyCode);
								if (price < lowestPrice)
									lowestPrice = price;
							}else{
								double price = modelJSONarray.getJSONObject(mC).getJSONObject("customized_special_prices").getDouble(currencyCode);
								if (price < lowestPrice)
									lowestPrice = price;
							}
                        }
						Log.d("ProductDataUtil",  "currencyCode is  ="+currencyCode);
						productCategoryLowestPrices[i] = pre + Talneno.getFormatPrice(currencyCode,(float) lowestPrice) +" "+ post;
						Log.d("ProductDataUtil",  "productCategoryLowestPrices is  ="+productCategoryLowestPrices[i]);
						break;
					}
				}
			} catch (JSONException e) {
				if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the shop-list keys and names by the same two passes as initProductData, choosing
	 * categories with isShowShop; it sets no images, no prices and nothing in modelNameMap.
	 */
	public static void initShopProductData(Context context) {
		ArrayList<String> productShopCategoryKeysCollector = new ArrayList();
		
		try {
			int categoryCount = apiProductsJSONObject.getJSONArray("categories").length();
			
			for (int i=0; i<categoryCount; i++) {
				String key = apiProductsJSONObject.getJSONArray("categories").getJSONObject(i).getString("key");
				// Shop membership rests on each model's "design_platform" flag, while the main
				// list uses "customize_platform".
				if (isShowShop(apiProductsJSONObject.getJSONArray("categories").getJSONObject(i))) {
					productShopCategoryKeysCollector.add(key);
				}
			}
		} catch (Exception e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		
		productShopCategoryKeys = new String[productShopCategoryKeysCollector.size()];

		productShopCategoryKeysCollector.toArray(productShopCategoryKeys);

		productShopCategoryNames = new String[productShopCategoryKeys.length];
		
		// set category name
		for (int i=0; i<productShopCategoryKeys.length; i++) {
 			// Per-key try, so one unreadable category leaves just its own name null.
 			try {
				int categoryCount = apiProductsJSONObject.getJSONArray("categories").length();
				
				for (int counter=0; counter<categoryCount; counter++) {
					
					String categoryKey = apiProductsJSONObject.getJSONArray("categories").getJSONObject(counter).getString("key");
					if (productShopCategoryKeys[i].equals(categoryKey)) {
						// Same naming rule as the main list: one model lends its name, several
						// models use the category name.
						if (apiProductsJSONObject.getJSONArray("categories").getJSONObject(counter).getJSONArray("models").length() <= 1) {
							// one model
							productShopCategoryNames[i] = apiProductsJSONObject.getJSONArray("categories")
									.getJSONObject(counter).getJSONArray("models").getJSONObject(0).getString("name");
						} else {
							// multiple model
							productShopCategoryNames[i] = apiProductsJSONObject.getJSONArray("categories")
									.getJSONObject(counter).getString("name");

						}				
						break;
					}
				}
			} catch (JSONException e) {
				if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when any model's customize_platform.android is true; the loop does not stop
	 * early. A model lacking these fields throws, and the result then reflects only the models
	 * checked before it.
	 */
	private static boolean isShowModel(JSONObject jsonObject) {
		boolean isShow = false;
		try {
			JSONArray modelArray = jsonObject.getJSONArray("models");
			int size = modelArray.length();
			for (int i = 0; i < size; i ++) {
				boolean tmp = modelArray.getJSONObject(i).getJSONObject("customize_platform").getBoolean("android");
				if (tmp)
					isShow = true;
			}

		} catch (JSONException e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		return isShow;
	}

	/**
	 * Same test as isShowModel but on each model's design_platform.android flag.
	 */
	private static boolean isShowShop(JSONObject jsonObject) {
		boolean isShow = false;
		try {
			JSONArray modelArray = jsonObject.getJSONArray("models");
			int size = modelArray.length();
			for (int i = 0; i < size; i ++) {
				boolean tmp = modelArray.getJSONObject(i).getJSONObject("design_platform").getBoolean("android");
				if (tmp)
					isShow = true;
			}

		} catch (JSONException e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		return isShow;
	}
	
	/**
	 * Unboxes productImgs into a new int array in the same order. Throws NullPointerException if
	 * initProductData has never run, because productImgs is then null.
	 */
	public static int[] getProductImages() {
		int[] imgsId = new int[ProductDataUtil.productImgs.length];
		
		int i = 0;
		for (Integer id: productImgs) {
			imgsId[i++] = id;
		}
		
		return imgsId;
	}

	/**
	 * Returns the array held in the field, so any change a caller makes is seen by every later
	 * caller.
	 */
	public static String[] getProductCategoryNames() {
		return productCategoryNames;
	}

	/**
	 * HashMap.get gives null for an unknown key, so the result is null rather than the empty
	 * string in that case.
	 */
	public static String getProductModelName(String categoryKey) {
		String modelName = "";
		try {
			modelName = modelNameMap.get(categoryKey);
		} catch (Exception e) {

		}
		return modelName;
	}

	public static String[] getShopProductCategoryNames() {
		return productShopCategoryNames;
	}

	public static String[] getProductCategoryKeys() {
		return productCategoryKeys;
	}
	
	public static String[] getShopProductCategoryKeys() {
		return productShopCategoryKeys;
	}

	public static String[] getProductCategoryLowestPrices() {
		return productCategoryLowestPrices;
	}

	/**
	 * Converts the first spec entry's width and height to dots: dividing by 25.4 turns millimetres
	 * into inches, then times dpi. Example: width 60 at dpi 300 gives 60 / 25.4 × 300 ≈ 708.7.
	 * Returns null if no model has the key or the spec cannot be read.
	 */
	public static float[] getProductWidthHeight(String model_key) {
		float[] widthHeight = null;
		try {
			JSONArray categoryArray = apiProductsJSONObject.getJSONArray("categories");
			for (int c=0; c<categoryArray.length(); c++) {
				JSONArray modelArray = categoryArray.getJSONObject(c).getJSONArray("models");
				for (int m=0; m<modelArray.length(); m++) {
					if (modelArray.getJSONObject(m).getString("key").equals(model_key)) {
						// Only the first entry of "specs" is read; a model with further specs uses
						// that one alone.
						int dpi = modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getInt("dpi");
						float width = (float) (modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("width")/25.4*dpi);
						float height = (float) (modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("height")/25.4*dpi);

						widthHeight = new float[] { width, height };

						return widthHeight;
					}
				}
			}
		} catch (JSONException e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		return widthHeight;
	}
	
	/**
	 * Returns the first spec entry's values unconverted, keyed by their JSON names, with dpi read
	 * as an int and widened to float. A missing padding field throws, so the whole result is null.
	 */
	public static HashMap<String, Float> getModelSpec(String model_key) {
		HashMap<String, Float> specHashMap = null;
		try {
			JSONArray categoryArray = apiProductsJSONObject.getJSONArray("categories");
			
			for (int c=0; c<categoryArray.length(); c++) {
				JSONArray modelArray = categoryArray.getJSONObject(c).getJSONArray("models");
				
				for (int m=0; m<modelArray.length(); m++) {
					if (modelArray.getJSONObject(m).getString("key").equals(model_key)) {
						float dpi = modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getInt("dpi");
						float width = (float) modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("width");
						float height = (float) modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("height");
						float padding_left = (float) modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("padding_left");
						float padding_right = (float) modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("padding_right");
						float padding_top = (float) modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("padding_top");
						float padding_bottom = (float) modelArray.getJSONObject(m).getJSONArray("specs").getJSONObject(0).getDouble("padding_bottom");
						
						specHashMap = new HashMap<String, Float>();
						specHashMap.put("dpi", dpi);
						specHashMap.put("width", width);
						specHashMap.put("height", height);
						specHashMap.put("padding_left", padding_left);
						specHashMap.put("padding_right", padding_right);
						specHashMap.put("padding_top", padding_top);
						specHashMap.put("padding_bottom", padding_bottom);
						
						return specHashMap;
					}
				}
			}
		} catch (JSONException e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		return specHashMap;
	}

	/**
	 * Returns the model's regular price in the current currency, never its special price, or -1
	 * when no model has the key or the price cannot be read.
	 */
	public static double getPriceByModelKey(String model_key, boolean contaionsSpecialPrice) {

		try {
			JSONArray categoryArray = apiProductsJSONObject.getJSONArray("categories");

			for (int c=0; c<categoryArray.length(); c++) {
				JSONArray modelArray = categoryArray.getJSONObject(c).getJSONArray("models");

				for (int m=0; m<modelArray.length(); m++) {
					if (modelArray.getJSONObject(m).getString("key").equals(model_key)) {
						double price = modelArray.getJSONObject(m).getJSONObject("prices").getDouble(CurrencyUtil.getCurrencyCode());
						return price;
					}
				}
			}
		} catch (JSONException e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns the model's special-prices object as text, or the string "null" when it has none,
	 * when it matches the regular prices, when the key is not found or on a JSON error.
	 */
	public static String getSpecialPriceByModelKey(String model_key, boolean contaionsSpecialPrice) {
		String customPrice = "null";

		try {
			JSONArray categoryArray = apiProductsJSONObject.getJSONArray("categories");

			for (int c=0; c<categoryArray.length(); c++) {
				JSONArray modelArray = categoryArray.getJSONObject(c).getJSONArray("models");

				for (int m=0; m<modelArray.length(); m++) {
					if (modelArray.getJSONObject(m).getString("key").equals(model_key)) {
						String cp =  modelArray.getJSONObject(m).getString("customized_special_prices");
						// A JSON null reads back from getString as the text "null", which is what
						// this compares against; a missing field throws instead and ends at the
						// catch with "null".
						if("null".equalsIgnoreCase(cp)){
							Log.d(TAG, "devon check customPrice1= null");
							customPrice = "null";
						}else{
							Log.d(TAG, "devon check customPrice2= "+modelArray.getJSONObject(m).getString("customized_special_prices"));
							customPrice = modelArray.getJSONObject(m).getString("customized_special_prices");
							// Compares the two objects as serialized text, so a special price
							// identical to the regular price counts as no discount.
							if (modelArray.getJSONObject(m).getString("customized_special_prices").equals(modelArray.getJSONObject(m).getString("prices"))){
								Log.i("kayle", "price return null");
								customPrice = "null";
							}else{
								Log.i("kayle", "price return : "+modelArray.getJSONObject(m).getString("customized_special_prices"));
							}
						}
						return customPrice;
					}
				}
			}
		} catch (JSONException e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
		}
		return customPrice;
	}
	
	/**
	 * Only replaces the catalogue; the arrays built by initProductData and initShopProductData
	 * keep their old contents until those are called again.
	 */
	public static void feedProductsApiJSONObject(JSONObject jsonObject) {
		apiProductsJSONObject = jsonObject;
	}
	
	public static void feedProductsApiJSONObjectWithFile(Context context) {
		FileInputStream fos = null;
		
		try {
			// Country code CN selects the CN file; any other code, null included, selects the
			// global one.
			if ("CN".equalsIgnoreCase(PrefManager.getCountryCode(context))) {
				fos = context.openFileInput(UPDATE_PRODUCT_FILENAME);
			} else {
				fos = context.openFileInput(UPDATE_PRODUCT_GLOBAL_FILENAME);
			}
			
			// The buffer is sized by available() and filled with one read, then decoded as UTF-8
			// and parsed.
			byte[] buffer = new byte[fos.available()];
			fos.read(buffer);
			String jsonStr = new String(buffer, "UTF-8");
			apiProductsJSONObject = NBSJSONObjectInstrumentation.init(jsonStr);
		}  catch (FileNotFoundException ex) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(ex);
			// fall back to the bundled product list
			try {
				InputStream is;
				if ("CN".equalsIgnoreCase(PrefManager.getCountryCode(context))) {
					is = context.getAssets().open("product_v2_json_production20150701.json");
				} else {
					is = context.getAssets().open("product_v2_json_production20150701_global.json");
				}
				
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String jsonStr = new String(buffer, "UTF-8");
				apiProductsJSONObject = NBSJSONObjectInstrumentation.init(jsonStr);
			} catch (IOException | JSONException e) {
				if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
				e.printStackTrace();
			}
		} catch (IOException | JSONException ex) {
			// Read or parse errors on the saved file take the same asset fallback; if that also
			// fails, the catalogue keeps whatever value it had before.
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(ex);
			ex.printStackTrace();
			try {
				InputStream is;
				if ("CN".equalsIgnoreCase(PrefManager.getCountryCode(context))) {
					is = context.getAssets().open("product_v2_json_production20150701.json");
				} else {
					is = context.getAssets().open("product_v2_json_production20150701_global.json");
				}
				
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String jsonStr = new String(buffer, "UTF-8");
				apiProductsJSONObject = NBSJSONObjectInstrumentation.init(jsonStr);
			} catch (IOException | JSONException e) {
				if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
				e.printStackTrace();
			}
		} finally {
			// Closes the private-file stream on every path where it was opened.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns four index-aligned arrays for the category with the given key: 0 names, 1 formatted
	 * prices, 2 model keys, 3 formatted special prices or "null". Returns null if the catalogue is
	 * unset or any read throws, and four empty arrays if no category matches.
	 */
	public static String[][] getModelNameListInCategoryByKey(String key, boolean isFilter) {
		
		if (apiProductsJSONObject == null) {
			Log.e("ProductUtil","apiProductsJSONObject == null, you have to call parseProductsApiJSONObject(JSONObject jsonObject) first");			
			return null;
		}

		// 0:modelNameList, 1:modelPriceList, 2:modelKeyList, 3:customPriceList
		String[][] modelListWithPrice = { null, null, null, null };
		Log.d("ProductDataUtil",  "devon check key="+key);
		try {
			ArrayList<String> modelNameList = new ArrayList();
			ArrayList<String> modelPriceList = new ArrayList();
			ArrayList<String> customPriceList = new ArrayList();
			ArrayList<String> modelKeyList = new ArrayList();

			
			JSONArray categoryArray = apiProductsJSONObject.getJSONArray("categories");
			for (int i=0; i<categoryArray.length(); i++) {
				if (categoryArray.getJSONObject(i).getString("key").equals(key)) {
					JSONArray modelArray = categoryArray.getJSONObject(i).getJSONArray("models");
					Log.d("ProductDataUtil",  "devon check arrary category"+modelArray.toString());
					for (int c=0; c<modelArray.length(); c++) {
						
						// isFilter true keeps models flagged in design_platform, false keeps those
						// flagged in customize_platform; each kept model adds one entry to all
						// four lists.
						if (isFilter) {
							// show customize model filter
							boolean status = modelArray.getJSONObject(c).getJSONObject("design_platform").getBoolean("android");
							if (status) {
								modelNameList.add(modelArray.getJSONObject(c).getString("name"));
								double modelPrice = modelArray.getJSONObject(c).getJSONObject("prices").getDouble(CurrencyUtil.getCurrencyCode());
								String cp =  modelArray.getJSONObject(c).getString("customized_special_prices");
								double modelCustomPrice = 0.0;
								// The text "null" marks no special price, both for a JSON null and
								// for special prices identical to the regular ones; otherwise the
								// special price in the current currency is formatted.
								if("null".equalsIgnoreCase(cp)){
									customPriceList.add("null");
									Log.d("ProductDataUtil",  "devon check customPrice1= "+modelArray.getJSONObject(c).getString("customized_special_prices"));
								}else{
									if (modelArray.getJSONObject(c).getString("customized_special_prices").equals(modelArray.getJSONObject(c).getString("prices"))){
										customPriceList.add("null");
									}else{
										modelCustomPrice = modelArray.getJSONObject(c).getJSONObject("customized_special_prices").getDouble(CurrencyUtil.getCurrencyCode());
										customPriceList.add(String.valueOf(CurrencyUtil.formatCurrency(modelCustomPrice)));
									}
									Log.d("ProductDataUtil",  "devon check customPrice2= "+CurrencyUtil.formatCurrency(modelCustomPrice));
								}
								modelPriceList.add(String.valueOf(CurrencyUtil.formatCurrency(modelPrice)));
								modelKeyList.add(modelArray.getJSONObject(c).getString("key"));
							}
							
						} else {
							// show normal model list
							boolean status = modelArray.getJSONObject(c).getJSONObject("customize_platform").getBoolean("android");
							if (status) {
								
								modelNameList.add(modelArray.getJSONObject(c).getString("name"));
								double modelPrice = modelArray.getJSONObject(c).getJSONObject("prices").getDouble(CurrencyUtil.getCurrencyCode());
								String cp =  modelArray.getJSONObject(c).getString("customized_special_prices");
								double modelCustomPrice = 0.0;
								if("null".equalsIgnoreCase(cp)){
									customPriceList.add("null");
									Log.d("ProductDataUtil",  "devon check customPrice1= "+modelArray.getJSONObject(c).getString("customized_special_prices"));
								}else{
									if (modelArray.getJSONObject(c).getString("customized_special_prices").equals(modelArray.getJSONObject(c).getString("prices"))){
										customPriceList.add("null");
									}else{
										modelCustomPrice = modelArray.getJSONObject(c).getJSONObject("customized_special_prices").getDouble(CurrencyUtil.getCurrencyCode());
										customPriceList.add(String.valueOf(CurrencyUtil.formatCurrency(modelCustomPrice)));
									}
									Log.d("ProductDataUtil",  "devon check customPrice2= "+CurrencyUtil.formatCurrency(modelCustomPrice));
								}
								// Same special-price rule as the filtered branch, so the four
								// lists keep equal length whichever branch runs.
								modelPriceList.add(String.valueOf(CurrencyUtil.formatCurrency(modelPrice)));
								modelKeyList.add(modelArray.getJSONObject(c).getString("key"));
							}
						}
					}
				}
			}
			
			String[] modelNameListArray = new String[modelNameList.size()];
			String[] modelPriceListArray = new String[modelPriceList.size()];
			String[] customPriceListArray = new String[customPriceList.size()];
			String[] modelKeyListArray = new String[modelKeyList.size()];
			
			// toArray fills the presized arrays, so each slot holds an array exactly as long as
			// its list.
			modelListWithPrice[0] = modelNameList.toArray(modelNameListArray);
			modelListWithPrice[1] = modelPriceList.toArray(modelPriceListArray);
			modelListWithPrice[2] = modelKeyList.toArray(modelKeyListArray);
			modelListWithPrice[3] = customPriceList.toArray(customPriceListArray);

		} catch (Exception e) {
			if (MainActivity.instabug != null) MainActivity.instabug.reportException(e);
			e.printStackTrace();
			return null;
		}
		
		return modelListWithPrice;
	}
	
}
