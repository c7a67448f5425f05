/*
 * Runs the product editor screen. It rebuilds the saved Layers of a Work into EditorElements,
 * draws them on a PhotoSortrView canvas, and shows a row of thumbnails in the footer. Three
 * orderings are kept aligned by index: mEditorElements, the footer thumbnails and the canvas layer
 * order. Dragging one thumbnail over another swaps all three. View creation sizes the model area
 * from device metrics into shared Talneno fields, and picks cover and background images by
 * substrings of the model key. The "next" button crops the edited result, builds preview bitmaps
 * and hands them to the host activity through CallbackListener. setWorkDetailInfo, and setLayers
 * for a saved work, must run before onCreateView, which reads mWorkDetailInfo.model.
 */
package com.talneno.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talneno.activity.MainActivity;
import com.talneno.controller.ImageEntity;
import com.talneno.controller.PhotoSortrView;
import com.talneno.dao.EditorElement;
import com.talneno.dao.Layer;
import com.talneno.dao.TextInfo;
import com.talneno.dao.Work;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.PreviewImageFactory;
import com.talneno.utility.ProductDataUtil;
import com.talneno.view.AnimationUtil;
import com.talneno.view.ChooseBackgroundView;
import com.talneno.view.ChooseEditFuctionView;
import com.talneno.view.PopEditFuctionView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the canvas callback so PhotoSortrView can push print-quality updates into the
 * five-step indicator panel, or hide that panel.
 */
public class EditorFragment extends BasicFragment implements
        PhotoSortrView.CallbackListener {

    /**
     * Serves as the log tag and also as the analytics screen name sent in onStart.
     */
    public static String TAG = "EditorFragment";
    private RelativeLayout mTitleLayout;
    private PhotoSortrView mEditorView;
    private Button mBtCancelText;
    private Button mBtNextText;
    private ImageButton mBtFriendly;
    private ImageView mIvAddEditorElement;
    private RelativeLayout mFootLayout;
    /**
     * Holds the elements in the same order as the footer thumbnails and the canvas layers. Index i
     * here is footer child i, because the cursor view is kept as the last footer child.
     */
    private ArrayList<EditorElement> mEditorElements = new ArrayList<EditorElement>();
    /**
     * Holds the product cover drawn over the canvas. Its bounds are recorded when "next" is
     * pressed, and startPreview crops the canvas against it.
     */
    public ImageView mIvCoverWithDotBorder;

    private ChooseEditFuctionView mChooseEditFuctionView;
    private ImageView mIvAddFirstElementBtn;
    private CallbackListener mListener;
    private ImageView mIvEditorCursor;
    /**
     * Holds the view id of the thumbnail being long-press dragged. It lets a drag-enter on the
     * dragged thumbnail itself be ignored.
     */
    protected int mDragHolding;
    /**
     * Index of the selected layer, used both as the drag source and as the layer the popup edit
     * bar works on. A second tap on the thumbnail at this index opens that bar.
     */
    private int mLayerDragFrom;

    private ImageView model_bg;

    /**
     * Supplies the model key, which drives cover choice, background colour, zoom availability and
     * the preview path, and the uuid that marks a saved work to restore.
     */
    private Work mWorkDetailInfo;
    /**
     * Filled only on the glass_cases preview path, from ProductDataUtil, and passed to the crop.
     */
    private HashMap<String, Float> modelSpec;

    /**
     * Five indicators in order, so a quality level n lights the first n of them.
     */
    private ImageView[] mIvQaLevels;
    private ImageView mIvQaLevel1;
    private ImageView mIvQaLevel2;
    private ImageView mIvQaLevel3;
    private ImageView mIvQaLevel4;
    private ImageView mIvQaLevel5;

    private View mLayoutQaPanel;
    /**
     * The last scale reported by the canvas; it stays 0 until the first updateQualityPanel call.
     */
    private float mImageQualityScale;
    /**
     * Saved layers of an existing work. onCreateView walks them from last to first.
     */
    private ArrayList<Layer> mLayers;
    private ChooseBackgroundView mChooseBackgroundView;
    
    // for Zoom Mode
    private LinearLayout editLayout;
    private RelativeLayout bgLayout;
    private Button zoomBtn, leftBtn, rightBtn;
    /**
     * Zoom state. setZoom toggles isZoomed and reads the current scales into scaleX and scaleY on
     * each toggle. moveLimit counts 20 px pan steps and stays within -20..20.
     */
    private boolean isZoomed = false;
    private float scaleX;
    private float scaleY;
    private int moveLimit = 0;

    /**
     * Returns the scale stored by updateQualityPanel(float) rather than reading the canvas.
     */
    public float getImageQuality() {
        return mImageQualityScale;
    }

    public PhotoSortrView getEditorView() {
        return mEditorView;
    }

    public ArrayList<EditorElement> getElements() {
        return mEditorElements;
    }

    /**
     * The back-key handler uses this to close the function picker before doing anything else.
     */
    public boolean isChooseEditFuctionViewShowing() {
        return mChooseEditFuctionView.getVisibility() == View.VISIBLE;
    }

    public void hideChooseEditFuctionView() {
        mChooseEditFuctionView.hide();
    }

    /**
     * Implemented by the host activity, which onActivityCreated casts to this type. Called once
     * the edited result and preview bitmaps have been stored in Talneno.
     */
    public interface CallbackListener {
        public void showPreviewFragment(Work workDetailInfo,
                                        ArrayList<EditorElement> editorElements, String actionId);
    }

    public ArrayList<Layer> getLayers() {
        return mLayers;
    }

    public void setLayers(ArrayList<Layer> layerDetailInfos) {
        mLayers = layerDetailInfos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // CallbackListener, so this fragment can only live in such an activity.
        mListener = (CallbackListener) getActivity();
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        ((MainActivity) getActivity()).showTab(false);

        // The tracker can be null, so a screen view is sent only when one is available.
        Tracker t = Talneno.getTracker(getActivity());
        if (t != null) {
            t.setScreenName(TAG);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary's watcher, which reports it if it is still
        // reachable afterwards.
        RefWatcher refWatcher = TalnenoApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Drops the cover image, both element and thumbnail lists, and the canvas reference before the
     * editor is left. mEditorView stays null until onCreateView assigns it again, so no canvas
     * call may follow clear.
     */
    public void clear() {

        if (mIvCoverWithDotBorder != null) {
            mIvCoverWithDotBorder.setImageResource(android.R.color.transparent);
            mIvCoverWithDotBorder.setImageDrawable(null);
        }

        if(mEditorElements.size() > 0){
            mEditorElements.clear();
        }
        if(thumbView != null && thumbView.size() > 0){
            thumbView.clear();
        }
        if (mEditorView != null) {
            mEditorView = null;
        }
    }

    /**
     * Root of the inflated layout. startPreview looks the cover view up through this field,
     * including from inside its dialog callback.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_production, null);
        // The window pans instead of resizing when the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mTitleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        // The title bar height from these params is used further down to size the model area.
        RelativeLayout.LayoutParams head = (RelativeLayout.LayoutParams) mTitleLayout
                .getLayoutParams();
        mBtCancelText = (Button) view.findViewById(R.id.cancelEdit);
        mBtCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);

                // Confirms leaving. The negative button only closes the dialog; the positive one
                // clears state and pops the back stack.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        getActivity());
                dialog.setMessage(R.string.dialog_leave_now);
                dialog.setNegativeButton(
                        getResources().getString(R.string.ask_user_edit_cancel),
                        null);
                dialog.setPositiveButton(
                        getResources().getString(R.string.ask_user_edit_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clear();
                                getFragmentManager().popBackStack();

                            }
                        }
                );
                dialog.create().show();

            }
        });
        // Shows a help dialog built from its own layout, with a single OK button that dismisses
        // it.
        mBtFriendly = (ImageButton) view.findViewById(R.id.friendly_editor);
        mBtFriendly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_friendly_editor, null);
                dialog.setView(alertView);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                };
                dialog.setPositiveButton(R.string.ask_user_edit_ok,
                        clickListener);
                AlertDialog d = dialog.create();
                d.show();
            }
        });

        mBtNextText = (Button) view.findViewById(R.id.next);
        mBtNextText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);

                // Records the cover bounds as left, top, right, bottom in parent pixels. For
                // example x=100, y=200, width 800, height 600 gives {100, 200, 900, 800}.
                Talneno.BODER_XY = new int[]{(int) mIvCoverWithDotBorder.getX(),
                        (int) mIvCoverWithDotBorder.getY(), (int) mIvCoverWithDotBorder.getX() + mIvCoverWithDotBorder.getWidth(),
                        (int) mIvCoverWithDotBorder.getY() + mIvCoverWithDotBorder.getHeight()};
                // With a low-quality layer present the user is warned first; "continue" takes the
                // same startPreview path as the else branch.
                if (mEditorView.hasLowQualityLayer()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());
                    dialog.setMessage(R.string.edit_product_quality_warning);

                    dialog.setNegativeButton(R.string.edit_product_back, null);
                    dialog.setPositiveButton(R.string.edit_product_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    startPreview(mWorkDetailInfo.model,
                                            mEditorView);
                                }
                            });
                    AlertDialog d = dialog.create();
                    d.show();
                } else {
                    startPreview(mWorkDetailInfo.model,
                            mEditorView);
                }

            }
        });
        mChooseEditFuctionView = (ChooseEditFuctionView) view.findViewById(R.id.chooseEditFuctionViewEdit);
        mChooseEditFuctionView.setVisibility(View.GONE);

        mChooseBackgroundView = (ChooseBackgroundView) view.findViewById(R.id.chooseBackgroundEdit);
        mChooseBackgroundView.setVisibility(View.GONE);

        // Hides the zoom and pan buttons while the background chooser is visible, and restores
        // them through showZoomBtn once it is GONE. An INVISIBLE state changes neither.
        mChooseBackgroundView.setVisibilityListener(new ChooseBackgroundView.OnVisibilityChangedListener(){
            @Override
            public void visibilityChanged(int visible) {
                if(mChooseBackgroundView.getVisibility() == View.VISIBLE){
                	zoomBtn.setVisibility(View.GONE);
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                }else if(mChooseBackgroundView.getVisibility() == View.GONE){
                	showZoomBtn();
                }
            }
        });
        mIvAddEditorElement = (ImageView) view.findViewById(R.id.btn_edit_addlayer);
        mIvAddEditorElement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Ten or more layers already on the canvas block adding another, so this button
                // caps the count at ten. Below that the function picker opens with the background
                // chooser and the model key.
                if (mEditorView.getAllPhotoLayer().size() > 9) {
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.ten_overlays), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    mChooseEditFuctionView.show(mChooseBackgroundView,mWorkDetailInfo.model);
                }

            }
        });

        mIvAddFirstElementBtn = (ImageView) view.findViewById(R.id.adding_first_layer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvAddFirstElementBtn.getLayoutParams();
        // Makes a square button one tenth of the device width, e.g. 108 px on a 1080 px wide
        // screen.
        params.height = Talneno.deviceWidth / 10;
        params.width = Talneno.deviceWidth / 10;
        mIvAddFirstElementBtn.setLayoutParams(params);
        mIvAddFirstElementBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mChooseEditFuctionView.show(mChooseBackgroundView,mWorkDetailInfo.model);
            }
        });

        mFootLayout = (RelativeLayout) view.findViewById(R.id.footLayout);
        FrameLayout.LayoutParams params01 = (FrameLayout.LayoutParams) mFootLayout
                .getLayoutParams();
        // The footer is one sixth of the device width tall, the same size as each thumbnail
        // square, e.g. 180 px at 1080 px.
        params01.height = Talneno.deviceWidth / 6;
        mFootLayout.setLayoutParams(params01);

        mEditorView = (PhotoSortrView) view.findViewById(R.id.photoSortrView);
        // Registers this fragment for the canvas quality callbacks.
        mEditorView.setCallbackListener(this);
        Log.d("qqq","Build.BRAND---"+Build.BRAND);
        mEditorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Restores layers only for a work that has a uuid. A new work starts with an empty canvas.
        if (mWorkDetailInfo != null && mWorkDetailInfo.uuid != null) {
            if (mLayers != null) {
                if (!mLayers.isEmpty()) {
                    mIvAddFirstElementBtn.setVisibility(View.GONE);
                }

                // Selects the top index first, then adds layers from last to first. Saved layers
                // [A, B, C] therefore become elements [C, B, A].
                mEditorView.setSelectedLayer(mLayers.size() - 1);
                for (int i = mLayers.size() - 1; i >= 0; i--) {
                    Layer layer = mLayers.get(i);
                    // The thumbnail size comes from each layer's cover image width, so coverImg
                    // must be set on every saved layer.
                    int thumbSize = layer.coverImg.getWidth();
                    EditorElement element = layer
                            .toEditorElement(getActivity(), thumbSize);
                    mEditorElements.add(element);

                    // otherAction false moves the cursor and the selection onto each thumbnail as
                    // it is added, so they end on the last one added.
                    addThumbPhotoToLayout(element, false);
                    ImageEntity imageEntity = element.getOriginImageEntity();
                    Log.d("qqq","imageEntity.getDrawable()-----"+imageEntity.getDrawable());
                    // Each restored element is placed at its saved centre point instead of the
                    // model centre that new elements use.
                    mEditorView.addEditorElement(getActivity(), element,
                            (int) imageEntity.getCenterX(), (int) imageEntity.getCenterY());
                    // Re-applies the colour and alpha read from the entity before it was added to
                    // the canvas.
                    element.getOriginImageEntity().setColor(
                            imageEntity.getColor());
                    element.getOriginImageEntity().setAlpha(
                            imageEntity.getAlpha());
                    // Only Camera and Photo layers with a non-empty filter name are re-filtered.
                    // parseInt throws on a non-numeric type, and valueOf throws on a name that is
                    // not a FilterType constant.
                    if ((Integer.parseInt(layer.type) == EditorElement.Camera || Integer
                            .parseInt(layer.type) == EditorElement.Photo)
                            && ((layer.filterName != null) && !layer.filterName
                            .equals(""))) {
                        Log.d("filter", "name----[" + layer.filterName + "]");
                        Log.d("filter",
                                "filter enum----["
                                        + FilterFragment.FilterType.valueOf(layer.filterName)
                                        + "]");
                        element.filterName = layer.filterName;
                        Bitmap filter = FilterFragment.applyFilter(element.getOriginImageEntity().getBitmap(), getActivity(),
                                FilterFragment.FilterType.valueOf(layer.filterName));
                        element.getOriginImageEntity().setDrawableByBitmap(
                                filter);
                    }
                    // Recolours the thumbnail so it matches the restored entity.
                    element.changeThumbBitmapColor();
                }
            }
            // One redraw after all layers are restored, rather than one per layer.
            mEditorView.invalidate();
        }
        Resources resources = this.getResources();
        // Looks up the platform's status bar height dimension by name, so the model area excludes
        // it.
        int resourceId = this
                .getResources()
                .getIdentifier("status_bar_height", "dimen", "android");

        int staH = resources.getDimensionPixelSize(resourceId);
        // The model gets 92% of the height left after the title, status bar and footer, and 4%
        // sits above it, so it is centred. For example 1920 - 150 - 75 - 180 = 1515 free gives
        // height 1393, and top 150 + 75 + 60.6 = 285.6.
        Talneno.modelHeight = (int) ((Talneno.deviceHeight - head.height - staH - params01.height) * 0.92f);
        Talneno.modelMarginTop = head.height + staH + ((Talneno.deviceHeight - head.height - staH
                - params01.height) * 0.04f);
        // The model width is 86% of the device width, e.g. 1080 gives 928 after truncation.
        Talneno.modelWidth = (int) (Talneno.deviceWidth * 0.86f);

        // Persists the computed model size under these preference keys, so it can be read outside
        // this fragment.
        PrefManager.setValue(getActivity(),"Talneno.modelHeight",Talneno.modelHeight);
        PrefManager.setValue(getActivity(),"Talneno.modelWidth",Talneno.modelWidth);
        mIvCoverWithDotBorder = (ImageView) view.findViewById(R.id.model_cover_img);
        mIvCoverWithDotBorder.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        try {
            if (mWorkDetailInfo != null) {
                // Picks the cover by model key. Clocks get a dotted circular background and a
                // combined bitmap. Short sleeves and sport towels are decoded near 500 px,
                // everything else near 1000 px. Index 0 of the product image array is the cover.
                if (mWorkDetailInfo.model.contains("clock")) {
                    mIvCoverWithDotBorder
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.shape_circle_dotted));
                    mIvCoverWithDotBorder.setImageBitmap(PreviewImageFactory
                            .combine2BitmapImagesFromResId(
                                    getActivity(),
                                    R.drawable.clocks_pixobkbk_fullsize_alpha,
                                    ModelPreviewSettingsCache.PRODUCT_IMAGES
                                            .get(mWorkDetailInfo.model)[0]));
                } else if (mWorkDetailInfo.model.contains("shortsleeve") || mWorkDetailInfo.model.contains("sport_towel")) {
                    mIvCoverWithDotBorder.setImageBitmap(EditorFragment.decodeSampledBitmapFromResource(getResources(),
                            ModelPreviewSettingsCache.PRODUCT_IMAGES
                                    .get(mWorkDetailInfo.model)[0], 500, 500));
                } else {
                    mIvCoverWithDotBorder.setImageBitmap(EditorFragment.decodeSampledBitmapFromResource(getResources(),
                            ModelPreviewSettingsCache.PRODUCT_IMAGES
                                    .get(mWorkDetailInfo.model)[0], 1000, 1000));
                }
                // Background layer. glass_case models show image index 11 only when the array has
                // more than eleven entries. The listed models get a solid colour, and every other
                // model hides it.
                model_bg = (ImageView) view.findViewById(R.id.model_bg);
                if (mWorkDetailInfo.model.contains("glass_case")) {
                    model_bg.setVisibility(View.VISIBLE);
                    if(ModelPreviewSettingsCache.PRODUCT_IMAGES.get(mWorkDetailInfo.model).length>11){
                        model_bg.setImageResource(ModelPreviewSettingsCache.PRODUCT_IMAGES
                                .get(mWorkDetailInfo.model)[11]);
                    }
                } else if (mWorkDetailInfo.model.contains("powerbank") || mWorkDetailInfo.model.contains("usb")
                        || mWorkDetailInfo.model.contains("shortsleeve") || mWorkDetailInfo.model.contains("wdcanvasbag_single")
                        || mWorkDetailInfo.model.contains("mousepad")) {
                    if (mWorkDetailInfo.model.contains("wdcanvasbag_single")) {
                        // 帆布包背景
                        model_bg.setVisibility(View.VISIBLE);
                        // 255,250,238
                        model_bg.setBackgroundColor(Color.rgb(255, 250, 238));
                    } else if (mWorkDetailInfo.model.contains("black")) {
                        // 黑色背景
                        model_bg.setVisibility(View.VISIBLE);
                        model_bg.setBackgroundColor(Color.rgb(21, 21, 21));
                    } else {
                        // 白色背景
                        model_bg.setVisibility(View.VISIBLE);
                        model_bg.setBackgroundColor(Color.rgb(255, 255, 255));
                    }
                } else {
                    model_bg.setVisibility(View.GONE);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (MainActivity.instabug != null) {
                MainActivity.instabug.reportException(e);
            }
        }

        mLayoutQaPanel = view.findViewById(R.id.layout_qa_panel);
        mIvQaLevel1 = (ImageView) view.findViewById(R.id.iv_qa_l1);
        mIvQaLevel2 = (ImageView) view.findViewById(R.id.iv_qa_l2);
        mIvQaLevel3 = (ImageView) view.findViewById(R.id.iv_qa_l3);
        mIvQaLevel4 = (ImageView) view.findViewById(R.id.iv_qa_l4);
        mIvQaLevel5 = (ImageView) view.findViewById(R.id.iv_qa_l5);

        // Array order maps quality level n to the first n indicators.
        mIvQaLevels = new ImageView[] {
                mIvQaLevel1,
                mIvQaLevel2,
                mIvQaLevel3,
                mIvQaLevel4,
                mIvQaLevel5
        };
        
        editLayout = (LinearLayout) view.findViewById(R.id.editLayout);
        zoomBtn = (Button) view.findViewById(R.id.zoomBtn);
        zoomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				setZoom();
			}
		});
        // Must run after mWorkDetailInfo is set, since it reads the model key.
        showZoomBtn();

        leftBtn = (Button) view.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(horizontalMovement);
        rightBtn = (Button) view.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(horizontalMovement);
        
        bgLayout = (RelativeLayout) view.findViewById(R.id.bgLayout);

		return view;

	}
    
    /**
     * Two-pass decode. The first pass reads only the image size, the sample size is then chosen,
     * and the second pass decodes for real.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {

	        // First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        // With inJustDecodeBounds set, the first decode fills outWidth and outHeight without
	        // allocating pixels.
	        options.inJustDecodeBounds = true;
	        NBSBitmapFactoryInstrumentation.decodeResource(res, resId, options);
	        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return NBSBitmapFactoryInstrumentation.decodeResource(res, resId, options);
    }
    
    /**
     * Doubles the sample size while both halved dimensions stay above the request. For a 4000x3000
     * image and a 1000x1000 request, the halves are 2000 and 1500, giving 2; at 2 the height half
     * is 750, so it stops at 2 and the decode is 2000x1500.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	        // Raw height and width of image
	        final int height = options.outHeight;
	        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in both dimensions keeps a sample size of 1 and is
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {

	            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

	            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
	    
    /**
     * Zoom is offered only for ipad, easycard, clock and mug models. The arrows return only while
     * zoomed, and for other models they are left as they are.
     */
    private void showZoomBtn(){
    	if(mWorkDetailInfo.model.contains("ipad")||mWorkDetailInfo.model.contains("easycard")||
    			mWorkDetailInfo.model.contains("clock")||mWorkDetailInfo.model.contains("mug")){
    		zoomBtn.setVisibility(View.VISIBLE);
    		if(isZoomed){
    			leftBtn.setVisibility(View.VISIBLE);
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}else{
    		zoomBtn.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Toggles zoom by adding or subtracting 1 from the current scale, e.g. 1 becomes 2 and back to
     * 1. The title is hidden and bgLayout is shown while zoomed. Zooming out also resets the X
     * position and the pan counter.
     */
    private void setZoom(){
		scaleX = editLayout.getScaleX();
		scaleY = editLayout.getScaleY();
    	if(!isZoomed){
    		
    		mTitleLayout.setVisibility(View.INVISIBLE);
    		editLayout.setScaleX(scaleX+1);
    		editLayout.setScaleY(scaleY+1);
    		leftBtn.setVisibility(View.VISIBLE);
    		rightBtn.setVisibility(View.VISIBLE);
    		bgLayout.setVisibility(View.VISIBLE);
    		isZoomed = true;
    		zoomBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.img_zoomout));
    	}else{
    		mTitleLayout.setVisibility(View.VISIBLE);
    		editLayout.setScaleX(scaleX-1);
    		editLayout.setScaleY(scaleY-1);
    		leftBtn.setVisibility(View.GONE);
    		rightBtn.setVisibility(View.GONE);
    		bgLayout.setVisibility(View.GONE);
    		editLayout.setX(0);
    		moveLimit = 0;
    		isZoomed = false;
    		zoomBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.img_zoomin));
    	}
    }
    
    /**
     * Each tap pans the zoomed layout by 20 px. Left moves the content right and decrements
     * moveLimit; right does the opposite. Since moveLimit stays within -20..20, the pan reaches at
     * most 400 px each way.
     */
    private OnClickListener horizontalMovement = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if((v.getId()==R.id.leftBtn&&moveLimit>-20)||(v.getId()==R.id.rightBtn&&moveLimit<20)){
				float tmpX = editLayout.getX();
				switch(v.getId()){
				case R.id.leftBtn:
					editLayout.setX(tmpX+20);
					moveLimit--;
					break;
				case R.id.rightBtn:
					editLayout.setX(tmpX-20);
					moveLimit++;
					break;
				}
			}
		}
	};

    /*------------------------ 替换文字图层内容 ----------------------*/
    public void replaceTextElement(TextInfo oldTi,
                                   TextInfo newTi,
                                   Bitmap originBitmap,
                                   int layoutType,
                                   String material_name)
    {
        // Matches by TextInfo reference, not by value. Every element holding the old instance is
        // reset with the new text at size 200 and re-placed at the model centre.
        for (int i = 0; i < mEditorElements.size(); i++) {
            EditorElement element = mEditorElements.get(i);
            if (element.getTextInfo() == oldTi) {
                Log.d("txt", "found textLayer");
                element.resetText(getActivity(), newTi, originBitmap, 200);
                mEditorView.updateTextElement(getActivity(), i, element, Talneno.modelWidth / 2,
                        Talneno.modelHeight / 2);
                element.changeThumbBitmapColor();
                mEditorView.invalidate();
            }
        }
    }

    /*------------------------ 添加图层 ----------------------*/
    public Integer addNewEditorElement(TextInfo textInfo, Bitmap originBitmap, int layoutType,
                                   String material_name) {
        // Returns the new element's index, or null with a toast when the bitmap is null.
        Integer position_in_list = null;
        if (originBitmap != null) {
            EditorElement element = new EditorElement(getActivity(), textInfo, originBitmap, layoutType,
                    200, material_name);

            // The thumbnail is added before the element joins the list. The footer-based position
            // inside addThumbPhotoToLayout then equals the index this element gets.
            addThumbPhotoToLayout(element, false);
            mEditorElements.add(element);
            initOriginImageEntity(element);
            mEditorView.invalidate();
            if (!mEditorElements.isEmpty()) {
                mIvAddFirstElementBtn.setVisibility(View.GONE);
            }
            MainActivity m = (MainActivity)getActivity();
            // Clears the activity's current tab marker after a layer is added.
            m.current_tab_string = "";
            position_in_list = mEditorElements.size()-1;

        } else {
            Toast.makeText(getActivity(), "This photo can't be used", Toast.LENGTH_SHORT)
                    .show();
        }
        return position_in_list;
    }

    /*------------------------ references the current EditorElement, fill with ImageEntity ----------------------*/
    private void initOriginImageEntity(EditorElement layout) {

        // Elements other than Camera, Photo and BackgroundColor are sized to half the model width.
        // For example a 928 px model gives 464 px, placed at the centre (464, 696) of a 928x1393
        // area.
        if (layout.getType() != EditorElement.Camera && layout.getType() != EditorElement.Photo && layout.getType() != EditorElement.BackgroundColor) {
            layout.getOriginImageEntity().setWidthByModel(Talneno.modelWidth * 0.5f);
        }

        mEditorView.addEditorElement(getActivity(), layout, Talneno.modelWidth / 2,
                Talneno.modelHeight / 2);

        // Elements other than Camera, Photo and ColorStickers start with the first palette colour.
        // BackgroundColor elements therefore get coloured but not resized, and ColorStickers get
        // resized but not coloured.
        if (layout.getType() != EditorElement.Camera && layout.getType() != EditorElement.Photo && layout.getType() != EditorElement.ColorStickers) {
            layout.getOriginImageEntity().setColor(Talneno.Colors[0]);
            layout.changeThumbBitmapColor();
            mEditorView.invalidate();
        }
    }

    /**
     * Thumbnail views in insertion order, used only to chain their layout rules in the footer row.
     */
    private ArrayList<View> thumbView = new ArrayList<View>();


    /*------------------------ Add thums photo into Layout ----------------------*/
    private void addThumbPhotoToLayout(final EditorElement layout,  boolean otherAction) {
        // The cursor is created lazily as the first footer child. During a rebuild (otherAction
        // true) it starts hidden, and the selection index is left unchanged.
        if (mIvEditorCursor == null) {
            mIvEditorCursor = new ImageView(getActivity());
            mIvEditorCursor.setImageResource(R.drawable.button_edit_addlayer_on);
            mFootLayout.addView(mIvEditorCursor);
            if (otherAction) {
                mIvEditorCursor.setVisibility(View.INVISIBLE);
            } else {
                mIvEditorCursor.setVisibility(View.VISIBLE);
            }
        }
        // Counted before the new thumbnail is added. Because bringToFront keeps the cursor last,
        // this equals the number of existing thumbnails; with [t0, t1, cursor] it is 2, the new
        // thumbnail's index.
        int position =  mFootLayout.getChildCount() - 1;
        mEditorView.setSelectedLayer(position);
        ImageView layerThumbImage = layout.getThumbImage();
        mFootLayout.addView(layerThumbImage);
        thumbView.add(layerThumbImage);
        int number = thumbView.size();
        // Lays out the row with the newest thumbnail at the left and each older one to the right
        // of the next, so t0, t1, t2 read t2 t1 t0 across the screen.
        if (number > 1) {
            for (int i = 0; i < thumbView.size(); i++) {
                if (i == thumbView.size() - 1) {
                    RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
                            Talneno.deviceWidth / 6, Talneno.deviceWidth / 6);
                    lpp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 居左
                    lpp.addRule(RelativeLayout.ALIGN_PARENT_TOP);// 居上
                    thumbView.get(i).setLayoutParams(lpp);
                } else {
                    RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
                            Talneno.deviceWidth / 6, Talneno.deviceWidth / 6);
                    lpp.addRule(RelativeLayout.RIGHT_OF, thumbView.get(i + 1).getId());
                    thumbView.get(i).setLayoutParams(lpp);
                }
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    Talneno.deviceWidth / 6, Talneno.deviceWidth / 6);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 居左
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            thumbView.get(0).setLayoutParams(layoutParams);
        }

        layerThumbImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);

                // A first tap selects the layer and moves the cursor. A tap on the thumbnail
                // already selected opens the popup edit bar for that layer.
                mEditorView.setSelectedLayer(mFootLayout.indexOfChild(v));
                Log.d(TAG, "Last positiion:" + mLayerDragFrom + ". Clicking:"
                        + mFootLayout.indexOfChild(v) + ", id :" + v.getId());
                if (mLayerDragFrom == mFootLayout.indexOfChild(v)) {
                    showCurrentPhotoLayoutPupupFunctionBar();
                } else {
                    mLayerDragFrom = mFootLayout.indexOfChild(v);
                    resetEditorCursor(v);
                }

            }
        });

        layerThumbImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The loop finds the element at this thumbnail's footer index and makes it the
                // selection and drag source before the drag begins.
                for (int j = 0; j < mEditorElements.size(); j++) {
                    if (mEditorElements.get(j) == mEditorElements.get(mFootLayout.indexOfChild(v))) {

                        mLayerDragFrom = mFootLayout.indexOfChild(v);
                        mEditorView.setSelectedLayer(mFootLayout.indexOfChild(v));
                        resetEditorCursor(v);
                        break;
                    }
                }
                DragShadowBuilder keyShadow = mEditorElements.get(mFootLayout.indexOfChild(v)).getDragShadow(v);
                // The clip text is the string form of the thumbnail view; the drop itself is
                // handled in drag-entered, not from this data.
                ClipData dragData = ClipData.newPlainText(mEditorElements.get(mFootLayout.indexOfChild(v)).getThumbImage() + "",
                        mEditorElements.get(mFootLayout.indexOfChild(v)).getThumbImage() + "");
                // Records which thumbnail is being dragged so that entering it again does not
                // swap.
                mDragHolding = v.getId();
                Log.d("drag", "setOnLongClickListener now holding:" + mDragHolding);
                // Start the drag
                v.startDrag(dragData, // the data to be dragged
                        keyShadow, // the drag shadow builder
                        null, // no need to use local data
                        0 // flags (not currently used, set to 0)
                );

                return true;
            }
        });

        // Reorders on hover rather than on drop. Each enter over another thumbnail swaps once, so
        // dragging A across B and then C turns [A, B, C] into [B, C, A].
        layerThumbImage.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // do nothing
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // The cursor follows whichever thumbnail the drag is over, even the
                        // dragged one.
                        resetEditorCursor(v);

                        if (mDragHolding == v.getId()) {
                            Log.d("drag", "ACTION_DRAG_ENTERED:" + v.getId() + " same as holding");
                            break;
                        }
                        // Finds the hovered element by view id, falling back to index 0 when no
                        // element's thumbnail id matches.
                        int layerDragTo = 0;
                        for (int i = 0; i < mEditorElements.size(); i++) {
                            if (v.getId() == mEditorElements.get(i).getThumbImage().getId()) {
                                layerDragTo = i;
                                break;
                            }
                        }

                        // Order matters: the list is swapped first, the footer is rebuilt from it,
                        // and the canvas order is exchanged with the same two indices.
                        swapPhotoLayouts(mLayerDragFrom, layerDragTo);
                        resetFootLayout();
                        mEditorView.exchangePhotoPosition(mLayerDragFrom, layerDragTo);
                        // The dragged layer now sits at the target index, so the next swap starts
                        // from there.
                        mLayerDragFrom = layerDragTo;
                        mEditorView.setSelectedLayer(mLayerDragFrom);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    case DragEvent.ACTION_DROP:
                        break;
                    default:
                        return false;
                }

                // Returning true for these actions keeps the view receiving drag events after
                // ACTION_DRAG_STARTED.
                return true;
            }
        });
        // Only a normal add moves the selection to the new thumbnail. Rebuilds keep the existing
        // selection.
        if (!otherAction) {
            mLayerDragFrom = position;
        }
        // In order to cursor postion is correct
        mIvEditorCursor.bringToFront();
        RelativeLayout.LayoutParams currentPointViewParams = new RelativeLayout.LayoutParams(
                Talneno.deviceWidth / 6, Talneno.deviceWidth / 6);
        currentPointViewParams
                .addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 居左
        currentPointViewParams
                .addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Thumbnails are laid out newest first, so the slot counts back from the last index. The
        // multiplication happens before the division. For example, slot 2 on a 1080 px wide
        // screen gives 2 * 1080 / 6 = 360 px.
        currentPointViewParams.leftMargin = (thumbView.size() - 1 - mLayerDragFrom)
                * Talneno.deviceWidth / 6;
        mIvEditorCursor.setLayoutParams(currentPointViewParams);
    }

    private void swapPhotoLayouts(int i, int j) {
        // List.set returns the previous value, so this swaps in one line: element i goes to j, and
        // the old element at j comes back into i.
        mEditorElements.set(i, mEditorElements.set(j, mEditorElements.get(i)));
    }

    public void removePhotoLayer(int photoPosition) {

        // The selection steps back one index but never below 0.
        if (mLayerDragFrom > 0) {
            mLayerDragFrom--;
        }
        mEditorView.setSelectedLayer(mLayerDragFrom);
        // The same index is removed from the canvas, the element list and the footer, keeping the
        // three aligned before the footer is rebuilt.
        mEditorView.removePhotoLayout(getActivity(), photoPosition);
        mEditorElements.remove(photoPosition);
        mFootLayout.removeViewAt(photoPosition);
        resetFootLayout();
        // An empty editor shows the add-first-layer button again.
        if (mEditorElements.isEmpty()) {
            mIvAddFirstElementBtn.setVisibility(View.VISIBLE);
        }
    }

    /*------------------------ Add thums photo into Layout ----------------------*/
    public void resetFootLayout() {

        // Dismisses any open edit popup, since it refers to a layer index that is about to change.
        if (PopEditFuctionView.getPopupWindow() != null) {
            PopEditFuctionView.getPopupWindow().dismiss();
        }
        mFootLayout.removeAllViews();
        thumbView.clear();
        // Nulling the cursor makes the first re-add below create a fresh cursor for the emptied
        // footer.
        mIvEditorCursor = null;
        // Re-adds every element in list order with otherAction true, so footer indices match list
        // indices again.
        for (int i = 0; i < mEditorElements.size(); i++) {
            EditorElement layout = mEditorElements.get(i);

            addThumbPhotoToLayout(layout, true);
        }
    }

    private void resetEditorCursor(View v) {
        // The cursor takes over the thumbnail's own layout params object, so it sits exactly on
        // that thumbnail.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        mIvEditorCursor.setLayoutParams(params);
        mIvEditorCursor.setVisibility(View.VISIBLE);
    }

    public void showCurrentPhotoLayoutPupupFunctionBar() {
        Log.d(TAG, "mLayerDragFrom:" + mLayerDragFrom);
        // The popup works on the element at the selected index, passing the list and footer so it
        // can change them.
        EditorElement currentPhotoLayout = mEditorElements.get(mLayerDragFrom);

        // The title bar slides up after a 100 ms timer, and slides back down when the popup is
        // dismissed, which also restores the zoom button.
        PopEditFuctionView.showEditBarWithPhotoLayout(getActivity(), mEditorView, currentPhotoLayout,
                mEditorElements, mLayerDragFrom, mFootLayout, mWorkDetailInfo.model);
        //HIDE TOP BAR
        new CountDownTimer(100, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AnimationUtil.slideToTop(mTitleLayout, true, 100);
            }
        }.start();
        // Relies on the popup window existing after showEditBarWithPhotoLayout has been called.
        PopEditFuctionView.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimationUtil.slideFromTop(mTitleLayout, true, 100);
                showZoomBtn();
            }
        });
    }

    public void setWorkDetailInfo(Work info) {
        mWorkDetailInfo = info;
    }

    @Override
    public void updateQualityPanel(float scale) {
        // Maps scale to lit indicators: above 4 lights 1, above 2 lights 2, above 1.33 lights 3,
        // above 1 lights 4, otherwise 5. For example 1.5 gives 3, so a higher scale lights fewer.
        mImageQualityScale = scale;
        mLayoutQaPanel.setVisibility(View.VISIBLE);
        int qualityLevel = -1;
        if (scale > 4) {
            qualityLevel = 1;
        } else if (scale > 2) {
            qualityLevel = 2;
        } else if (scale > 1.33) {
            qualityLevel = 3;
        } else if (scale > 1) {
            qualityLevel = 4;
        } else {
            qualityLevel = 5;
        }
        updateQualityPanel(qualityLevel);
    }

    @Override
    public void hideQualityPanel() {
        mLayoutQaPanel.setVisibility(View.GONE);
    }

    /**
     * Lights the first level indicators and dims the rest. level must be between 0 and 5.
     */
    private void updateQualityPanel(int level) {
        int i = 0;
        for (; i < level; i++) {
            mIvQaLevels[i].setImageResource(R.drawable.img_filter_printquality_on);
        }
        for (i = level; i < mIvQaLevels.length; i++) {
            mIvQaLevels[i].setImageResource(R.drawable.img_filter_printquality_off);
        }
    }

    public void startPreview(String model_key, PhotoSortrView editedView)
    {
        Log.i(TAG, "mWorkDetailInfo is " + mWorkDetailInfo.model);
        // Models in this group skip the border-filled check; glass_cases also crops with the model
        // spec. The wdcanvasbag_single and ornament_wood keys must match exactly, the others only
        // by substring.
        if (mWorkDetailInfo.model.contains("glass_cases") || mWorkDetailInfo.model.contains("shortsleeve")
                || mWorkDetailInfo.model.equals("wdcanvasbag_single") || mWorkDetailInfo.model.contains("mousepad") || mWorkDetailInfo.model.contains("coaster")
                || mWorkDetailInfo.model.equals("ornament_wood")) {

            if (mWorkDetailInfo.model.contains("glass_cases")) {
                modelSpec = ProductDataUtil.getModelSpec(model_key);
                Talneno.finishEditBitmap = PreviewImageFactory.cropEditedResultByMaskView(
                        editedView, view.findViewById(R.id.model_cover_img), modelSpec);
            } else {
                Talneno.finishEditBitmap = PreviewImageFactory.cropEditedResultByMaskView(
                        editedView, view.findViewById(R.id.model_cover_img));
            }
            Talneno.previewBitmaps = PreviewImageFactory
                    .generatePreviewImages(getActivity(), model_key, editedView);
            mListener.showPreviewFragment(mWorkDetailInfo,
                    mEditorElements, "create");
        } else if (editedView.isBorderFilled()) {

            // Any other model goes straight to preview when its border is filled; otherwise the
            // user confirms in a dialog first.
            Talneno.finishEditBitmap = PreviewImageFactory.cropEditedResultByMaskView(
                    editedView, view.findViewById(R.id.model_cover_img));
            Talneno.previewBitmaps = PreviewImageFactory
                    .generatePreviewImages(getActivity(), model_key, editedView);
            mListener.showPreviewFragment(mWorkDetailInfo,
                    mEditorElements, "create");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),2);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_border_not_filled2, null);
            builder.setView(view);

            builder.setNegativeButton(getActivity().getResources().getString(R.string.border_warning_back), null);
            builder.setPositiveButton(getActivity().getResources().getString(R.string.border_warning_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Uses the fragment's view field explicitly, because the local variable view
                    // shadows it inside startPreview.
                    Talneno.finishEditBitmap = PreviewImageFactory.cropEditedResultByMaskView(
                            editedView, EditorFragment.this.view.findViewById(R.id.model_cover_img));
                    Talneno.previewBitmaps = PreviewImageFactory
                            .generatePreviewImages(getActivity(), model_key, editedView);
                    mListener.showPreviewFragment(mWorkDetailInfo,
                            mEditorElements, "create");
                    dialog.dismiss();
                }
            });

            Dialog dialog = builder.create();
            // The warning dialog's window is made fullscreen before it is shown.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();

        }
    }

    /**
     * Makes the next and help buttons clickable, the same as enableButtons.
     */
    public void onEditorEneter() {
        mBtNextText.setClickable(true);
        mBtFriendly.setClickable(true);
    }

    public void onEditorLeave() {

    }

    public void enableButtons() {

        mBtNextText.setClickable(true);
        mBtFriendly.setClickable(true);
    }

    /**
     * Only the next and help buttons are affected; cancel and the add buttons stay active.
     */
    public void disableButtons() {

        mBtNextText.setClickable(false);
        mBtFriendly.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Talneno.DEBUG_MODE) {
            Log.i("kayle", "editor onResume");
        }
        ((MainActivity) getActivity()).showTab(false);


        // The root view takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the release of back; any other key, and the press itself, fall
                // through with false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Back closes overlays first, in order: the edit popup, then the function
                    // picker. Each consumes the key.
                    if (PopEditFuctionView.getPopupWindow() != null &&
                            PopEditFuctionView.getPopupWindow().isShowing()) {
                        //以屏蔽掉Activity中的按钮事件
                        PopEditFuctionView.getPopupWindow().dismiss();
                        return true;
                    }

                    if (isChooseEditFuctionViewShowing()) {
                        hideChooseEditFuctionView();
                        return true;
                    }

                    // With the preview fragment visible, back pops the stack. Otherwise it asks
                    // before leaving the editor.
                    if (((MainActivity) getActivity()).mPreviewFragment != null
                            && ((MainActivity) getActivity()).mPreviewFragment.isVisible()) {
                        getFragmentManager().popBackStack();
                    } else {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                getActivity());
                        dialog.setMessage(R.string.dialog_leave_now);

                        dialog.setNegativeButton(
                                getResources().getString(R.string.ask_user_edit_cancel),
                                null);
                        dialog.setPositiveButton(
                                getResources().getString(R.string.ask_user_edit_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        ((MainActivity) getActivity()).switchFragment(0);
                                        // Leaving through back switches to fragment 0 and then
                                        // clears the editor state, whereas the cancel button pops
                                        // the back stack instead.
                                        clear();

                                    }
                                }
                        );
                        dialog.create().show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

}
