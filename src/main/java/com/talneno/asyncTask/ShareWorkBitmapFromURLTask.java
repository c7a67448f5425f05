/*
 * Downloads a work's cover image in the background, saves it as a PNG in the public Downloads
 * folder and opens a share chooser for that file. doInBackground fetches the URL given as the
 * first parameter with Apache DefaultHttpClient, decodes the body into a Bitmap and writes the
 * file. It returns the file path, or null if decoding or I/O fails. onPostExecute runs on the UI
 * thread. It shows a "Share Failed" toast for null; otherwise it sends an ACTION_SEND intent of
 * type image/png carrying a file URI.
 */
package com.talneno.asyncTask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.talneno.dao.Work;
import com.talneno.me.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShareWorkBitmapFromURLTask extends AsyncTask<String, Integer, String> {
    private Work workInfo;
    private Activity mActivity;
    public ShareWorkBitmapFromURLTask(Activity activity,Work workInfo){
        this.workInfo = workInfo;
        mActivity = activity;
    }

    @Override
    protected String doInBackground(String... params) {

        String filePath;

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpGet httpRequest = null;

            httpRequest = new HttpGet(params[0]);
            HttpResponse response = httpclient.execute(httpRequest);

            HttpEntity entity = response.getEntity();
            // Buffering reads the whole body into memory, so decodeStream reads from a complete
            // in-memory copy rather than the live connection.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream is = bufHttpEntity.getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            // The content is already buffered at this point, so aborting only releases the
            // connection; the Bitmap is unaffected.
            httpRequest.abort();

            // the response could not be decoded as an image
            if (bitmap == null) {
                return null;
            }

            // A millisecond timestamp in the name gives each share its own file, e.g.
            // share_image_<millis>.png, rather than overwriting the last one.
            String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/share_image_"+ System.currentTimeMillis()+".png";

            File file = new File(fileName);
            // Creates the Downloads folder if it is missing; the result is ignored, and a failed
            // write then surfaces as an IOException below.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            filePath  = fileName;

            return filePath;

        } catch (IOException exception) {

            return null;
        } finally {
            // Runs on every exit path, including both returns and the IOException case, so the
            // client's connections are always shut down.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if(result==null){
            Toast.makeText(mActivity, "Share Failed", Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Log.d("share", "filePath:"+result);
            // The intent carries a plain file URI built from the path returned by doInBackground.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(result)));
            shareIntent.setType("image/png");
            mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.work_list_delete)));
        }
    }
}
