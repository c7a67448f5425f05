/*
 * Drives the product editor under Robolectric through its visible controls, then checks the
 * editor's layer list, the canvas entities and any toasts and dialogs. Each test starts the app
 * and opens an editor for a category and model. It then adds layers, taps layer-bar tools, or
 * replays synthetic touch sequences on the canvas. The gesture and event helpers build
 * multi-pointer MotionEvents, so drags, pinches and twists can be replayed exactly. slide and
 * clickDescribed reach controls inside the layer bar's second row. Many assertions compare the
 * element list with the canvas's photo layers, which must stay in step in count, order and
 * identity.
 */
package com.talneno;

import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.controller.ImageEntity;
import com.talneno.controller.PhotoSortrView;
import com.talneno.dao.EditorElement;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.me.R;
import com.talneno.me.Talneno;
import com.talneno.view.ChooseEditFuctionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.talneno.DesignSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Set by editor() at the start of each test, so later assertions can read strings and find
     * screens on the same activity; tests that call openEditor directly rely on it already being
     * set.
     */
    private MainActivity main;

    /**
     * Starts a fresh activity and opens the editor for the given category and model; a null model
     * is passed on unchanged, as woodCharmOffersOnlyText does for a category with one model.
     */
    private EditorFragment editor(String categoryKey, String modelName) throws Exception {
        main = start();
        return openEditor(main, categoryKey, modelName);
    }

    @Test
    public void addsEveryKindOfLayerFromTheChooser() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        // The three arrays run in parallel: chooser entry i must give a layer of type types[i]
        // whose material name begins with drawables[i] followed by an underscore.
        String[] entries = {"Shapes", "Stickers", "Typography", "Crops", "Lines", "Textures", "Frames", "Color stickers"};
        String[] drawables = {"cp_shapes", "cp_stickers", "cp_typography", "cp_crops", "cp_lines", "cp_textures",
                "cp_frames", "cp_colorstickers"};
        int[] types = {4, 7, 9, 5, 6, 8, 11, 12};
        for (String entry : entries) {
            addFromGrid(editor, entry);
        }
        // Text and background colour are added after the eight grid entries, so they land at
        // indexes 8 and 9 and bring the count to ten.
        addText(editor, "Hello");
        choose(editor, "Background color");

        List<EditorElement> layers = editor.getElements();
        assertEquals(10, layers.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], types[i], layers.get(i).getType());
            // The full-size picture of the tapped thumbnail.
            assertTrue(layers.get(i).materialName, layers.get(i).materialName.startsWith(drawables[i] + "_"));
        }
        assertEquals(EditorElement.Text, layers.get(8).getType());
        assertEquals("Hello", layers.get(8).getTextInfo().text);
        assertEquals(EditorElement.BackgroundColor, layers.get(9).getType());
        // The canvas holds one photo layer per element, so its count must match the element list.
        assertEquals(10, editor.getEditorView().getAllPhotoLayer().size());
        // Once layers exist, the first-layer prompt and the chooser are both expected to be gone.
        assertEquals(View.GONE, editor.getView().findViewById(R.id.adding_first_layer).getVisibility());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.chooseEditFuctionViewEdit).getVisibility());
    }

    @Test
    public void capsADesignAtTenLayers() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        // Ten layers reach the limit, so a further add-layer tap must show the ten-overlays toast
        // and leave the chooser closed.
        for (int i = 0; i < 10; i++) {
            addFromGrid(editor, "Stickers");
        }
        // Clearing earlier toasts ensures that the latest toast checked below comes from this
        // click.
        ShadowToast.reset();
        editor.getView().findViewById(R.id.btn_edit_addlayer).performClick();
        assertEquals(main.getString(R.string.ten_overlays), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.chooseEditFuctionViewEdit).getVisibility());
        assertEquals(10, editor.getElements().size());
    }

    @Test
    public void woodCharmOffersOnlyText() throws Exception {
        // The category has one model, so the cover flow opens the editor at once.
        EditorFragment editor = editor("wood_charm", null);
        // Opens the chooser from the first-layer prompt; for this category every row and icon
        // except row three's left icon must be INVISIBLE rather than GONE, so hidden items still
        // take up their layout space.
        editor.getView().findViewById(R.id.adding_first_layer).performClick();
        ChooseEditFuctionView chooser = (ChooseEditFuctionView) editor.getView().findViewById(R.id.chooseEditFuctionViewEdit);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        for (View hidden : new View[] {chooser.functionItemRow1, chooser.functionItemRow2, chooser.functionItemRow4,
                chooser.middleIcon3, chooser.rightIcon3}) {
            assertEquals(View.INVISIBLE, hidden.getVisibility());
        }
        assertEquals(View.VISIBLE, ((View) chooser.leftIcon3).getVisibility());
    }

    @Test
    public void layerBarMovesRotatesColoursFadesAndFlipsALayer() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        addFromGrid(editor, "Stickers");
        ImageEntity sticker = editor.getElements().get(0).getOriginImageEntity();
        // Bar for layer 0, a sticker; its filter and text buttons are expected to be gone.
        View bar = layerBar(editor, 0);
        assertEquals(View.GONE, bar.findViewById(R.id.filter).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.text).getVisibility());
        // Each tool button below fills this same second row with its controls, so the row is
        // looked up once and reused.
        ViewGroup second = (ViewGroup) bar.findViewById(R.id.popupSecondFunctionBar1);

        float x = sticker.getCenterX();
        float y = sticker.getCenterY();
        // Each arrow tap shifts the centre by Talneno.deviceWidth / 100, with right adding to x
        // and up subtracting from y because screen y grows downward; on a width of 1000 that is 10
        // px per tap.
        bar.findViewById(R.id.move).performClick();
        AppSupport.tap(second, "→", false);
        AppSupport.tap(second, "↑", false);
        assertEquals(x + Talneno.deviceWidth / 100, sticker.getCenterX(), 0.01);
        assertEquals(y - Talneno.deviceWidth / 100, sticker.getCenterY(), 0.01);

        bar.findViewById(R.id.rotate).performClick();
        // The rotate slider works in degrees: 90 on the slider becomes an angle of π/2 radians,
        // and the row shows it as "90°".
        slide(second, 90);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.001);
        assertTrue(AppSupport.texts(second).contains("90°"));

        bar.findViewById(R.id.color).performClick();
        // The swatch is found by its content description, which must match the colour string that
        // is then stored on the sticker.
        clickDescribed(second, Talneno.Colors[4]);
        assertEquals(Talneno.Colors[4], sticker.getColor());

        bar.findViewById(R.id.alpha).performClick();
        // The opacity slider uses the drawable alpha scale, so 128 is about half, and the value
        // must reach both the entity and its current drawable.
        slide(second, 128);
        assertEquals(128, sticker.getAlpha());
        assertEquals(128, sticker.getDrawable().getAlpha());

        // A flip draws the layer anew and keeps its opacity.
        Drawable drawn = sticker.getDrawable();
        bar.findViewById(R.id.effect).performClick();
        AppSupport.tap(second, "Flip ↔", false);
        // Reference inequality shows that a new drawable replaced the old one rather than the old
        // one being changed.
        assertTrue(drawn != sticker.getDrawable());
        assertEquals(128, sticker.getDrawable().getAlpha());

        // Gold tints the layer an opaque gold; it does not make it see-through.
        AppSupport.tap(second, "Gold", false);
        // Robolectric's shadow exposes the colour the PorterDuffColorFilter was built with, which
        // is compared here as a full ARGB value.
        PorterDuffColorFilter gold = (PorterDuffColorFilter) sticker.getDrawable().getColorFilter();
        assertEquals(0xFFFFE766, shadowOf(gold).getColor());
    }

    @Test
    public void aTextLayerIsRewrittenInPlace() throws Exception {
        // Text goes in as layer 0 and a sticker as layer 1, so the check can show that rewriting
        // the text keeps it in its slot.
        EditorFragment editor = editor("glass_case", "iPhone 6 Glass Case");
        addText(editor, "Hello");
        addFromGrid(editor, "Stickers");
        View bar = layerBar(editor, 0);
        // On a glass case a text layer can't be moved by arrows, filtered or faded.
        for (int hidden : new int[] {R.id.move, R.id.filter, R.id.alpha}) {
            assertEquals(View.GONE, bar.findViewById(hidden).getVisibility());
        }
        bar.findViewById(R.id.text).performClick();
        // The text button opens a popup whose first EditText is filled with the layer's current
        // text.
        View popup = popup().getContentView();
        EditText input = AppSupport.first(popup, EditText.class);
        assertEquals("Hello", input.getText().toString());
        input.setText("World");
        // The check icon confirms the edit, and idling lets posted work finish before the layers
        // are read.
        popup.findViewById(R.id.check_img).performClick();
        AppSupport.idle();

        assertEquals(2, editor.getElements().size());
        assertEquals("World", editor.getElements().get(0).getTextInfo().text);
        assertEquals(EditorElement.Stickers, editor.getElements().get(1).getType());
        // The same object, not just an equal one: the text element's entity is still the canvas's
        // first layer, so the rewrite happened in place without reordering.
        assertSame(editor.getElements().get(0).getOriginImageEntity(), editor.getEditorView().getAllPhotoLayer().get(0));
    }

    @Test
    public void deletingALayerAsksFirstAndRemovesThatLayer() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        addFromGrid(editor, "Stickers");
        addText(editor, "Stays");
        layerBar(editor, 0).findViewById(R.id.trash).performClick();
        // The trash button asks first, and answering no must leave both layers.
        assertEquals(main.getString(R.string.ask_user_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppSupport.answer(false);
        assertEquals(2, editor.getElements().size());

        layerBar(editor, 0).findViewById(R.id.trash).performClick();
        // Answering yes removes layer 0, the sticker, so the text moves to index 0 in both the
        // element list and the canvas.
        AppSupport.answer(true);
        assertEquals(1, editor.getElements().size());
        assertEquals("Stays", editor.getElements().get(0).getTextInfo().text);
        assertEquals(1, editor.getEditorView().getAllPhotoLayer().size());
        assertSame(editor.getElements().get(0).getOriginImageEntity(), editor.getEditorView().getAllPhotoLayer().get(0));
        // One thumbnail and the cursor are left in the footer.
        assertEquals(2, ((ViewGroup) editor.getView().findViewById(R.id.footLayout)).getChildCount());
    }

    @Test
    public void dragPinchAndTwistMoveTheSelectedLayer() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        addFromGrid(editor, "Stickers");
        PhotoSortrView canvas = editor.getEditorView();
        ImageEntity sticker = editor.getElements().get(0).getOriginImageEntity();
        float x = sticker.getCenterX();
        float y = sticker.getCenterY();
        // The starting centre and scale of the only layer, so each gesture's effect can be checked
        // as a difference.
        float scale = sticker.getScaleX();

        // A one-finger drag from (100, 100) to (130, 90) must move the selected layer by the same
        // (+30, −10) and leave its scale alone.
        gesture(canvas, new float[] {100, 100}, new float[] {130, 90});
        assertEquals(x + 30, sticker.getCenterX(), 0.01);
        assertEquals(y - 10, sticker.getCenterY(), 0.01);
        assertEquals(scale, sticker.getScaleX(), 0.0001);

        // Fingers spread from 100 to 200 px about the layer's centre: twice the size, same place.
        x = sticker.getCenterX();
        y = sticker.getCenterY();
        gesture(canvas, new float[] {x - 50, y, x + 50, y}, new float[] {x - 100, y, x + 100, y});
        assertEquals(2 * scale, sticker.getScaleX(), 0.0001);
        assertEquals(2 * scale, sticker.getScaleY(), 0.0001);
        assertEquals(x, sticker.getCenterX(), 0.01);
        assertEquals(y, sticker.getCenterY(), 0.01);

        // A quarter turn of the fingers about a point 40 px left of the centre turns the layer and
        // carries its centre round that point.
        gesture(canvas, new float[] {x - 90, y, x + 10, y}, new float[] {x - 40, y - 50, x - 40, y + 50});
        // Trace: the fingers start as a 100 px horizontal span centred on (x−40, y) and end as a
        // 100 px vertical span with the same centre, so only the angle changes, by π/2. The
        // centre's offset (40, 0) from that point turns into (0, 40), which puts the centre at
        // (x−40, y+40).
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.0001);
        assertEquals(x - 40, sticker.getCenterX(), 0.01);
        assertEquals(y + 40, sticker.getCenterY(), 0.01);
        assertEquals(2 * scale, sticker.getScaleX(), 0.0001);

        // A background colour layer stays where it is.
        choose(editor, "Background color");
        // The background layer is element 1. Only its x is compared, because the drag is purely
        // horizontal.
        ImageEntity background = editor.getElements().get(1).getOriginImageEntity();
        x = background.getCenterX();
        gesture(canvas, new float[] {100, 100}, new float[] {150, 100});
        assertEquals(x, background.getCenterX(), 0.01);
    }

    @Test
    public void qualityPanelLightsFewerBarsAsAPhotoIsEnlarged() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        // A blank 1600×1200 bitmap goes in as a photo layer; its scale on the canvas is what the
        // quality panel grades.
        addPhoto(main, editor, Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        PhotoSortrView canvas = editor.getEditorView();
        ImageEntity photo = editor.getElements().get(0).getOriginImageEntity();
        View panel = editor.getView().findViewById(R.id.layout_qa_panel);
        // Parallel arrays: at each target scale the panel must light bars[i] bars, from five at
        // 0.9 down to one at 5.
        float[] scales = {0.9f, 1.2f, 1.5f, 3f, 5f};
        int[] bars = {5, 4, 3, 2, 1};
        for (int i = 0; i < scales.length; i++) {
            // A pinch multiplies the scale by the ratio of end to start finger distance. With a
            // start distance of 100, an end spread of 100·target/current gives the target; going
            // from 1.5 to 3, the fingers open to 200 px.
            float spread = 100 * scales[i] / photo.getScaleX();
            gesture(canvas, new float[] {50, 50, 150, 50}, new float[] {100 - spread / 2, 50, 100 + spread / 2, 50});
            assertEquals(scales[i], photo.getScaleX(), 0.001);
            // The panel is read while a finger is down at (10, 10), and it must be gone once that
            // finger is lifted.
            canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals("scale " + scales[i], bars[i], litBars(editor.getView()));
            canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
            assertEquals(View.GONE, panel.getVisibility());
        }
    }

    @Test
    public void nextWarnsAboutAPhotoTooSmallToPrint() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        addPhoto(main, editor, Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        ImageEntity photo = editor.getElements().get(0).getOriginImageEntity();
        // Same spread rule as in the quality test, taking the photo to three times scale, the
        // point the panel marks with two bars.
        float spread = 100 * 3f / photo.getScaleX();
        gesture(editor.getEditorView(), new float[] {50, 50, 150, 50}, new float[] {100 - spread / 2, 50, 100 + spread / 2, 50});
        draw(main);

        // The first Next is declined to show the editor stays open; the second accepts the quality
        // warning and goes on.
        editor.getView().findViewById(R.id.next).performClick();
        assertEquals(main.getString(R.string.edit_product_quality_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppSupport.answer(false);
        assertTrue(editor.isVisible());

        editor.getView().findViewById(R.id.next).performClick();
        AppSupport.answer(true);
        // The enlarged photo covers the product, so no border question follows.
        assertNotNull(AppSupport.shown(main, PreviewFragment.class));
    }

    @Test
    public void nextAsksWhenTheBorderIsNotCoveredExceptForSomeProducts() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        addFromGrid(editor, "Stickers");
        draw(main);
        // A single sticker leaves the border uncovered. This dialog's text sits in its custom view
        // rather than its message, so the view is read as a TextView.
        editor.getView().findViewById(R.id.next).performClick();
        assertEquals(main.getString(R.string.border_not_filled),
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        AppSupport.answer(false);
        assertTrue(editor.isVisible());
        editor.getView().findViewById(R.id.next).performClick();
        AppSupport.answer(true);
        AppSupport.shown(main, PreviewFragment.class);

        // A mouse pad goes to the preview with the same small sticker.
        EditorFragment mousepad = openEditor(main, "mousepad", "Mouse Pad 15x18cm White");
        addFromGrid(mousepad, "Stickers");
        draw(main);
        // Resetting dialogs first lets the null check below prove that Next on the mouse pad
        // showed none.
        ShadowAlertDialog.reset();
        mousepad.getView().findViewById(R.id.next).performClick();
        AppSupport.idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(AppSupport.shown(main, PreviewFragment.class));
    }

    @Test
    public void cancelAsksBeforeLeavingTheEditor() throws Exception {
        EditorFragment editor = editor("sticker", "Circle Sticker 9cm");
        addFromGrid(editor, "Stickers");
        editor.getView().findViewById(R.id.cancelEdit).performClick();
        assertEquals(main.getString(R.string.dialog_leave_now), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppSupport.answer(false);
        assertTrue(editor.isVisible());

        editor.getView().findViewById(R.id.cancelEdit).performClick();
        // Confirming returns to the home screen, removes the editor and shows the main tab bar
        // again.
        AppSupport.answer(true);
        AppSupport.shown(main, HomeFragment.class);
        assertFalse(editor.isAdded());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
    }

    /** A slider moved by the user to the value. */
    private static void slide(ViewGroup bar, int value) {
        SeekBar slider = AppSupport.first(bar, SeekBar.class);
        slider.setProgress(value);
        // The listener is called by hand with fromUser true, so code that reacts only to user
        // moves still runs.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, value, true);
    }

    /**
     * Clicks the first view under the given one whose content description matches; with no match,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static void clickDescribed(View view, String description) {
        ArrayList<View> found = new ArrayList<View>();
        view.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** One or two fingers down at from, moved to to, and lifted. */
    static void gesture(View view, float[] from, float[] to) {
        // Pointer 0 goes down first. With four coordinates, pointer 1 follows as
        // ACTION_POINTER_DOWN, with its index shifted into the action's pointer-index bits.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        if (from.length > 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        }
        // A single MOVE carries every pointer's end position, so the whole change is applied in
        // one step.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to));
        if (to.length > 2) {
            // Pointer 1 lifts first, then ACTION_UP ends the gesture with pointer 0 alone at its
            // end point.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to[0], to[1]));
    }

    /**
     * Builds one finger per x,y pair, with ids counting up from 0, so four values give two
     * fingers. Pressure and size are 1, both precisions are 1, and times, meta and button state,
     * device, edge flags, source and flags are all 0.
     */
    static MotionEvent event(int action, float... xy) {
        // Integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
