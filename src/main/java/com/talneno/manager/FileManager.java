/*
 * Saves and loads bitmaps in a "TalneNo" folder on external storage, and downloads images with
 * Picasso into the external "download" folder. getTalneNoDirAllApiLevels resolves that folder and
 * creates it with a .nomedia marker the first time storage is mounted; the save, exists and bounds
 * methods build "IMG_<name>.png" style paths inside it. imageDownload names the file after the
 * URL's last segment and wraps the React Native callback in a DownloadTarget, held in
 * pendingTargets until Picasso reports back. On load, the bitmap is written as JPEG on a new
 * thread, and the callback gets (null, null) or an error message.
 */
package com.talneno.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.talneno.activity.MainActivity;
import com.talneno.me.Talneno;
import com.facebook.react.bridge.Callback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class FileManager {

	/**
	 * Folder name under the external storage root, also used to build the .nomedia marker path.
	 */
	private static final String EXT_STORAGE_PATH_PREEFIX = "TalneNo";
	/**
	 * Targets of the downloads still loading, kept strongly reachable until Picasso delivers to them.
	 */
	private static final Set<Target> pendingTargets = new HashSet<Target>();
	private URL url = null;
	/**
	 * One per download, with its own callback and file name.
	 */
	private static class DownloadTarget implements Target {
		/**
		 * Gets two null arguments on success, or one error message string on failure.
		 */
		private final Callback fbCb;
		/**
		 * Last segment of the download URL, used as the file name under the external "download"
		 * folder.
		 */
		private final String fileName;

		DownloadTarget(final Callback fbCb, final String fileName) {
			this.fbCb = fbCb;
			this.fileName = fileName;
		}

		@SuppressWarnings("ResultOfMethodCallIgnored")
		@Override
		public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
			// The Runnable below refers to this target's fields, so the target stays reachable
			// while the file is written even after removal.
			pendingTargets.remove(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.e("devtag", "into picasso run");
					// The "download" folder is not created here; if it is absent, createNewFile
					// throws IOException and the callback receives that message.
					File file = new File(Environment.getExternalStorageDirectory() + "/download/" + fileName);
					FileOutputStream ostream = null;
					try {
						// The result is ignored: an existing file is simply truncated by the
						// stream below. The content is JPEG whatever extension the URL had.
						file.createNewFile();
						ostream = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
						ostream.flush();
						ostream.close();
						fbCb.invoke(null, null);
						Log.e("devtag", "download success");
					} catch (IOException e) {
						// Closes the stream on failure; a close error is dropped so that the
						// original error is the one reported.
						if (ostream != null) {
							try {
								ostream.close();
							} catch (IOException closeEx) {
							}
						}
						Log.e("IOException", e.getLocalizedMessage());
						fbCb.invoke(e.getMessage());
					}
				}
			}).start();
		}

		@Override
		public void onBitmapFailed(final Drawable errorDrawable) {
			pendingTargets.remove(this);
			fbCb.invoke("download failed");
		}

		@Override
		public void onPrepareLoad(final Drawable placeHolderDrawable) {
		}
	}

	// get project dir
	public static File getTalneNoDirAllApiLevels() {
		// Created only when external storage is mounted; otherwise reads and writes in it fail.
		File file = new File(Environment.getExternalStorageDirectory(), EXT_STORAGE_PATH_PREEFIX);
		// When storage is not mounted, the File is returned without creating anything.
		if (isExternalStorageWritable()) {
			if (!file.exists()) {
				// The .nomedia marker, which hides the folder from the media scanner, is added
				// only when the folder is first made.
				file.mkdirs();
				try {
					new File(Environment.getExternalStorageDirectory() + "/" + EXT_STORAGE_PATH_PREEFIX + "/.nomedia").createNewFile();
				} catch (IOException ex) {
					if (MainActivity.instabug != null) {
						MainActivity.instabug.reportException(ex);
					}
					ex.printStackTrace();
				}
			}
		}
		return file;
	}

	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as not writable.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isWorkImageExist(final String imgName) {
		// Example: imgName "42" gives "IMG_42.png", the same name storageWorkPhoto writes.
		String name = "IMG_" + imgName + ".png";

		String savePath = "";

		File path = FileManager.getTalneNoDirAllApiLevels();
		savePath = path.getAbsolutePath() + "/" + name;

		return new File(savePath).exists();
	}

	/**
	 * Returns the target path even when writing failed, so the return value doesn't show success.
	 */
	public static String storageWorkPhoto(final String imgName, final Bitmap b) {
		String path = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/";
		String savePath = "";

		String name = "IMG_" + imgName + ".png";
		savePath = path + name;
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(savePath);

			// PNG is lossless, so the quality value 100 has no effect; the stream is closed in
			// finally.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception ex) {
			if (MainActivity.instabug != null) {
				MainActivity.instabug.reportException(ex);
			}
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				if (MainActivity.instabug != null) {
					MainActivity.instabug.reportException(ex);
				}
				ex.printStackTrace();
			}
		}
		return savePath;
	}

	/**
	 * img is the complete file name here, with no "IMG_" prefix or extension added.
	 */
	public static void saveImage(final String img, final Bitmap image) {
		String path = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/";

		File file = new File(path, img);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException ex) {
			if (MainActivity.instabug != null) {
				MainActivity.instabug.reportException(ex);
			}
			ex.printStackTrace();
		} catch (IOException ex) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException closeEx) {
				}
			}
			if (MainActivity.instabug != null) {
				MainActivity.instabug.reportException(ex);
			}
			ex.printStackTrace();
		}
	}

	public static Bitmap getWorkPhoto(final String path) {
		return getBitmapFromPath(path);
	}

	public static Bitmap getLayerPhoto(final String path) {
		return getBitmapFromPath(path);
	}

	private static Bitmap getBitmapFromPath(final String path) {
		Bitmap bmp = null;
		File file = new File(path);
		if (!file.exists()) {
			// missing file yields null
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full size with 8 bytes...
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bmp = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
		}

		return bmp;
	}

	public static Bitmap getBitmapFromPath(final String path, final int inSampleSize) {
		Bitmap bmp = null;
		File file = new File(path);
		if (!file.exists()) {
			// missing file yields null
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Example: 4 turns a 4000x3000 image into 1000x750; values below 1 act as 1.
			options.inSampleSize = inSampleSize;
			bmp = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
		}

		return bmp;
	}

	public static BitmapFactory.Options getOut(final String imgName) {
		String name = "IMG_" + imgName + "_cover.png";

		String savePath = "";

		File path = FileManager.getTalneNoDirAllApiLevels();
		savePath = path.getAbsolutePath() + "/" + name;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled and no bitmap is allocated; on a missing or
		// unreadable file they are -1.
		options.inJustDecodeBounds = true;

		NBSBitmapFactoryInstrumentation.decodeFile(savePath, options);

		return options;
	}

	public static BitmapFactory.Options getOutFull(final String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		NBSBitmapFactoryInstrumentation.decodeFile(path, options);

		return options;
	}

	/**
	 * for picasso
	 */
	public static void imageDownload(final Context ctx, final String url, final Callback callback) {
		// A URL without "/" returns without ever invoking the callback.
		if (!url.contains("/")) {
			return;
		}
		String[] urlSplit = url.split("/");
		for (int idx = 0; idx < urlSplit.length; idx++) {
			if (Talneno.DEBUG_MODE) {
				Log.i("devtag", "urlSplit " + idx + " : " + urlSplit[idx]);
			}
		}
		Target target = new DownloadTarget(callback, urlSplit[urlSplit.length - 1]);
		// Added before into() because Picasso may deliver a memory-cached bitmap synchronously,
		// and the remove in the callback must follow this add.
		pendingTargets.add(target);
		Picasso.with(ctx).load(url).into(target);
	}
}
