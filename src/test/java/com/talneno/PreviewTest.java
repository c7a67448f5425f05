/*
 * Checks the preview screen that comes after the editor: the design name, the price, the quantity,
 * and the ways forward to the cart and back to the editor. Each test builds its design with
 * DesignSupport: it opens the editor for a sticker model, adds one sticker layer from the grid and
 * moves on with next. The editor is kept in a field so the back tests can prove the preview
 * returns to that same instance with its layer still there.
 */
package com.talneno;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.CartFragment;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.talneno.DesignSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Set by preview(); the tests use it to find screens and views shown in the activity.
     */
    private MainActivity main;
    /**
     * The editor that produced the preview, kept for the identity checks after going back.
     */
    private EditorFragment editor;

    /** A design with one sticker layer on the model, in the preview. */
    private PreviewFragment preview(String modelName) throws Exception {
        main = start();
        editor = openEditor(main, "sticker", modelName);
        addFromGrid(editor, "Stickers");
        // The model name decides which product and price the preview shows.
        return next(main, editor);
    }

    private static TextView text(PreviewFragment preview, int id) {
        return (TextView) preview.getView().findViewById(id);
    }

    @Test
    public void renamedDesignGoesToTheCartInTheChosenQuantity() throws Exception {
        PreviewFragment preview = preview("Triangle Sticker 9cm");
        assertEquals("Untitled design", text(preview, R.id.tv_work_name).getText().toString());
        assertEquals("NT$290", text(preview, R.id.price).getText().toString());
        // With no special price, the special-price view is hidden entirely.
        assertEquals(View.GONE, text(preview, R.id.special_price).getVisibility());

        preview.getView().findViewById(R.id.edit).performClick();
        // The edit button opens a text dialog, and answering it with "Birthday" renames the
        // design.
        AppSupport.answerWithText("Birthday");
        assertEquals("Birthday", text(preview, R.id.tv_work_name).getText().toString());

        pickQuantity(preview.getView(), 3);
        assertEquals("3", text(preview, R.id.singleproduct_number).getText().toString());

        preview.getView().findViewById(R.id.add_to_cart).performClick();
        CartFragment cart = AppSupport.shown(main, CartFragment.class);
        AppSupport.idle();
        List<String> row = AppSupport.texts(cart.getView().findViewById(R.id.content_layout));
        // The cart row must carry the new name, the model, the quantity and the line price of 3 ×
        // NT$290 = NT$870.
        assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("Birthday", "Triangle Sticker 9cm", "3", "NT$870")));
        assertEquals("NT$870", ((TextView) cart.getView().findViewById(R.id.price_text)).getText().toString());
        // The badge counts cart lines, so three copies of one design show as 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.main_cart_badge)).getText().toString());
    }

    @Test
    public void aSpecialPriceIsShownBesideTheStruckRegularPrice() throws Exception {
        PreviewFragment preview = preview("Circle Sticker 9cm");
        TextView regular = text(preview, R.id.price);
        assertEquals("NT$290", regular.getText().toString());
        // When a special price applies, the regular price gets the strike-through paint flag.
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, text(preview, R.id.special_price).getVisibility());
        assertEquals("NT$250", text(preview, R.id.special_price).getText().toString());
    }

    @Test
    public void editAndBackReturnToTheOpenEditorWithItsLayers() throws Exception {
        PreviewFragment preview = preview("Triangle Sticker 9cm");
        // edit_text leaves the preview for the editor.
        preview.getView().findViewById(R.id.edit_text).performClick();
        AppSupport.idle();
        assertFalse(preview.isAdded());
        assertSame(editor, AppSupport.shown(main, EditorFragment.class));
        // The editor still holds its single sticker layer.
        assertEquals(1, editor.getElements().size());

        // The back key on the preview does the same.
        preview = next(main, editor);
        View screen = preview.getView();
        // Only an ACTION_UP back event is sent to the preview's view, so the check passes only if
        // the preview acts when the key is released.
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AppSupport.idle();
        assertFalse(preview.isAdded());
        assertSame(editor, AppSupport.shown(main, EditorFragment.class));
        assertEquals(1, editor.getElements().size());
    }
}
