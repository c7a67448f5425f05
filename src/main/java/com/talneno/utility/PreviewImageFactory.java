/*
 * Builds mostly square, device-width product mock-up bitmaps from a user's edited design, as one
 * list per model key. generatePreviewImages stores the context and model key in static fields and
 * derives a MaskViewSpec that fits the first product image into the editor area. It then walks a
 * chain of key tests that pick, for each slot of the list, a crop of the design, a placement or
 * warp step, and a cover resource drawn over the result. The design comes either from a live
 * view's drawing cache, cut at the mask rectangle, or from a FakeView whose bitmap is already
 * mask-sized, so each crop helper branches on that type. Many private helpers read the static
 * context and modelKey, so these must be set before the helpers run, and each call replaces what
 * the previous one stored.
 */
package com.talneno.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.talneno.dao.Work;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewImageFactory {
    private static final String TAG = "PreviewImageFactory";
    /**
     * Set by both generatePreviewImages overloads before anything else runs.
     * calculateMaskViewByModelKey, usePixFromResId and every complete* method decode their
     * resources through it.
     */
    static Context context;
    /**
     * Set only by generatePreviewImages(Context, String, View). Several helpers test this field
     * rather than a parameter, so running them before it is set throws NullPointerException on the
     * first equals or contains call.
     */
    static String modelKey;
    static Work work;

    /**
     * Rectangle in editor pixels where the product image fits. x and y are the margins inside the
     * inner area, and width and height are the fitted size. Only calculateMaskViewByModelKey
     * builds it; the crop and placement helpers read it through the getters.
     */
    private static class MaskViewSpec{
        int width;
        int height;
        int x;
        int y;

        public MaskViewSpec(){
        }
        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
        public int getX(){return x;}
        public int getY(){return y;}
        public int getWidth(){return width;}
        public int getHeight(){return height;}
    }

    /**
     * Fits the first product image inside an inner box and keeps its aspect ratio. The box is 86%
     * of the device width wide, and 92% of the content height left after 60 dp and 43 dp are taken
     * off. The image is centred along whichever axis has room to spare. Only the image bounds are
     * decoded, never its pixels. The method reads the static context, so callers set it first.
     */
    private static MaskViewSpec calculateMaskViewByModelKey(String model_Key){
        int innerWidth;
        int innerHeight;
        MaskViewSpec maskViewSpec;
        // A key missing from PRODUCT_IMAGES gives null here, and indexing it below throws
        // NullPointerException.
        int[] productImgs = ModelPreviewSettingsCache.PRODUCT_IMAGES.get(model_Key);
        // Worked example: deviceWidth 1080 gives (int)(928.8) = 928.
        innerWidth = (int)(Talneno.deviceWidth*0.86f);
        innerHeight = (int)((Talneno.contentViewHeight - dipToPixels(context,60) - dipToPixels(context,43))*0.92f);
        maskViewSpec = new MaskViewSpec();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode returns no pixels and only fills outWidth and
        // outHeight, which is all the fit below needs.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), productImgs[0], options);
        Log.d(TAG, "aa robin check options width is " + options.outWidth);
        Log.d(TAG,"aa robin check options height  is " + options.outHeight);

        // Compares the width the image would need at the full inner height with the width
        // available. Worked example with an inner box of 928x1400 and a 600x900 image: it needs
        // 600*1400/900 = 933, which is more than 928. So the else branch fits the width: 928 wide,
        // 900*928/600 = 1392 high, x 0, y (1400-1392)/2 = 4. Every product here is int, so each
        // division truncates.
        if( innerWidth >= options.outWidth*innerHeight/options.outHeight ){
            maskViewSpec.setWidth(options.outWidth * innerHeight / options.outHeight );
            maskViewSpec.setHeight(innerHeight);
            maskViewSpec.setX((innerWidth - (options.outWidth * innerHeight / options.outHeight )) / 2);
            maskViewSpec.setY(0);
        }else{
            maskViewSpec.setWidth(innerWidth);
            maskViewSpec.setHeight(options.outHeight * innerWidth / options.outWidth);
            maskViewSpec.setX(0);
            maskViewSpec.setY((innerHeight - (options.outHeight * innerWidth / options.outWidth )) / 2);
        }

        return maskViewSpec;
    }
    /**
     * Converts density-independent pixels to pixels using the display metrics. At a density of
     * 3.0, 60 dp becomes 180.0 px.
     */
    private static float dipToPixels( Context context,
                                      float dipValue)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                dipValue,
                metrics);
    }

    /**
     * A View that carries a ready bitmap. The crop helpers that test for this type read
     * getBitmap() and skip the drawing cache. The two book-jacket crops read it as well.
     */
    public static class FakeView extends View{
        /**
         * Stays null until passBitmap is called. The crop helpers read it without a check, so a
         * FakeView needs its bitmap before it is passed in.
         */
        Bitmap bitmap;
        public FakeView(Context context) {
            super(context);
        }
        public void passBitmap(Bitmap bitmap){
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Entry point for a design that already exists as a bitmap. It stretches shopImage to exactly
     * the mask width and height, wraps it in a FakeView, and hands it to the View overload.
     * context is stored first because calculateMaskViewByModelKey reads it.
     */
    public static ArrayList<Bitmap> generatePreviewImages(Context c, String model_key, Bitmap shopImage){
        context = c;
        MaskViewSpec maskView = calculateMaskViewByModelKey(model_key);
        // The stretch ignores shopImage's own aspect ratio. After it, the FakeView bitmap is the
        // same size as the mask rectangle, which is why its crop branches start at 0,0 instead of
        // the mask's x and y.
        Bitmap resizedShopImg =  Bitmap.createScaledBitmap(shopImage, maskView.getWidth(), maskView.getHeight(), false);
        FakeView simEditedView = new FakeView(context);
        simEditedView.passBitmap(resizedShopImg);
        return generatePreviewImages(c, model_key, simEditedView);
    }

    /**
     * Decodes two drawable resources and stretches both to a deviceWidth square. It then draws the
     * above image onto the under image and returns the under bitmap, which now holds both.
     */
    public static Bitmap combine2BitmapImagesFromResId(Context c, int under, int above){
        Bitmap mask = NBSBitmapFactoryInstrumentation.decodeResource(c.getResources(), under);
        Bitmap resizedMask = Bitmap.createScaledBitmap(mask, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Bitmap cover = NBSBitmapFactoryInstrumentation.decodeResource(c.getResources(), above);
        Bitmap resizedCover = Bitmap.createScaledBitmap(cover, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Canvas canvas = new Canvas(resizedMask);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Drawn in the default SRC_OVER mode, so the under image shows wherever the above image is
        // transparent.
        canvas.drawBitmap(resizedCover, 0f, 0f, paint);
        return resizedMask;
    }
    /**
     * Clips src to the alpha of mask. Worked example with deviceWidth 1080, ratio 0.5 and an
     * 800x600 src: src becomes 540 by (1080*600/800)*0.5 = 405, and the mask becomes 1080 by
     * 1080*15/14 = 1157. x_offset and y_offset then place src inside the mask.
     */
    public static Bitmap generateCoverFlowItemImages(Context ctx, Bitmap src, Bitmap mask, float ratio, float x_offset, float y_offset){
        // Falls back to the display size when deviceWidth has not been set (zero or negative). ctx
        // is cast to Activity, so any other Context throws ClassCastException on this path.
        if(Talneno.deviceWidth == 0 || Talneno.deviceWidth < 0) {
            Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Talneno.deviceWidth = size.x;
            Talneno.deviceHeight = size.y;
        }
        // The int product deviceWidth*height/width is taken before the float ratio is applied, so
        // the height is truncated twice.
        Bitmap resizedSRC = Bitmap.createScaledBitmap(src, (int)(Talneno.deviceWidth * ratio), (int)(Talneno.deviceWidth * src.getHeight()/src.getWidth() * ratio), false);
        Bitmap resizedMask = Bitmap.createScaledBitmap(mask, Talneno.deviceWidth, Talneno.deviceWidth*15/14, false);
        Canvas canvas = new Canvas(resizedMask);
        // drawColor uses SRC_OVER, so transparent paint leaves the mask unchanged; the clipping
        // comes from the SRC_IN paint below.
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // With SRC_IN, src pixels survive only where the mask has alpha and take the mask's alpha.
        // Mask areas that src does not cover become transparent.
        canvas.drawBitmap(resizedSRC, x_offset, y_offset, paint);
        return resizedMask;
    }
    /**
     * Builds the preview list for model_key from editedView. Slot 0 is the front view from the
     * first key test that matches. Then positive values at productImgs[5], [7] and [9] each enable
     * more slots, filled from later entries of the same array. ArrayList.add(index, item) needs
     * index to be no more than the current size, so each positional add depends on earlier adds
     * having filled the lower slots. A key that matches no front branch leaves the list empty, and
     * a later add(1, ...) throws IndexOutOfBoundsException.
     */
    public static ArrayList<Bitmap> generatePreviewImages(Context c, String model_key, View editedView){
        context = c;
        // Read at fixed indices up to 10 on the paths below. An array shorter than the index a
        // path reads throws ArrayIndexOutOfBoundsException, and index 4 is read by every front
        // branch.
        int[] productImgs = ModelPreviewSettingsCache.PRODUCT_IMAGES.get(model_key);
        // Stored before any helper runs, because the helpers' own key tests read this static field
        // rather than the parameter.
        modelKey = model_key;
        ArrayList<Bitmap> bitmapCollector = new ArrayList<Bitmap>();

        // Depends only on productImgs[0] and the current screen size. The front, half and side
        // helpers crop and place the design with this rectangle.
        MaskViewSpec maskView = calculateMaskViewByModelKey(model_key);

        Log.d(TAG, "modelKeymodelKeymodelKeymodelKeymodelKeymodelKey = " + modelKey);
        // The tests run in order and most use contains, so a key matching several substrings takes
        // the first branch that fits. A sticker key containing square goes through the sticker
        // branch, and inside it circle, rectangle, star and heart are tested before square. The
        // clocks offset -(deviceWidth/800) is an int quotient: 1 pixel up at width 1080, and 0
        // below width 800.
        if(modelKey.contains("cases") ){
            /*set front view case*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if(modelKey.contains("covers")){
            /*set front view cover*/
            if(modelKey.contains("ipad")){
                // The two cover kinds differ only in isLeft. Keys passing this inner test use the
                // right half for the front and the left half for the second view; other cover keys
                // do the reverse.
                bitmapCollector.add(0, completeSimpleHalfViewPreview(productImgs[4], editedView, maskView, false));
            }else {
                bitmapCollector.add(0, completeSimpleHalfViewPreview(productImgs[4], editedView, maskView, true));
            }
        }else if (modelKey.contains("bookjacket")){
            /*set front view bookjacket*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("mug")){
            /*set front view mug*/
            bitmapCollector.add(0, completeMugsHalfViewPreview(productImgs[4], editedView, maskView, false));
        }else if (modelKey.contains("waterpackage")){
            /*set front view water package*/
            bitmapCollector.add(0, completewaterpackageViewPreview(productImgs[4], editedView, maskView, "left"));
        }else if (modelKey.contains("clocks")){
            /*set front clocks*/
            bitmapCollector.add(0, completeSimpleFrontViewPreview(productImgs[4], editedView, maskView ,0.970f ,0f , - (Talneno.deviceWidth /800)));
        }else if (modelKey.contains("smartcards")){
            /*set front smartcards*/
            bitmapCollector.add(0, completeSimpleFrontViewPreview(productImgs[4], editedView, maskView ,0.979f ,0 , +( Talneno.deviceWidth / 70)));
        }else if (modelKey.equals("45x30cm_canvas") ||
                modelKey.equals("30x30cm_canvas") ||
                modelKey.equals("30x30cm_canvas_cn") ||
                modelKey.equals("45x30cm_canvas_cn") ||
                modelKey.equals("15x15cm_canvas_cn")){
            /*set front canvas*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("coaster")){
            /*set front coaster*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("shortsleeve")){
            /*set front short sleeve*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("sticker")){
            /*set front sticker*/
            if (modelKey.contains("circle")){
                // The named sticker shapes circle, rectangle, star, heart and square all use the
                // case-style front view. Their scale factor is chosen by key inside
                // completeCaseFrontViewPreview, which falls back to 0.595 for keys it does not
                // list.
                bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
            }else if(modelKey.contains("rectangle")){
                bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
            }else if(modelKey.contains("star")){
                bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
            }else if(modelKey.contains("heart")){
                bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
            }else if (modelKey.contains("square")){
                bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
            }else if (modelKey.contains("triangle")){
                // The triangle front is scaled to 94% and lifted by deviceWidth/108 pixels, an int
                // quotient: 1080/108 = 10.
                bitmapCollector.add(0, completeSimpleFrontViewPreview(productImgs[4], editedView, maskView , 0.940f , 0 , -Talneno.deviceWidth /108));
            }else if (modelKey.contains("oval")){
                // Oval keeps the crop at full size with no shift; hexagon below scales it to 92.4%
                // with no shift.
                bitmapCollector.add(0, completeSimpleFrontViewPreview(productImgs[4], editedView, maskView , 1.00f , 0 , 0));
            }else if (modelKey.contains("hexagon")){
                bitmapCollector.add(0, completeSimpleFrontViewPreview(productImgs[4], editedView, maskView , 0.924f, 0 , 0));
            }else {
                // Sticker shapes not named above are scaled to 90% and moved down by
                // deviceWidth/108 pixels, 10 at width 1080.
                bitmapCollector.add(0, completeSimpleFrontViewPreview(productImgs[4], editedView, maskView , 0.90f , 0 , Talneno.deviceWidth /108));
            }
        }else if (modelKey.contains("usb")){
            /*set front usb flashdrive*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("powerbank")){
            /*set front powerbank*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));

        }else if (modelKey.contains("pillow")){
            /*set front pillow*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("bag")){
            /*set front bag*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));

        }else if (modelKey.contains("mousepad")){
            /*set front mousepad*/
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));
        }else if (modelKey.contains("towel")){
            /*set front towel */
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));

        }else if(modelKey.equals("ornament_wood")){
            /*set front wooden ornament */
            bitmapCollector.add(0, completeCaseFrontViewPreview(productImgs[4], editedView, maskView));

        }

        // A positive productImgs[5] enables the second slot and, for some keys, the third and
        // fourth. Zero or a negative value skips this whole block.
        if(productImgs[5] > 0){
            if(modelKey.contains("cases")){
                /*cases*/
                if(modelKey.contains("glass_cases_pc") || modelKey.contains("glass_cases_tpu") ){
                    // These glass case keys show two stored product photos, not a rendered design:
                    // productImgs[5] at slot 1 and productImgs[6] at slot 2.
                    bitmapCollector.add(1, usePixFromResId(productImgs[5]));
                    bitmapCollector.add(2, usePixFromResId(productImgs[6]));
                }else if(modelKey.equals("iphone_5_cases_cn")
                        || modelKey.equals("iphone_6plus_cases_cn") || modelKey.equals("iphone_6_cases_cn")
                        || modelKey.equals("huawei_r6_matte_cases") || modelKey.equals("huawei_mate7_matte_cases")
                        || modelKey.equals("samsung_s6_matte_cases") || modelKey.equals("samsung_s6_cases_cn")
                        || modelKey.equals("mi_note_cases_cn") || modelKey.equals("huawei_r6_cases_cn") || modelKey.equals("huawei_p7_cases_cn")
                        || modelKey.equals("huawei_mate7_cases_cn") || modelKey.equals("hongmi_note_cases_cn")
                        || modelKey.equals("samsung_s4_cases") || modelKey.equals("samsung_s5_cases")
                        || modelKey.equals("iphone_6_cases") || modelKey.equals("iphone_6plus_cases")){
                    // The listed case keys get a flat side-strip view; all other case keys get a
                    // two-panel perspective view. Both use the cover at productImgs[6] and take
                    // the left side.
                    bitmapCollector.add(1, complete90DegreesImagesInCenter(productImgs[6], editedView, true));
                }else{
                    // Perspective view of the left side; gen45DegreeViewForCaseUse folds the
                    // design 15% from its left edge.
                    bitmapCollector.add(1, complete45DegreesImagesInCenter(productImgs[6], editedView, maskView, true));
                }

            }else  if(modelKey.contains("mousepad")){
                // Mousepad keys reuse the side-strip view with the left edge of the design and the
                // cover at productImgs[6].
                bitmapCollector.add(1, complete90DegreesImagesInCenter(productImgs[6], editedView, true));
            }else  if(modelKey.contains("covers")){
                /*cover*/
                if(modelKey.contains("ipad")){
                    // Second cover view: the opposite half from the front view, with the cover at
                    // productImgs[6].
                    bitmapCollector.add(1, completeSimpleHalfViewPreview(productImgs[6], editedView, maskView, true));

                }else {
                    bitmapCollector.add(1, completeSimpleHalfViewPreview(productImgs[6], editedView, maskView, false));
                }
            }else if (modelKey.contains("bookjacket")){
                /*bookjacket*/

                    bitmapCollector.add(1, completeSimpleHalfViewPreview(productImgs[6], editedView, maskView, false));

            }else if(modelKey.contains("mug")){
                // The mug's second view takes the left half of the design; the front view took the
                // right half.
                bitmapCollector.add(1, completeMugsHalfViewPreview(productImgs[6], editedView, maskView, true));
            }else if(modelKey.contains("waterpackage")){
                // Water package views each take one third of the design: left for the front,
                // middle here, right for the third slot.
                bitmapCollector.add(1, completewaterpackageViewPreview(productImgs[6], editedView, maskView, "middle"));
            }else if(modelKey.equals("45x30cm_canvas")){
                // For the canvas keys the second view is the whole mask crop, scaled down and
                // lifted. At deviceWidth 1080 this key uses scale 0.5, x offset -(1080/90f) =
                // -12.0 and y offset -(1080/3.7f), about -291.9.
                bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView ,0.500f ,  -(Talneno.deviceWidth /90.0f) , -(Talneno.deviceWidth / 3.7f) ));
            }else if(modelKey.equals("30x30cm_canvas")){
                // At width 1080 the lift is 1080/4.1f, about 263.4 px, at scale 0.405.
                bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView ,0.405f ,  0 , -(Talneno.deviceWidth /4.1f)));
            }else if(modelKey.equals("30x30cm_canvas_cn")){
                // The -4.0f here is a fixed pixel shift and does not scale with the device width.
                bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView ,0.340f ,  -4.0f , -(Talneno.deviceWidth /4.1f)));
            }else if(modelKey.equals("45x30cm_canvas_cn")){
                bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView ,0.450f ,  -(Talneno.deviceWidth /90.0f) , -(Talneno.deviceWidth / 3.7f) ));
            }else if(modelKey.equals("15x15cm_canvas_cn")){
                bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView ,0.350f ,  -4.0f , -(Talneno.deviceWidth /4.1f)));
            }else if(modelKey.contains("shortsleeve")){
                if(modelKey.contains("black"))
                {
                    // Black shortsleeve keys differ from white ones only in the rgb(21,21,21)
                    // background. Both shift right by deviceWidth/270f (4 px at 1080) and up by
                    // deviceWidth/10.8f (100 px).
                    bitmapCollector.add(1, completeSimpleFrontViewPreviewBlack(productImgs[6], editedView, maskView ,0.390f ,  ((Talneno.deviceWidth /270f) ) , -(Talneno.deviceWidth /10.8f)));

                }else{
                    bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView ,0.390f ,  ((Talneno.deviceWidth /270f) ) , -(Talneno.deviceWidth /10.8f)));

                }
            }else if(modelKey.contains("sticker")){
                /*sticker*/
                if (modelKey.contains("circle")){
                    // The named sticker shapes repeat the front-view choice for slot 1, with the
                    // cover at productImgs[6] instead of productImgs[4].
                    bitmapCollector.add(1, completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
                }else if(modelKey.contains("rectangle")){
                    bitmapCollector.add(1, completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
                }else if(modelKey.contains("star")){
                    bitmapCollector.add(1, completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
                }else if(modelKey.contains("heart")){
                    bitmapCollector.add(1, completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
                }else if (modelKey.contains("square")){
                    bitmapCollector.add(1, completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
                }else if (modelKey.contains("triangle")){
                    // Same scale and lift as the triangle front view, drawn under the slot 1
                    // cover.
                    bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView , 0.940f , 0 , -Talneno.deviceWidth /108));
                }else if (modelKey.contains("oval")){
                    bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView , 1.00f , 0 , 0));
                }else if (modelKey.contains("hexagon")){
                    bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView , 0.924f, 0 , 0));
                }else {
                    bitmapCollector.add(1, completeSimpleFrontViewPreview(productImgs[6], editedView, maskView , 0.90f , 0 , Talneno.deviceWidth /108));
                }
            }else if(modelKey.contains("usb") || modelKey.contains("powerbank")){
                /*usb flashdrive, powerbank*/
                bitmapCollector.add(1, usePixFromResId(productImgs[5]));
            }else if(modelKey.contains("pillow")){
                /*pillow*/
                bitmapCollector.add(1, completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
            }else if(modelKey.equals("wdcanvasbag_single")) {
                // This bag key shows two stored photos, at slots 1 and 2.
                bitmapCollector.add(1, usePixFromResId(productImgs[5]));
                bitmapCollector.add(2, usePixFromResId(productImgs[6]));
            }else if(modelKey.equals("wdcoinpursebag")) {
                // This bag key gets a rendered case-style view with the cover at productImgs[6].
                bitmapCollector.add(1,  completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
            }else if(modelKey.equals("wddualpurposebag_white")) {
                bitmapCollector.add(1,  completeCaseFrontViewPreview(productImgs[6], editedView, maskView));
                // Slot 2 is the stored photo at productImgs[7], read here without checking its
                // sign.
                bitmapCollector.add(2, usePixFromResId(productImgs[7]));
            }else if(modelKey.contains("coaster")) {
                /*coaster*/
                bitmapCollector.add(1, usePixFromResId(productImgs[5]));
                // Coasters show three stored photos at slots 1 to 3, from productImgs[5], [6] and
                // [7].
                bitmapCollector.add(2, usePixFromResId(productImgs[6]));
                bitmapCollector.add(3, usePixFromResId(productImgs[7]));
            }else if(modelKey.contains("towel")) {
                /*towel*/
                bitmapCollector.add(1, usePixFromResId(productImgs[5]));
            }else if(modelKey.equals("ornament_wood")) {
                /*wooden ornament*/
                bitmapCollector.add(1, usePixFromResId(productImgs[5]));
                // The wooden ornament also shows three stored photos at slots 1 to 3. Its rendered
                // embossed view is slot 0.
                bitmapCollector.add(2, usePixFromResId(productImgs[6]));
                bitmapCollector.add(3, usePixFromResId(productImgs[7]));
            }
        }

        // A positive productImgs[7] enables slot 2 and, for a few keys, slot 3. Most rendered
        // views in this block take their cover from productImgs[8].
        if(productImgs[7] > 0){
            if(modelKey.contains("cases")){
                /*cases*/
                if(modelKey.equals("iphone_5_cases_cn") || modelKey.equals("iphone_6_cases_cn")
                        || modelKey.equals("iphone_6plus_cases_cn") || modelKey.equals("huawei_r6_matte_cases")
                        || modelKey.equals("huawei_mate7_matte_cases") || modelKey.equals("samsung_s6_matte_cases")
                        || modelKey.equals("samsung_s6_cases_cn") || modelKey.equals("mi_note_cases_cn")
                        || modelKey.equals("huawei_r6_cases_cn") || modelKey.equals("huawei_p7_cases_cn")
                        || modelKey.equals("huawei_mate7_cases_cn") || modelKey.equals("hongmi_note_cases_cn")
                        || modelKey.equals("samsung_s4_cases") || modelKey.equals("samsung_s5_cases")
                        || modelKey.equals("iphone_6_cases") || modelKey.equals("iphone_6plus_cases")){
                    // Same key list as for slot 1, but with isLeft false. The strip comes from the
                    // right edge of the design, and the shift changes sign.
                    bitmapCollector.add(2, complete90DegreesImagesInCenter(productImgs[8], editedView, false));
                }else{
                    // Perspective view of the right side. The fold moves to 1 - 0.15 = 0.85 of the
                    // width, and the x offset is mirrored.
                    bitmapCollector.add(2, complete45DegreesImagesInCenter(productImgs[8], editedView, maskView, false));
                }
            }else if(modelKey.contains("covers")){
                /*cover*/
                bitmapCollector.add(2, usePixFromResId(productImgs[7]));
            }else if (modelKey.contains("bookjacket")){
                /*bookjacket*/
                bitmapCollector.add(2, completeComposeFrontViewBookjacketPreview(productImgs[7], editedView, maskView, true));
            }else if(modelKey.contains("sticker")){
            /*sticker*/
                bitmapCollector.add(2, usePixFromResId(productImgs[7]));
            } else if(modelKey.contains("usb") || modelKey.contains("powerbank")){
                /*usb flashdrive, powerbank*/
                bitmapCollector.add(2, usePixFromResId(productImgs[7]));
                // USB and power bank keys show stored photos: productImgs[7] at slot 2, then
                // productImgs[6] at slot 3.
                bitmapCollector.add(3, usePixFromResId(productImgs[6]));
            }else if(modelKey.equals("iphone_5_cases_cn") || modelKey.equals("iphone_6plus_cases_cn")
                    || modelKey.equals("iphone_6_cases_cn") || modelKey.equals("huawei_r6_matte_cases")
                    || modelKey.equals("huawei_mate7_matte_cases") || modelKey.equals("samsung_s6_matte_cases")){
                bitmapCollector.add(2, usePixFromResId(productImgs[7]));
                bitmapCollector.add(3, usePixFromResId(productImgs[8]));
            }else if(modelKey.contains("shortsleeve")) {
                if(modelKey.contains("black"))
                {
                    // The third shortsleeve view uses the cover at productImgs[8]. It has a
                    // slightly larger scale of 0.4 and a smaller lift of deviceWidth/20f, 54 px at
                    // 1080.
                    bitmapCollector.add(2, completeSimpleFrontViewPreviewBlack(productImgs[8], editedView, maskView ,0.400f ,  ((Talneno.deviceWidth /270f) ) , -(Talneno.deviceWidth /20f)));

                } else {
                    bitmapCollector.add(2, completeSimpleFrontViewPreview(productImgs[8], editedView, maskView ,0.400f ,  ((Talneno.deviceWidth /270f) ) , -(Talneno.deviceWidth /20f)));
                }
            }else if(modelKey.contains("mousepad")){
                // Mousepad third view: the strip from the right edge of the design, with the cover
                // at productImgs[8].
                bitmapCollector.add(2, complete90DegreesImagesInCenter(productImgs[8], editedView, false));

            }else if(modelKey.contains("waterpackage")){
                // Right third of the design under the cover at productImgs[8].
                bitmapCollector.add(2, completewaterpackageViewPreview(productImgs[8], editedView, maskView, "right"));

            }
        }

        // A positive productImgs[9] enables slot 3. Only book jacket keys also read
        // productImgs[10], for slot 4.
        if(productImgs[9] > 0){
            if (modelKey.contains("bookjacket")){
                // Slot 3 is a half view with isLeft true under the cover at productImgs[9]. Slot 4
                // is the doubled-design view with isLeft false under productImgs[10].
                bitmapCollector.add(3, completeSimpleHalfViewPreview(productImgs[9], editedView, maskView, true));
                bitmapCollector.add(4, completeComposeFrontViewBookjacketPreview(productImgs[10], editedView, maskView, false));
            }else if(modelKey.contains("shortsleeve")) {
                // Both remaining branches add the stored photo productImgs[9] at slot 3.
                bitmapCollector.add(3, usePixFromResId(productImgs[9]));
            }else{
                bitmapCollector.add(3, usePixFromResId(productImgs[9]));
            }
        }
        return bitmapCollector;
    }


    /**
     * Crops the whole mask area of the design and places it on a white deviceWidth square, scaled
     * by ratio, centred, and moved by x_offset and y_offset. It then draws the cover resource,
     * stretched to the same square, over it. Wherever the cover is transparent, the design
     * underneath stays visible.
     */
    private static Bitmap completeSimpleFrontViewPreview(int resId, View editorView, MaskViewSpec maskView, float ratio, float x_offset, float y_offset){
        Bitmap finalBm =  genSimpleSquareBitmapWithProductInCenter(editorView, maskView, cropEditedResultByMaskView(editorView, maskView), ratio, x_offset, y_offset);
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        // The cover is stretched to a deviceWidth square whatever its own size, so it lines up
        // with the square it is drawn on.
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }

    /**
     * Same steps as completeSimpleFrontViewPreview, but the square behind the design is
     * rgb(21,21,21) instead of white.
     */
    private static Bitmap completeSimpleFrontViewPreviewBlack(int resId, View editorView, MaskViewSpec maskView, float ratio, float x_offset, float y_offset){
        Bitmap finalBm =  genSimpleSquareBitmapWithProductInCenterBlack(editorView, maskView, cropEditedResultByMaskView(editorView, maskView), ratio, x_offset, y_offset);
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }

    /**
     * Worked example: a 928x1392 crop at ratio 0.39 becomes 361x542 after truncation. On a 1080
     * square it is drawn at (359 + x_offset, 269 + y_offset), since the centring term is
     * int-divided before the float offset is added. ARGB_4444 keeps 4 bits per channel.
     */
    private static Bitmap genSimpleSquareBitmapWithProductInCenterBlack(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio, float x_offset, float y_offset){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(finalBm);
        // DST_OVER paints the colour behind existing pixels. On a new, fully transparent bitmap
        // this fills the whole square.
        canvas.drawColor(Color.rgb(21, 21, 21), PorterDuff.Mode.DST_OVER);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int newWidth = (int)(croppedImg.getWidth()*ratio);
        int newHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,newWidth, newHeight, false);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-newWidth)/2 + x_offset, (Talneno.deviceWidth-newHeight)/2 + y_offset, paint);
        return  finalBm;
    }
    /**
     * Picks a scale factor and background helper for the model key, places the whole design
     * (scaled to the device width) at the centre of a deviceWidth square, and overlays the cover
     * resId. Keys not listed fall to the last branch with ratio 0.595. Every branch passes 0,0 as
     * the inset ratios, so the crop covers the whole mask. The ornament_wood key instead embosses
     * the design's shape into a wood texture.
     */
    private static Bitmap completeCaseFrontViewPreview(int resId, View editorView, MaskViewSpec maskView){
        Bitmap finalBm;
        if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_5_cases) ){
            // Worked example: with deviceWidth 1080 and a 928x1392 mask the crop is 1080x1620. At
            // 0.63 it becomes 680x1020 and is drawn at (200, 30), so it overflows the square at
            // the bottom.
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.630f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_5_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.630f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_4_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.680f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_6_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.580f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_6plus_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.580f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.ipad_mini_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.700f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s4_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.595f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s5_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.595f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_note3_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.61f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_6_glass_cases_pc)) {
            finalBm = genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView, 0, 0), 0.44f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_6s_glass_cases_pc) ||
                modelKey.equals(PRODUCT_MODEL_KEY.iphone_6s_glass_cases_tpu)) {
            finalBm = genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView, 0, 0), 0.44f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_6splus_glass_cases_pc) ||
                modelKey.equals(PRODUCT_MODEL_KEY.iphone_6splus_glass_cases_tpu)) {
            finalBm = genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView, 0, 0), 0.45f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_note5_glass_cases_pc)) {
            finalBm = genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView, 0, 0), 0.47f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s6_glass_cases_pc)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.46f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s6_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.55f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.huawei_mate7_glass_cases_pc) ||
                modelKey.equals(PRODUCT_MODEL_KEY.huawei_mate7_glass_cases_tpu)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.48f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.huawei_p7_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.mi_note_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.570f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.hongmi_note_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.xiaomi_4_glass_cases_pc)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.430f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.huawei_r6_matte_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.570f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.huawei_r6_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.62f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.huawei_mate7_matte_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.570f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.huawei_mate7_cases_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.60f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s6_matte_cases)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.560f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.powerbank_white_2500)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.powerbank_white_5000)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.485f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.powerbank_black_2500)){
            // Black product keys go to the dark-background helper with the same ratio as their
            // white counterparts.
            finalBm =  genScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.powerbank_black_5000)){
            finalBm =  genScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.485f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.usb_white_2G)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.usb_black_2G)){
            finalBm =  genScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.usb_white_16G)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.usb_black_16G)){
            finalBm =  genScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdcanvasbag_single)){
            // The two bag keys use the bag helper, which lowers the design by deviceWidth/5.27f.
            // The single canvas bag gets the rgb(255,250,238) fill, the dual-purpose bag white.
            finalBm =  genWDCanvasBagScaledSquareBitmapWithProductInCenterBeige(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.22f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdcoinpursebag)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.78f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wddualpurposebag_white)){
            finalBm =  genWDCanvasBagScaledSquareBitmapWithProductInCenterBeige(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.45f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.sticker_heart_9cm)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.79f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.sticker_star_9cm)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.80f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.sticker_circle_9cm)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.79f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.sticker_square_9cm)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.71f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.sticker_rectangle_18cm)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.80f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.key_45x30cm_canvas)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.key_30x30cm_canvas_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.610f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.key_45x30cm_canvas_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.770f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.key_15x15cm_canvas_cn)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.630f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.key_30x30cm_canvas)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.720f );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.shortsleeve_white_s)){
            // All six shortsleeve keys use ratio 0.3. White and black sizes differ only in the
            // background helper, and both lift the design by deviceWidth/27f.
            finalBm =  genShortSleeveScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.30f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.shortsleeve_white_m)){
            finalBm =  genShortSleeveScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.30f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.shortsleeve_white_l)){
            finalBm =  genShortSleeveScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.30f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.shortsleeve_black_s)){
            finalBm =  genShortSleeveScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.30f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.shortsleeve_black_m)){
            finalBm =  genShortSleeveScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.30f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.shortsleeve_black_l)){
            finalBm =  genShortSleeveScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.30f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdpillow_45x45cm_psf)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.87f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdpillow_45x45cm_pile)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.87f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdpillow_35x35cm_psf)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.87f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdpillow_35x35cm_pile)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.87f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdbookjacket)){
            // The book jacket ratio is above 1, so the design is drawn larger than the square and
            // its edges are clipped.
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 1.46f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.coaster_square)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.79f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.coaster_circle)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.82f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.mousepad_15x18cm_white)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.67f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.mousepad_15x18cm_black)){
            finalBm =  genScaledSquareBitmapWithProductInCenterBlack(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.67f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.sport_towel)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.26f);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.ornament_wood)){
            finalBm =  genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.54f);
        }else {
            // Fallback for any key not listed above, including case keys without their own entry.
            finalBm = genScaledSquareBitmapWithProductInCenter(editorView, maskView, cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.595f);
        }
        Bitmap resizedBitmap;
        /*
         * wooden ornament: emboss the photo's shape onto the wood background,
         * then mask the result with the product cover
         */
        if(modelKey.equals(PRODUCT_MODEL_KEY.ornament_wood)) {
            // darker wood texture used as the emboss shader
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources() , R.drawable.ornament_wood_frontview_darker);
            // The darker wood texture and the background are both resized to
            // Talneno.EditorViewSize, not deviceWidth. The returned bitmap for this key takes that
            // size.
            Bitmap wooddarkerBitmap = Talneno.getResizedBitmap(bitmap, Talneno.EditorViewSize, Talneno.EditorViewSize);
            bitmap.recycle();

            Bitmap bitmap_tmp = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources() , R.drawable.ornament_wood_frontview_bg);
            resizedBitmap = Talneno.getResizedBitmap(bitmap_tmp, Talneno.EditorViewSize, Talneno.EditorViewSize);
            bitmap_tmp.recycle();

            // extractAlpha keeps only the design's alpha. Drawing that alpha-only bitmap with a
            // paint that has a shader fills the design's shape with the shader's texture.
            Bitmap finalBm_alpha = finalBm.extractAlpha();
            Canvas embossCanvas = new Canvas(resizedBitmap);
            Paint embossPaint = new Paint();
            embossPaint.setAntiAlias(true);
            embossPaint.setFilterBitmap(true);
            // The arguments are the light direction {x, y, z}, the ambient level 0.4, the specular
            // exponent 16 and the blur radius 5.2. Together they give the shape's edges a raised,
            // lit look.
            EmbossMaskFilter filter = new EmbossMaskFilter(new float[] {0,-1,0.5f}, 0.4f, 16, 5.2f);
            embossPaint.setMaskFilter(filter);
            embossPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // FILL_AND_STROKE with width 10 is set on the paint along with the mask filter before
            // the alpha bitmap is drawn.
            embossPaint.setStrokeWidth(10);
            // CLAMP repeats the texture's edge pixels wherever the drawn shape reaches beyond it.
            BitmapShader shader = new BitmapShader(wooddarkerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            embossPaint.setShader(shader);
            embossCanvas.drawBitmap(finalBm_alpha,0f, 0f, embossPaint);

            // keep only the parts covered by the product cover
            Canvas canvas = new Canvas(resizedBitmap);
            Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
            Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // DST_IN keeps the embossed wood only where the cover has alpha, so the cover acts as
            // a cut-out instead of an overlay.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        }else{
            Canvas canvas = new Canvas(finalBm);
            Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
            Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
            // For every other key the cover is drawn over the design, and that same bitmap is
            // returned.
            resizedBitmap = finalBm;
        }
        return resizedBitmap;
    }

    /**
     * Builds one side of the book jacket from the design laid twice side by side. The crop is
     * scaled by 1.55 and shifted by deviceWidth/4.8f (225 px at 1080): to the right for the left
     * side, to the left for the right side. The cover resId is then drawn over it.
     */
    private static Bitmap completeComposeFrontViewBookjacketPreview(int resId, View editorView, MaskViewSpec maskView, Boolean isLeft){
        Bitmap finalBm;
        if(isLeft){
             finalBm =  genSimpleSquareBitmapWithProductInCenter(editorView, maskView, cropComposeImageBookjacket(editorView, maskView, isLeft), 1.55f ,(Talneno.deviceWidth / 4.80f) ,0);
        }else{
             finalBm =  genSimpleSquareBitmapWithProductInCenter(editorView, maskView, cropComposeImageBookjacket(editorView, maskView, isLeft), 1.55f , -(Talneno.deviceWidth / 4.80f) , 0);
        }

        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }

    /**
     * Cuts a mask-sized window for one side of the book jacket out of the snapshot laid twice side
     * by side. A FakeView supplies its own bitmap, cropped from its top. isLeft is unboxed, so a
     * null Boolean throws NullPointerException.
     */
    private static Bitmap cropComposeImageBookjacket(View editorView, MaskViewSpec maskView, Boolean isLeft) {
        Bitmap editedImg;
        // The drawing cache is turned on even for a FakeView, whose own bitmap is used instead; it
        // is turned off again before returning.
        editorView.setDrawingCacheEnabled(true);
        Bitmap snapshot = editorView instanceof FakeView ? ((FakeView) editorView).getBitmap() : editorView.getDrawingCache();
        int cropY = editorView instanceof FakeView ? 0 : maskView.getY();
        Log.d(TAG, "robin check maskImage width is " + maskView.getWidth());
        Log.d(TAG,"robin check maskImage height  is " + maskView.getHeight());
        Log.d(TAG,"robin check maskImage X  is " + maskView.getX());
        Log.d(TAG,"robin check maskImage Y  is " + maskView.getY());
        Log.d(TAG,"robin check snapshot width is " + snapshot.getWidth());
        Log.d(TAG,"robin check snapshot height  is " + snapshot.getHeight());
        // Putting the snapshot next to itself lets a window wider than what remains of the
        // snapshot run on across the join.
        Bitmap compose = mergeBitmap(snapshot, snapshot);
        if(isLeft){
            // Worked example with a 928-wide mask-sized snapshot: compose is 1856 wide. The left
            // window starts at (int)(928*0.8) = 742 and the right at 185, each 928 wide, so the
            // left window crosses the join and both end inside the doubled image.
            editedImg = Bitmap.createBitmap(compose, (int)(compose.getWidth()/2 * 0.8), cropY, maskView.getWidth(), maskView.getHeight());
        }else{
            editedImg = Bitmap.createBitmap(compose, (int)(compose.getWidth()/2 * 0.2), cropY, maskView.getWidth(), maskView.getHeight());
        }

        editorView.setDrawingCacheEnabled(false);
        return editedImg;
    }

    /**
     * Places sc to the right of fr on one ARGB_8888 bitmap. The result takes fr's height only, so
     * a taller sc is cut at the bottom and a shorter one leaves a transparent band below it.
     */
    public static Bitmap mergeBitmap(Bitmap fr, Bitmap sc) {
        int width = 0;
        int height = 0;
        Bitmap comboBitmap;

        width = fr.getWidth() + sc.getWidth();
        height = fr.getHeight();

        comboBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(comboBitmap);
        comboImage.drawBitmap(fr, 0f, 0f, null);
        comboImage.drawBitmap(sc, fr.getWidth(), 0f, null);

        return comboBitmap;
    }

    /**
     * Draws croppedImg scaled by ratio, centred and shifted by the offsets on a deviceWidth
     * square. The background is rgb(21,21,21) for the mousepad_15x18cm_black key and white for
     * every other key. complete90DegreesImagesInCenter uses it for all of its branches.
     */
    private static Bitmap genGoCenterIphone5Cn(Bitmap croppedImg, float ratio, float x_offset, float y_offset){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(finalBm);
        if(modelKey.equals("mousepad_15x18cm_black")) {
            canvas.drawColor(Color.rgb(21, 21, 21), PorterDuff.Mode.DST_OVER);
        }else{
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int newWidth = (int)(croppedImg.getWidth()*ratio);
        int newHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,newWidth, newHeight, false);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-newWidth)/2 + x_offset, (Talneno.deviceWidth-newHeight)/2 + y_offset, paint);
        return  finalBm;
    }
    /**
     * Shows one narrow side of the design. cropEditedResultBySideView takes a full-height strip
     * from the left or right edge, genGoCenterIphone5Cn centres it scaled and shifted, and the
     * cover resId is drawn on top. Each listed key sets its own strip width, scale and shift. The
     * shift is negative for the left side and positive for the right, except for the mousepad
     * keys, where the signs are reversed. Unlisted keys use a 0.23 strip at 0.8 with no shift.
     */
    private static Bitmap complete90DegreesImagesInCenter(int resId, View editorView, boolean isLeft){
        Log.d(TAG, "check Talneno.deviceWidth = " + Talneno.deviceWidth);
        Bitmap finalBm;
        if(modelKey.equals("iphone_5_cases_cn")){
            if( isLeft){
                // Worked example with a 928-wide FakeView bitmap: the strip is (int)(928*0.23) =
                // 213 px, which becomes 170 px at 0.8. At deviceWidth 1080 it moves left by
                // 1080/43.2f = 25 px and down by 1080/135f = 8 px.
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , -(Talneno.deviceWidth /43.2f), (Talneno.deviceWidth /135f));
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , (Talneno.deviceWidth /43.2f) , (Talneno.deviceWidth /135f));
            }
        }else if(modelKey.equals("iphone_6_cases_cn") || modelKey.equals("iphone_6_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , -(Talneno.deviceWidth /43.2f), (Talneno.deviceWidth /135f));
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , (Talneno.deviceWidth /43.2f) , (Talneno.deviceWidth /135f));
            }
        }else if(modelKey.equals("iphone_6plus_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , -(Talneno.deviceWidth /43.2f), (Talneno.deviceWidth /135f));
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , (Talneno.deviceWidth /43.2f) , (Talneno.deviceWidth /135f));
            }
        }else if(modelKey.equals("iphone_6plus_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.210f), 0.800f , -Talneno.deviceWidth /21.6f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.210f), 0.800f , (Talneno.deviceWidth /21.6f) , 0f );
            }
        }else if(modelKey.equals("samsung_s4_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , -Talneno.deviceWidth /46.96f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , (Talneno.deviceWidth /46.96f) , 0f );
            }
        }else if(modelKey.equals("samsung_s5_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , -Talneno.deviceWidth /46.96f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , (Talneno.deviceWidth /46.96f) , 0f );
            }
        }else if(modelKey.equals("samsung_s6_matte_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , -Talneno.deviceWidth /46.96f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , (Talneno.deviceWidth /46.96f) , 0f );
            }
        }else if(modelKey.equals("samsung_s6_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.770f , -Talneno.deviceWidth /46.96f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.730f , (Talneno.deviceWidth /46.96f) , 0f );
            }
        }else if(modelKey.equals("huawei_r6_matte_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.750f , -Talneno.deviceWidth /46.96f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.750f , (Talneno.deviceWidth /46.96f) , 0f );
            }
        }else if(modelKey.equals("huawei_r6_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.750f , -Talneno.deviceWidth /140f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.750f , (Talneno.deviceWidth /140f) , 0f );
            }
        }else if(modelKey.equals("huawei_mate7_matte_cases")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.150f), 0.750f , -Talneno.deviceWidth /46.96f, (Talneno.deviceWidth /135f));
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.150f), 0.750f , (Talneno.deviceWidth /46.96f) , (Talneno.deviceWidth /135f) );
            }
        }else if(modelKey.equals("huawei_mate7_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.150f), 0.770f , -Talneno.deviceWidth /90f, (Talneno.deviceWidth /135f));
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.150f), 0.770f , (Talneno.deviceWidth /90f) , (Talneno.deviceWidth /135f) );
            }
        }else if(modelKey.equals("huawei_p7_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , -Talneno.deviceWidth /46.96f, (Talneno.deviceWidth /135f));
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , (Talneno.deviceWidth /46.96f) , (Talneno.deviceWidth /135f) );
            }
        }else if(modelKey.equals("mi_note_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , -(Talneno.deviceWidth /43.2f), 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , (Talneno.deviceWidth /43.2f) , 0f );
            }
        }else if(modelKey.equals("hongmi_note_cases_cn")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.750f , -Talneno.deviceWidth /140f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.160f), 0.750f , (Talneno.deviceWidth /140f) , 0f );
            }
        }else if(modelKey.equals("mousepad_15x18cm_white")){
            if( isLeft){
                // Mousepads take a thinner 8% strip at 0.7. The left strip moves right by
                // deviceWidth/67.5f, 16 px at 1080.
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.080f), 0.700f , Talneno.deviceWidth /67.5f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.080f), 0.700f , -(Talneno.deviceWidth /67.5f) , 0f);
            }
        }else if(modelKey.equals("mousepad_15x18cm_black")){
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.080f), 0.700f , Talneno.deviceWidth /67.5f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.080f), 0.700f , -(Talneno.deviceWidth /67.5f) , 0f);
            }
        }else{
            if( isLeft){
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , 0f, 0f);
            }else{
                finalBm =  genGoCenterIphone5Cn(cropEditedResultBySideView(editorView , isLeft, 0.230f), 0.800f , 0f , 0f);
            }
        }
        // The cover is drawn last, so its opaque parts cover the edges of the shifted strip.
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }


    /*
    * Crops a full-height strip of width_long times the snapshot width,
    * from the left edge when isLeft is true, otherwise from the right edge.
    * */
    private static Bitmap cropEditedResultBySideView(View editorView, boolean isLeft, float width_long) {
        Bitmap editedImg;
        // A FakeView's bitmap is cut directly. Any other view is read through its drawing cache,
        // which is enabled only around the crop.
        if(editorView instanceof FakeView) {
            Bitmap snapshot = ((FakeView)editorView).getBitmap();
            if (isLeft) {
                editedImg = Bitmap.createBitmap(snapshot, 0, 0,
                        (int) (snapshot.getWidth() * width_long), (int) (snapshot.getHeight() * 1.00));
            } else {
                // The right strip starts at the width minus the truncated strip width, so it
                // always ends exactly at the right edge: 928 - 213 = 715.
                editedImg = Bitmap.createBitmap(snapshot, snapshot.getWidth() - (int) (snapshot.getWidth() * width_long), 0,
                        (int) (snapshot.getWidth() * width_long), (int) (snapshot.getHeight() * 1.00));
            }

        }
        else {
            editorView.setDrawingCacheEnabled(true);
            Bitmap snapshot = editorView.getDrawingCache();
            if (isLeft) {
                editedImg = Bitmap.createBitmap(snapshot, 0, 0,
                        (int) (snapshot.getWidth() * width_long), (int) (snapshot.getHeight() * 1.00));
            } else {
                editedImg = Bitmap.createBitmap(snapshot, snapshot.getWidth() - (int) (snapshot.getWidth() * width_long), 0,
                        (int) (snapshot.getWidth() * width_long), (int) (snapshot.getHeight() * 1.00));
            }
            editorView.setDrawingCacheEnabled(false);
        }
        return editedImg;
    }

    /**
     * Renders one half of the design as a flat cover view. The two named cover keys scale the half
     * to 47.5% of the device width, and other keys use 65%. The book jacket key instead takes its
     * narrower window and doubles it. The cover resId is then drawn over the result.
     */
    private static Bitmap completeSimpleHalfViewPreview(int resId, View editorView, MaskViewSpec maskView, boolean isLeft){
        Bitmap finalBm;
        if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_6_covers) || modelKey.equals(PRODUCT_MODEL_KEY.iphone_6plus_covers ) ){
            finalBm =  genCoverScaledSquareBitmapWithProductInCenter(editorView, maskView, cropEditedResultByHalfMaskView(editorView, maskView, isLeft), 0.475f  );
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.wdbookjacket)){
            finalBm =  genJacketBitmapWithProductInCenter(cropEditedBookJacketResultByHalfMaskView(editorView, maskView, isLeft));
        }else{
            finalBm =  genCoverScaledSquareBitmapWithProductInCenter(editorView, maskView, cropEditedResultByHalfMaskView(editorView, maskView, isLeft), 0.650f  );
        }
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);

        return finalBm;
    }

    /**
     * Doubles croppedImg with a filtered scale matrix and centres it on a white deviceWidth
     * square. Worked example: a 301x1392 window becomes 602x2784 and is drawn at (239, -852), so
     * everything above and below the square is cut off.
     */
    private static Bitmap genJacketBitmapWithProductInCenter(Bitmap croppedImg) {
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(finalBm);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Matrix matrix = new Matrix();
        matrix.postScale(2, 2);
        Bitmap resizedBitmap = Bitmap.createBitmap(croppedImg, 0, 0, croppedImg.getWidth(), croppedImg.getHeight(), matrix, true);
        canvas.drawBitmap(resizedBitmap, (Talneno.deviceWidth-resizedBitmap.getWidth())/2, (Talneno.deviceWidth-resizedBitmap.getHeight())/2, paint);
        return  finalBm;
    }

    /**
     * Scales image to fit one side of the box. For a box wider than tall, the height becomes
     * maxHeight and the width follows the image's aspect; otherwise the width becomes maxWidth and
     * the height follows. Examples: a 400x300 box and an 800x800 image give 300x300; a 300x400 box
     * and an 800x400 image give 300x150. Only that kept side is bounded. A zero or negative bound
     * returns the image unchanged.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Cuts a window from the design that is 0.65 of half the mask width wide and the full mask
     * height high. It starts at 0.389 of half the width for the left side and at 0.97 for the
     * right. Worked example with a 928-wide mask: half is 464, the left window starts at 180 and
     * the right at 450, both 301 wide. A FakeView's crop starts at 0,0; other views add the mask's
     * x and y.
     */
    private static Bitmap cropEditedBookJacketResultByHalfMaskView(View editorView, MaskViewSpec maskView, boolean isLeft) {
        Bitmap editedImg;
        editorView.setDrawingCacheEnabled(true);
        boolean isFake = editorView instanceof FakeView;
        Bitmap snapshot = isFake ? ((FakeView) editorView).getBitmap() : editorView.getDrawingCache();
        int originX = isFake ? 0 : maskView.getX();
        int originY = isFake ? 0 : maskView.getY();
        Log.d(TAG, "robin check (int)(maskView.getWidth()/2*0.65) " + (int)(maskView.getWidth()/2*0.65));
        if (isLeft) {
            editedImg = Bitmap.createBitmap(snapshot, (int) (originX + maskView.getWidth()/2 * 0.389), originY, (int) (maskView.getWidth()/2*0.65), maskView.getHeight());
        } else {
            editedImg = Bitmap.createBitmap(snapshot, (int) (originX + maskView.getWidth()/2 * 0.97), originY, (int) (maskView.getWidth()/2*0.65), maskView.getHeight());
        }
        // Turned off for FakeViews too, matching the enable call above.
        editorView.setDrawingCacheEnabled(false);
        return editedImg;
    }


    /*
     * "left" means left one third
     * "middle" means middle one third
     * "right" means right one third
     *
     */
    private static Bitmap completewaterpackageViewPreview(int resId, View editorView, MaskViewSpec maskView, String position) {
        Log.d(TAG, "completewaterpackageViewPreview check Talneno.deviceWidth  = " + Talneno.deviceWidth);
        Bitmap finalBm = genSimpleSquareBitmapWithProductInCenter(editorView, maskView, cropEditedResultByOneThirdMaskView(editorView, maskView, position), 0.920f, 0,(Talneno.deviceWidth /13.1f));
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }
    /*
     * "left" means left one third
     * "middle" means middle one third
     * "right" means right one third
     * any other value gives null
     */
    private static Bitmap cropEditedResultByOneThirdMaskView(View editorView, MaskViewSpec maskView, String three_way_position) {
        Bitmap editedImg = null;
        if(editorView instanceof FakeView) {
            Bitmap snapshot = ((FakeView) editorView).getBitmap();
            int which_view = -1;
            // A switch on a String throws NullPointerException when the position is null.
            switch (three_way_position) {
                case "left":
                    which_view = 0;
                    break;
                case "middle":
                    which_view = 1;
                    break;
                case "right":
                    which_view = 2;
                    break;
            }
            switch (which_view) {
                case 0:
                    // Each third is width/3 in int arithmetic. A 928-wide mask gives 309-pixel
                    // strips at 0, 309 and 618, so the last pixel column is never taken.
                    editedImg = Bitmap.createBitmap(snapshot, 0, 0, maskView.getWidth() / 3, maskView.getHeight());
                    break;
                case 1:
                    editedImg = Bitmap.createBitmap(snapshot, (maskView.getWidth() / 3), 0, maskView.getWidth() / 3, maskView.getHeight());
                    break;
                case 2:
                    editedImg = Bitmap.createBitmap(snapshot, (maskView.getWidth() / 3) + (maskView.getWidth() / 3), 0, maskView.getWidth() / 3, maskView.getHeight());
                    break;
            }
        }else {
            editorView.setDrawingCacheEnabled(true);
            Bitmap snapshot = editorView.getDrawingCache();
            int which_view = -1;
            switch (three_way_position) {
                case "left":
                    which_view = 0;
                    break;
                case "middle":
                    which_view = 1;
                    break;
                case "right":
                    which_view = 2;
                    break;
            }
            switch (which_view) {
                case 0:
                    // Live views add the mask's x and y, so the thirds are taken inside the mask
                    // rectangle of the drawing cache.
                    editedImg = Bitmap.createBitmap(snapshot, maskView.getX(), maskView.getY(), maskView.getWidth() / 3, maskView.getHeight());
                    break;
                case 1:
                    editedImg = Bitmap.createBitmap(snapshot, maskView.getX() + (maskView.getWidth() / 3), maskView.getY(), maskView.getWidth() / 3, maskView.getHeight());
                    break;
                case 2:
                    editedImg = Bitmap.createBitmap(snapshot, maskView.getX() + (maskView.getWidth() / 3) + (maskView.getWidth() / 3), maskView.getY(), maskView.getWidth() / 3, maskView.getHeight());
                    break;
            }
            editorView.setDrawingCacheEnabled(false);
        }
        return editedImg;
    }

    /**
     * Takes the left or right half of the design and bends it along a sine curve in
     * genCurveHalfView. It then scales it by 1.22 and lowers it by deviceWidth/24 (an int
     * quotient, 45 at 1080) on a white square before overlaying the cover. The dispatcher calls it
     * only for keys containing mug, so the first branch is the one taken there.
     */
    private static Bitmap completeMugsHalfViewPreview(int resId, View editorView, MaskViewSpec maskView, boolean isLeft){
        Log.d(TAG, "check Talneno.deviceWidth  = " + Talneno.deviceWidth);
        Bitmap finalBm;
        if(modelKey.contains("mug")) {
            finalBm = genSimpleSquareBitmapWithProductInCenter(editorView, maskView, genCurveHalfView(cropEditedResultByHalfMaskView(editorView, maskView, isLeft), maskView, 10, 1.14f), 1.22f, 0, ( Talneno.deviceWidth / 24 ));
        }else if(modelKey.contains("waterpackage")) {
            // This branch uses one strip, a 1.5 height stretch and a 0.63 scale; with one strip
            // both top corners stay at sin(0) and sin(pi), so the half is not bent.
            finalBm = genSimpleSquareBitmapWithProductInCenter(editorView, maskView, genCurveHalfView(cropEditedResultByHalfMaskView(editorView, maskView, isLeft), maskView, 1, 1.50f), 0.630f, 0, ( Talneno.deviceWidth / 13.1f ));
        }else {
            finalBm = genSimpleSquareBitmapWithProductInCenter(editorView, maskView, genCurveHalfView(cropEditedResultByHalfMaskView(editorView, maskView, isLeft), maskView, 10, 1.14f), 1.22f, 0, ( Talneno.deviceWidth / 24 ));
        }
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }
    /**
     * Chooses the key's width ratio, height ratio and offsets for gen45DegreeViewForCaseUse,
     * always with a fold at 0.15, then overlays the cover. Worked example for the last branch at
     * deviceWidth 1080: the folded image is 475 wide and, for the left side, is drawn at x =
     * (1080-475)/2 + 1080/78 = 302 + 13 = 315.
     */
    private static Bitmap complete45DegreesImagesInCenter(int productImg, View editorView, MaskViewSpec maskView, boolean isLeft){
        Bitmap finalBm;
        if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s4_cases)){
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.410f , 1.0f , (Talneno.deviceWidth /78 ), 0f ,0.15f, isLeft);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_s5_cases)){
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.380f , 1.0f , (Talneno.deviceWidth /78 ), -(Talneno.deviceWidth /60) ,0.15f, isLeft);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.samsung_note3_cases)){
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.410f , 1.0f , (Talneno.deviceWidth /65 ), 0f ,0.15f, isLeft);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.ipad_mini_cases)){
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.540f , 0.920f , (Talneno.deviceWidth /78 ), 0f ,0.15f, isLeft);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_4_cases)){
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.440f , 1.010f , (Talneno.deviceWidth /78 ), -(Talneno.deviceWidth /60) ,0.15f, isLeft);
        }else if(modelKey.equals(PRODUCT_MODEL_KEY.iphone_5_cases)){
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.440f , 1.050f , (Talneno.deviceWidth /78 ), -(Talneno.deviceWidth /60) ,0.15f, isLeft);
        }else{
            finalBm =  gen45DegreeViewForCaseUse(editorView, maskView , cropAndScaleEditedResultByDeviceWidth(editorView, maskView,0,0), 0.440f , 1.050f , (Talneno.deviceWidth /78 ), -(Talneno.deviceWidth /54) ,0.15f, isLeft);
        }
        Canvas canvas = new Canvas(finalBm);
        Bitmap coverBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), productImg);
        Bitmap coverBmResized = Bitmap.createScaledBitmap(coverBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(coverBmResized, 0f, 0f, paint);
        return finalBm;
    }

    /**
     * Fakes a case seen at an angle. The design is split at a fold line, and setPolyToPoly maps
     * each panel onto a quadrilateral whose outer edge is pinched vertically. The folded image is
     * then scaled to deviceWidth*width_ratio by deviceWidth*height_ratio and placed at the centre
     * of a deviceWidth square, moved by the offsets. For the right side the fold moves to 1 -
     * turning and x_offset is negated, mirroring the left layout.
     */
    private static Bitmap gen45DegreeViewForCaseUse(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float width_ratio, float height_ratio, float x_offset, float y_offset, float turning , boolean isLeft){
        // With turning 0.15 the fold sits 15% from the left edge for the left view and 85% for the
        // right view.
        if(!isLeft) turning = 1.00f-turning;
        // Both panels work on the design stretched back to the mask size, whatever size the crop
        // arrived in.
        int scaledWidth = maskView.getWidth();
        int scakedHeight = maskView.getHeight();
        Bitmap resizedImag = Bitmap.createScaledBitmap(croppedImg, scaledWidth, scakedHeight, false);

        Matrix matrix = new Matrix();

        float x0, x1, x2, x3, x4, x5;
        float y0, y1, y2, y3, y4, y5;
        x0 = y0 = 0;
        x1 = scaledWidth * turning;
        y1 = 0;
        x2 = scaledWidth;
        y2 = 0;
        x3 = scaledWidth;
        y3 = scakedHeight;
        x4 = scaledWidth * turning;
        y4 = scakedHeight;
        x5 = 0;
        y5 = scakedHeight;
        int left_y_offset;
        int right_y_offset;

        // For the left view the left edge is pinched by deviceWidth/40 and the right edge by
        // deviceWidth/48, and the right view swaps them. At width 1080 that is 27 and 22 px. The
        // fold line itself stays at full height.
        if (isLeft) {
            left_y_offset = (Talneno.deviceWidth /40);
            right_y_offset = (Talneno.deviceWidth /48);
        }else{
            left_y_offset = (Talneno.deviceWidth /48);
            right_y_offset = (Talneno.deviceWidth /40);
        }
        float dx0, dx1, dx2, dx3, dx4, dx5;
        float dy0, dy1, dy2, dy3, dy4, dy5;
        dx0 = 0;
        dy0 = left_y_offset;
        dx1 = scaledWidth * turning;
        dy1 = 0;

        dx2 = scaledWidth;
        dy2 = right_y_offset;

        dx3 = scaledWidth;
        dy3 = scakedHeight - right_y_offset;
        dx4 = scaledWidth * turning;
        dy4 = scakedHeight;
        dx5 = 0;
        dy5 = scakedHeight - left_y_offset ;

        // Despite their names, the dst_* arrays hold the flat rectangle corners and are passed as
        // setPolyToPoly's source, while the src_* arrays hold the pinched target corners.
        float[] dst_right = {x1,y1,  x2,y2,  x3,y3,  x4,y4};
        float[] src_right = {dx1, dy1 , dx2,dy2  , dx3,dy3  , dx4,dy4};
        float[] dst_left = {x0, y0, x1,y1, x4,y4, x5,y5 };
        float[] src_left = {dx0,dy0,  dx1,dy1,  dx4,dy4 ,  dx5,dy5};
        Bitmap combineBm = Bitmap.createBitmap(scaledWidth , scakedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combineBm);
        // The white fill stays visible in the corners the pinched panels leave uncovered.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        canvas.save();
        // Four point pairs (length >> 1 of eight floats) give setPolyToPoly a full perspective
        // map. The clip is set before concat, so it is in untransformed pixels and keeps this
        // panel to its own columns.
        matrix.setPolyToPoly(dst_right, 0, src_right, 0, dst_right.length >> 1);
        canvas.clipRect(new Rect((int) x1, (int) y1, (int) x3, (int) y4));
        canvas.concat(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(resizedImag, 0f, 0f, paint);
        canvas.restore();

        // The matrix object is reused: setPolyToPoly overwrites it, and save/restore undoes the
        // previous clip and concat before the left panel is drawn.
        canvas.save();
        matrix.setPolyToPoly(dst_left, 0, src_left, 0, dst_left.length >> 1);
        canvas.clipRect(new Rect((int) x0, (int) y1, (int) x1, (int) y4));
        canvas.concat(matrix);
        canvas.drawBitmap(resizedImag, 0f, 0f, paint);
        canvas.restore();

        // setBitmap points the same canvas at the final square. The restores have already cleared
        // the clip and matrix, so drawing starts from the identity.
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(finalBm);

        int width = (int)(Talneno.deviceWidth * width_ratio);
        int height = (int)(Talneno.deviceWidth * height_ratio);

        // Mirroring x_offset makes the right view sit as far right of centre as the left view sits
        // left.
        x_offset = isLeft ? x_offset : -x_offset;

        Bitmap resizedCombineBm = Bitmap.createScaledBitmap(combineBm, width, height, false);
        canvas.drawBitmap(resizedCombineBm, (Talneno.deviceWidth -width)/2 + x_offset, (Talneno.deviceWidth -height)/2 + y_offset, paint);
        return finalBm;
    }

    /**
     * Bends a half-width design so its top and bottom edges follow a half sine wave. The image is
     * cut into devideNumber vertical strips, and each strip is mapped by setPolyToPoly to a
     * quadrilateral whose corners drop by sin(pi*i/n) times offset_y. The output is offset_y
     * pixels taller than the scaled image, so the lowest part of the curve still fits.
     */
    private static Bitmap genCurveHalfView(Bitmap croppedHalfImg, MaskViewSpec maskView, int devideNumber, float hRatio){
        int scaledWidth =  maskView.getWidth()/2;
        int scaledHeight = (int) (maskView.getHeight()*hRatio);
        Bitmap resizedImag = Bitmap.createScaledBitmap(croppedHalfImg, scaledWidth, scaledHeight, false);
        // The quotient is taken in int before the cast: 464/10 gives 46-pixel strips.
        float intervalX = (float) (scaledWidth/devideNumber);
        Matrix matrix = new Matrix();
        // vertical sag of the sine curve
        int offset_y = Talneno.deviceWidth /32;
        Bitmap combineBm = Bitmap.createBitmap(scaledWidth , scaledHeight + offset_y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combineBm);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        for(int i = 0 ; i < devideNumber; i++){
            // Worked example with 10 strips and offset_y 33 (deviceWidth 1080): the edges drop 0
            // at both ends, about 10.2 after the first strip, and 33 in the middle, where
            // sin(pi/2) is 1.
            float currentY = (float) ((Math.sin((Math.PI * (float)i)/(float)devideNumber))*offset_y);
            float nextY = (float) ((Math.sin((Math.PI * (float)(i+1))/(float)devideNumber))*offset_y);
            float[] imgSrc = {i * intervalX , 0 , (i+1) * intervalX , 0, (i+1) * intervalX, scaledHeight, i * intervalX ,scaledHeight};
            float[] imgDst = {i * intervalX , currentY , (i+1) * intervalX , nextY, (i+1) * intervalX, scaledHeight + nextY, i * intervalX ,scaledHeight + currentY};
            canvas.save();
            matrix.setPolyToPoly(imgSrc, 0, imgDst, 0, imgDst.length >> 1);
            // Clipping to the strip's columns stops each warped copy of the whole image from
            // painting over its neighbours.
            canvas.clipRect(new Rect((int) (i * intervalX), 0, (int) ((i+1) * intervalX), scaledHeight + offset_y));
            canvas.concat(matrix);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(resizedImag, 0f, 0f, paint);
            canvas.restore();
        }
        return combineBm;
    }


    /**
     * Draws croppedImg scaled by ratio, centred and shifted by x_offset and y_offset, on a white
     * ARGB_4444 deviceWidth square. Parts pushed past the square's edges are cut off.
     */
    private static Bitmap genSimpleSquareBitmapWithProductInCenter(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio, float x_offset, float y_offset){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(finalBm);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int newWidth = (int)(croppedImg.getWidth()*ratio);
        int newHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,newWidth, newHeight, false);
        // The centring term is int-divided before the float offset is added, so odd leftovers lose
        // half a pixel.
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-newWidth)/2 + x_offset, (Talneno.deviceWidth-newHeight)/2 + y_offset, paint);

        return  finalBm;
    }

    /**
     * Places croppedImg scaled by ratio at the centre of an ARGB_8888 deviceWidth square, with no
     * offset. The two coaster keys get an rgb(255,250,238) fill. For other keys DST_OVER with
     * TRANSPARENT changes nothing, so the square stays clear around the design.
     */
    private static Bitmap genScaledSquareBitmapWithProductInCenter(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBm);
        if(modelKey.equals("coaster_square") || modelKey.equals("coaster_circle")) {
            canvas.drawColor(Color.rgb(255, 250, 238), PorterDuff.Mode.DST_OVER);
        }else{
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST_OVER);
        }
        int resizedWidth = (int)(croppedImg.getWidth()*ratio);
        int resizedHeight = (int)(croppedImg.getHeight()*ratio);

        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,resizedWidth, resizedHeight, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-resizedWidth)/2, (Talneno.deviceWidth-resizedHeight)/2, paint);

        return  finalBm;
    }

    /**
     * Like genScaledSquareBitmapWithProductInCenter on white, but the design is lifted by
     * deviceWidth/27f, 40 px at 1080.
     */
    private static Bitmap genShortSleeveScaledSquareBitmapWithProductInCenter(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBm);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        int resizedWidth = (int)(croppedImg.getWidth()*ratio);
        int resizedHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,resizedWidth, resizedHeight, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-resizedWidth)/2, (Talneno.deviceWidth-resizedHeight)/2 - Talneno.deviceWidth/27f, paint);

        return  finalBm;
    }

    /**
     * Centres the design and lowers it by deviceWidth/5.27f, about 204.9 px at 1080. The
     * wddualpurposebag_white key gets white, and the other caller gets rgb(255,250,238).
     */
    private static Bitmap genWDCanvasBagScaledSquareBitmapWithProductInCenterBeige(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBm);
        if(modelKey.equals(PRODUCT_MODEL_KEY.wddualpurposebag_white)) {
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        }else{
            canvas.drawColor(Color.rgb(255 ,250 ,238), PorterDuff.Mode.DST_OVER);
        }
        int resizedWidth = (int)(croppedImg.getWidth()*ratio);
        int resizedHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,resizedWidth, resizedHeight, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Log.d(TAG, "genWDCanvasBagScaledSquareBitmapWithProductInCenterBeige Talneno.deviceWidth" + Talneno.deviceWidth);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-resizedWidth)/2, (Talneno.deviceWidth-resizedHeight)/2 + Talneno.deviceWidth /5.27f, paint);

        return  finalBm;
    }


    /**
     * Same centring as genScaledSquareBitmapWithProductInCenter with no offset, on an
     * rgb(21,21,21) background.
     */
    private static Bitmap genScaledSquareBitmapWithProductInCenterBlack(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBm);
        canvas.drawColor(Color.rgb(21,21,21), PorterDuff.Mode.DST_OVER);
        int resizedWidth = (int)(croppedImg.getWidth()*ratio);
        int resizedHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg, resizedWidth, resizedHeight, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-resizedWidth)/2, (Talneno.deviceWidth-resizedHeight)/2, paint);

        return  finalBm;
    }
    /**
     * Dark-background twin of the shortsleeve helper, with the same deviceWidth/27f lift.
     */
    private static Bitmap genShortSleeveScaledSquareBitmapWithProductInCenterBlack(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBm);
        canvas.drawColor(Color.rgb(21,21,21), PorterDuff.Mode.DST_OVER);
        int resizedWidth = (int)(croppedImg.getWidth()*ratio);
        int resizedHeight = (int)(croppedImg.getHeight()*ratio);
        Bitmap resizedImg = Bitmap.createScaledBitmap(croppedImg,resizedWidth, resizedHeight, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(resizedImg, (Talneno.deviceWidth-resizedWidth)/2, (Talneno.deviceWidth-resizedHeight)/2 - Talneno.deviceWidth/27f, paint);

        return  finalBm;
    }



    /**
     * The drawn width is ratio of the device width, and the height keeps the aspect of half the
     * mask, not of croppedImg. Worked example with a 928x1392 mask, ratio 0.65 and deviceWidth
     * 1080: the image is 702 wide and 1392*702/464 = 2106 high, drawn at (189, -513). The square
     * therefore shows the middle band of the stretched half.
     */
    private static Bitmap genCoverScaledSquareBitmapWithProductInCenter(View editorView, MaskViewSpec maskView, Bitmap croppedImg, float ratio){
        Bitmap finalBm = Bitmap.createBitmap(Talneno.deviceWidth,Talneno.deviceWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(finalBm);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        int productInnerWidth = (int)(Talneno.deviceWidth*ratio);
        int productInnerHeight = maskView.getHeight()*productInnerWidth / (maskView.getWidth()/2);
        Bitmap croppedImgResized = Bitmap.createScaledBitmap(croppedImg, productInnerWidth , productInnerHeight , false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(croppedImgResized, (Talneno.deviceWidth-croppedImgResized.getWidth())/2, (Talneno.deviceWidth-croppedImgResized.getHeight())/2, paint);

        return  finalBm;
    }



    /**
     * Crops the live view's drawing cache at another view's position and size. View.getX and getY
     * return floats, which are truncated here. createBitmap throws IllegalArgumentException if the
     * rectangle runs past the snapshot.
     */
    public static Bitmap cropEditedResultByMaskView(View editorView , View maskView ) {
        editorView.setDrawingCacheEnabled(true);
        // Setting the background transparent before reading the cache keeps it out of the crop;
        // the view keeps that transparent background after the call.
        editorView.setBackgroundColor(Color.TRANSPARENT);
        Bitmap snapshot = editorView.getDrawingCache();
        Bitmap editedImg =  Bitmap.createBitmap(snapshot, (int) maskView.getX(), (int) maskView.getY(), maskView.getWidth(), maskView.getHeight());
        editorView.setDrawingCacheEnabled(false);
        return editedImg;
    }

    /**
     * For a FakeView the whole bitmap is stretched to the mask size; for a live view the mask
     * rectangle is cut from the drawing cache. Unlike the public overloads, this one leaves the
     * view's background as it is.
     */
    private static Bitmap cropEditedResultByMaskView(View editorView , MaskViewSpec maskViewSpec ) {
        Bitmap editedImg =null;
        if(editorView instanceof  FakeView){
            Bitmap snapshot = ((FakeView)editorView).getBitmap();
            editedImg = Bitmap.createScaledBitmap(snapshot, maskViewSpec.getWidth(), maskViewSpec.getHeight(), false);

        }else {
            editorView.setDrawingCacheEnabled(true);
            Bitmap snapshot = editorView.getDrawingCache();
            editedImg = Bitmap.createBitmap(snapshot, maskViewSpec.getX(), maskViewSpec.getY(), maskViewSpec.getWidth(), maskViewSpec.getHeight());
            editorView.setDrawingCacheEnabled(false);
        }
        return editedImg;
    }

    /**
     * Crops the editor at the mask view's position and trims the right and bottom by a padding
     * taken from modelSpec. modelSpec must hold width, height, padding_left, padding_top and dpi;
     * a missing key unboxes null and throws NullPointerException.
     */
    public static Bitmap cropEditedResultByMaskView(View editorView , View maskView, HashMap<String, Float> modelSpec ) {
        Bitmap editedImg;
        editorView.setBackgroundColor(Color.WHITE);
        editorView.setBackgroundColor(Color.TRANSPARENT);
        editorView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        editorView.setDrawingCacheEnabled(true);
        Bitmap snapshot = editorView.getDrawingCache();

        if(snapshot == null){
            // the view has not been laid out yet; measure and lay it out to build the cache
            editorView.setDrawingCacheEnabled(true);
            // UNSPECIFIED with size 0 lets the view report its natural size, which the layout call
            // then applies from 0,0 so the cache can be built.
            editorView.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            editorView.layout(0, 0, editorView.getMeasuredWidth(),
                    editorView.getMeasuredHeight());
            editorView.buildDrawingCache(true);
            snapshot = editorView.getDrawingCache();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) editorView.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Worked example: a mask 900 wide with spec width 600 gives a scale of 1.5. With
        // padding_left 20, a 480 dpi device and spec dpi 320, paddingX = 20*1.5*480/320/2 = 22.5,
        // truncated to 22, so the crop is 878 wide.
        float dpi = (float) metrics.densityDpi;
        float widthScale = (float)maskView.getWidth() / modelSpec.get("width");
        int paddingX = (int) ( (modelSpec.get("padding_left") * widthScale * dpi / (modelSpec.get("dpi")) / 2f ));
        float heightScale = (float)maskView.getHeight() / modelSpec.get("height");
        int paddingY = (int) ( (modelSpec.get("padding_top") * heightScale * dpi / (modelSpec.get("dpi")) / 2f ));

        // Only the right and bottom are trimmed; the crop still starts at the mask's own x and y.
        int width = (int) (maskView.getWidth() - paddingX);
        int height = (int) (maskView.getHeight() - paddingY);

        editedImg = Bitmap.createBitmap(snapshot, (int) maskView.getX(), (int) maskView.getY(), width, height);

        editorView.setDrawingCacheEnabled(false);
        return editedImg;
    }

    /**
     * Returns the design at the device width with the mask's aspect ratio. A FakeView bitmap is
     * stretched straight to deviceWidth by deviceWidth*maskHeight/maskWidth. For a live view, the
     * mask rectangle is shrunk by wRatio and hRatio of its size on each side and by 2 more pixels
     * in height, cut from the drawing cache, and resized by BITMAP_RESIZER. Worked example:
     * deviceWidth 1080 and a 928x1392 mask give 1080x1620.
     */
    private static Bitmap cropAndScaleEditedResultByDeviceWidth(View editorView , MaskViewSpec maskView, float wRatio, float hRatio ){
        Bitmap editedImg;
        float innerWRatio , innerHRatio;
        if(editorView instanceof FakeView){
            Bitmap snapshot = ((FakeView)editorView).getBitmap();
            editedImg = Bitmap.createScaledBitmap(snapshot, Talneno.deviceWidth, Talneno.deviceWidth * maskView.getHeight() / maskView.getWidth() , false);
            return editedImg;
        }else {
            editorView.setDrawingCacheEnabled(true);
            Bitmap snapshot = editorView.getDrawingCache();
            Log.d(TAG, "robin check maskImage width is " + maskView.getWidth());
            Log.d(TAG, "robin check maskImage height  is " + maskView.getHeight());
            Log.d(TAG, "robin check maskImage X  is " + maskView.getX());
            Log.d(TAG, "robin check maskImage Y  is " + maskView.getY());
            // innerWRatio is what remains after trimming wRatio from both sides: wRatio 0.1 keeps
            // 0.8 of the width, and 0 keeps all of it.
            innerWRatio = 1f - (2 * wRatio);
            innerHRatio = 1f - (2 * hRatio);
            Log.d(TAG, "robin check snapshot width is " + snapshot.getWidth());
            Log.d(TAG, "robin check snapshot height  is " + snapshot.getHeight());
            Log.d(TAG, "robin check innerWRatio is " + innerWRatio);
            Log.d(TAG, "robin check innerHRatio is " + innerHRatio);
            Log.d(TAG, "robin check (int) (maskView.getX() + (maskView.getWidth() * wRatio)) is " + (int) (maskView.getX()+(maskView.getWidth()*wRatio)));
            Log.d(TAG, "robin check  (int) (maskView.getY() + (maskView.getHeight() * hRatio) is " + (int) (maskView.getY() + (maskView.getHeight() * hRatio)));
            Log.d(TAG, "robin check (int) (maskView.getWidth() * innerWRatio) is " + (int) (maskView.getWidth() * innerWRatio));
            Log.d(TAG, "robin check (int) (maskView.getHeight() * innerHRatio) is " + (int) (maskView.getHeight() * innerHRatio));
            editedImg = Bitmap.createBitmap(snapshot, (int) (maskView.getX()+(maskView.getWidth()*wRatio)), (int) (maskView.getY() + (maskView.getHeight() * hRatio)), (int) (maskView.getWidth() * innerWRatio), (int) (maskView.getHeight() * innerHRatio)-2);
            editorView.setDrawingCacheEnabled(false);
            return BITMAP_RESIZER(editedImg, Talneno.deviceWidth, Talneno.deviceWidth * maskView.getHeight() / maskView.getWidth() );
        }

    }

    /**
     * Scales bitmap to exactly newWidth by newHeight with filtering, stretching it when the aspect
     * ratio differs. The scale is set about the target's centre and the source is drawn centred on
     * that point, so its corners land on the target's corners.
     */
    public static Bitmap BITMAP_RESIZER(Bitmap bitmap,int newWidth,int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, paint);

        return scaledBitmap;

    }
    private static Bitmap cropEditedResultByHalfMaskView(View editorView , MaskViewSpec maskView, boolean isLeft) {
        Bitmap editedImg;
        if(editorView instanceof  FakeView){
            Bitmap snapshot = ((FakeView) editorView).getBitmap();
            if (isLeft) {
                // The left half uses the bitmap's own height and the right half the mask height.
                // The two match when the bitmap came from the Bitmap overload of
                // generatePreviewImages.
                editedImg = Bitmap.createBitmap(snapshot, 0, 0, snapshot.getWidth()/2, snapshot.getHeight());
            } else {
                editedImg = Bitmap.createBitmap(snapshot, snapshot.getWidth()/2, 0, snapshot.getWidth()/2, maskView.getHeight());
            }
        }else {
            editorView.setDrawingCacheEnabled(true);
            Bitmap snapshot = editorView.getDrawingCache();
            if (isLeft) {
                // Live views take the halves inside the mask rectangle. The right half starts at x
                // plus half the width, both int-divided.
                editedImg = Bitmap.createBitmap(snapshot, maskView.getX(), maskView.getY(), maskView.getWidth() / 2, maskView.getHeight());
            } else {
                editedImg = Bitmap.createBitmap(snapshot, maskView.getX() + (maskView.getWidth()) / 2, maskView.getY(), maskView.getWidth() / 2, maskView.getHeight());
            }
            editorView.setDrawingCacheEnabled(false);
        }
        return editedImg;
    }
    /**
     * Decodes a drawable and stretches it to a deviceWidth square. Used for slots that show a
     * stored product photo instead of the design.
     */
    private static Bitmap usePixFromResId(int resId){
        Bitmap finalBm = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
        Bitmap finalBmResized = Bitmap.createScaledBitmap(finalBm, Talneno.deviceWidth, Talneno.deviceWidth, false);
        return finalBmResized;
    }


}
