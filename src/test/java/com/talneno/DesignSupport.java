package com.talneno;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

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
import static org.junit.Assert.assertNotNull;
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
        CoverFlow flow = find(home.getView(), CoverFlow.class);
        int category = Arrays.asList(ProductDataUtil.getProductCategoryKeys()).indexOf(categoryKey);
        int position = flow.getSelectedItemPosition() + category;
        flow.setSelection(position);
        flow.performItemClick(flow.getSelectedView(), position, 0);
        AppSupport.idle();
        if (modelName != null) {
            Dialog chooser = ShadowDialog.getLatestDialog();
            ListView models = find(chooser.getWindow().getDecorView(), ListView.class);
            for (int i = 0; i < models.getCount(); i++) {
                if (modelName.equals(models.getItemAtPosition(i))) {
                    models.performItemClick(models.getChildAt(i), i, i);
                }
            }
        }
        return AppSupport.shown(main, EditorFragment.class);
    }

    /** Opens the add-layer chooser and taps one of its entries. */
    static void choose(EditorFragment editor, String entry) throws InterruptedException {
        editor.getView().findViewById(R.id.btn_edit_addlayer).performClick();
        tap(editor.getView().findViewById(R.id.chooseEditFuctionViewEdit), entry);
        AppSupport.idle();
    }

    /** A grid entry of the chooser (Shapes, Stickers, ...) and its first item: a new layer. */
    static void addFromGrid(EditorFragment editor, String entry) throws InterruptedException {
        choose(editor, entry);
        ViewGroup chooser = (ViewGroup) editor.getView().findViewById(R.id.chooseEditFuctionViewEdit);
        TableRow row = find(chooser.getChildAt(1), TableRow.class);
        row.getChildAt(0).performClick();
        AppSupport.idle();
    }

    /** The Text entry: the text popup, the text typed, the tick. */
    static void addText(EditorFragment editor, String text) throws InterruptedException {
        choose(editor, "Text");
        View popup = popup().getContentView();
        find(popup, EditText.class).setText(text);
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
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        if (asked != null && asked.isShowing()) {
            asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppSupport.idle();
        }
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

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The showing alert dialog; its positive or negative button. */
    static void answer(boolean ok) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSupport.idle();
    }

    /** Taps the view that shows the text, or the nearest of its parents that takes taps. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
