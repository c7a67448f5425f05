/*
 * Represents one layer of the editor. An ImageEntity holds the full bitmap and its transform
 * (centre, angle, scale, colour, alpha), and an ImageView thumbnail is placed in a RelativeLayout
 * and can be dragged. The int type constants decide how the thumbnail is tinted and what toLayer
 * copies, and LayerType maps them to string names. toLayer turns the entity into a Layer, and
 * Layer.toEditorElement rebuilds an element from one, so the type code goes round trip as a
 * decimal string. After unload, any method that touches thumbImageView throws
 * NullPointerException.
 */
package com.talneno.dao;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talneno.controller.ImageEntity;
import com.talneno.me.Talneno;
import com.talneno.me.R;

import java.util.HashMap;
import java.util.UUID;

public class EditorElement {
    private static final String TAG = "EditorElement";

    /**
     * Type codes run from 1 to 12. Layer.type stores them as String.valueOf(code) and
     * toEditorElement parses them back, so renumbering them changes what existing layers mean.
     */
    public static final int Camera = 1;
    public static final int Photo = 2;
    public static final int BackgroundColor = 3;
    public static final int Shapes = 4;
    public static final int Crops = 5;
    public static final int Lines = 6;
    public static final int Stickers = 7;
    public static final int Textures = 8;
    public static final int Typography = 9;
    public static final int Text = 10;
    public static final int Frames = 11;
    public static final int ColorStickers = 12;

    /**
     * Exclusive upper bound for the random view id given to each thumbnail.
     */
    private static final int RANDOM_SIZE = 10000;

    /**
     * Public mutable static map that the static block fills once, with keys equal to the constants
     * above; for example, LayerType.get(Text) gives "text".
     */
    public static HashMap<Integer, String> LayerType = new HashMap<>();
    static {
        LayerType.put(Camera, "camera");
        LayerType.put(Photo, "photo");
        LayerType.put(BackgroundColor, "background_color");
        LayerType.put(Shapes, "shape");
        LayerType.put(Crops, "crop");
        LayerType.put(Lines, "line");
        LayerType.put(Stickers, "sticker");
        LayerType.put(Textures, "texture");
        LayerType.put(Typography, "typography");
        LayerType.put(Text, "text");
        LayerType.put(Frames, "frame");
        LayerType.put(ColorStickers, "colorsticker");
    }

    public static final int IMAGE_IN_SAMPLE_SIZE = 2;
    // 原始ImageEntity
    private ImageEntity originImageEntity;

    // 縮圖Image
    private ImageView thumbImageView;

    /**
     * Only resetText sets this field; the constructor shows the given bitmap directly, so the
     * field stays null until resetText runs.
     */
    private Bitmap thumbBitmap;

    private int type; //1:Camera, 2:Photo, 3:BackgroundColor, 4:Shapes, 5:Crops, 6:Lines, 7:Stickers, 8:Textures, 9:Typography, 10:Text, 11:Frames, 12:ColorStickers
    public String materialName;
    public String filterName = "";

    private TextInfo textInfo;

    public TextInfo getTextInfo()
    {
        return textInfo;
    }

    /**
     * Wraps the bitmap in a new ImageEntity for this type and shows that same bitmap, unscaled, in
     * a square uiThumbSize thumbnail centred in its parent. CENTER_CROP fills the square by
     * cropping the longer side. textInfo may be null for types other than Text.
     */
    public EditorElement(Context context, TextInfo textInfo, Bitmap bitmap, int type, int uiThumbSize, String materialName){
        Resources resources = context.getResources();

        originImageEntity = new ImageEntity(bitmap,resources,type);
        this.materialName = materialName;

        thumbImageView = new ImageView(context);
        thumbImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(uiThumbSize, uiThumbSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        thumbImageView.setLayoutParams(layoutParams);
        thumbImageView.setImageBitmap(bitmap);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Math.random() returns a value in [0,1), so the cast gives 0 to 9999; for example,
        // 0.73421 gives 7342.
        thumbImageView.setId((int) (Math.random() * RANDOM_SIZE));
        this.type = type;
        this.textInfo = textInfo;
    }

    /**
     * Clears the thumbnail reference and its drawing cache, then has the entity unload.
     * originImageEntity itself is kept, so getOriginImageEntity still returns it afterwards.
     */
    public void unload()
    {
        this.thumbBitmap = null;
        if (this.thumbImageView != null) {
            this.thumbImageView.destroyDrawingCache();
        }
        this.thumbImageView = null;
        if (this.originImageEntity != null) {
            this.originImageEntity.unload();
        }
    }

    /**
     * Passes a null TextInfo, so getTextInfo returns null; toLayer then throws
     * NullPointerException if type is Text.
     */
    public EditorElement(Context context, Bitmap bitmap, int type, int uiThumbSize, String materialName){
        this(context,null,bitmap,type,uiThumbSize,materialName);
    }

    /**
     * Swaps in a new bitmap: the entity keeps it at full size, while the thumbnail shows a copy
     * resized to a uiThumbSize square by Talneno.getResizedBitmap, unlike the constructor. It
     * needs thumbImageView, so it must run before unload.
     */
    public void resetText(
            Context context,
            TextInfo textInfo,
            Bitmap bitmap,
            int uiThumbSize) {

        context.getResources();
        this.originImageEntity.setBitmap(bitmap);

        this.thumbBitmap = Talneno.getResizedBitmap(bitmap, uiThumbSize, uiThumbSize);
        this.thumbImageView.setImageBitmap(this.thumbBitmap);
        this.textInfo = textInfo;
    }

    public int getType(){
        return type;
    }

    public ImageEntity getOriginImageEntity(){
        return originImageEntity;
    }

    public ImageView getThumbImage(){
        return thumbImageView;
    }

    /**
     * The shadow is built from the view passed in, not from this element's thumbnail.
     */
    public View.DragShadowBuilder getDragShadow(View v){
        return new EditorElementDragShadowBuilder(v);
    }

    /**
     * Takes the view's drawing cache once, at construction, so the shadow shows the view as it
     * looked when the drag began, at the view's own size.
     */
    private class EditorElementDragShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadow;
        private int width;
        private int height;

        public EditorElementDragShadowBuilder(View v){
            super(v);
            v.buildDrawingCache();
            Bitmap bitmap = v.getDrawingCache();
            shadow = new BitmapDrawable(bitmap);
            width = getView().getWidth();
            height = getView().getHeight();
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize,Point shadowTouchPoint){
            shadow.setBounds(0,0,width,height);
            shadowSize.set(width, height);
            shadow.setAlpha(255);
            // Puts the finger at the shadow's centre; for example, a 120x80 view gives a touch
            // point of (60, 40).
            shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas){
            shadow.draw(canvas);
        }
    }

    /**
     * Tints the drawable already in the thumbnail with the entity's colour string, which
     * Color.parseColor must accept (for example "#FF0000"), or it throws IllegalArgumentException.
     * Camera and Photo use MULTIPLY, so the picture stays visible under the tint. Other types use
     * SRC_IN, which paints every pixel in the tint colour but keeps that pixel's alpha, so a white
     * shape becomes solid red.
     */
    public void changeThumbBitmapColor(){
        String colorString = this.originImageEntity.getColor();
        //1.取出原始的Drawable物件
        Drawable currentDrawable = this.thumbImageView.getDrawable();
        //2.改變Drawable的色碼, currentDrawable就是改變色碼後的Drawable物件
        if (this.type == EditorElement.Camera || this.type == EditorElement.Photo) {
            currentDrawable.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
        }else {
            currentDrawable.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN);
        }
        //3.把新的Drawable物件換掉ImageView現在的Drawable物件
        this.thumbImageView.setImageDrawable(currentDrawable);
    }

    public void changeThumbBitmapGold(Context context){
    }

    /**
     * Replaces only the thumbnail's drawable; the entity's bitmap is untouched, so toLayer still
     * exports the original image.
     */
    public void setBitmapGold(Context context){
        Drawable sourceDrawable = context.getResources().getDrawable(R.drawable.golden_image);
        this.thumbImageView.setImageDrawable(sourceDrawable);
    }

    /**
     * Copies the entity's centre, angle, colour, alpha and scale into a new Layer with id
     * NOT_DEFINED, an empty workUUID, position 0 and isUpload false. Each call uses a new random
     * UUID, except for Text.
     */
    public Layer toLayer() {
        ImageEntity imgEntity = this.getOriginImageEntity();
        String uuid = UUID.randomUUID().toString();
        float positionX = imgEntity.getCenterX();
        float positionY = imgEntity.getCenterY();
        float orientation = imgEntity.getAngle();
        String color = imgEntity.getColor();
        float transparent = imgEntity.getAlpha();
        String font_name = "";
        String font_text = "";
        String textAlignment = "";

        // Text elements also carry font, text and gravity, and they reuse textInfo.uuid, so the
        // same text keeps one uuid across calls.
        if (this.getType() ==  EditorElement.Text) {
            font_name = this.getTextInfo().textFont;
            font_text = this.getTextInfo().text;
            // Stores the gravity int as a decimal string, which Layer.toEditorElement reads back
            // with Integer.parseInt.
            textAlignment = this.getTextInfo().gravity + "";
            uuid = this.getTextInfo().uuid;
        }
        Bitmap coverImg = imgEntity.getBitmap();
        Bitmap filterImage = null;
        // Only Photo, Camera and Text layers get a filterImage, taken from the entity's drawable;
        // for all other types it stays null.
        if ((this.getType() ==  EditorElement.Photo) || (this.getType() ==
                EditorElement.Camera) || (this.getType() ==  EditorElement.Text) ){
            filterImage = Talneno.drawableToBitmap(imgEntity.getDrawable());
        }
        String type = String.valueOf(this.getType());

        float scaleX = imgEntity.getScaleX();
        float scaleY = imgEntity.getScaleY();

        boolean isUpload = false;

        Layer newLayerDetailInfo = new Layer(
                Layer.NOT_DEFINED,
                "",
                uuid,
                this.materialName,
                coverImg,
                positionX,
                positionY,
                orientation,
                color,
                transparent,
                font_name,
                font_text ,
                filterImage,
                type ,
                textAlignment,
                scaleX,
                scaleY,
                0, //position = index from zero
                this.filterName,
                isUpload);
        // Logs the new layer under the tag "txtLayer", whatever its type.
        newLayerDetailInfo.dump("txtLayer");

        return newLayerDetailInfo;
    }
}
