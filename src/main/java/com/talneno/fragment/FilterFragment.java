/*
 * Lets the user pick a GPU filter for one photo element held by an EditorFragment, previewing it
 * full-size and as a row of thumbnails. setEditor must be called first, because onCreateView reads
 * the element at mPosition to get the source bitmap and any stored filter name. Each thumbnail is
 * a GPUImageView whose tag carries the filter name. Tapping a thumbnail renders that filter onto
 * the full bitmap through applyFilter and stores the result in mFilteredBitmap. Next writes the
 * name and bitmap back to the element; Cancel and the back key only leave the screen. A five-step
 * print-quality indicator is also drawn from the image's scale.
 */
package com.talneno.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.controller.ImageEntity;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class FilterFragment extends BasicFragment {

    public static String TAG = "filter";
    /**
     * Width in pixels of each sample thumbnail. It is also the horizontal step between samples in
     * the footer and the square size of each sample view.
     */
    private static final int THUMB_WIDTH = 180;
    private GPUImageView mGPUImageView;
    private TextView mTvSelectedFilter;
    private Button mBtCancelText, mBtNextText;
    private RelativeLayout mFootLayout;
    private EditorFragment mEditorFragment;
    /**
     * mBitmap is the element's unfiltered source and never changes here. mFilteredBitmap is what
     * Next saves and starts as mBitmap. mThumbBitmap is the scaled-down copy fed to every sample
     * view.
     */
    private Bitmap mBitmap, mFilteredBitmap, mThumbBitmap;
    private int mPosition;
    protected String mFilterName;
    /**
     * Set only when the element had no filter name on entry.
     */
    private boolean mIsNewLayer;

    private ImageView mIvQaLevel1;
    private ImageView mIvQaLevel2;
    private ImageView mIvQaLevel3;
    private ImageView mIvQaLevel4;
    private ImageView mIvQaLevel5;
    /**
     * Holds the five level icons in order, so updateQualityPanel can light the first N by index.
     */
    private ImageView[] mIvQaLevels;
    private View mLayoutQaPanel;

    /**
     * Constant names double as the text stored in the element's filterName, and FilterType.valueOf
     * parses them back. Renaming a constant breaks names that were already saved.
     */
    public static enum FilterType {
        Original, Bay, Romantic, Moon, Rain, Curious, Meadow, Rise, Inkwell, Toy, Toon
    }

    static {
        // The name-to-type map is built locally and not kept
        HashMap<String, FilterType> filters = new HashMap<String, FilterType>();
        filters.put("Original", FilterType.Original);
        filters.put("Bay", FilterType.Bay);
        filters.put("Romantic", FilterType.Romantic);
        filters.put("Moon", FilterType.Moon);
        filters.put("Rain", FilterType.Rain);
        filters.put("Curious", FilterType.Meadow);
        filters.put("Meadow", FilterType.Toon);
        filters.put("Rise", FilterType.Rise);
        filters.put("Inkwell", FilterType.Inkwell);
        filters.put("Toy", FilterType.Toy);
        filters.put("Toon", FilterType.Toon);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_filter, null);
        mTvSelectedFilter = (TextView) view.findViewById(R.id.tv_selected_filter);
        mGPUImageView = (GPUImageView) view.findViewById(R.id.gpuimage);
        mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        // Needs mEditorFragment and mPosition from setEditor, otherwise this throws before the
        // view exists.
        mBitmap = mEditorFragment.getElements().get(mPosition).getOriginImageEntity().getBitmap();
        mFilteredBitmap = mBitmap;

        // Keeps the aspect ratio. For example, a 720x960 source gives scale 0.25 and a 180x240
        // thumbnail.
        float scale = THUMB_WIDTH / (float) mBitmap.getWidth();
        mThumbBitmap = Bitmap.createScaledBitmap(mBitmap, THUMB_WIDTH,
                (int) (mBitmap.getHeight() * scale), true);

        mFilterName = mEditorFragment.getElements().get(mPosition).filterName;

        // A non-empty stored name re-renders that filter for the preview. valueOf throws
        // IllegalArgumentException if the name matches no FilterType constant.
        if (mFilterName != null && !mFilterName.equals("")) {
            mFilterName = mEditorFragment.getElements().get(mPosition).filterName;
            Bitmap filteredBitmap = applyFilter(mBitmap, getActivity(), FilterType.valueOf(mFilterName));
            mGPUImageView.setImage(filteredBitmap);
            mTvSelectedFilter.setText(mFilterName);
        } else {
            mIsNewLayer = true;
            // A blank name is treated as the Original filter, so Next saves "Original" unless a
            // sample is tapped.
            mFilterName = "Original";
            mGPUImageView.setImage(mBitmap);
        }

        mBtCancelText = (Button) view.findViewById(R.id.cancelEdit);
        // Cancel writes nothing back to the element; it only pops this fragment and restores the
        // editor's function bar.
        mBtCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                getFragmentManager().popBackStack();
                mEditorFragment.showCurrentPhotoLayoutPupupFunctionBar();
            }
        });

        mBtNextText = (Button) view.findViewById(R.id.next);
        mBtNextText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The name and bitmap saved here are the last ones a sample tap produced, or the
                // entry values if nothing was tapped. Invalidating the editor view makes it redraw
                // with the new drawable.
                mEditorFragment.getElements().get(mPosition).filterName = mFilterName;
                mEditorFragment.getElements().get(mPosition).getOriginImageEntity()
                        .setDrawableByBitmap(mFilteredBitmap);
                ImageView current = mEditorFragment.getElements().get(mPosition).getThumbImage();
                current.setImageBitmap(mFilteredBitmap);
                mEditorFragment.getEditorView().invalidate();
                getFragmentManager().popBackStack();
                mEditorFragment.showCurrentPhotoLayoutPupupFunctionBar();
            }
        });

        mFootLayout = (RelativeLayout) view.findViewById(R.id.footLayout);
        // Adds one sample per constant in declaration order. Because each sample's left offset
        // comes from the current child count, this order is also the left-to-right order.
        for (FilterType filter : FilterType.values()) {
            addSamples(filter);
        }

        mLayoutQaPanel = view.findViewById(R.id.layout_qa_panel);
        mIvQaLevel1 = (ImageView) view.findViewById(R.id.iv_qa_l1);
        mIvQaLevel2 = (ImageView) view.findViewById(R.id.iv_qa_l2);
        mIvQaLevel3 = (ImageView) view.findViewById(R.id.iv_qa_l3);
        mIvQaLevel4 = (ImageView) view.findViewById(R.id.iv_qa_l4);
        mIvQaLevel5 = (ImageView) view.findViewById(R.id.iv_qa_l5);
        mIvQaLevels = new ImageView[]{
                mIvQaLevel1, mIvQaLevel2, mIvQaLevel3, mIvQaLevel4, mIvQaLevel5
        };

        // Chooses the scale fed to the quality panel from the element's current horizontal scale.
        ImageEntity entity = mEditorFragment.getElements().get(mPosition).getOriginImageEntity();
        // Images larger than 4096 px on a side count with half their scale
        if (entity.getBitmap().getWidth() > 4096 || entity.getBitmap().getHeight() > 4096) {
            // For example, a 5000 px wide image at scale 3 is scored as 1.5, which gives three lit
            // icons instead of two.
            updateQualityPanel(entity.getScaleX() / 2);
        } else {
            updateQualityPanel(entity.getScaleX());
        }
        return view;
    }

    private void addSamples(final FilterType filter) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_gpuimage, null);

        // The first sample sits at 0 and the third at 360, since two children already exist when
        // it is added.
        int offsetX = mFootLayout.getChildCount() * THUMB_WIDTH;

        final GPUImageView gpuImageView = (GPUImageView) view.findViewById(R.id.iv_filter_thumb);
        TextView tvFilterName = (TextView) view.findViewById(R.id.tv_filter_name);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        // Every sample starts from the thumbnail. For Original, setFilter then replaces it with
        // the full mBitmap, and the center-crop scale type fits that into the same square.
        gpuImageView.setImage(mThumbBitmap);

        // Must run before the tag is read on the next line, because setFilter is what sets the
        // tag.
        setFilter(gpuImageView, getActivity(), filter);

        tvFilterName.setText((String) gpuImageView.getTag());

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) gpuImageView
                .getLayoutParams();
        layoutParams1.width = THUMB_WIDTH;
        layoutParams1.height = THUMB_WIDTH;
        // All samples share one RelativeLayout, so each one is moved into its column with a left
        // margin.
        layoutParams1.leftMargin = offsetX;

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tvFilterName
                .getLayoutParams();
        layoutParams2.width = THUMB_WIDTH;
        layoutParams2.leftMargin = offsetX;

        FrameLayout.LayoutParams frameLayoutParam = (FrameLayout.LayoutParams) mFootLayout
                .getLayoutParams();
        // Every call recomputes the same height: the 180 px square plus the label's height from
        // the item layout.
        frameLayoutParam.height = layoutParams1.height + layoutParams2.height;

        gpuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The tapped view's tag gives the name. The filter is rendered on the full-size
                // mBitmap on the calling thread, so large images block the UI while it runs.
                mFilterName = (String) v.getTag();
                mTvSelectedFilter.setText(mFilterName);
                mFilteredBitmap = applyFilter(mBitmap, getActivity(), filter);
                mGPUImageView.setImage(mFilteredBitmap);
            }
        });
        mFootLayout.addView(view);
    }

    /**
     * Turns a scale into a score from 1 (poorest) to 5 and lights that many icons. For example, 3
     * is above 2 but not above 4, so it scores 2: two "on" icons and three "off". Exactly 1.0 is
     * not above 1.0, so it scores 5. The comparisons are strict, so 1.33 itself scores 4.
     */
    public void updateQualityPanel(float scale) {
        mLayoutQaPanel.setVisibility(View.VISIBLE);
        int score;
        if (scale > 4) {
            score = 1;
        } else if (scale > 2) {
            score = 2;
        } else if (scale > 1.33) {
            score = 3;
        } else if (scale > 1.0) {
            score = 4;
        } else {
            score = 5;
        }

        for (int i = 0; i < score; i++) {
            mIvQaLevels[i].setImageResource(R.drawable.img_filter_printquality_on);
        }

        // Resets the remaining icons so an earlier higher score does not leave them lit.
        for (int i = score; i < mIvQaLevels.length; i++) {
            mIvQaLevels[i].setImageResource(R.drawable.img_filter_printquality_off);
        }
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setEditor(EditorFragment editorFragment, int position) {
        this.mEditorFragment = editorFragment;
        mPosition = position;
    }

    /**
     * Renders the given filter offscreen and returns a new bitmap. For Original it returns the
     * input object itself without a GPU pass, so callers can receive the very bitmap they passed
     * in. It is static and needs only a Context, so it can be used outside this fragment.
     */
    public static Bitmap applyFilter(Bitmap bitmap, Context ctx, FilterType filterType) {
        Bitmap output;
        GPUImage gpuImage = new GPUImage(ctx);
        gpuImage.setImage(bitmap);
        switch (filterType) {
            case Original:
                output = bitmap;
                return output;
            case Bay:
                GPUImageToneCurveFilter toeCurve = new GPUImageToneCurveFilter();
                // Each call opens a fresh raw-resource stream holding the tone curve's control
                // points.
                toeCurve.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.n02));
                gpuImage.setFilter(toeCurve);
                break;
            case Romantic:
                GPUImageToneCurveFilter romanticToneCurve = new GPUImageToneCurveFilter();
                romanticToneCurve.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.n06));
                gpuImage.setFilter(romanticToneCurve);
                break;
            case Moon:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                curve.setFromCurveFileInputStream(ctx.getResources().openRawResource(R.raw.n17));
                gpuImage.setFilter(curve);
                break;
            case Rain:
                GPUImageToneCurveFilter aquaToneCurve = new GPUImageToneCurveFilter();
                aquaToneCurve.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.aqua));
                gpuImage.setFilter(aquaToneCurve);
                break;
            case Curious:
                GPUImageToneCurveFilter cross = new GPUImageToneCurveFilter();
                cross.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.crossprocess));
                gpuImage.setFilter(cross);
                break;
            case Meadow:
                GPUImageToneCurveFilter purple = new GPUImageToneCurveFilter();
                purple.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.purple_green));
                gpuImage.setFilter(purple);
                break;
            case Rise:
                GPUImageToneCurveFilter yel = new GPUImageToneCurveFilter();
                yel.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.yellow_red));
                gpuImage.setFilter(yel);
                break;
            case Inkwell:
                GPUImageGrayscaleFilter blackWhite = new GPUImageGrayscaleFilter();
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // The vignette is centered at the middle of the image (0.5, 0.5) with a black
                // color. It starts darkening at 0.3 from the center and reaches full darkness at
                // 0.75.
                GPUImageVignetteFilter vignette = new GPUImageVignetteFilter(centerPoint,
                        new float[]{
                                0.0f, 0.0f, 0.0f
                        }, 0.3f, 0.75f);
                // The group runs its filters in the order they are added, so the image is turned
                // gray first and then vignetted.
                GPUImageFilterGroup inkwellGroup = new GPUImageFilterGroup();
                inkwellGroup.addFilter(blackWhite);
                inkwellGroup.addFilter(vignette);
                gpuImage.setFilter(inkwellGroup);
                break;
            case Toy:
                // The value 1.75 raises contrast above the neutral 1.0 of GPUImage's contrast
                // filter.
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.75f);
                gpuImage.setFilter(contrastFilter);
                break;
            case Toon:
                GPUImageToonFilter toonFilter = new GPUImageToonFilter();
                gpuImage.setFilter(toonFilter);
                break;
        }
        // If the switch matches no case, no filter has been set and the result is the input
        // rendered unchanged.
        output = gpuImage.getBitmapWithFilterApplied();
        return output;
    }

    /**
     * Uses the same filter setup as applyFilter, but attaches the filter to a live view for
     * on-screen rendering instead of producing a bitmap. It also tags the view with the filter
     * name, which the label and the tap handler in addSamples read back. Any new FilterType needs
     * a matching case here, or its sample gets a null tag.
     */
    private void setFilter(GPUImageView gpuImageView, Context ctx, FilterType filterType) {
        switch (filterType) {
            case Original:
                gpuImageView.setImage(mBitmap);
                gpuImageView.setTag("Original");
                break;
            case Bay:
                GPUImageToneCurveFilter toeCurve = new GPUImageToneCurveFilter();
                toeCurve.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.n02));
                gpuImageView.setFilter(toeCurve);
                gpuImageView.setTag("Bay");
                break;
            case Romantic:
                GPUImageToneCurveFilter romanticToneCurve = new GPUImageToneCurveFilter();
                romanticToneCurve.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.n06));
                gpuImageView.setFilter(romanticToneCurve);
                gpuImageView.setTag("Romantic");
                break;
            case Moon:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                curve.setFromCurveFileInputStream(ctx.getResources().openRawResource(R.raw.n17));
                gpuImageView.setFilter(curve);
                gpuImageView.setTag("Moon");
                break;
            case Rain:
                GPUImageToneCurveFilter aquaToneCurve = new GPUImageToneCurveFilter();
                aquaToneCurve.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.aqua));
                gpuImageView.setFilter(aquaToneCurve);
                gpuImageView.setTag("Rain");
                break;
            case Curious:
                GPUImageToneCurveFilter cross = new GPUImageToneCurveFilter();
                cross.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.crossprocess));
                gpuImageView.setFilter(cross);
                gpuImageView.setTag("Curious");
                break;
            case Meadow:
                GPUImageToneCurveFilter purple = new GPUImageToneCurveFilter();
                purple.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.purple_green));
                gpuImageView.setFilter(purple);
                gpuImageView.setTag("Meadow");
                break;
            case Rise:
                GPUImageToneCurveFilter yel = new GPUImageToneCurveFilter();
                yel.setFromCurveFileInputStream(ctx.getResources().openRawResource(
                        R.raw.yellow_red));
                gpuImageView.setFilter(yel);
                gpuImageView.setTag("Rise");
                break;
            case Inkwell:
                GPUImageGrayscaleFilter blackWhite = new GPUImageGrayscaleFilter();
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                GPUImageVignetteFilter vignette = new GPUImageVignetteFilter(centerPoint,
                        new float[] {
                                0.0f, 0.0f, 0.0f
                        }, 0.3f, 0.75f);
                GPUImageFilterGroup inkwellGroup = new GPUImageFilterGroup();
                inkwellGroup.addFilter(blackWhite);
                inkwellGroup.addFilter(vignette);
                gpuImageView.setFilter(inkwellGroup);
                gpuImageView.setTag("Inkwell");
                break;
            case Toy:
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.75f);
                gpuImageView.setFilter(contrastFilter);
                gpuImageView.setTag("Toy");
                break;
            case Toon:
                GPUImageToonFilter toonFilter = new GPUImageToonFilter();
                gpuImageView.setFilter(toonFilter);
                gpuImageView.setTag("Toon");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to take focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes every key event delivered here, on both key-down and
                // key-up. The back action runs only on key-up, so one press pops once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mIsNewLayer) {
                        }
                        // Back behaves like Cancel and leaves the element unchanged.
                        getFragmentManager().popBackStack();
                        mEditorFragment.showCurrentPhotoLayoutPupupFunctionBar();
                    }
                }
                return true;
            }
        });
    }
}
