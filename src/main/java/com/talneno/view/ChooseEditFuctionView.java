/*
 * A full-screen overlay that lets the user pick an editing function and, for asset categories, a
 * specific asset, then hands the choice to the hosting Context through CallbackListener. The first
 * child is a main grid of twelve function icons in four rows of three; tapping an asset category
 * builds a second panel with a scrolling three-column thumbnail grid, which slides in from the
 * right while the main grid slides out to the left. Shared state is mainView, the current
 * secondView (null when no panel is attached) and the ChooseBackgroundView handed to show. show
 * must be called before hide, because hide dereferences the view stored by show. Every size and
 * margin is a fraction of Talneno.deviceWidth or Talneno.deviceHeight, so the layout scales with
 * the screen.
 */
package com.talneno.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 选择编辑功能
 * 1 拍照 2 相册 3 背景颜色 4 shapes 5 crops 6 lines 7stickers 8 textures 9 Typography 10 text 11 frames 12 colorstickers
 */
@SuppressLint("NewApi")
public class ChooseEditFuctionView extends RelativeLayout {
    private static final String TAG = "ChooseEditFuctionView";

    /**
     * Kept so click handlers can build panels and read strings long after construction.
     */
    private Context ctx;
    /**
     * The hosting Context itself, cast in initView; every pick made in this overlay ends up in one
     * of its methods.
     */
    private CallbackListener listener;
    /**
     * Stored by show and read by hide, so hide throws NullPointerException until show has run at
     * least once.
     */
    private ChooseBackgroundView chooseBackgroundView;
    /**
     * The inflated function grid; it stays attached for the view's whole life and is only moved
     * sideways by translationX.
     */
    private View mainView;
    /**
     * The category panel currently attached, or null; set in initSecondView and cleared only when
     * the slide-back animation ends.
     */
    private View secondView;
    /**
     * Each row holds three icons; show changes the visibility of rows 1, 2 and 4 as whole rows.
     */
    public ChooseItem functionItemRow1;
    public ChooseItem functionItemRow2;
    public ChooseItem functionItemRow3;
    public ChooseItem functionItemRow4;
    /**
     * Row 3 icons are kept individually because show can hide the middle and right ones while the
     * left one, the Text function, stays visible.
     */
    public ChooseItem.IconView rightIcon3;
    public ChooseItem.IconView leftIcon3;
    public ChooseItem.IconView middleIcon3;
    /**
     * Optional; onVisibilityChanged checks it for null before use.
     */
    private OnVisibilityChangedListener mVisibilityListener;
    /**
     * The main grid's table; initView adds the four rows to it in order.
     */
    private TableLayout tableLayout;
    private TextView titleText;
    private ImageView cancleImg;

    /**
     * All three constructors call initView, so any Context passed in must implement
     * CallbackListener, or the cast there throws ClassCastException.
     */
    public ChooseEditFuctionView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Used when inflating from XML; the attribute set goes only to the superclass and no custom
     * attributes are read.
     */
    public ChooseEditFuctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * defStyleAttr is passed only to the superclass.
     */
    public ChooseEditFuctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Builds the main grid: inflates it, scales the cancel button, title and table from the device
     * size, adds four ChooseItem rows of three labelled icons each, and finally attaches the grid
     * as this layout's first child. Each icon gets a MainItemOnClick carrying one of the twelve
     * type constants.
     */
    @SuppressWarnings("deprecation")
    private void initView(Context ctx) {
        this.ctx = ctx;
        // Throws ClassCastException if the hosting Context does not implement CallbackListener.
        listener = (CallbackListener) ctx;
        setBackgroundColor(Color.TRANSPARENT);
        // With a null root the XML root's own layout attributes are not applied, so addView below
        // gives mainView RelativeLayout's default WRAP_CONTENT params.
        mainView = LayoutInflater.from(ctx).inflate(R.layout.view_choose_edit_fuction, null);
        cancleImg = (ImageView) mainView.findViewById(R.id.img_cancel);
        // The cast assumes img_cancel's parent in that layout is a RelativeLayout; any other
        // parent would make it throw ClassCastException.
        RelativeLayout.LayoutParams layerParams = (RelativeLayout.LayoutParams) cancleImg.getLayoutParams();
        // Square button sized by integer division of the width: at 1080 px wide, 1080 / 27 = 40
        // px.
        layerParams.height = Talneno.deviceWidth / 27;
        layerParams.width = Talneno.deviceWidth / 27;
        cancleImg.setLayoutParams(layerParams);
        // Cancel closes the whole overlay, not just a panel.
        cancleImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this class passes the clicked view to
                // NBSEventTrace.onClickEvent before doing its own work.
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        titleText = (TextView) mainView.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // At 1920 px high, 1920 / 24.6153846 gives 78 px, and the int cast truncates any fraction.
        titleTextLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        titleText.setLayoutParams(titleTextLayout);
        // Pixel units, so the text size follows screen width: 1080 / 22 = 49 px after integer
        // division.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        tableLayout = (TableLayout) mainView.findViewById(R.id.tableLayout1);
        // Inside a RelativeLayout subclass, the bare name LayoutParams resolves to
        // RelativeLayout.LayoutParams, so the table's parent in the layout must be a
        // RelativeLayout.
        LayoutParams tableLayoutLayoutParams = (LayoutParams) tableLayout.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        tableLayout.setLayoutParams(tableLayoutLayoutParams);

        // The first row gets no top margin; the table's own margin spaces it from the title.
        functionItemRow1 = new ChooseItem(ctx);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        functionItemRow1.setLayoutParams(lp);
        tableLayout.addView(functionItemRow1);
        // The icon setters return the icon, which is why the calls can be chained down to the
        // click listener.
        functionItemRow1.getLeftIcon().setIconResource(R.drawable.btn_overlay_camera).setTitle(ctx.getString(R.string.choose_function_camera)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Camera));
        functionItemRow1.getMiddleIcon().setIconResource(R.drawable.btn_overlay_photos).setTitle(ctx.getString(R.string.choose_function_photo)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Photo));
        functionItemRow1.getRightIcon().setIconResource(R.drawable.btn_overlay_color).setTitle(ctx.getString(R.string.choose_function_background_color)).setOnClickListener(new MainItemOnClick(MainItemOnClick.BackgroundColor));

        functionItemRow2 = new ChooseItem(ctx);
        lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // Gap between rows: 1920 / 38.4 = 50 px at 1920 px high; rows 3 and 4 repeat it.
        lp.topMargin = (int) (Talneno.deviceHeight / 38.4);
        functionItemRow2.setLayoutParams(lp);
        tableLayout.addView(functionItemRow2);
        functionItemRow2.getLeftIcon().setIconResource(R.drawable.btn_overlay_shapes).setTitle(ctx.getString(R.string.choose_function_shapes)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Shapes));
        functionItemRow2.getMiddleIcon().setIconResource(R.drawable.btn_overlay_stickers).setTitle(ctx.getString(R.string.choose_function_stickers)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Stickers));
        functionItemRow2.getRightIcon().setIconResource(R.drawable.btn_overlay_typography).setTitle(ctx.getString(R.string.choose_function_typography)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Typography));

        functionItemRow3 = new ChooseItem(ctx);
        lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (Talneno.deviceHeight / 38.4);
        functionItemRow3.setLayoutParams(lp);
        tableLayout.addView(functionItemRow3);
        // Stored in fields so show can toggle these icons individually.
        leftIcon3 = functionItemRow3.getLeftIcon();
        leftIcon3.setIconResource(R.drawable.btn_overlay_text).setTitle(ctx.getString(R.string.choose_function_text)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Text));
        middleIcon3 = functionItemRow3.getMiddleIcon();
        middleIcon3.setIconResource(R.drawable.btn_overlay_crops).setTitle(ctx.getString(R.string.choose_function_crops)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Crops));
        rightIcon3 = functionItemRow3.getRightIcon();
        // Lines sits in the right cell of row 3, so it is hidden together with Crops for the
        // "ornament_wood" model.
        rightIcon3.setIconResource(R.drawable.btn_overlay_lines).setTitle(ctx.getString(R.string.choose_function_line)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Lines));

        functionItemRow4 = new ChooseItem(ctx);
        lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (Talneno.deviceHeight / 38.4);
        functionItemRow4.setLayoutParams(lp);
        tableLayout.addView(functionItemRow4);
        functionItemRow4.getLeftIcon().setIconResource(R.drawable.btn_overlay_textures).setTitle(ctx.getString(R.string.choose_function_textures)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Textures));
        functionItemRow4.getMiddleIcon().setIconResource(R.drawable.btn_overlay_frames).setTitle(ctx.getString(R.string.choose_function_frames)).setOnClickListener(new MainItemOnClick(MainItemOnClick.Frames));
        functionItemRow4.getRightIcon().setIconResource(R.drawable.btn_overlay_colorstickers).setTitle(ctx.getString(R.string.choose_function_colorstickers)).setOnClickListener(new MainItemOnClick(MainItemOnClick.ColorStickers));

        // mainView becomes child 0; initSecondView treats a child count of 1 as "no panel
        // attached".
        addView(mainView);

    }

    /**
     * Shows the overlay and the given background view, remembering the background view for hide.
     * model must not be null, since equals is called on it. For "ornament_wood" only the Text icon
     * in row 3 stays visible; for any other value all twelve icons are made visible again. Both
     * branches otherwise do the same work.
     */
    public void show(ChooseBackgroundView chooseBackgroundView, String model) {
        if (model.equals("ornament_wood")) {
            this.chooseBackgroundView = chooseBackgroundView;
            // Talneno.chooseEditBg is passed through as-is; this class never reads or changes it.
            chooseBackgroundView.setBlurBackground(Talneno.chooseEditBg);
            chooseBackgroundView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden rows' space, so the Text icon stays
            // where it sits in the full grid.
            functionItemRow1.setVisibility(INVISIBLE);
            functionItemRow2.setVisibility(INVISIBLE);
            functionItemRow4.setVisibility(INVISIBLE);
            middleIcon3.setVisibility(INVISIBLE);
            rightIcon3.setVisibility(INVISIBLE);
        } else {
            this.chooseBackgroundView = chooseBackgroundView;
            chooseBackgroundView.setBlurBackground(Talneno.chooseEditBg);
            chooseBackgroundView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            // Visibility is restored explicitly because an earlier call with "ornament_wood" may
            // have hidden these.
            functionItemRow1.setVisibility(VISIBLE);
            functionItemRow2.setVisibility(VISIBLE);
            functionItemRow4.setVisibility(VISIBLE);
            middleIcon3.setVisibility(VISIBLE);
            rightIcon3.setVisibility(VISIBLE);
        }

    }

    /**
     * Hides the overlay and its background view at once. If a panel is still attached, the
     * slide-back animation is started as well, and the panel is removed only when that animation
     * ends, about 600 ms later. Calling hide before show throws NullPointerException on
     * chooseBackgroundView.
     */
    public void hide() {
        chooseBackgroundView.setVisibility(View.GONE);
        setVisibility(View.GONE);

        if (secondView != null) {
            hideSecondViewAndShowMainView();
        }
    }

    //Typography
    private void showTypography(Context ctx) {
        // Builds the Typography panel with a header icon, title, cancel and back buttons, and a
        // three-column grid of Talneno.Typographys thumbnails. A tap on a thumbnail maps to
        // O_Typographys by position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_typography, null);
        // MATCH_PARENT so the panel fills this layout once initSecondView adds it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Same 78 px top margin as the main title at 1920 px high; the header icon is a square of
        // 1080 / 5.4 = 200 px at 1080 px wide.
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // A fixed 10 px gap below the header icon, not scaled by screen size.
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        // Half of icon height plus title margin: (200 + 10) / 2 = 105 px at 1080 px wide; the back
        // button below uses the same value.
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // hide also starts the slide-back of this panel because secondView is set by then.
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Back returns to the function grid; the panel is detached only after its
                // slide-out animation ends.
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        // The top margin goes on the scroll view, not on the table inside it, and the cast needs
        // the scroll view's parent to be a RelativeLayout.
        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // Ceiling division by three: 7 items give 7 / 3 = 2 plus 1 for the remainder, so 3 rows; 6
        // items give exactly 2; an empty list gives 0 rows and an empty panel.
        int rows = Talneno.Typographys.size() / 3 + (Talneno.Typographys.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            // The two int arguments are 1080 / 45 = 24 and (int) (1080 / 4.5) = 240 at 1080 px
            // wide; they go to the ChooseItem constructor unchanged.
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // A 24 px gap at 1080 px wide below each row.
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // The left cell needs no bound check, because i < rows means i * 3 < size. Each
            // handler keeps its position, which is later used to index Talneno.O_Typographys.
            // That list must be aligned with Typographys and at least as long.
            chooseItem.getLeftIcon().setIconResource(Talneno.Typographys.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new TypographyItemOnClick(i * 3));
            // Only the last row can be partly filled: with 7 items, row i = 2 has index 6 on the
            // left, while indexes 7 and 8 fail these checks, so the middle and right cells get no
            // resource and no click handler.
            if (i * 3 + 1 < Talneno.Typographys.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Typographys.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new TypographyItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Typographys.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Typographys.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new TypographyItemOnClick(i * 3 + 2));
            }

        }

        // If a panel is already attached, initSecondView does nothing and the view built here is
        // dropped.
        initSecondView(view);
    }

    //显示Frames
    private void showFrames(Context ctx) {
        // Builds the Frames panel the same way as Typography. Thumbnails come from
        // Talneno.Frames, and taps map to O_Frames by position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_frames, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // With 4 frames: 4 / 3 = 1 plus 1, so 2 rows; the second row fills only its left cell, at
        // index 3.
        int rows = Talneno.Frames.size() / 3 + (Talneno.Frames.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // The handler keeps index i * 3, which is later used to read Talneno.O_Frames; that
            // list has to line up with Talneno.Frames entry for entry.
            chooseItem.getLeftIcon().setIconResource(Talneno.Frames.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new FrameItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.Frames.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Frames.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new FrameItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Frames.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Frames.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new FrameItemOnClick(i * 3 + 2));
            }

        }

        // The panel is shown only through initSecondView's animation chain, not directly.
        initSecondView(view);
    }

    //显示Textures
    private void showTextures(Context ctx) {
        // Builds the Textures panel. Thumbnails come from Talneno.Textures, and taps map to
        // O_Textures by position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_textures, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Closing from inside a panel hides the overlay and also starts the panel's
                // slide-back.
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // With exactly 3 textures: 3 / 3 = 1 and no remainder, so 1 full row.
        int rows = Talneno.Textures.size() / 3 + (Talneno.Textures.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // The left cell is always backed by an item, because i < rows implies i * 3 < size.
            chooseItem.getLeftIcon().setIconResource(Talneno.Textures.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new TextureItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.Textures.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Textures.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new TextureItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Textures.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Textures.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new TextureItemOnClick(i * 3 + 2));
            }

        }

        // Nothing is added to this layout if a panel is already attached.
        initSecondView(view);
    }

    //显示Stickers
    private void showStickers(Context ctx) {
        // Builds the Stickers panel. Thumbnails come from Talneno.Stickers, and taps map to
        // O_Stickers by position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_stickers, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // With a single sticker: 1 / 3 = 0 plus 1, so 1 row holding only index 0 on the left.
        int rows = Talneno.Stickers.size() / 3 + (Talneno.Stickers.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // Index i * 3 is later used with Talneno.O_Stickers, so that list must be at least as
            // long as Talneno.Stickers.
            chooseItem.getLeftIcon().setIconResource(Talneno.Stickers.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new StickerItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.Stickers.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Stickers.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new StickerItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Stickers.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Stickers.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new StickerItemOnClick(i * 3 + 2));
            }
        }

        // Adds the panel only when mainView is the only child.
        initSecondView(view);
    }

    //显示ColorStickers
    private void showColorStickers(Context ctx) {
        // Builds the colour stickers panel from the same layout as the Stickers panel. Its
        // thumbnails come from Talneno.ColorStickers and taps map to O_ColorStickers by position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_stickers, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);
        // This panel alone sets the header image in code, replacing whatever the shared stickers
        // layout supplies.
        imageView.setImageResource(R.drawable.btn_overlay_tittle_colorstickers_on);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // Same ceiling division as the other panels, applied to Talneno.ColorStickers.
        int rows = Talneno.ColorStickers.size() / 3 + (Talneno.ColorStickers.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // Each handler holds its position in ColorStickers and later reads the same position
            // from Talneno.O_ColorStickers.
            chooseItem.getLeftIcon().setIconResource(Talneno.ColorStickers.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new ColorStickerItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.ColorStickers.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.ColorStickers.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new ColorStickerItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.ColorStickers.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.ColorStickers.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new ColorStickerItemOnClick(i * 3 + 2));
            }

        }

        // The panel stays GONE until the pre-positioning animation in initSecondView finishes.
        initSecondView(view);
    }

    //显示Lines
    private void showLines(Context ctx) {
        // Builds the Lines panel. Thumbnails come from Talneno.Lines, and taps map to O_Lines by
        // position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_lines, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // With 10 lines: 10 / 3 = 3 plus 1, so 4 rows; the last row holds only index 9.
        int rows = Talneno.Lines.size() / 3 + (Talneno.Lines.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // The handler stores index i * 3 for a later lookup in Talneno.O_Lines.
            chooseItem.getLeftIcon().setIconResource(Talneno.Lines.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new LineItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.Lines.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Lines.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new LineItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Lines.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Lines.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new LineItemOnClick(i * 3 + 2));
            }

        }

        // Hands the finished panel to the shared add-and-animate step.
        initSecondView(view);
    }

    //显示Crops
    private void showCrops(Context ctx) {
        // Builds the Crops panel. Thumbnails come from Talneno.Crops, and taps map to O_Crops by
        // position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_crops, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);

        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);


        // With 5 crops: 5 / 3 = 1 plus 1, so 2 rows; row i = 1 fills left with 3 and middle with
        // 4, and skips the right cell because 5 is not below 5.
        int rows = Talneno.Crops.size() / 3 + (Talneno.Crops.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // Positions index Talneno.O_Crops later, so that list must line up with Talneno.Crops.
            chooseItem.getLeftIcon().setIconResource(Talneno.Crops.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new CropItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.Crops.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Crops.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new CropItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Crops.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Crops.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new CropItemOnClick(i * 3 + 2));
            }

        }

        // Ignored by initSecondView while another panel is still attached.
        initSecondView(view);
    }

    //显示Shapes
    private void showShapes(Context ctx) {
        // Builds the Shapes panel. Thumbnails come from Talneno.Shapes, and taps map to O_Shapes
        // by position.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.view_choose_shapes, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ImageView imageView = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        //icon
        imageView = (ImageView) view.findViewById(R.id.icon);
        RelativeLayout.LayoutParams headerImageLayout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        headerImageLayout.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        headerImageLayout.height = (int) (Talneno.deviceWidth / 5.4);
        headerImageLayout.width = (int) (Talneno.deviceWidth / 5.4);
        imageView.setLayoutParams(headerImageLayout);

        //title
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleTextLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        titleTextLayout.topMargin = 10;
        textView.setLayoutParams(titleTextLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 22);

        //cancle
        ImageView cancelImg = null;
        cancelImg = (ImageView) view.findViewById(R.id.img_cancel);
        RelativeLayout.LayoutParams layerBaclParams = (RelativeLayout.LayoutParams) cancelImg.getLayoutParams();
        layerBaclParams.height = Talneno.deviceWidth / 27;
        layerBaclParams.width = Talneno.deviceWidth / 27;
        layerBaclParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        cancelImg.setLayoutParams(layerBaclParams);
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hide();
            }
        });

        //返回
        ImageView backImg = null;
        backImg = (ImageView) view.findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLayerParams = (RelativeLayout.LayoutParams) backImg.getLayoutParams();
        backLayerParams.height = Talneno.deviceWidth / 27;
        backLayerParams.width = Talneno.deviceWidth / 27;
        backLayerParams.topMargin = (headerImageLayout.height + titleTextLayout.topMargin) / 2;
        backImg.setLayoutParams(backLayerParams);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                hideSecondViewAndShowMainView();
            }
        });

        ScrollView scrollView = null;
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        TableLayout tableLayout = null;
        tableLayout = (TableLayout) view.findViewById(R.id.tableLayout1);
        LayoutParams tableLayoutLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        tableLayoutLayoutParams.topMargin = (int) (Talneno.deviceHeight / 24.6153846);
        scrollView.setLayoutParams(tableLayoutLayoutParams);

        // With 2 shapes: 2 / 3 = 0 plus 1, so 1 row; index 2 fails the right-cell check and that
        // cell stays empty.
        int rows = Talneno.Shapes.size() / 3 + (Talneno.Shapes.size() % 3 > 0 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ChooseItem chooseItem = new ChooseItem(ctx, Talneno.deviceWidth / 45, (int) (Talneno.deviceWidth / 4.5));
            TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = Talneno.deviceWidth / 45;
            chooseItem.setLayoutParams(lp1);
            tableLayout.addView(chooseItem);
            // The stored position is later passed to Talneno.O_Shapes.get.
            chooseItem.getLeftIcon().setIconResource(Talneno.Shapes.get(i * 3)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new ShapeItemOnClick(i * 3));
            if (i * 3 + 1 < Talneno.Shapes.size()) {
                chooseItem.getMiddleIcon().setIconResource(Talneno.Shapes.get(i * 3 + 1)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new ShapeItemOnClick(i * 3 + 1));
            }
            if (i * 3 + 2 < Talneno.Shapes.size()) {
                chooseItem.getRightIcon().setIconResource(Talneno.Shapes.get(i * 3 + 2)).setIconBackground(R.drawable.img_choosealbums_frame).hideTitle().setOnClickListener(new ShapeItemOnClick(i * 3 + 2));
            }

        }

        // Last step of building the panel, as in the other show methods.
        initSecondView(view);
    }

    /**
     * Attaches a newly built panel and starts the slide-in chain. The guard getChildCount() <= 1
     * means only mainView is attached. While a panel is present, including during its 600 ms
     * slide-back, the new view is discarded and the tap has no visible effect. The panel is added
     * GONE, so nothing of it is drawn yet.
     */
    private void initSecondView(View view) {
        if (getChildCount() <= 1) {
            view.setVisibility(View.GONE);
            addView(view);
            // secondView is set before any animation runs, so a back or cancel tap sees it.
            secondView = view;
            // The pre-positioning set is held in mAnimatorSet until it ends.
            mAnimatorSet = new AnimatorSet();
            // Over 100 ms the still-GONE panel moves to translationX = deviceWidth, 1080 px on a
            // 1080 px screen, so it starts just off the right edge when it later becomes visible.
            ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(view, "translationX", 0.0f, Talneno.deviceWidth);
            translationAnim1.setDuration(100);
            mAnimatorSet.playTogether(translationAnim1);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The real slide-in starts only after the panel has been moved off screen.
                    hideMainViewAndShowSecondView();
                    mAnimatorSet = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimatorSet.start();
        }
    }

    /**
     * Runs the slide-in as one set. The main grid moves left by its own width over 500 ms, while
     * the panel moves from deviceWidth to 0 over 500 ms after a 100 ms delay, so the whole change
     * lasts 600 ms. mainView stays attached, just shifted out of view.
     */
    private void hideMainViewAndShowSecondView() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Starts from deviceWidth, matching where initSecondView left the panel.
        ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(secondView, "translationX", Talneno.deviceWidth, 0.0f);
        translationAnim1.setStartDelay(100);
        translationAnim1.setDuration(500);
        // mainView.getWidth() is read when the animator is built; before mainView has been laid
        // out it is 0 and the grid would not move.
        ObjectAnimator translationAnim2 = ObjectAnimator.ofFloat(mainView, "translationX", 0.0f, -mainView.getWidth());
        translationAnim2.setDuration(500);
        animatorSet.playTogether(translationAnim2, translationAnim1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes VISIBLE only when the set starts, while it is still off screen
                // to the right.
                secondView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Holds the pre-positioning animation from initSecondView and is reset to null when it ends.
     */
    AnimatorSet mAnimatorSet;

    /**
     * Reverses the slide-in. The panel moves right by its own width over 500 ms, and the main grid
     * returns from minus its width to 0 after a 100 ms delay. secondView must be non-null; hide
     * checks this, and the only other callers are back buttons on a panel.
     */
    private void hideSecondViewAndShowMainView() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Uses the panel's own width rather than deviceWidth; both are equal when the panel fills
        // a full-width layout.
        ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(secondView, "translationX", 0.0f, secondView.getWidth());
        translationAnim1.setDuration(500);
        ObjectAnimator translationAnim2 = ObjectAnimator.ofFloat(mainView, "translationX", -mainView.getWidth(), 0.0f);
        translationAnim2.setStartDelay(100);
        translationAnim2.setDuration(500);
        animatorSet.playTogether(translationAnim1, translationAnim2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching drops the child count back to 1, which lets initSecondView accept the
                // next panel.
                removeView(secondView);
                secondView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Lets other code observe changes to this view's visibility.
     */
    public interface OnVisibilityChangedListener {
        public void visibilityChanged(int visibility);
    }

    public void setVisibilityListener(OnVisibilityChangedListener listener) {
        mVisibilityListener = listener;
    }

    /**
     * The framework calls this when this view or one of its ancestors changes visibility, so the
     * listener receives the changed view's own value, which may be an ancestor's. The null check
     * also covers calls made during super construction, before any listener can have been set.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mVisibilityListener != null) {
            mVisibilityListener.visibilityChanged(changedView.getVisibility());
        }
    }


    /**
     * This is implemented by the hosting Context. Each select method receives the value taken from
     * the matching Talneno.O_ list at the tapped position.
     */
    public interface CallbackListener {
        /**
         * The first three methods take no argument; the overlay is hidden right after each is
         * called.
         */
        public void showCameraActivity();

        public void showSelectPhoto();

        public void selectBackgroundColor();

        /**
         * The int passed in is whatever Talneno.O_Shapes holds at the tapped position; this class
         * does not interpret it.
         */
        public void selectShapes(int resId);

        public void selectCrops(int resId);

        public void selectLines(int resId);

        public void selectStickers(int resId);

        /**
         * Called with the entry at the tapped position of Talneno.O_ColorStickers.
         */
        public void selectColorStickers(int resId);

        public void selectTypographys(int resId);

        public void selectFrames(int resId);

        public void selectTextures(int resId);
    }


    /**
     * A non-static inner class, so each instance is bound to this view and uses its listener, ctx
     * and panel methods. Its int constants are compile-time constants, which is why they are
     * allowed in an inner class.
     */
    public class MainItemOnClick implements OnClickListener {
        /**
         * Fixed at construction; it picks the switch branch on every tap.
         */
        private int type;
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

        public MainItemOnClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            // Camera, Photo and BackgroundColor notify the host and close the overlay. The seven
            // asset categories open a panel and leave the overlay open. Text opens a popup and
            // closes. A type outside 1 to 12 does nothing.
            switch (type) {
                case Camera:
                    listener.showCameraActivity();
                    hide();
                    break;
                case Photo:
                    listener.showSelectPhoto();
                    hide();
                    break;
                case BackgroundColor:
                    listener.selectBackgroundColor();
                    hide();
                    break;
                // No hide here: the overlay stays open and the panel replaces the grid.
                case Shapes:
                    showShapes(ctx);
                    break;
                case Crops:
                    showCrops(ctx);
                    break;
                case Lines:
                    showLines(ctx);
                    break;
                case Stickers:
                    showStickers(ctx);
                    break;
                case Textures:
                    showTextures(ctx);
                    break;
                case Typography:
                    showTypography(ctx);
                    break;
                case Frames:
                    showFrames(ctx);
                    break;
                case ColorStickers:
                    showColorStickers(ctx);
                    break;
                case Text:
                    //文字Popupwindow
                    PopupTextWindow popupTextWindow = new PopupTextWindow();
                    popupTextWindow.showTextPopupwindow(ctx, null, true);
                    hide();
                    break;
            }

        }
    }

    /**
     * Click handler for one shape thumbnail. It holds the thumbnail's position, looks that
     * position up in Talneno.O_Shapes, passes the value to the host, then closes the overlay. The
     * get throws IndexOutOfBoundsException if O_Shapes is shorter than Shapes.
     */
    private class ShapeItemOnClick implements OnClickListener {
        /**
         * The -1 default is always replaced by the constructor argument.
         */
        int position = -1;

        public ShapeItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectShapes(Talneno.O_Shapes.get(position));
            // hide runs after the callback, and because a panel is attached it also slides the
            // panel back out.
            hide();
        }
    }

    /**
     * Same pattern for crops: position into Talneno.O_Crops, then selectCrops, then hide.
     */
    private class CropItemOnClick implements OnClickListener {
        int position = -1;

        public CropItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectCrops(Talneno.O_Crops.get(position));
            hide();
        }
    }

    /**
     * Same pattern for lines, reading Talneno.O_Lines at the stored position.
     */
    private class LineItemOnClick implements OnClickListener {
        int position = -1;

        public LineItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectLines(Talneno.O_Lines.get(position));
            hide();
        }
    }

    /**
     * Same pattern for stickers, reading Talneno.O_Stickers at the stored position.
     */
    private class StickerItemOnClick implements OnClickListener {
        int position = -1;

        public StickerItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectStickers(Talneno.O_Stickers.get(position));
            hide();
        }
    }

    /**
     * Same pattern for colour stickers, reading Talneno.O_ColorStickers at the stored position.
     */
    private class ColorStickerItemOnClick implements OnClickListener {
        int position = -1;

        public ColorStickerItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectColorStickers(Talneno.O_ColorStickers.get(position));
            hide();
        }
    }

    /**
     * Same pattern for typography, reading Talneno.O_Typographys at the stored position.
     */
    private class TypographyItemOnClick implements OnClickListener {
        int position = -1;

        public TypographyItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectTypographys(Talneno.O_Typographys.get(position));
            hide();
        }
    }

    /**
     * Same pattern for frames, reading Talneno.O_Frames at the stored position.
     */
    private class FrameItemOnClick implements OnClickListener {
        int position = -1;

        public FrameItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectFrames(Talneno.O_Frames.get(position));
            hide();
        }
    }

    /**
     * Same pattern for textures, reading Talneno.O_Textures at the stored position.
     */
    private class TextureItemOnClick implements OnClickListener {
        int position = -1;

        public TextureItemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            listener.selectTextures(Talneno.O_Textures.get(position));
            // The overlay closes after every texture pick, as with every other asset pick.
            hide();
        }
    }
}
