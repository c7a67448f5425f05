/*
 * Checks the photo filter screen opened from a photo layer's bar: which filters it lists, what
 * Next writes back to the layer, what Cancel keeps, and that a saved filter comes back when the
 * design is reopened from the gallery. Each test builds the same editor with one 1600×1200 photo
 * before opening the screen. openFilters can be called again on that editor after the screen
 * closes, as the second test does.
 */
package com.talneno;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.dao.EditorElement;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.FilterFragment;
import com.talneno.fragment.GalleryFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.me.R;
import com.talneno.view.PopEditFuctionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.talneno.DesignSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Kept as fields so openFilters can reopen the screen on the same editor after an earlier
     * visit.
     */
    private MainActivity main;
    private EditorFragment editor;

    /** The editor with one photo layer, and the filter screen opened from the layer's bar. */
    private FilterFragment filterScreen() throws Exception {
        main = start();
        editor = openEditor(main, "sticker", "Circle Sticker 9cm");
        addPhoto(main, editor, Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        return openFilters();
    }

    private FilterFragment openFilters() throws Exception {
        layerBar(editor, 0).findViewById(R.id.filter).performClick();
        return AppSupport.shown(main, FilterFragment.class);
    }

    /**
     * Reads the label that names the filter currently chosen on the screen.
     */
    private static String selected(FilterFragment filters) {
        return ((TextView) filters.getView().findViewById(R.id.tv_selected_filter)).getText().toString();
    }

    @Test
    public void aFilterPickedForAPhotoIsWrittenBackOnNext() throws Exception {
        FilterFragment filters = filterScreen();
        View strip = filters.getView().findViewById(R.id.footLayout);
        for (String name : Arrays.asList("Original", "Bay", "Romantic", "Moon", "Rain", "Curious", "Meadow", "Rise",
                "Inkwell", "Toy", "Toon")) {
            assertTrue(name, AppSupport.texts(strip).contains(name));
        }
        // The photo fills the product at twice its size: two bars of print quality.
        assertEquals(2, litBars(filters.getView()));

        // Filter thumbnails are found by tag, which must equal the filter's name.
        strip.findViewWithTag("Bay").performClick();
        assertEquals("Bay", selected(filters));
        filters.getView().findViewById(R.id.next).performClick();
        AppSupport.idle();

        assertFalse(filters.isAdded());
        assertTrue(editor.isVisible());
        // The canvas entity and the footer thumbnail must both show one and the same filtered
        // bitmap.
        EditorElement photo = editor.getElements().get(0);
        assertEquals("Bay", photo.filterName);
        Bitmap filtered = ((BitmapDrawable) photo.getOriginImageEntity().getDrawable()).getBitmap();
        assertSame(filtered, ((BitmapDrawable) photo.getThumbImage().getDrawable()).getBitmap());
        // Back on the layer's bar.
        assertTrue(PopEditFuctionView.getPopupWindow().isShowing());
    }

    @Test
    public void theScreenStartsFromTheLayersFilterAndCancelKeepsIt() throws Exception {
        FilterFragment filters = filterScreen();
        // A new photo layer starts on the original filter's label.
        assertEquals(main.getString(R.string.filter_original), selected(filters));
        filters.getView().findViewById(R.id.footLayout).findViewWithTag("Moon").performClick();
        filters.getView().findViewById(R.id.next).performClick();
        AppSupport.idle();

        filters = openFilters();
        assertEquals("Moon", selected(filters));
        filters.getView().findViewById(R.id.footLayout).findViewWithTag("Toon").performClick();
        // Toon is picked but cancelled, so Moon, written by the earlier Next, stays on the layer.
        filters.getView().findViewById(R.id.cancelEdit).performClick();
        AppSupport.idle();
        assertFalse(filters.isAdded());
        assertEquals("Moon", editor.getElements().get(0).filterName);
        assertTrue(PopEditFuctionView.getPopupWindow().isShowing());
    }

    @Test
    public void aSavedFilterComesBackWhenTheDesignIsReopened() throws Exception {
        FilterFragment filters = filterScreen();
        filters.getView().findViewById(R.id.footLayout).findViewWithTag("Rise").performClick();
        filters.getView().findViewById(R.id.next).performClick();
        AppSupport.idle();
        // The layer-bar popup is closed before the test moves on to the preview.
        PopEditFuctionView.getPopupWindow().dismiss();
        PreviewFragment preview = next(main, editor);
        preview.getView().findViewById(R.id.save_text).performClick();
        // Saving removes the preview after a delay, so the test waits for it to go.
        AppSupport.waitFor(() -> !preview.isAdded());

        AppSupport.tap(main.findViewById(R.id.main_menu), main.getString(R.string.menu_item_gallery), false);
        GalleryFragment gallery = AppSupport.shown(main, GalleryFragment.class);
        GridView works = AppSupport.first(gallery.getView(), GridView.class);
        // The only saved work sits at position 0.
        works.performItemClick(works.getChildAt(0), 0, 0);
        AppSupport.shown(main, PreviewFragment.class).getView().findViewById(R.id.edit_text).performClick();
        AppSupport.idle();
        EditorFragment reopened = AppSupport.shown(main, EditorFragment.class);
        assertEquals("Rise", reopened.getElements().get(0).filterName);
    }
}
