/*
 * Exercises the saved-designs gallery: building designs through the editor and preview, listing
 * them in grid and list modes, deleting one behind a confirmation, and reopening one in the editor
 * with its layers. design() leaves the app on the home tab with one more saved work. gallery()
 * opens the gallery tab again, so the counts seen there depend on how many designs were made
 * before. The database is also queried directly, to check names and counts against the screens.
 */
package com.talneno;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.controller.ImageEntity;
import com.talneno.dao.EditorElement;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.GalleryFragment;
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.manager.DBManager;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.talneno.DesignSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Set by each test before design() or gallery(), both of which use it.
     */
    private MainActivity main;

    /** A design with a sticker and a text, named in the preview and saved; back on the design tab. */
    private EditorFragment design(String name) throws Exception {
        // Each call opens a new editor and adds a sticker and a text containing the name, then
        // names the work through the preview's edit dialog before saving.
        EditorFragment editor = openEditor(main, "sticker", "Triangle Sticker 9cm");
        addFromGrid(editor, "Stickers");
        addText(editor, name + " text");
        PreviewFragment preview = next(main, editor);
        preview.getView().findViewById(R.id.edit).performClick();
        // Types the name into the dialog that the edit button opened, and confirms it.
        AppSupport.answerWithText(name);
        preview.getView().findViewById(R.id.save_text).performClick();
        AppSupport.waitFor(() -> !preview.isAdded());
        AppSupport.shown(main, HomeFragment.class);
        return editor;
    }

    private GalleryFragment gallery() throws InterruptedException {
        AppSupport.tap(main.findViewById(R.id.main_menu), main.getString(R.string.menu_item_gallery), false);
        AppSupport.idle();
        return AppSupport.shown(main, GalleryFragment.class);
    }

    /**
     * Reads the count label, which shows text such as "2 designs"; with one work it reads "1
     * designs".
     */
    private static String count(GalleryFragment gallery) {
        return ((TextView) gallery.getView().findViewById(R.id.textView3)).getText().toString();
    }

    @Test
    public void savedDesignsAreListedAndOpenInThePreview() throws Exception {
        main = start();
        design("First");
        design("Second");
        GalleryFragment gallery = gallery();
        assertEquals("2 designs", count(gallery));
        GridView grid = (GridView) gallery.getView().findViewById(R.id.work_gridview);
        assertEquals(2, grid.getCount());

        // imageView7 switches to list mode, where each row is expected to show the price NT$290.
        gallery.getView().findViewById(R.id.imageView7).performClick();
        AppSupport.idle();
        ListView list = (ListView) gallery.getView().findViewById(R.id.work_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> row = AppSupport.texts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains("NT$290"));

        // Back to grid mode. Item 1's name is taken from the database, so the preview title can be
        // compared with the work stored at that position.
        gallery.getView().findViewById(R.id.imageView6).performClick();
        String name = DBManager.getPrivateWorks(main).get(1).name;
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PreviewFragment preview = AppSupport.shown(main, PreviewFragment.class);
        assertEquals(name, ((TextView) preview.getView().findViewById(R.id.tv_work_name)).getText().toString());
    }

    @Test
    public void deletingADesignAsksFirstAndUpdatesTheCount() throws Exception {
        main = start();
        design("First");
        design("Second");
        GalleryFragment gallery = gallery();
        gallery.getView().findViewById(R.id.imageView7).performClick();
        AppSupport.idle();
        ListView list = (ListView) gallery.getView().findViewById(R.id.work_listview);
        String deleted = ((TextView) list.getChildAt(0).findViewById(R.id.production_name)).getText().toString();

        // Declining leaves the count unchanged; accepting removes the work from the list, the grid
        // and the database.
        list.getChildAt(0).findViewById(R.id.delete_layout).performClick();
        assertEquals(main.getString(R.string.work_list_delete_confirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppSupport.answer(false);
        assertEquals("2 designs", count(gallery));

        list.getChildAt(0).findViewById(R.id.delete_layout).performClick();
        AppSupport.answer(true);
        assertEquals("1 designs", count(gallery));
        assertEquals(1, list.getCount());
        assertEquals(1, ((GridView) gallery.getView().findViewById(R.id.work_gridview)).getCount());
        assertEquals(1, DBManager.getPrivateWorks(main).size());
        // The remaining work's name differs from the deleted row's, which shows the row that was
        // tapped is the one removed.
        assertTrue(!deleted.equals(DBManager.getPrivateWorks(main).get(0).name));
    }

    @Test
    public void editFromTheGalleryReopensTheSavedLayers() throws Exception {
        main = start();
        EditorFragment made = design("Kept");
        // The elements of the editor that made the design, kept to compare with those rebuilt from
        // storage.
        List<EditorElement> saved = made.getElements();
        GridView grid = (GridView) gallery().getView().findViewById(R.id.work_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppSupport.shown(main, PreviewFragment.class).getView().findViewById(R.id.edit_text).performClick();
        AppSupport.idle();

        EditorFragment editor = AppSupport.shown(main, EditorFragment.class);
        List<EditorElement> layers = editor.getElements();
        assertEquals(2, layers.size());
        assertEquals(EditorElement.Stickers, layers.get(0).getType());
        assertEquals(saved.get(0).materialName, layers.get(0).materialName);
        assertEquals(EditorElement.Text, layers.get(1).getType());
        assertEquals("Kept text", layers.get(1).getTextInfo().text);
        for (int i = 0; i < 2; i++) {
            ImageEntity was = saved.get(i).getOriginImageEntity();
            ImageEntity is = layers.get(i).getOriginImageEntity();
            // Positions need only agree within half a pixel and scale within 0.001.
            assertEquals(was.getCenterX(), is.getCenterX(), 0.5);
            assertEquals(was.getCenterY(), is.getCenterY(), 0.5);
            assertEquals(was.getScaleX(), is.getScaleX(), 0.001);
            assertEquals(was.getColor(), is.getColor());
        }
    }
}
