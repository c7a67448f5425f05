/*
 * Stores the app's local data in SQLite through one lazily created helper, with tables for works,
 * their layers, cart and ordered items, order history and addresses; all reads and writes go
 * through static methods. Saving a design runs saveWorkAndLayer, then createWork, which upserts
 * the work by uuid and stores image paths from FileManager, then replaceLayer, which deletes the
 * work's layers and inserts one per editor element, rendering text layers through adjust. An order
 * row is a cart item while its history uuid is the empty string. createHistory inserts a history
 * row and stamps every such cart row with the history uuid, which moves them out of the cart. A
 * static listener is told about some cart changes, and a static Context set by init is used only
 * by updateHistory's background thread.
 */
package com.talneno.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.format.Time;
import android.util.Log;

import com.talneno.activity.MainActivity;
import com.talneno.dao.AddressItem;
import com.talneno.dao.EditorElement;
import com.talneno.dao.History;
import com.talneno.dao.Layer;
import com.talneno.dao.Order;
import com.talneno.dao.Work;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.ProductDataUtil;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Every public operation is a static method that fetches the shared helper through
 * getLocalSqliteInstance. Only onCreate and onUpgrade run on the instance; SQLiteOpenHelper calls
 * them when the database file is first created or when its stored version is below
 * DATABASE_VERSION.
 */
public class DBManager extends SQLiteOpenHelper {
	/**
	 * Callback for screens that show the cart. clearAll, deleteOrder and the insert branch of
	 * createOrder call it after their change. updateOrder, updateOrderPrice, deleteWork and
	 * createHistory change order rows without calling it.
	 */
	public static interface OrderItemLisener{
		void onOrderItemChanged();
	}
	
	/**
	 * Single static slot, so setting a listener replaces the previous one and setting null turns
	 * notifications off; every caller checks for null before using it.
	 */
	private static OrderItemLisener mOrderItemLisener;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops and
	 * recreates all five tables, so every saved work, layer, order, history entry and address is
	 * lost.
	 */
	private static final int DATABASE_VERSION = 6;
	
	private static final String TAG = "SqliteStorageManager";

	private static final String DETABASE_NAME = "talneno.db";
	private static final String TABLE_WORK = "table_work";
	private static final String TABLE_LAYER = "table_layer";

	/**
	 * Public, like the ORDER_ column names below, so code outside this class can name the order
	 * table and its columns.
	 */
	public static final String TABLE_ORDER = "table_order";
	private static final String TABLE_ADDRESS_INFO = "table_address_info";
	private static final String TABLE_HISTORY = "table_history";

	private static final String ADDRESS_ID = "id";
	private static final String ADDRESS_DIST_CODE = "dist_code";
	private static final String ADDRESS_ZIP_CODE = "zip_code";
	private static final String ADDRESS_DIST = "dist";
	private static final String ADDRESS_NAME = "name";
	private static final String ADDRESS_CITY = "city";
	private static final String ADDRESS_STATE = "state";
	private static final String ADDRESS_COUNTRY_CODE = "country_code";
	private static final String ADDRESS_PROVINCE = "province";
	private static final String ADDRESS_ADDRESS = "address";
	private static final String ADDRESS_EMAIL = "email";
	private static final String ADDRESS_PHONE = "phone";
	private static final String ADDRESS_COUNTRY = "country";
	private static final String ADDRESS_SHIPPING_WAY = "shipping";

	private static final String WORK_TYPE = "type";
	private static final String WORK_IS_PUBLIC = "is_public";
	private static final String WORK_UUID = "uuid";
	private static final String WORK_NAME = "name";
	private static final String WORK_COVER_IMG = "cover_image";
	/**
	 * The string is the stored column name, so changing it breaks reads of existing databases
	 * unless DATABASE_VERSION is raised to rebuild the tables.
	 */
	private static final String WORK_ORDER_IMG = "oder_image";
	/**
	 * Work.author is written to and read from the column named description.
	 */
	private static final String WORK_AUTHOR = "description";
	private static final String WORK_MODEL = "model";
	private static final String WORK_ID = "id";

	private static final String LAYER_ID = "id";
	private static final String LAYER_UUID = "uuid";
	private static final String LAYER_WORK_UUID = "work_uuid";
	private static final String LAYER_MATERIAL_NAME = "name";
	private static final String LAYER_COVER_IMG = "cover_image";
	private static final String LAYER_COLOR = "color";
	private static final String LAYER_POSITION_X = "position_x";
	private static final String LAYER_POSITION_Y = "position_y";
	private static final String LAYER_ORIENTATION = "orientation";
	private static final String LAYER_TRANSPARENT = "transparent";
	private static final String LAYER_FONT_NAME = "font_name";
	private static final String LAYER_FONT_TEXT = "font_text";
	private static final String LAYER_POSITION = "position";
	private static final String LAYER_FILTER_IMG = "image";

	private static final String LAYER_TYPE = "type";
	/**
	 * Holds Layer.filterName, in the column named creator_name.
	 */
	private static final String LAYER_FILTER_NAME = "creator_name";

	private static final String LAYER_ALIGN = "text_alignment";
	/**
	 * These two columns store Layer.scaleX and Layer.scaleY (see createLayer) and are read back
	 * into the same constructor slots by getLayerInfo and getLayerInfoOnly.
	 */
	private static final String LAYER_SPACING_X = "spacing_x";
	private static final String LAYER_SPACING_Y = "spacing_y";

	/**
	 * Stored as 1 or 0 and turned back into a boolean by comparing with 1.
	 */
	private static final String LAYER_IS_UPLOAD = "is_upload";

	public static final String ORDER_ID = "id";
	public static final String ORDER_WORK_NAME = "work_name";
	public static final String ORDER_WORK_MODEL = "work_model";
	public static final String ORDER_WORK_UUID = "work_uuid";
	public static final String ORDER_WORK_IMG_URL = "work_img_url";
	public static final String ORDER_WORK_UNI_PRICE = "work_price";
	public static final String ORDER_WORK_QUANTITY = "quantity";
	public static final String ORDER_WORK_CURRENCY = "work_currency";
	public static final String ORDER_WORK_SPECIAL_PRICE = "work_special_price";
	/**
	 * An empty string marks an item still in the shopping cart; createHistory replaces it with the
	 * history uuid when the cart is checked out.
	 */
	public static final String ORDER_HISTORY_UUID = "history_uuid";
	public static final String ORDER_TYPE = "type";

	private static final String HISTORY_ID = "history_id";
	private static final String HISTORY_ORDER_NO = "history_order_no";
	/**
	 * Unique key of table_history. With ON CONFLICT REPLACE, a second insert with the same uuid
	 * deletes the earlier row and adds a new one with a new history_id.
	 */
	private static final String HISTORY_ORDER_UUID = "history_order_uuid";
	private static final String HISTORY_DATE = "history_date";
	/**
	 * The amount columns are declared TEXT but are filled from History getters and read back with
	 * Cursor.getFloat, so reads rely on SQLite converting the stored text to a number.
	 */
	private static final String HISTORY_SUBTOTAL = "history_subtotal";

	private static final String HISTORY_CURRENCY = "history_currency";

	private static final String HISTORY_SHIPPING = "history_shipping";
	private static final String HISTORY_TOTAL = "history_total";
	private static final String HISTORY_ORDER_USERNAME = "history_username";
	private static final String HISTORY_ORDER_SHIPPING_INFO = "history_shipping_info";
	private static final String HISTORY_ORDER_BILLING_INFO = "history_billing_info";
	/**
	 * Holds the paymentInfo string passed to createHistory; when reading, both setPayment and
	 * setPaymentMethod are filled from this one column.
	 */
	private static final String HISTORY_PAYMENT_INFO = "history_credit_card_info";
	private static final String HISTORY_ORDER_STATUS = "history_order_status";

	/**
	 * Set by init and used only by updateHistory's background thread, so init must run before
	 * updateHistory is called.
	 */
	private static Context mContext;

	/**
	 * Lazily created helper shared by all static methods; it keeps the Context from the first call
	 * and ignores later contexts.
	 */
	private static DBManager sqlHelper;

	public static void setOrderItemLisener(OrderItemLisener orderItemLisener) {
		mOrderItemLisener = orderItemLisener;
	}

	/**
	 * Only stores the Context for updateHistory; it doesn't open the database or create the
	 * helper.
	 */
	public static void init(Context ctx){
		mContext = ctx;
	}

	private DBManager(Context ctx) {
		super(ctx, DETABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on first use and returns the same instance afterwards, so all methods
	 * share one SQLiteOpenHelper and its open connection.
	 */
	private static DBManager getLocalSqliteInstance(Context ctx) {
		if (sqlHelper == null) {
			sqlHelper = new DBManager(ctx);
		}
		return sqlHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Lookups use the uuid, which has no UNIQUE constraint; createWork keeps one row per uuid
		// by trying an update before it inserts. Every column except the id is NOT NULL.
		db.execSQL("create table " + TABLE_WORK + " (" + WORK_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + WORK_UUID
				+ " TEXT(100) NOT NULL, " + WORK_TYPE + " TEXT(30) NOT NULL, "
				+ WORK_NAME + " TEXT(30) NOT NULL, " + WORK_AUTHOR
				+ " TEXT(300) NOT NULL, " + WORK_MODEL + " TEXT(30) NOT NULL, "
				+ WORK_COVER_IMG + " TEXT NOT NULL, " + WORK_ORDER_IMG
				+ " TEXT NOT NULL, " + WORK_IS_PUBLIC + " INTEGER NOT NULL);");
		
		// One row per editor layer, linked to its work by work_uuid and ordered by the position
		// column. Every column is NOT NULL, so createLayer must put a value for each. The image
		// columns hold file paths rather than image data.
		db.execSQL("create table "
				+ TABLE_LAYER
				+ " ("
				+ LAYER_ID
				+ "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LAYER_WORK_UUID
				+ " TEXT(100) NOT NULL, "
				+ LAYER_UUID
				+ " TEXT(30) NOT NULL, "
				+ LAYER_MATERIAL_NAME
				+ " TEXT(30) NOT NULL, "
				+ LAYER_COVER_IMG
				+ " TEXT NOT NULL, "
				+ LAYER_POSITION_X
				+ " REAL NOT NULL, "
				+ LAYER_POSITION_Y
				+ " REAL NOT NULL, "
				+ LAYER_ORIENTATION
				+ " REAL NOT NULL, "
				+ LAYER_COLOR
				+ " TEXT(30) NOT NULL, "
				+ LAYER_TRANSPARENT
				+ " REAL NOT NULL, "
				+ LAYER_FONT_NAME
				+ " TEXT(30) NOT NULL, "
				+ LAYER_FONT_TEXT
				+ " TEXT(30) NOT NULL, "
				+ LAYER_FILTER_IMG
				+ " TEXT NOT NULL, "
				+ LAYER_TYPE
				+ " TEXT(30) NOT NULL, "
				+ LAYER_ALIGN
				+ " TEXT(30) NOT NULL, "
				+ LAYER_SPACING_X
				+ " REAL NOT NULL, "
				+ LAYER_SPACING_Y
				+ " REAL NOT NULL, "
				+ LAYER_POSITION
				+ " INTEGER NOT NULL, "
				+ LAYER_FILTER_NAME
				+ " TEXT(100) NOT NULL, "
				+ LAYER_IS_UPLOAD
				+ " INTEGER NOT NULL, "
				+ " FOREIGN KEY ("
				+ LAYER_WORK_UUID + ") REFERENCES " + TABLE_WORK
				+ " (" + WORK_UUID + "));");
		
		// Order rows serve as both cart items and purchased items. history_uuid is NOT NULL, so an
		// open cart item stores an empty string there instead of null.
		String createOrderTable = "create table "
				+ TABLE_ORDER
				+ " ("
				+ ORDER_ID
				+ "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ORDER_WORK_NAME
				+ " TEXT NOT NULL, "
				+ ORDER_WORK_MODEL
				+ " TEXT NOT NULL, "
				+ ORDER_WORK_UUID
				+ " TEXT NOT NULL, "
				+ ORDER_WORK_IMG_URL
				+ " TEXT NOT NULL, "
				+ ORDER_WORK_CURRENCY
				+ " TEXT(30) NOT NULL ,"
				+ ORDER_WORK_UNI_PRICE
				+ " REAL NOT NULL, "
				+ ORDER_WORK_QUANTITY
				+ " INTEGER NOT NULL, " + ORDER_HISTORY_UUID + " TEXT(30) NOT NULL, "
				+ ORDER_TYPE + " TEXT NOT NULL, " + ORDER_WORK_SPECIAL_PRICE + " TEXT NOT NULL);";
		Log.d(TAG, "devonevoneovneonv in database is " + createOrderTable);
		db.execSQL(createOrderTable);

		// Unlike the other tables, address columns accept null; createAddress and updateAddress
		// write an empty string for any key the map lacks.
		db.execSQL("create table " + TABLE_ADDRESS_INFO + " (" + ADDRESS_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ADDRESS_DIST_CODE
				+ " TEXT(100) ," + ADDRESS_ZIP_CODE + " TEXT(100) ,"
				+ ADDRESS_DIST + " TEXT(100) ," + ADDRESS_NAME + " TEXT(100) ,"
				+ ADDRESS_CITY + " TEXT(100) ," + ADDRESS_STATE
				+ " TEXT(100) ," + ADDRESS_COUNTRY_CODE + " TEXT(30) ,"
				+ ADDRESS_PROVINCE + " TEXT(100) ," + ADDRESS_ADDRESS
				+ " TEXT(100) ," + ADDRESS_EMAIL + " TEXT(100) ,"
				+ ADDRESS_PHONE + " TEXT(30) ," + ADDRESS_COUNTRY
				+ " TEXT(100), " + ADDRESS_SHIPPING_WAY + " TEXT(100)) ");

		// History rows keep the amounts, the status and the JSON-encoded shipping and billing
		// addresses. Their order items are found by matching table_order.history_uuid to
		// history_order_uuid.
		db.execSQL("create table " + TABLE_HISTORY + " (" + HISTORY_ID
				+ "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HISTORY_ORDER_NO + " TEXT(30) NOT NULL, "
				+ HISTORY_ORDER_UUID + " TEXT(50) NOT NULL, "

				+ HISTORY_DATE + " TEXT(100) NOT NULL, "
				+ HISTORY_SUBTOTAL + " TEXT(10) NOT NULL, "
				+ HISTORY_CURRENCY + " TEXT(10) NOT NULL, "

				+ HISTORY_SHIPPING + " TEXT(10) NOT NULL, "
				+ HISTORY_TOTAL + " TEXT(10) NOT NULL, "
				+ HISTORY_ORDER_USERNAME + " TEXT(30) NOT NULL, "
				+ HISTORY_ORDER_SHIPPING_INFO + " TEXT NOT NULL, "
				+ HISTORY_ORDER_BILLING_INFO + " TEXT NOT NULL, "
				+ HISTORY_PAYMENT_INFO + " TEXT(30) NOT NULL, "
				+ HISTORY_ORDER_STATUS + " TEXT(30) NOT NULL, "
				+ "UNIQUE (" + HISTORY_ORDER_UUID
				+ ") ON CONFLICT REPLACE);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever oldVersion is, drops all tables and rebuilds them through
		// onCreate, so no data is migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAYER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS_INFO);
		onCreate(db);
	}

	/**
	 * clear the local database
	 */
	public static void clearAll(Context ctx){
		// Empties the layer, order, work and history tables but leaves table_address_info. SQLite
		// keeps AUTOINCREMENT counters after a delete, so new ids continue after the highest id
		// used before.
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();

		db.delete(TABLE_LAYER, null, null);
		db.delete(TABLE_ORDER, null, null);
		db.delete(TABLE_WORK, null, null);
		db.delete(TABLE_HISTORY, null, null);

		// Notified because the cart rows in table_order have just been removed.
		if (mOrderItemLisener != null) {
			mOrderItemLisener.onOrderItemChanged();
		}
	}

	/**
	 * Create a Work as input
	 * 
	 * @param ctx
	 * @param work
	 */
	public static long createWork(Context ctx, Work work) {
		String where;
		String[] whereValue;
		
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		ContentValues insertValue = new ContentValues();
		insertValue.put(WORK_IS_PUBLIC, (work.isPublicWork ? 1 : 0));
		// Null fields are not put. An update then keeps the stored value, but an insert without
		// uuid, model, name, type or author breaks a NOT NULL constraint and db.insert returns -1.
		if (work.uuid != null) {
			insertValue.put(WORK_UUID, work.uuid);
		}
		if (work.model != null) {
			insertValue.put(WORK_MODEL, work.model);
		}
		if (work.name != null) {
			insertValue.put(WORK_NAME, work.name);
		}
		if (work.type != null) {
			insertValue.put(WORK_TYPE, work.type);
		}
		if (work.author != null) {
			insertValue.put(WORK_AUTHOR, work.author);
		}

		// Image paths are always written, even when the bitmap is null. Saving a work without a
		// cover or order bitmap stores an empty path and replaces any path saved before.
		String coverPhotoPath = "";
		if (work != null && work.coverImg != null) {
			// Both images of one work are passed to FileManager under names built from its uuid
			// plus a suffix, so saving the same work again reuses the same names.
			coverPhotoPath = FileManager.storageWorkPhoto(work.uuid + "_cover", work.coverImg);
		}

		String orderPhotoPath = "";
		if (work != null && work.orderImg != null) {
			orderPhotoPath = FileManager.storageWorkPhoto(work.uuid + "_order", work.orderImg);
		}

		insertValue.put(WORK_COVER_IMG, coverPhotoPath);
		insertValue.put(WORK_ORDER_IMG, orderPhotoPath);
		insertValue.put(WORK_IS_PUBLIC, (work.isPublicWork ? 1 : 0));
		
		where = WORK_UUID + "=?";
		// String.valueOf turns a null uuid into the text null. That matches no real row, so the
		// update changes nothing and the method goes on to the insert.
		whereValue = new String[] { String.valueOf(work.uuid) };
		// Upsert by uuid: try an update first and insert only when no row matched.
		long rowsAffected = db.update(TABLE_WORK, insertValue, where, whereValue);
		if (rowsAffected == 0) {
			rowsAffected = db.insert(TABLE_WORK, null, insertValue);
		}
		// The result is the count of updated rows when the work existed (usually 1). After an
		// insert it is the new row id, or -1 on failure; a new work inserted when the last used id
		// was 7 returns 8.
		return rowsAffected;
	}
	
	
	public static void deleteWork(Context ctx, String uuid) {
		String where;
		String[] whereValue;
		
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		where = WORK_UUID + "=?";
		whereValue = new String[] { String.valueOf(uuid) };
		// Removes the work row matched by uuid; its layer rows and the image files written by
		// createWork and createLayer are not touched here.
		db.delete(TABLE_WORK, where, whereValue);
		
		db = getLocalSqliteInstance(ctx).getWritableDatabase();
		where = ORDER_WORK_UUID + "=?";
		whereValue = new String[] { String.valueOf(uuid) };
		// Also removes every order row for the work, whether it is still in the cart or already
		// attached to a history entry; the order listener is not called.
		db.delete(TABLE_ORDER, where, whereValue);
	}


	public static ArrayList<Work> getPrivateWorks(Context ctx) {
		ArrayList<Work> tasks = new ArrayList<Work>();
		Cursor cursor;

		String where;
		String[] whereValue;

		where = WORK_IS_PUBLIC + "=?";
		// Matches only works stored with is_public 0; this literal must stay in step with the 1/0
		// encoding used in createWork.
		whereValue = new String[] { "0" };
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		// Newest first, since ids grow with each insert.
		cursor = db.query(TABLE_WORK, null, where, whereValue,
				null, null, WORK_ID + " desc");

		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				boolean isPublic = cursor.getInt(cursor
						.getColumnIndex(WORK_IS_PUBLIC)) == 1;
				// Bitmaps are passed as null, so no image file is read; getWork is the method that
				// loads the images.
				Work task = new Work(cursor.getString(cursor
						.getColumnIndex(WORK_UUID)), cursor.getString(cursor
						.getColumnIndex(WORK_NAME)), cursor.getString(cursor
						.getColumnIndex(WORK_AUTHOR)),
						cursor.getString(cursor.getColumnIndex(WORK_MODEL)),
						null,null, isPublic);
				tasks.add(task);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tasks;
	}
	
	/**
	 * Returns the work's text fields and public flag without reading its images.
	 */
	public static Work getWorkInfoOnly(Context ctx, String work_uuid) {
		Cursor cursor;
		Work work = null;

		String where;
		String[] whereValue;

		where = WORK_UUID + "=?";
		whereValue = new String[] { String.valueOf(work_uuid) };
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		cursor = db.query(TABLE_WORK, null, where, whereValue,
				null, null, WORK_UUID + " desc");

		// When several rows share the uuid, each pass overwrites work, so the last row read is
		// returned; with no match the result stays null.
		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				boolean isPublic = cursor.getInt(cursor
						.getColumnIndex(WORK_IS_PUBLIC)) == 1;
				work = new Work(cursor.getString(cursor
						.getColumnIndex(WORK_UUID)), cursor.getString(cursor
						.getColumnIndex(WORK_NAME)), cursor.getString(cursor
						.getColumnIndex(WORK_AUTHOR)),
						cursor.getString(cursor.getColumnIndex(WORK_MODEL)),
						null, null, isPublic);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return work;
	}

	/**
	 * Same lookup as getWorkInfoOnly but with both bitmaps loaded; null when no row has the uuid.
	 */
	public static Work getWork(Context ctx, String work_uuid) {
		Work work = null;

		String where;
		String[] whereValue;

		where = WORK_UUID + "=?";
		whereValue = new String[] { String.valueOf(work_uuid) };
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		Cursor cursor = db.query(TABLE_WORK, null, where,
				whereValue, null, null, WORK_UUID + " desc");

		// Same last-row-wins loop as getWorkInfoOnly, except that each row also reads both image
		// files through FileManager from the stored paths.
		while (cursor.moveToNext()) {
			Bitmap coverImg = FileManager.getWorkPhoto(cursor.getString(cursor
					.getColumnIndex(WORK_COVER_IMG)));
			Bitmap orderImg = FileManager.getWorkPhoto(cursor.getString(cursor
					.getColumnIndex(WORK_ORDER_IMG)));

			boolean isPublic = cursor.getInt(cursor
					.getColumnIndex(WORK_IS_PUBLIC)) == 1;
			work = new Work(cursor.getString(cursor.getColumnIndex(WORK_UUID)),
					cursor.getString(cursor.getColumnIndex(WORK_NAME)),
					cursor.getString(cursor.getColumnIndex(WORK_AUTHOR)),
					cursor.getString(cursor.getColumnIndex(WORK_MODEL)),
					coverImg, orderImg, isPublic);
		}
		cursor.close();

		return work;
	}

	/**
	 * Create a layer as input
	 * */
	private static long createLayer(Context ctx, Layer layer) {
		
		// saveWorkAndLayer calls createWork before replaceLayer, so the work row exists here. Only
		// its model is used, and only for text layers.
		Work w = DBManager.getWork(ctx, layer.workUUID);
		// layer.type holds a number as text, which LayerType maps to a name compared below. A
		// non-numeric type throws NumberFormatException before anything is written.
		String layerType = EditorElement.LayerType.get(Integer
				.parseInt(layer.type));

		// The cover image is stored for every layer type.
		String coverPath = FileManager.storageWorkPhoto(layer.uuid + "_cover",
				layer.coverImg);

		String filterPath = "";

		// Text layers don't store layer.filterImage. Their filter image is rendered again by
		// adjust from the IMG_<uuid>.png file, scaled for the work's model and tinted with the
		// layer color.
		if (layerType.equals("text")) {
			Bitmap adj = adjust(ctx, w.model, layer, false); 
			filterPath = FileManager.storageWorkPhoto(layer.uuid + "_filter",
					adj);
		}
		// Camera and photo layers store the bitmap they carry; every other type keeps an empty
		// filter path.
		if (layerType.equals("camera") || layerType.equals("photo")) {
			filterPath = FileManager.storageWorkPhoto(layer.uuid + "_filter",
					layer.filterImage);
		}

		int isUpload = 0;
		if (layer.isUpload == true) {
			isUpload = 1;
		}

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		ContentValues insertValue = new ContentValues();
		insertValue.put(LAYER_WORK_UUID, layer.workUUID);
		insertValue.put(LAYER_UUID, layer.uuid);
		insertValue.put(LAYER_MATERIAL_NAME, layer.material_name);
		insertValue.put(LAYER_COVER_IMG, coverPath);
		insertValue.put(LAYER_POSITION_X, layer.positionX);
		insertValue.put(LAYER_POSITION_Y, layer.positionY);
		insertValue.put(LAYER_ORIENTATION, layer.orientation);
		insertValue.put(LAYER_COLOR, layer.color);
		insertValue.put(LAYER_TRANSPARENT, layer.transparent);
		insertValue.put(LAYER_FONT_NAME, layer.font_name);
		insertValue.put(LAYER_FONT_TEXT, layer.font_text);
		insertValue.put(LAYER_FILTER_IMG, filterPath);
		insertValue.put(LAYER_TYPE, layer.type);
		insertValue.put(LAYER_ALIGN, layer.textAlignment);

		// The spacing columns receive the scale values, and both layer readers pass them back into
		// the same constructor arguments.
		insertValue.put(LAYER_SPACING_X, layer.scaleX);
		insertValue.put(LAYER_SPACING_Y, layer.scaleY);
		insertValue.put(LAYER_POSITION, layer.position);

		insertValue.put(LAYER_FILTER_NAME, layer.filterName);
		
		insertValue.put(LAYER_IS_UPLOAD, isUpload);

		// Returns the new row id or -1; replaceLayer ignores it.
		return db.insert(TABLE_LAYER, null, insertValue);
	}
	
	public static void deleteLayer(Context ctx, int layerId) {
		String where;
		String[] whereValue;
		
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		where = LAYER_ID + "=?";
		whereValue = new String[] { String.valueOf(layerId) };
		// Deletes by the numeric row id, not by layer uuid, so it removes at most one row.
		db.delete(TABLE_LAYER, where, whereValue);
	}


	public static int getLayerCount(Context ctx, String work_uuid) {
		Cursor cursor;
		// A null uuid counts as zero layers instead of being bound as a query argument.
		if(work_uuid == null){
			return 0;
		}

		String where;
		String[] whereValue;

		where = LAYER_WORK_UUID + "=?";
		whereValue = new String[] { work_uuid };
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		// All columns are fetched only to read the row count.
		cursor = db.query(TABLE_LAYER, null, where, whereValue,
				null, null, "id desc");

		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	public static ArrayList<Layer> getLayerFromWork(Context ctx, String uuid) {
		Cursor cursor;
		// Returns null, not an empty list, for a null uuid, so callers must handle both cases.
		if(uuid == null){
			return null;
		}
		ArrayList<Layer> layers = new ArrayList<Layer>();

		String where;
		String[] whereValue;

		where = LAYER_WORK_UUID + "=?";
		whereValue = new String[] { uuid };
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		// Sorted by id descending, so layers come back in reverse save order. If replaceLayer
		// inserts three elements as ids 10, 11 and 12 with positions 0, 1 and 2, they come back
		// here as 12, 11, 10, that is positions 2, 1, 0.
		cursor = db.query(TABLE_LAYER, null, where, whereValue,
				null, null, "id desc");
		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				Layer layer = getLayerInfo(cursor);
				layers.add(layer);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return layers;
	}

	/**
	 * Get all infor of the layer with specified layer_uuid, doesn't have ALL
	 * photo data in the layerpojo.
	 * */
	public static ArrayList<Layer> getLayerInfoOnly(Context ctx, String layer_uuid) {
		// Returns a list because nothing in the schema makes a layer uuid unique. Unlike
		// getLayerFromWork, both bitmaps are left null and no image file is read.
		ArrayList<Layer> layers = new ArrayList<Layer>();
		Cursor cursor;

		String where;
		String[] whereValue;

		where = LAYER_UUID + "=?";
		// There is no null check here, unlike getLayerCount and getLayerFromWork.
		whereValue = new String[] { layer_uuid };
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		cursor = db.query(TABLE_LAYER, null, where, whereValue,
				null, null, "id desc");

		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				boolean isUpload = cursor.getInt(cursor
						.getColumnIndex(LAYER_IS_UPLOAD)) == 1;
				Layer layer = new Layer(cursor.getInt(cursor
						.getColumnIndex(LAYER_ID)), cursor.getString(cursor
						.getColumnIndex(LAYER_WORK_UUID)), cursor
						.getString(cursor.getColumnIndex(LAYER_UUID)), cursor
						.getString(cursor.getColumnIndex(LAYER_MATERIAL_NAME)),
						null, cursor.getFloat(cursor
								.getColumnIndex(LAYER_POSITION_X)), cursor
								.getFloat(cursor.getColumnIndex(LAYER_POSITION_Y)),
								cursor.getFloat(cursor.getColumnIndex(LAYER_ORIENTATION)),
								cursor.getString(cursor.getColumnIndex(LAYER_COLOR)),
								cursor.getFloat(cursor.getColumnIndex(LAYER_TRANSPARENT)),
								cursor.getString(cursor.getColumnIndex(LAYER_FONT_NAME)),
								cursor.getString(cursor.getColumnIndex(LAYER_FONT_TEXT)),
								null, cursor.getString(cursor
										.getColumnIndex(LAYER_TYPE)),
										cursor.getString(cursor
												.getColumnIndex(LAYER_ALIGN)),
												cursor.getFloat(cursor
														.getColumnIndex(LAYER_SPACING_X)),

														cursor.getFloat(cursor
																.getColumnIndex(LAYER_SPACING_Y)), cursor.getInt(cursor
																		.getColumnIndex(LAYER_POSITION)),

																		cursor.getString(cursor
																				.getColumnIndex(LAYER_FILTER_NAME)),

																				isUpload);

				layers.add(layer);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return layers;
	}

	/**
	 * Builds a layer from the current cursor row.
	 * */
	static Layer getLayerInfo(Cursor cursor) {
		Layer layer;
		// The cursor must already be on a row of table_layer; this method doesn't move it, so the
		// caller drives the loop.
		String layerType = cursor.getString(cursor
				.getColumnIndex(LAYER_TYPE));
		String materialName = cursor.getString(cursor
				.getColumnIndex(LAYER_MATERIAL_NAME));
		Integer.parseInt(layerType);
		// Only the cover image is read from disk; the filter image of the returned layer is null.
		Bitmap coverImg = null;
		Bitmap filterImg = null;

		Log.d("loadLayer",
				"cursor.getString( cursor.getColumnIndex(LAYER_FILTER_IMG) :"
						+ cursor.getString(cursor
								.getColumnIndex(LAYER_FILTER_IMG)));

		coverImg = FileManager.getLayerPhoto(cursor.getString(cursor
				.getColumnIndex(LAYER_COVER_IMG)));

		Log.d("loadLayer", "coverImg:" + coverImg);
		boolean isUpload = cursor.getInt(cursor
				.getColumnIndex(LAYER_IS_UPLOAD)) == 1;

		layer = new Layer(cursor.getInt(cursor.getColumnIndex(LAYER_ID)),
				cursor.getString(cursor.getColumnIndex(LAYER_WORK_UUID)),
				cursor.getString(cursor.getColumnIndex(LAYER_UUID)),
				materialName,
				coverImg,
				cursor.getFloat(cursor.getColumnIndex(LAYER_POSITION_X)),
				cursor.getFloat(cursor.getColumnIndex(LAYER_POSITION_Y)),
				cursor.getFloat(cursor.getColumnIndex(LAYER_ORIENTATION)),
				cursor.getString(cursor.getColumnIndex(LAYER_COLOR)),
				cursor.getFloat(cursor.getColumnIndex(LAYER_TRANSPARENT)),
				cursor.getString(cursor.getColumnIndex(LAYER_FONT_NAME)),
				cursor.getString(cursor.getColumnIndex(LAYER_FONT_TEXT)),
				filterImg, layerType,
				cursor.getString(cursor.getColumnIndex(LAYER_ALIGN)),
				cursor.getFloat(cursor.getColumnIndex(LAYER_SPACING_X)),
				cursor.getFloat(cursor.getColumnIndex(LAYER_SPACING_Y)),
				cursor.getInt(cursor.getColumnIndex(LAYER_POSITION)),
				cursor.getString(cursor.getColumnIndex(LAYER_FILTER_NAME)),
				isUpload);

		return layer;
	}
	
	/**
	 * Table Order
	 */
	public static long createOrder(Context ctx, Order orderDetailInfo) {
		// Both branches assign it: the update branch with the number of rows changed (1 for the
		// found row), the insert branch with the new row id or -1 on failure.
		long rowsAffected = -1;
		// 1. check if an open order already exists in db
		Order existingOpenOrder = getOpenOrder(ctx, orderDetailInfo.work_uuid);

		// 2. if already exists open order, then we update the exisiting open order
		if (existingOpenOrder != null) {
			Log.d(TAG, "update existing open order id:" + existingOpenOrder.order_id
				+ "\n Detail below:\n");
			// Copying the found id makes updateOrder target that row. Only quantity and work name
			// are overwritten, so the row keeps its first saved price, image, currency, type and
			// special price. The listener is not called on this path.
			orderDetailInfo.order_id = existingOpenOrder.order_id;
			rowsAffected = updateOrder(ctx, orderDetailInfo);
		} else {
			// 3. create a new order with work_uuid
			Log.d(TAG, "no order relates to work["
					+ orderDetailInfo.work_uuid + "], creting a new one");
			// A quantity above Talneno.ORDER_WORK_MAX_COUNT is stored as the cap, and the caller's
			// Order object is changed too, so it matches what was stored.
			if (orderDetailInfo.quantity > Talneno.ORDER_WORK_MAX_COUNT) {
				orderDetailInfo.quantity = Talneno.ORDER_WORK_MAX_COUNT;
			}
			SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
			ContentValues insertValue = new ContentValues();
			insertValue.put(ORDER_WORK_UUID, orderDetailInfo.work_uuid);
			insertValue.put(ORDER_WORK_NAME, orderDetailInfo.work_name);
			insertValue.put(ORDER_WORK_MODEL, orderDetailInfo.model);
			insertValue.put(ORDER_WORK_QUANTITY, orderDetailInfo.quantity);
			insertValue.put(ORDER_WORK_UNI_PRICE, orderDetailInfo.work_price);
			insertValue.put(ORDER_WORK_IMG_URL, orderDetailInfo.thumbImageUrl);
			// historyID must be the empty string for the row to appear in getAllShoppingCartOrders
			// and getOpenOrder; a null value breaks the NOT NULL constraint and the insert returns
			// -1.
			insertValue.put(ORDER_HISTORY_UUID, orderDetailInfo.historyID);
			insertValue.put(ORDER_WORK_CURRENCY, orderDetailInfo.currency);

			insertValue.put(ORDER_TYPE, orderDetailInfo.type);
			insertValue.put(ORDER_WORK_SPECIAL_PRICE, orderDetailInfo.special_price);

			rowsAffected = db.insert(TABLE_ORDER, null, insertValue);
			Log.d(TAG, "created one new order with id:[" + rowsAffected + "]");

			if (mOrderItemLisener != null) {
				mOrderItemLisener.onOrderItemChanged();
			}
		}

		return rowsAffected;
	}
	
	/**
	 * Reports whether table inTable has a column named columnToCheck by reading the column names
	 * of an empty result. inTable is pasted into the SQL text, so it must be a plain table name.
	 * Any failure, such as a missing table, returns false and is passed to MainActivity.instabug's
	 * reportException when that field is set.
	 */
	public static boolean existsColumnInTable(Context ctx, String inTable, String columnToCheck) {	 
	    Cursor mCursor = null;
	    SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
	    try {
	        // Query no rows, only the column names are needed
	        mCursor = db.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
	 
	        // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
	        if (mCursor.getColumnIndex(columnToCheck) != -1)
	            return true;
	        else
	        	return false;
	 
	    } catch (Exception Exp) {
	        // Something went wrong. Missing the database? The table?
        	if(MainActivity.instabug != null){
        		MainActivity.instabug.reportException(Exp);
        	}
	        return false;
	 
	    } finally {
	        // Closes the cursor on every path, including the returns inside try.
	        if (mCursor != null) mCursor.close();
	    }
	}

	/**
	 * Updates only quantity and work name, matched by order_id. It caps the quantity as
	 * createOrder does and writes the capped value back into the given Order. Returns the count of
	 * rows changed, 0 when no row has that id; the listener is not called.
	 */
	public static long updateOrder(Context ctx, Order orderDetailInfo) {
		if (orderDetailInfo.quantity > Talneno.ORDER_WORK_MAX_COUNT) {
			orderDetailInfo.quantity = Talneno.ORDER_WORK_MAX_COUNT;
		}
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		ContentValues updateValue = new ContentValues();
		Log.d(TAG, "updating order id[" + orderDetailInfo.order_id + "] ," + "\n----work_uuid:"
				+ orderDetailInfo.work_uuid + "\n---quantity:" + orderDetailInfo.quantity);
		updateValue.put(ORDER_WORK_QUANTITY, orderDetailInfo.quantity);
		updateValue.put(ORDER_WORK_NAME, orderDetailInfo.work_name);
		String where = ORDER_ID + " = ? ";
		String[] whereArgs = { String.valueOf(orderDetailInfo.order_id) };
		long rowAffected = db.update(TABLE_ORDER, updateValue, where, whereArgs);
		Log.d(TAG, "updated [" + rowAffected + "] order");
		return rowAffected;
	}
	
	/**
	 * Sets the unit price on every order row of the work, matched by work uuid. Rows already
	 * attached to a history entry get the new price as well as the cart row.
	 */
	public static long updateOrderPrice(Context ctx, String uuid, double price) {

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		ContentValues updateValue = new ContentValues();
		updateValue.put(ORDER_WORK_UNI_PRICE, price);
		String where = ORDER_WORK_UUID + " = ? ";
		String[] whereArgs = { String.valueOf(uuid) };
		long rowAffected = db.update(TABLE_ORDER, updateValue, where, whereArgs);
		return rowAffected;
	}

	public static int deleteOrder(Context ctx, int orderId) {
		String where;
		String[] whereValue;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		where = ORDER_ID + "=?";
		whereValue = new String[] { String.valueOf(orderId) };
		// The listener is called even when no row matched and deleted is 0.
		int deleted = db.delete(TABLE_ORDER, where, whereValue);
		if (mOrderItemLisener != null) {
			mOrderItemLisener.onOrderItemChanged();
		}
		return deleted;
	}

	public static ArrayList<Order> getAllShoppingCartOrders(Context ctx) {
		ArrayList<Order> orderDetailInfos = new ArrayList<Order>();
		Cursor cursor;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();
		String where = ORDER_HISTORY_UUID + " = ?";
		// Open cart items are the rows whose history uuid is the empty string; they are listed
		// newest first.
		String[] whereValue = { "" };
		cursor = db.query(TABLE_ORDER, null, where, whereValue,
				null, null, ORDER_ID + " desc");

		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				Order orderDetailInfo = newOrderDetailInfoFromCursor(cursor);
				orderDetailInfos.add(orderDetailInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return orderDetailInfos;
	}

	private static ArrayList<Order> getOrderDetailInfoFromHistoryUUID(Context ctx, String hisUUID) {
		ArrayList<Order> orderDetailInfos = new ArrayList<Order>();
		Cursor cursor;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();
		String where = ORDER_HISTORY_UUID + "=?";
		String[] whereValue = { hisUUID };

		cursor = db.query(TABLE_ORDER, null, where, whereValue,
				null, null, ORDER_ID + " desc");

		if (cursor.getCount() > 0) {
			// A fresh cursor starts before the first row, so moveToNext visits every row here.
			while (cursor.moveToNext()) {
				Order orderDetailInfo = newOrderDetailInfoFromCursor(cursor);
				orderDetailInfos.add(orderDetailInfo);
			}
		}
		cursor.close();

		return orderDetailInfos;
	}

	private static Order getOpenOrder(Context ctx, String work_uuid) {
		Cursor cursor;
		Order orderDetailInfo = null;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		// Looks for a cart row (empty history uuid) for the work; if several exist, the ordering
		// makes the one with the highest id win.
		String where = ORDER_WORK_UUID + "=? and " + ORDER_HISTORY_UUID + "=?";
		String[] whereValue = { work_uuid, "" };

		cursor = db.query(TABLE_ORDER, null, where, whereValue,
				null, null, ORDER_ID + " desc");
		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			orderDetailInfo = newOrderDetailInfoFromCursor(cursor);
		}
		cursor.close();
		return orderDetailInfo;
	}

	private static Order newOrderDetailInfoFromCursor(Cursor cursor) {
		Order orderDetailInfo;
		// Chooses the constructor arguments by whether the cursor has a type column; without one,
		// the type is passed as null. With table_order as onCreate builds it and all-column
		// queries, the second branch is the one taken.
		if (cursor.getColumnIndex(ORDER_TYPE) == -1) {
			orderDetailInfo = new Order(
					cursor.getInt(cursor.getColumnIndex(ORDER_ID)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_NAME)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_MODEL)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_UUID)),
					cursor.getInt(cursor.getColumnIndex(ORDER_WORK_QUANTITY)),
					cursor.getDouble(cursor.getColumnIndex(ORDER_WORK_UNI_PRICE)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_IMG_URL)),
					cursor.getString(cursor.getColumnIndex(ORDER_HISTORY_UUID)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_CURRENCY)), null,
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_SPECIAL_PRICE)));
		} else {
			orderDetailInfo = new Order(
					cursor.getInt(cursor.getColumnIndex(ORDER_ID)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_NAME)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_MODEL)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_UUID)),
					cursor.getInt(cursor.getColumnIndex(ORDER_WORK_QUANTITY)),
					cursor.getDouble(cursor.getColumnIndex(ORDER_WORK_UNI_PRICE)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_IMG_URL)),
					cursor.getString(cursor.getColumnIndex(ORDER_HISTORY_UUID)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_CURRENCY)),
					cursor.getString(cursor.getColumnIndex(ORDER_TYPE)),
					cursor.getString(cursor.getColumnIndex(ORDER_WORK_SPECIAL_PRICE)));
		}

		return orderDetailInfo;
	}

	/***************** HISTORY ********************/

	public static long createHistory(Context ctx, History hitsory, String paymentInfo) {
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();

		ContentValues insertValue = new ContentValues();

		// The date is stored as zero-padded day/month/four-digit year in the device's local time,
		// not in SQLite's default date format.
		Time now = new Time();
		now.setToNow();
		String snapshotTime = now.format("%d/%m/%Y");

		// The order number, uuid, status and amount getters feed NOT NULL columns, so none of them
		// may return null.
		insertValue.put(HISTORY_ORDER_NO, hitsory.getOrderNo());
		insertValue.put(HISTORY_ORDER_UUID, hitsory.getUuid());

		insertValue.put(HISTORY_CURRENCY, hitsory.getCurrency());
		insertValue.put(HISTORY_SUBTOTAL, hitsory.getSubTotal());
		insertValue.put(HISTORY_SHIPPING, hitsory.getShippingFee());

		insertValue.put(HISTORY_DATE, snapshotTime);

		insertValue.put(HISTORY_TOTAL, hitsory.getPrice());
		// The user name column always gets the text NA.
		insertValue.put(HISTORY_ORDER_USERNAME, "NA");

		Gson gson = new Gson();
		// Addresses are stored as Gson JSON and read back as AddressItem by
		// getAllHistoryDetailInfos and getHistoryDetail, so AddressItem's fields define the stored
		// form.
		insertValue.put(HISTORY_ORDER_SHIPPING_INFO,
				gson.toJson(hitsory.getShippingInfo()).toString());
		insertValue.put(HISTORY_ORDER_BILLING_INFO,
				gson.toJson(hitsory.getBillingInfo()).toString());

		insertValue.put(HISTORY_PAYMENT_INFO, paymentInfo);
		insertValue.put(HISTORY_ORDER_STATUS, hitsory.getStatus());

		db.insert(TABLE_HISTORY, null, insertValue);

		// attach all open orders to the new history entry
		ContentValues updateValue = new ContentValues();
		updateValue.put(ORDER_HISTORY_UUID, hitsory.getUuid());
		String where = ORDER_HISTORY_UUID + " = ? ";
		String[] whereArgs = { "" };
		// Returns how many cart rows were moved into this history entry. With three items in the
		// cart it returns 3; with an empty cart it returns 0, though the history row is still
		// inserted. The insert and this update are separate statements with no transaction around
		// them, and the listener is not called.
		long rowAffected = db.update(TABLE_ORDER, updateValue, where,
				whereArgs);
		return rowAffected;
	}

	public static void deleteHistory(Context ctx,String uuid) {
		String where;
		String[] whereValue;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		where = HISTORY_ORDER_UUID + "=?";
		whereValue = new String[] { String.valueOf(uuid) };
		// Only the history row is removed; its order rows keep the history uuid, so they neither
		// return to the cart nor get deleted.
		db.delete(TABLE_HISTORY, where, whereValue);
	}
	
	public static ArrayList<History> getAllHistoryDetailInfos(Context ctx) {
		ArrayList<History> list = new ArrayList<History>();
		Cursor cursor;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();
		// Newest first. Each history row triggers one more query to load its order items, so the
		// cost grows with the number of entries.
		cursor = db.query(TABLE_HISTORY, null, null, null, null,
				null, HISTORY_ID + " desc");

		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				String hisUUID = cursor.getString(cursor
						.getColumnIndex(HISTORY_ORDER_UUID));
				ArrayList<Order> orderInfos = getOrderDetailInfoFromHistoryUUID(ctx, hisUUID);

				History history = new History();
				history.setOrderNo(cursor.getString(cursor.getColumnIndex(HISTORY_ORDER_NO)));
				history.setUuid(cursor.getString(cursor.getColumnIndex(HISTORY_ORDER_UUID)));

				history.setCreatedDate(cursor.getString(cursor.getColumnIndex(HISTORY_DATE)));
				// Amounts come back as floats from the TEXT columns written by createHistory.
				history.setSubTotal(cursor.getFloat(cursor.getColumnIndex(HISTORY_SUBTOTAL)));
				history.setShippingFee(cursor.getFloat(cursor.getColumnIndex(HISTORY_SHIPPING)));

				history.setTotal(cursor.getFloat(cursor.getColumnIndex(HISTORY_TOTAL)));

				// Payment and payment method are both set from the same stored paymentInfo string.
				history.setPayment(cursor.getString(cursor
						.getColumnIndex(HISTORY_PAYMENT_INFO)));
				history.setPaymentMethod(cursor.getString(cursor
						.getColumnIndex(HISTORY_PAYMENT_INFO)));
				history.setStatus(cursor.getString(cursor
						.getColumnIndex(HISTORY_ORDER_STATUS)));
				
				history.setOrderItems(orderInfos);

				history.setUserName(cursor.getString(cursor
						.getColumnIndex(HISTORY_ORDER_USERNAME)));
				history.setCurrency(cursor.getString(cursor
						.getColumnIndex(HISTORY_CURRENCY)));

				// Parses the JSON written by createHistory back into AddressItem objects.
				Gson gs = new Gson();
				history.setShippingInfo(gs.fromJson(
						cursor.getString(cursor.getColumnIndex(HISTORY_ORDER_SHIPPING_INFO)),
						AddressItem.class));
				history.setBillingInfo(gs.fromJson(
						cursor.getString(cursor.getColumnIndex(HISTORY_ORDER_BILLING_INFO)),
						AddressItem.class));

				list.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	public static History getHistoryDetail(Context ctx, String uuid) {
		Cursor cursor;

		History history = null;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		String where = HISTORY_ORDER_UUID + "=?";
		String[] whereValue = { uuid };

		cursor = db.query(TABLE_HISTORY, null, where, whereValue,
				null, null, HISTORY_ID + " desc");

		// The uuid is unique in table_history, so at most one row matches; with none, null is
		// returned.
		if (cursor.moveToNext()) {
			String hisUUID = cursor.getString(cursor
					.getColumnIndex(HISTORY_ORDER_UUID));
			ArrayList<Order> orderInfos = getOrderDetailInfoFromHistoryUUID(ctx, hisUUID);

			history = new History();
			history.setOrderNo(cursor.getString(cursor
					.getColumnIndex(HISTORY_ORDER_NO)));
			history.setUuid(cursor.getString(cursor
					.getColumnIndex(HISTORY_ORDER_UUID)));

			history.setCreatedDate(cursor.getString(cursor
					.getColumnIndex(HISTORY_DATE)));
			history.setSubTotal(cursor.getFloat(cursor
					.getColumnIndex(HISTORY_SUBTOTAL)));
			history.setShippingFee(cursor.getFloat(cursor
					.getColumnIndex(HISTORY_SHIPPING)));

			history.setTotal(cursor.getFloat(cursor.getColumnIndex(HISTORY_TOTAL)));

			history.setPayment(cursor.getString(cursor
					.getColumnIndex(HISTORY_PAYMENT_INFO)));
			history.setPaymentMethod(cursor.getString(cursor
					.getColumnIndex(HISTORY_PAYMENT_INFO)));
			history.setStatus(cursor.getString(cursor
					.getColumnIndex(HISTORY_ORDER_STATUS)));
			
			history.setOrderItems(orderInfos);

			history.setUserName(cursor.getString(cursor
					.getColumnIndex(HISTORY_ORDER_USERNAME)));
			history.setCurrency(cursor.getString(cursor
					.getColumnIndex(HISTORY_CURRENCY)));

			Gson gs = new Gson();
			history.setShippingInfo(gs.fromJson(
					cursor.getString(cursor
							.getColumnIndex(HISTORY_ORDER_SHIPPING_INFO)),
							AddressItem.class));
			history.setBillingInfo(gs.fromJson(
					cursor.getString(cursor
							.getColumnIndex(HISTORY_ORDER_BILLING_INFO)),
							AddressItem.class));
		}
		cursor.close();

		return history;
	}
	
	/**
	 * Translates a date in sqlite's default format (yyyy-MM-dd HH:mm:ss) to the given
	 * SimpleDateFormat pattern in the local time zone.
	 * @param newFormat SimpleDateFormat pattern of the result
	 * @param databaseDefaultDate date in yyyy-MM-dd HH:mm:ss
	 * @return the formatted date, or null if it can't be parsed
	 */
	public static String getNewTimeFormatFromSqliteDateFormat(String newFormat, String databaseDefaultDate){
        Date date = null;
		
        String savedDate = null;
		try {
			// The input is parsed in the device's default time zone and formatted in
			// Calendar.getInstance().getTimeZone(), which is the same zone. Only the layout
			// changes and the clock time is kept, so a dd/MM/yyyy pattern gives the same calendar
			// day as the input.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(databaseDefaultDate);
			System.out.println(date);
	        SimpleDateFormat sdf = new SimpleDateFormat(newFormat);

	        sdf.setTimeZone( Calendar.getInstance().getTimeZone() );
	        savedDate = sdf.format(date);
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return savedDate;
	}

	public static String saveWorkAndLayer(final Context ctx, final ArrayList<EditorElement> elements, Work work) {
		// A null or empty uuid gets a new random one, written into the given Work so that the
		// caller's object and the returned value agree.
		if (work.uuid == null || work.uuid.equals("")) {
			work.uuid = UUID.randomUUID().toString();
		}
		// The work row must be written before the layers because createLayer reads the work's
		// model back through getWork.
		createWork(ctx, work);
		// Passing null elements saves only the work and keeps its existing layers; an empty list
		// instead deletes them all in replaceLayer.
		if (elements != null) {
			replaceLayer(ctx, elements, work.uuid);
		}

		return work.uuid;
	}

	/**
	 * Replaces all layers of the work with the given elements.
	 * */
	private static synchronized void replaceLayer(final Context ctx, ArrayList<EditorElement> elements,
			String workUUID) {
		// Being static synchronized, the method locks DBManager.class, so two replaceLayer calls
		// don't interleave their delete and inserts. The other static methods take no such lock.
		if (elements != null) {
			String where;
			String[] whereValue;

			// remove the old layers, then save every element as a new layer
			SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
			where = LAYER_WORK_UUID + "=?";
			whereValue = new String[] { String.valueOf(workUUID) };
			// Old layers are deleted first, so after the loop the table holds exactly the given
			// elements; no transaction wraps the delete and the inserts.
			db.delete(TABLE_LAYER, where, whereValue);
			
			final int size = elements.size();
			// ctx must be a MainActivity because it is cast to reach its Handler; any other
			// Context throws ClassCastException.
			for(int i = 0; i < elements.size(); i++) {
				final int curr = i;
				((MainActivity)ctx).getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						// The progress text is the saving string followed by the 1-based count;
						// the third of five layers shows <saving text>.3/5. Each update is posted
						// to the handler, and the loop doesn't wait for it.
						NetworkManager.updateProgressDialog(ctx, ctx.getResources()
								.getString(R.string.saving) + "." + (curr+1) + "/" + size);
					}
				});
				EditorElement element = elements.get(i);
				Layer layer = element.toLayer();
				layer.workUUID = workUUID;
				// The list index becomes the stored position, so the editor's element order is
				// kept even though reads sort by id.
				layer.position = i;

				createLayer(ctx, layer);
			}
		}
	}
	
	/**
	 * Table Address
	 */
	public static long createAddress(Context ctx,ReadableMap map) {
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		ContentValues insertValue = new ContentValues();
		String dist_code = "";
		String zip_code = "";
		String dist = "";
		String name = "";
		String city = "";
		String state = "";
		String country_code = "";
		String province = "";
		String address = "";
		String email = "";
		String phone = "";
		String country = "";
		String shipping_way = "";
		// Any key absent from the map leaves its column as an empty string.
		if (map.hasKey("name"))
			name = map.getString("name");
		if (map.hasKey("email"))
			email = map.getString("email");
		if (map.hasKey("phone"))
			phone = map.getString("phone");
		if (map.hasKey("country"))
			country = map.getString("country");
		if (map.hasKey("province"))
			province = map.getString("province");
		if (map.hasKey("dist"))
			dist = map.getString("dist");
		if (map.hasKey("city"))
			city = map.getString("city");
		if (map.hasKey("state"))
			state = map.getString("state");
		if (map.hasKey("country_code"))
			country_code = map.getString("country_code");
		if (map.hasKey("address"))
			address = map.getString("address");
		if (map.hasKey("dist_code"))
			dist_code = map.getString("dist_code");
		if (map.hasKey("zip_code"))
			zip_code = map.getString("zip_code");
		if (map.hasKey("shipping_way"))
			shipping_way = map.getString("shipping_way");

		insertValue.put(ADDRESS_DIST_CODE, dist_code);
		insertValue.put(ADDRESS_ZIP_CODE, zip_code);
		insertValue.put(ADDRESS_DIST, dist);
		insertValue.put(ADDRESS_NAME, name);
		insertValue.put(ADDRESS_CITY, city);
		insertValue.put(ADDRESS_STATE, state);
		insertValue.put(ADDRESS_COUNTRY_CODE, country_code);
		insertValue.put(ADDRESS_PROVINCE, province);
		insertValue.put(ADDRESS_ADDRESS, address);
		insertValue.put(ADDRESS_EMAIL, email);
		insertValue.put(ADDRESS_PHONE, phone);
		insertValue.put(ADDRESS_COUNTRY, country);
		insertValue.put(ADDRESS_SHIPPING_WAY, shipping_way);

		// Returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_ADDRESS_INFO, null, insertValue);
	}

	public static ArrayList<AddressItem> listAddress(Context ctx) {
		ArrayList<AddressItem> address = new ArrayList<AddressItem>();

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getReadableDatabase();

		// Newest address first.
		Cursor cursor = db.query(TABLE_ADDRESS_INFO, null, null,
				null, null, null, ADDRESS_ID + " desc");

		if (cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			do {
				AddressItem addressItem = newBillingInfoFromCursor(cursor);
				address.add(addressItem);
			} while (cursor.moveToNext());

		}
		cursor.close();

		return address;
	}

	private static AddressItem newBillingInfoFromCursor(Cursor cursor) {
		// The integer id is read as a String. All fourteen arguments are read as Strings, so a
		// swap still compiles, and their order must follow AddressItem's constructor exactly.
		AddressItem addressItem = new AddressItem(
				cursor.getString(cursor.getColumnIndex(ADDRESS_ID)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_DIST_CODE)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_ZIP_CODE)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_DIST)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_NAME)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_CITY)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_STATE)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_COUNTRY_CODE)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_PROVINCE)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_ADDRESS)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_EMAIL)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_PHONE)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_COUNTRY)),
				cursor.getString(cursor.getColumnIndex(ADDRESS_SHIPPING_WAY)));
		return addressItem;
	}

	public static long deleteAddress(Context ctx,String id) {
		String where;
		String[] whereValue;

		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		where = ADDRESS_ID + "=?";
		whereValue = new String[] { String.valueOf(id) };
		// Returns the number of rows deleted, 0 when no address has that id.
		return db.delete(TABLE_ADDRESS_INFO, where, whereValue);
	}

	public static long updateAddress(Context ctx,String id, ReadableMap map) {
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		ContentValues updateValue = new ContentValues();
		String dist_code = "";
		String zip_code = "";
		String dist = "";
		String name = "";
		String city = "";
		String state = "";
		String country_code = "";
		String province = "";
		String address = "";
		String email = "";
		String phone = "";
		String country = "";
		String shipping_way = "";
		// This replaces the whole row rather than updating part of it: any key missing from the
		// map overwrites its stored value with an empty string.
		if (map.hasKey("name"))
			name = map.getString("name");
		if (map.hasKey("email"))
			email = map.getString("email");
		if (map.hasKey("phone"))
			phone = map.getString("phone");
		if (map.hasKey("country"))
			country = map.getString("country");
		if (map.hasKey("province"))
			province = map.getString("province");
		if (map.hasKey("dist"))
			dist = map.getString("dist");
		if (map.hasKey("city"))
			city = map.getString("city");
		if (map.hasKey("state"))
			state = map.getString("state");
		if (map.hasKey("country_code"))
			country_code = map.getString("country_code");
		if (map.hasKey("address"))
			address = map.getString("address");
		if (map.hasKey("dist_code"))
			dist_code = map.getString("dist_code");
		if (map.hasKey("zip_code"))
			zip_code = map.getString("zip_code");
		if (map.hasKey("shipping_way"))
			shipping_way = map.getString("shipping_way");

		updateValue.put(ADDRESS_DIST_CODE, dist_code);
		updateValue.put(ADDRESS_ZIP_CODE, zip_code);
		updateValue.put(ADDRESS_DIST, dist);
		updateValue.put(ADDRESS_NAME, name);
		updateValue.put(ADDRESS_CITY, city);
		updateValue.put(ADDRESS_STATE, state);
		updateValue.put(ADDRESS_COUNTRY_CODE, country_code);
		updateValue.put(ADDRESS_PROVINCE, province);
		updateValue.put(ADDRESS_ADDRESS, address);
		updateValue.put(ADDRESS_EMAIL, email);
		updateValue.put(ADDRESS_PHONE, phone);
		updateValue.put(ADDRESS_COUNTRY, country);
		updateValue.put(ADDRESS_SHIPPING_WAY, shipping_way);
		String where = ADDRESS_ID + "=?";
		String[] whereValue = { String.valueOf(id) };

		// Returns the number of rows changed, 0 for an unknown id.
		return db.update(TABLE_ADDRESS_INFO, updateValue, where,
				whereValue);
	}
	
	public static void updateHistory(final String order_uuid, final String status) {
		// The update runs on a new thread and the method returns at once, so the caller gets no
		// result and can't tell when the change lands. The thread uses mContext, so init must have
		// been called.
		new Thread() {
			@Override
			public void run() {
				SQLiteDatabase db = getLocalSqliteInstance(mContext).getWritableDatabase();
				ContentValues updateValue = new ContentValues();
				updateValue.put(HISTORY_ORDER_STATUS, status);
				String where = HISTORY_ORDER_UUID + " =? ";
				String[] whereArgs = { order_uuid };
				db.update(TABLE_HISTORY, updateValue, where, whereArgs);
			}
		}.start();
	}
	
	public static void clearHistory(Context ctx) {
		SQLiteDatabase db = getLocalSqliteInstance(ctx).getWritableDatabase();
		// Only history rows are removed; the order rows attached to them keep their history uuid.
		db.delete(TABLE_HISTORY, null, null);
	}
	
	/**
	 * Renders a text layer's bitmap for storage. It reads IMG_<layer uuid>.png and scales it by a
	 * factor built from the layer's scale and the product size of model. It then centres the
	 * result on a canvas twice the source size and fills the drawn pixels with the layer color.
	 * createLayer passes false for fixForV15.
	 */
	public static Bitmap adjust(Context ctx, String model, Layer layer, boolean fixForV15) {
		// Spec[0] and Spec[1] are read as the product width and height for the model.
		float[] Spec = ProductDataUtil.getProductWidthHeight(model);

		float rawW = Spec[0];
		float rawH = Spec[1];

		
		// Fits the product into the Talneno.modelWidth by modelHeight box by height, switching to
		// a fit by width when the resulting width overflows. For a 100 by 200 product in a 300 by
		// 500 box, scaleByH is 2.5, tracingW is 250 and tracingX is 150 - 125 = 25, so the fit by
		// height stays. A 200 by 200 product gives tracingW 500 and tracingX 150 - 250 = -100, so
		// scale becomes scaleByW, 1.5.
		float scaleByH = (float) Talneno.modelHeight / rawH;
		float scaleByW = (float) Talneno.modelWidth / rawW;
		float scale = scaleByH;
		int tracingW = (int) (rawW * scale);

		int tracingX = Talneno.modelWidth / 2 - tracingW / 2;
		if (tracingX < 0) {
			scale = scaleByW;
		}

		float scale_x = 0.0f;
		float scale_y = 0.0f;

		// Types 1 and 2 halve the layer scale, type 10 uses scaleX for both axes, and other types
		// multiply by Talneno.EditorViewSize / 2500; all divide by the fit scale. For type 1 with
		// scaleY 2 and scale 2.5, scale_y is 2 / 2.5 * 0.5 = 0.4.
		if (Integer.parseInt(layer.type) == 1 || Integer.parseInt(layer.type) == 2) {
			scale_x = layer.scaleX / scale * 0.5f;
			scale_y = layer.scaleY / scale * 0.5f;
		} else if (Integer.parseInt(layer.type) == 10) {
			scale_x = layer.scaleX / scale;
			scale_y = layer.scaleX / scale;			
		} else {
			scale_x = layer.scaleX * Talneno.EditorViewSize / 2500.0f / scale;
			scale_y = layer.scaleY * Talneno.EditorViewSize / 2500.0f / scale;
		}

		String fileName = "IMG_" + layer.uuid + ".png";
		String photoPath = FileManager.getTalneNoDirAllApiLevels()
				.getAbsolutePath() + "/" + fileName;

		// The source image must already exist as IMG_<layer uuid>.png in the TalneNo directory.
		// decodeFile returns null for a missing or unreadable file, and the size reads below would
		// then throw.
		Bitmap tm = BitmapFactory.decodeFile(photoPath);

		Matrix m = new Matrix();

		// The drawing uses scale_y for both axes.
		float scaleFactor = scale_y;

		if (fixForV15 == true) {
			float fix = 1080.0f / Talneno.EditorViewSize;
			Log.d("qqq", "fix" + "-----" + fix);
		}

		m.postScale(scaleFactor, scaleFactor);

		// The canvas is twice the source width and height so that the scaled image has room around
		// the centre; ARGB_4444 keeps an alpha channel for the tint step.
		Bitmap bm = Bitmap.createBitmap(tm.getWidth() * 2, tm.getHeight() * 2,
				Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bm);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		c.save();
		int scaledW = (int) (tm.getWidth() * scaleFactor);
		int scaledH = (int) (tm.getHeight() * scaleFactor);
		// dX and dY shift the scaled image so its centre lands on the canvas centre. With a 100 by
		// 50 source and factor 0.4, the scaled size is 40 by 20, dX = 20 - 100 = -80 and dY = 10 -
		// 50 = -40. Translating by 80, 40 then puts the image at 80..120 by 40..60, centred on the
		// 200 by 100 canvas.
		int dX = scaledW / 2 - tm.getWidth() * 2 / 2;
		int dY = scaledH / 2 - tm.getHeight() * 2 / 2;
		c.translate(-dX, -dY);
		c.drawBitmap(tm, m, paint);
		// restore drops the translation so the tint below covers the whole canvas.
		c.restore();

		// tint the drawn text with the layer color
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps only pixels already drawn and replaces their colour, so transparent areas
		// stay clear. parseColor throws IllegalArgumentException for a colour string it can't
		// parse.
		paint.setColor(Color.parseColor(layer.color));
		paint.setAntiAlias(true);
		// setAlpha, called after setColor, overrides the colour's own alpha. layer.transparent is
		// cast to int and used as a 0 to 255 value, so 127.9 becomes 127.
		paint.setAlpha((int) (layer.transparent));
		c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);

		// createLayer stores the returned bitmap as the text layer's filter image.
		return bm;
	}

}
