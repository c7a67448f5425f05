/*
 * Holds one editor layer as a flat, serializable record, filled either by EditorElement.toLayer or
 * by Gson, where SerializedName maps keys such as position_x, layer_type and scale_x. The type and
 * textAlignment fields hold integers as strings. toEditorElement parses them back to rebuild an
 * EditorElement and writes the stored transform into its ImageEntity. isEqual compares two layers
 * by uuid, material and transform, and dump writes each field to the debug log.
 */
package com.talneno.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.talneno.controller.ImageEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Layer implements Serializable
{
    private final static String TAG = "LayerDetailInfo";
    /**
     * Marks a layer that has no assigned id yet; EditorElement.toLayer passes this value.
     */
    public final static int NOT_DEFINED = -1;
    public    int    id;
    public String workUUID ;//工作的UUID
    public String uuid; //layer 的UUID
    public String material_name;
    public Bitmap coverImg = null;
    @SerializedName("position_x")
    public float positionX; //x coordinate
    @SerializedName("position_y")
    public float positionY; //y coordinate
    public float orientation; //diagram rotate angle
    public String color;
    public float transparent;
    public String font_name;
    public String font_text;
    public Bitmap filterImage = null;
    @SerializedName("layer_type")
    public    String type;
    public    String textAlignment;
    @SerializedName("scale_x")
    public    float   scaleX;
    @SerializedName("scale_y")
    public    float   scaleY;
    /**
     * toLayer always sets this to 0.
     */
    public int position;
    /**
     * Takes its value from the constructor's creatorName parameter, and dump labels it
     * creatorName.
     */
    public String filterName;
    public boolean isUpload; //【上傳到後台】 isUpload=true : upload to backend, else: not upload


    public Layer() {}

    /**
     * Copies each argument into the field of the same name, except creatorName, which goes into
     * filterName.
     */
    public Layer(int id, String workUUID, String uuid,String material_name, Bitmap coverImg, float positionX, float positionY, float orientation
            , String color, float transparent, String font_name, String font_text, Bitmap filterImage, String type
            , String textAlignment, float scaleX, float scaleY, int position, String creatorName, boolean isUpload) {
        this.id =id;
        this.workUUID = workUUID;
        this.uuid = uuid;
        this.material_name = material_name;
        this.coverImg = coverImg;
        this.positionX = positionX;
        this.positionY = positionY;
        this.orientation = orientation;
        this.color = color;
        this.transparent = transparent;
        this.font_name = font_name;
        this.font_text = font_text;
        this.filterImage = filterImage;
        this.type = type;
        this.textAlignment = textAlignment;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.position = position;
        this.filterName = creatorName;
        this.isUpload = isUpload;
    }

    /**
     * type must parse as an int, or Integer.parseInt throws NumberFormatException (also when it is
     * null), and for Text layers textAlignment must parse too. Text layers get a TextInfo built
     * from font_text, color, font_name and the alignment, plus the fixed values 1 and 0.0F; other
     * layers get none. In both cases coverImg becomes the element's bitmap.
     */
    public EditorElement toEditorElement (Context context, int uiThumbSize)
    {
        EditorElement newEditorElement;

        Log.d("saveWork-1", "----type:" + this.type);
        Log.d("saveWork-1", "----Integer.parseInt(this.type)" + Integer.parseInt(this.type));


        if(Integer.parseInt(this.type) == EditorElement.Text)
        {
            TextInfo tempTextInfo = new TextInfo(
                    this.font_text,
                    this.color,
                    this.font_name,
                    1,
                    0.0F,
                    Integer.parseInt(this.textAlignment),
                    context
            );

            newEditorElement = new EditorElement(
                    context,
                    tempTextInfo,
                    this.coverImg,
                    Integer.parseInt(this.type),
                    uiThumbSize,
                    this.material_name);

        }
        else
        {
            newEditorElement = new EditorElement(
                    context,
                    this.coverImg,
                    Integer.parseInt(this.type),
                    uiThumbSize,
                    this.material_name);

        }
        // Writes the stored transform into the new entity: load receives the position first, then
        // angle, colour, centre, scale and alpha follow. transparent is cut to an int, so 127.9
        // becomes 127.
        ImageEntity imageEntity = newEditorElement.getOriginImageEntity();
        imageEntity.load(context, this.positionX, this.positionY);
        imageEntity.setAngle(this.orientation);
        imageEntity.setColor(this.color);
        imageEntity.setCenterX(this.positionX);
        imageEntity.setCenterY(this.positionY);
        imageEntity.setScaleX(this.scaleX);
        imageEntity.setScaleY(this.scaleY);
        imageEntity.setAlpha((int)this.transparent);

        return newEditorElement;
    }

    /**
     * The TAG parameter hides the class constant, so every line goes under the caller's tag.
     */
    public void dump(String TAG)
    {
        Log.d(TAG, "====LayerDetailInfo dump========********************************************");
        Log.d(TAG,"id============" + this.id );
        Log.d(TAG,"workUUID============" + this.workUUID);
        Log.d(TAG,"uuid============" + this.uuid);
        Log.d(TAG,"uuid============" + this.material_name);
        Log.d(TAG,"coverImg============" + this.coverImg );
        if (this.coverImg != null)
            Log.d(TAG,"coverImg(w/h)============" + this.coverImg.getWidth() + "," + this.coverImg.getHeight());

        Log.d(TAG,"filterImage============" + this.filterImage );
        if (this.filterImage != null)
            Log.d(TAG,"filterImage(w/h)============" + this.filterImage.getWidth() + "," +this.filterImage.getHeight());


        Log.d(TAG,"positionX============" + this.positionX);
        Log.d(TAG,"positionY============" + this.positionY );
        Log.d(TAG,"orientation============" + this.orientation );
        Log.d(TAG,"color============" + this.color );
        Log.d(TAG,"transparent============" + this.transparent);
        Log.d(TAG,"font_name============" + this.font_name);
        Log.d(TAG,"font_text============" +	this.font_text);

        Log.d(TAG,"type============" + this.type);
        Log.d(TAG,"textAlignment============" + this.textAlignment);
        Log.d(TAG,"scaleX============" + this.scaleX);
        Log.d(TAG,"scaleY============" + this.scaleY);
        Log.d(TAG,"position============" + this.position);
        Log.d(TAG,"creatorName============" +this.filterName);
        Log.d(TAG,"isUpload============" + this.isUpload);
        Log.d(TAG, "====LayerDetailInfo dump========********************************************");
    }

    /**
     * Returns true only when uuid, material_name and color match ignoring case, and positionX,
     * positionY, orientation, transparent, scaleX and scaleY are exactly equal as floats, so 1.0f
     * and 1.0001f differ. id, workUUID, type, fonts and bitmaps are not compared. A null layer, or
     * a null string field on a once the check reaches it, throws NullPointerException; a null
     * string on b just gives false.
     */
    public static boolean isEqual(Layer a, Layer b)
    {
        if (a.uuid.equalsIgnoreCase(b.uuid) && a.material_name.equalsIgnoreCase(b.material_name) && a.positionX == b.positionX && a.positionY == b.positionY && a.orientation == b.orientation && a.color.equalsIgnoreCase(b.color))
            if (a.transparent == b.transparent && a.scaleX == b.scaleX && a.scaleY == b.scaleY)
                return true;

        return false;
    }


}
