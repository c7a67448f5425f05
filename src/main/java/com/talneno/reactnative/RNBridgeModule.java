package com.talneno.reactnative;

import android.app.Activity;

import com.talneno.activity.MainActivity;
import com.talneno.dao.AddressItem;
import com.talneno.dao.Work;
import com.talneno.fragment.Picker;
import com.talneno.manager.DBManager;
import com.talneno.manager.FileManager;
import com.talneno.me.R;
import com.talneno.me.Talneno;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native module that the React Native screens call. Its methods run off the UI thread, so
 * whatever touches views is posted to the activity. Native screens send events back to the React
 * Native screens through the static methods.
 */
public class RNBridgeModule extends ReactContextBaseJavaModule {

    /**
     * The context of the one React instance, which MainActivity keeps in a static field too.
     */
    private static ReactApplicationContext mReactContext;

    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNBridgeModule";
    }

    private static void sendEvent(String eventName, Object data) {
        if (mReactContext != null) {
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
        }
    }

    /**
     * The cart went back to the shop; the shop screen returns to its first page.
     */
    public static void sendRnBack() {
        sendEvent("sendRnBack", null);
    }

    /**
     * Opens the order web page at url on the React Native side.
     */
    public static void switchToOrderPage(String url) {
        sendEvent("switchToOrderPage", url);
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getCurrentActivity();
    }

    /**
     * work is the JSON of a work as the API sends it.
     */
    @ReactMethod
    public void addItemsToCart(final String work, final int itemCount, final String type, final String photo) {
        final MainActivity activity = getMainActivity();
        // What is put in the cart goes into a new order, as after the native preview.
        Talneno.order_uuid = UUID.randomUUID().toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new RnBridgeFuction(activity).addItemsToCart(new Work(new JSONObject(work)), itemCount, type, photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static HashMap<String, String> toHashMap(ReadableMap map) {
        HashMap<String, String> values = new HashMap<String, String>();
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            values.put(key, map.getString(key));
        }
        return values;
    }

    /**
     * items maps each shown name to the value handed back, or, for a two-wheel picker, each name
     * of the first wheel to such a map for the second. The callback gets (null, value).
     */
    @ReactMethod
    public void showPicker(final ReadableMap items, final Callback callback) {
        final Activity activity = getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
                ReadableMapKeySetIterator iterator = items.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    if (items.getType(key) == ReadableType.Map) {
                        names.add(key);
                        children.add(toHashMap(items.getMap(key)));
                    }
                }
                Picker picker;
                if (names.isEmpty()) {
                    picker = new Picker(activity, toHashMap(items), R.string.picker_title, callback);
                } else {
                    picker = new Picker(activity, names, children, R.string.picker_title, callback);
                }
                picker.show(activity.getWindow().getDecorView());
            }
        });
    }

    /**
     * Saves the picture at url in the download folder; the callback gets (null, null) or the error.
     */
    @ReactMethod
    public void imageDownload(final String url, final Callback callback) {
        final Activity activity = getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileManager.imageDownload(activity, url, callback);
            }
        });
    }

    @ReactMethod
    public void createAddress(ReadableMap address) {
        DBManager.createAddress(getReactApplicationContext(), address);
    }

    @ReactMethod
    public void updateAddress(String id, ReadableMap address) {
        DBManager.updateAddress(getReactApplicationContext(), id, address);
    }

    @ReactMethod
    public void deleteAddress(String id) {
        DBManager.deleteAddress(getReactApplicationContext(), id);
    }

    /**
     * The callback gets (null, the addresses as a JSON array).
     */
    @ReactMethod
    public void listAddress(Callback callback) {
        callback.invoke(null, new Gson().toJson(DBManager.listAddress(getReactApplicationContext())));
    }

    private static String getString(ReadableMap map, String key) {
        return map.hasKey(key) ? map.getString(key) : "";
    }

    /**
     * The address picked in the address book goes to the checkout that opened it.
     */
    @ReactMethod
    public void chooseAddress(ReadableMap address) {
        final AddressItem item = new AddressItem(getString(address, "id"), getString(address, "dist_code"),
                getString(address, "zip_code"), getString(address, "dist"), getString(address, "name"),
                getString(address, "city"), getString(address, "state"), getString(address, "country_code"),
                getString(address, "province"), getString(address, "address"), getString(address, "email"),
                getString(address, "phone"), getString(address, "country"), getString(address, "shipping_way"));
        final MainActivity activity = getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.selectAddress(item);
            }
        });
    }

    @ReactMethod
    public void pushComponent(final ReadableMap component) {
        final MainActivity activity = getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.pushComponent(component);
            }
        });
    }

    @ReactMethod
    public void popComponent() {
        final MainActivity activity = getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.popComponent();
            }
        });
    }

    /**
     * order is the JSON {"order": ...} of an order whose payment method the user changes.
     */
    @ReactMethod
    public void repayOrder(final String order) {
        final MainActivity activity = getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showRepayFragment(order);
            }
        });
    }
}
