package com.talneno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.talneno.activity.MainActivity;
import com.talneno.coverflow.CoverFlow;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.manager.DBManager;
import com.talneno.me.R;
import com.talneno.utility.ProductDataUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps from the design tab through the editor, shared by the design tests. */
final class DesignSupport {

    private DesignSupport() {
    }

    /**
     * The app started with no designs and an empty cart, as after a fresh install: the local
     * database stays open across the tests of a class, as in one process.
     */
    static MainActivity start() throws Exception {
        MainActivity main = AppSupport.startApp();
        DBManager.clearAll(main);
        AppSupport.idle();
        return main;
    }

    /** Design tab, the category in the cover flow, the model in the chooser: the editor on that model. */
    static EditorFragment openEditor(MainActivity main, String categoryKey, String modelName) throws Exception {
        main.findViewById(R.id.main_tab_design).performClick();
        HomeFragment home = AppSupport.shown(main, HomeFragment.class);
        CoverFlow flow = AppSupport.first(home.getView(), CoverFlow.class);
        int category = Arrays.asList(ProductDataUtil.getProductCategoryKeys()).indexOf(categoryKey);
        int position = flow.getSelectedItemPosition() + category;
        flow.setSelection(position);
        flow.performItemClick(flow.getSelectedView(), position, 0);
        AppSupport.idle();
        if (modelName != null) {
            Dialog chooser = ShadowDialog.getLatestDialog();
            Taps.row(AppSupport.first(chooser.getWindow().getDecorView(), ListView.class), modelName);
        }
        return AppSupport.shown(main, EditorFragment.class);
    }

    /** Opens the add-layer chooser and taps one of its entries. */
    static void choose(EditorFragment editor, String entry) throws InterruptedException {
        editor.getView().findViewById(R.id.btn_edit_addlayer).performClick();
        AppSupport.tap(editor.getView().findViewById(R.id.chooseEditFuctionViewEdit), entry, false);
        AppSupport.idle();
    }

    /** A grid entry of the chooser (Shapes, Stickers, ...) and its first item: a new layer. */
    static void addFromGrid(EditorFragment editor, String entry) throws InterruptedException {
        choose(editor, entry);
        ViewGroup chooser = (ViewGroup) editor.getView().findViewById(R.id.chooseEditFuctionViewEdit);
        TableRow row = AppSupport.first(chooser.getChildAt(1), TableRow.class);
        row.getChildAt(0).performClick();
        AppSupport.idle();
    }

    /** The Text entry: the text popup, the text typed, the tick. */
    static void addText(EditorFragment editor, String text) throws InterruptedException {
        choose(editor, "Text");
        View popup = popup().getContentView();
        AppSupport.first(popup, EditText.class).setText(text);
        popup.findViewById(R.id.check_img).performClick();
        AppSupport.idle();
    }

    /** The Photos entry: the app's pick intent, answered with a picture file. */
    static void addPhoto(MainActivity main, EditorFragment editor, Bitmap picture) throws Exception {
        choose(editor, "Photos");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppSupport.idle();
    }

    /** Taps the footer thumbnail of a layer until its edit bar shows, and returns the bar. */
    static View layerBar(EditorFragment editor, int layer) throws InterruptedException {
        ViewGroup foot = (ViewGroup) editor.getView().findViewById(R.id.footLayout);
        PopupWindow bar = null;
        for (int i = 0; i < 2 && (bar == null || !bar.isShowing()); i++) {
            foot.getChildAt(layer).performClick();
            AppSupport.idle();
            bar = popup();
        }
        return bar.getContentView();
    }

    /** Next in the editor, through the border dialog when it asks: the preview. */
    static PreviewFragment next(MainActivity main, EditorFragment editor) throws InterruptedException {
        draw(main);
        editor.getView().findViewById(R.id.next).performClick();
        AppSupport.idle();
        AppSupport.confirmIfShown();
        return AppSupport.shown(main, PreviewFragment.class);
    }

    /** Draws the window once, as the device does after a change; the editor reads where it drew its layers. */
    static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The lit bars of the print-quality panel under root. */
    static int litBars(View root) {
        int lit = 0;
        for (int id : new int[] {R.id.iv_qa_l1, R.id.iv_qa_l2, R.id.iv_qa_l3, R.id.iv_qa_l4, R.id.iv_qa_l5}) {
            ImageView bar = (ImageView) root.findViewById(id);
            if (shadowOf(bar.getDrawable()).getCreatedFromResId() == R.drawable.img_filter_printquality_on) {
                lit++;
            }
        }
        return lit;
    }

    /** Taps the quantity under the view: a picker from 1 to 50, the count picked and OK. */
    static void pickQuantity(View view, int count) throws InterruptedException {
        view.findViewById(R.id.count_number_layout).performClick();
        NumberPicker quantity = AppSupport.first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), NumberPicker.class);
        assertEquals(1, quantity.getMinValue());
        assertEquals(50, quantity.getMaxValue());
        quantity.setValue(count);
        AppSupport.answer(true);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
