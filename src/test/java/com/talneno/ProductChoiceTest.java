/*
 * Checks the two ways into the editor. One is tapping the centred category in the design tab's
 * cover flow, which opens a model chooser dialog. The other is choosing a category from the side
 * menu's "Design". The choosers are found by fragment tag, "dialog" for models and "category" for
 * categories, and their rows are read through the list adapter. Each path must end on the editor
 * showing the picture of the chosen model, and other tests cover quick taps on the cover flow and
 * back on the design tab.
 */
package com.talneno;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.coverflow.CoverFlow;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.products.ChoosingCategoryFragment;
import com.talneno.fragment.products.ChoosingModelFragment;
import com.talneno.fragment.react.MainFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.utility.ModelPreviewSettingsCache;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the product to design, from the design tab's cover flow or the side menu's "Design". */
@RunWith(RobolectricTestRunner.class)
public class ProductChoiceTest {

    /**
     * Started fresh before each test.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Clearing the saved preferences gives every test a first-launch state.
        PrefManager.clearAll(RuntimeEnvironment.getApplication());
        // The user works the screen by touch: only views focusable in touch mode take the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main = AppSupport.startApp();
    }

    private HomeFragment designTab() throws InterruptedException {
        // The tab tap replaces the content with HomeFragment, and shown waits until that happens.
        main.findViewById(R.id.main_tab_design).performClick();
        return AppSupport.shown(main, HomeFragment.class);
    }

    private static void tapCentre(CoverFlow flow) {
        // Clicks the selected item in the centre of the flow, with its position and id, as a tap
        // on the centred cover would.
        flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), flow.getSelectedItemId());
    }

    private DialogFragment dialog(String tag) {
        // The tag picks which chooser to look up; the result is null when that dialog is not open.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static ListView rows(DialogFragment dialog) {
        return (ListView) dialog.getView().findViewById(R.id.filter_cat_list);
    }

    /** The row texts (name and price) that the chooser shows. */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no view to reuse, so the text is read whether
            // or not the row is on screen.
            View row = list.getAdapter().getView(i, null, list);
            String price = ((TextView) row.findViewById(R.id.product_modle_price_tv)).getText().toString();
            // A row reads as "name price", for example "Triangle Sticker 9cm NT$290".
            texts.add(((TextView) row.findViewById(R.id.product_modle_tv)).getText() + " " + price);
        }
        return texts;
    }

    /** Waits for the editor and checks that it shows the product picture of the model. */
    private void editorOpensFor(String modelKey) throws InterruptedException {
        EditorFragment editor = AppSupport.shown(main, EditorFragment.class);
        ImageView cover = (ImageView) editor.getView().findViewById(R.id.model_cover_img);
        // The bitmap records the resource it was made from, and it must be the first image listed
        // for the model in PRODUCT_IMAGES.
        int picture = shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId();
        assertEquals(ModelPreviewSettingsCache.PRODUCT_IMAGES.get(modelKey)[0], picture);
    }

    @Test
    public void coverFlowCategoryOpensTheModelChooserThenTheEditor() throws Exception {
        HomeFragment home = designTab();
        // The cover flow is the first child of its frame.
        CoverFlow flow = (CoverFlow) ((ViewGroup) home.getView().findViewById(R.id.display_coverflow_fl)).getChildAt(0);
        // The cover centred at launch opens the stickers chooser.
        tapCentre(flow);
        AppSupport.idle();

        DialogFragment models = dialog("dialog");
        assertTrue(models instanceof ChoosingModelFragment);
        assertEquals("Choose Stickers", ((TextView) models.getView().findViewById(R.id.category_title)).getText().toString());
        List<String> rows = texts(rows(models));
        // A special price stands in the row in place of the price.
        assertEquals(7, rows.size());
        assertEquals("Circle Sticker 9cm NT$250", rows.get(0));
        assertEquals("Triangle Sticker 9cm NT$290", rows.get(1));

        Taps.row(rows(models), "Triangle Sticker 9cm");
        editorOpensFor("sticker_triangle_9cm");
        // Choosing a model closes the chooser and hides the tab bar while the editor is open.
        assertFalse(models.isAdded());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
    }

    @Test
    public void categoryWithOneModelToDesignGoesStraightToTheEditor() throws Exception {
        Taps.menu(main, "Design");
        DialogFragment categories = dialog("category");
        assertTrue(categories instanceof ChoosingCategoryFragment);
        // The category list also offers categories other than the ones picked here.
        assertTrue(Taps.rows(rows(categories)).contains("Book Jacket"));
        // Of the two smart cards, only the EasyCard can be designed on Android.
        Taps.row(rows(categories), "Smart Cards");
        // A category with one model to design skips the model chooser, so no "dialog" fragment
        // exists.
        editorOpensFor("easycard_smartcards");
        assertNull(dialog("dialog"));
        assertFalse(categories.isAdded());
    }

    @Test
    public void coverFlowTakesOneTapPerHalfSecond() throws Exception {
        HomeFragment home = designTab();
        CoverFlow flow = (CoverFlow) ((ViewGroup) home.getView().findViewById(R.id.display_coverflow_fl)).getChildAt(0);
        // Moving the selection five covers on centres the mugs category.
        flow.setSelection(flow.getSelectedItemPosition() + 5);
        AppSupport.idle();
        tapCentre(flow);
        // Two taps with no idle between them open only one chooser.
        tapCentre(flow);
        AppSupport.idle();
        assertEquals(1, choosers());
        assertEquals("Choose Mugs", ((TextView) dialog("dialog").getView().findViewById(R.id.category_title)).getText().toString());

        // After idle a third tap is accepted, and the count becomes 2 because the earlier chooser
        // is still held by the fragment manager.
        tapCentre(flow);
        AppSupport.idle();
        assertEquals(2, choosers());
    }

    private int choosers() {
        int count = 0;
        // Counts every ChoosingModelFragment the manager holds, not only the one on top.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            count += f instanceof ChoosingModelFragment ? 1 : 0;
        }
        return count;
    }

    @Test
    public void backOnTheDesignTabGoesToTheHomeTab() throws Exception {
        designTab();
        // A full press, key down and then key up, is sent to the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppSupport.shown(main, MainFragment.class);
        // The activity must not be finishing, so back only moves from the design tab to the home
        // tab.
        assertFalse(main.isFinishing());
    }
}
