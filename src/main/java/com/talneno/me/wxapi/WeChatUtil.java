/*
 * Shares text, a web page or a downloaded image to WeChat through the SDK's IWXAPI, created from
 * the context and app id given to the constructor. Each share method creates a fresh IWXAPI in the
 * api field. Image sharing runs in two stages: sendHttpImage checks that WeChat is installed and
 * registers the app, a WorkingThread downloads and decodes the image, and the handler builds a
 * 150x150 thumbnail, sends to the timeline scene and unregisters. Text goes to the chat-session
 * scene and the web page to the timeline.
 */
package com.talneno.me.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The handler is an anonymous inner class and so holds a reference to this instance.
 */
@SuppressLint("HandlerLeak")
public class WeChatUtil {
    
    /**
     * The what code the worker thread puts on its message so the handler knows a download has
     * finished.
     */
    private static final int MSG_FINISH_DOWNLOAD = 0x01;
    private String appId = null;
    private Context context = null;
    private IWXAPI api = null;
    private String url = null;
    
    public WeChatUtil(Context context, String appId){
        this.context = context;
        this.appId = appId;
    }
    
    /**
     * Failures (not installed, registration refused, download or send errors) are only logged. A
     * download hands its own url to the handler.
     */
    public void sendHttpImage(String url){
        
        this.url = url;
        // The handler reads this api field when a download finishes, so it sends with whichever
        // instance the most recent share call created.
        api = WXAPIFactory.createWXAPI(context, appId );
        
        try{
            // Both checks throw only to reach the catch below, so a failed check starts no
            // download.
            boolean wxInstall = api.isWXAppInstalled();
            if( !wxInstall ){
                throw new Exception( "微信未安装!" );
            }
            
            boolean wxRegist = api.registerApp( appId );
            if( !wxRegist ){
                throw new Exception( "微信API注册失败!" );
            }
            
            // The download runs on its own thread because network I/O on the main thread throws
            // NetworkOnMainThreadException.
            WorkingThread t = new WorkingThread( url );
            t.start();
            
        }catch( Exception e ){
            e.printStackTrace();
        }
    }
    
    private  String buildTransaction( String type ){
        // Example: type "text" with a clock reading of 1234 gives "text1234"; a null type gives
        // "1234".
        return ( type == null ) ? String.valueOf( System.currentTimeMillis() ) : type + System.currentTimeMillis();
    }
    
    /**
     * Shares a fixed web page with a fixed title and description to the timeline, using the
     * launcher icon as the thumbnail.
     */
    public void shareUrl(){
        api = WXAPIFactory.createWXAPI(context, appId);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://tw.yahoo.com";
        WXMediaMessage msg = new WXMediaMessage( webpage );
        msg.title = "title";
        msg.description = "description";
        Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.ic_launcher);
        // Passing true recycles the decoded icon once it has been compressed.
        msg.thumbData = bmpToByteArray(thumb, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq( req );
    }

    public void sendText(String text){
        api = WXAPIFactory.createWXAPI(context, appId);
        try{
            boolean wxInstall = api.isWXAppInstalled();
            if( !wxInstall ){
                throw new Exception( "微信未安装!" );
            }
            
            boolean wxRegist = api.registerApp( appId );
            if( !wxRegist ){
                throw new Exception( "微信API注册失败!" );
            }
            
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            //生成一个WXMediaMessage对象,填写描述
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The text fills both the text object and the message description.
            msg.description = text;
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction( "text" );
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;   
            
            if( !api.sendReq( req ) ){
                System.out.println( "短消息发送失败！" );
            }
            // Reached whether or not sendReq succeeded; only an exception thrown earlier skips it.
            api.unregisterApp();

        }catch( Exception e ){
            e.printStackTrace();
        }
    }
    

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs
     * WeChatUtil, so the constructor must run on a thread with a Looper, and handleMessage then
     * runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_DOWNLOAD:
                    
                    try {
                        Bitmap bmp = (Bitmap) msg.obj;
                        WXImageObject imageObject = new WXImageObject();
                        // The url comes from the message's data bundle, put there by the thread
                        // that downloaded it, not from the url field.
                        imageObject.imageUrl = msg.getData().getString("url");
                        Log.i("===========WX=============", imageObject.imageUrl);

                        WXMediaMessage wxmsg = new WXMediaMessage();
                        wxmsg.mediaObject = imageObject;
                        // 把分享的图片写进去
                        Bitmap thumbBmp = Bitmap.createScaledBitmap( bmp, 150, 150, true);
                        // createScaledBitmap can return the source itself when it is already
                        // 150x150, so the original is recycled only when it is a separate bitmap.
                        if( bmp != null && bmp != thumbBmp && !bmp.isRecycled() )bmp.recycle();
                        wxmsg.thumbData = bmpToByteArray(thumbBmp, true);
                        
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction( "img" );
                        req.message = wxmsg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if( !api.sendReq( req ) ){
                            throw new Exception( "发送请求失败!" );
                        }
                        
                        System.out.println("分享图片成功, 地址：" + imageObject.imageUrl);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Runs on success and on failure, so each download ends with the app
                        // unregistered.
                        api.unregisterApp();
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    
    
    /**
     * An inner class, so run can post to the enclosing instance's handler.
     */
    class WorkingThread extends Thread{
        
        private String url = null;
        
        public WorkingThread( String url ){
            this.url = url;
        }

        public void run(){
            
            try{
                // The stream is closed in the finally block even when decoding throws.
                InputStream in = new URL( url ).openStream();
                Bitmap bmp;
                try {
                    bmp = NBSBitmapFactoryInstrumentation.decodeStream( in );
                } finally {
                    in.close();
                }
                // decodeStream returns null for data it can't decode; no message is then sent and
                // the handler never runs.
                if( bmp == null ) throw new Exception( "图片解码失败!" );
                
                // obtainMessage targets this handler; the bitmap travels in obj and the url in the
                // data bundle.
                Message msg = handler.obtainMessage(MSG_FINISH_DOWNLOAD);
                msg.obj = bmp;
                msg.getData().putString("url", url);
                handler.sendMessage(msg);
                
            }catch( Exception e ){
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Compresses the bitmap to PNG bytes; the caller must not use the bitmap afterwards when
     * needRecycle is true.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
