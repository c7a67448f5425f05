/*
 * Tests the ShopFragment list that a side-menu promotion opens: its title, its works, the list and
 * grid toggle, filtering by category and model, paging on scroll, and opening a preview. promotion
 * waits until the RecyclerView's adapter has items and the looper is idle. works then scrolls each
 * position into view before reading its name, because a row's view exists only once it has been
 * laid out. The expected names are the ones the backend holds for the "New cases" promotion.
 */
package com.talneno;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.adapter.ShopGridAdapter;
import com.talneno.adapter.ShopLinearAdapter;
import com.talneno.fragment.PreviewFragment;
import com.talneno.fragment.ShopFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.me.Talneno;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop of public works that a side-menu promotion opens (switchFragment(7)). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Cleared prefs give every test a logged-out default start.
        PrefManager.clearAll(RuntimeEnvironment.getApplication());
        main = AppSupport.startApp();
    }

    /** Opens a promotion of the side menu and waits for its first page of works. */
    private ShopFragment promotion(String name) throws InterruptedException {
        Taps.menu(main, name);
        ShopFragment shop = AppSupport.shown(main, ShopFragment.class);
        RecyclerView list = list(shop);
        // The first page arrives asynchronously; the idle that follows lets its rows be laid out.
        AppSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        AppSupport.idle();
        return shop;
    }

    private static RecyclerView list(ShopFragment shop) {
        return (RecyclerView) shop.getView().findViewById(R.id.shopRV);
    }

    /** The names of the works in the list, scrolled through row by row. */
    private static List<String> works(ShopFragment shop) throws InterruptedException {
        List<String> names = new ArrayList<String>();
        RecyclerView list = list(shop);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView creates views only for laid-out positions, so each one is scrolled to
            // before findViewByPosition, which would otherwise return null.
            list.scrollToPosition(i);
            AppSupport.idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            names.add(((TextView) row.findViewById(R.id.production_name)).getText().toString());
        }
        // Scrolls back to the top so that callers check or scroll again from the first row.
        list.scrollToPosition(0);
        AppSupport.idle();
        return names;
    }

    private static String title(ShopFragment shop) {
        return ((Button) shop.getView().findViewById(R.id.filter_button)).getText().toString();
    }

    @Test
    public void promotionListsThePublicWorksOfItsModel() throws Exception {
        ShopFragment shop = promotion("New cases");
        assertEquals("New cases", title(shop));
        assertEquals(List.of("Red Sun", "Blue Square"), works(shop));
        // While the shop is shown, the main tab bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
    }

    @Test
    public void listAndGridToggle() throws Exception {
        ShopFragment shop = promotion("New cases");
        ImageView listIcon = (ImageView) shop.getView().findViewById(R.id.list_icon);
        ImageView gridIcon = (ImageView) shop.getView().findViewById(R.id.grid_icon);

        shop.getView().findViewById(R.id.grid_friend).performClick();
        AppSupport.idle();
        assertTrue(list(shop).getAdapter() instanceof ShopGridAdapter);
        // The grid lays the same two works out three to a row.
        assertEquals(3, ((GridLayoutManager) list(shop).getLayoutManager()).getSpanCount());
        assertEquals(2, list(shop).getAdapter().getItemCount());
        // Icons are compared by the drawable they were created from: the chosen mode shows its
        // "_on" icon and the other one its plain icon.
        assertEquals(R.drawable.btn_tile_on, shadowOf(gridIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_list, shadowOf(listIcon.getDrawable()).getCreatedFromResId());

        shop.getView().findViewById(R.id.list_friend).performClick();
        AppSupport.idle();
        assertTrue(list(shop).getAdapter() instanceof ShopLinearAdapter);
        assertFalse(list(shop).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(List.of("Red Sun", "Blue Square"), works(shop));
        assertEquals(R.drawable.btn_list_on, shadowOf(listIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_tile, shadowOf(gridIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filterButtonListsTheWorksOfTheChosenModel() throws Exception {
        ShopFragment shop = promotion("New cases");
        shop.getView().findViewById(R.id.filter_button).performClick();
        AppSupport.idle();
        // The category picker is found by its tag "category" and the model picker it opens by
        // "dialog"; choosing "Mugs" and then "Mug" narrows the list.
        DialogFragment categories = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("category");
        Taps.row((ListView) categories.getView().findViewById(R.id.filter_cat_list), "Mugs");
        DialogFragment models = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        Taps.row((ListView) models.getView().findViewById(R.id.filter_cat_list), "Mug");

        // The filtered list loads from the backend, so the test waits for the single matching
        // work.
        AppSupport.waitFor(() -> list(shop).getAdapter().getItemCount() == 1);
        assertEquals(List.of("Morning Mug"), works(shop));
        assertEquals("Mug", title(shop));
        // Both pickers are closed once a model is chosen, and the filter button then shows the
        // model's name.
        assertFalse(categories.isAdded() || models.isAdded());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageWhileThereIsOne() throws Exception {
        ShopFragment shop = promotion("New cases");
        RecyclerView list = list(shop);
        // The backend has one page of these works: reaching the end asks for nothing more.
        int batch = Talneno.latest_batch_id;
        // Position 1 holds the last of the two works.
        list.smoothScrollToPosition(1);
        AppSupport.idle();
        assertEquals(batch, Talneno.latest_batch_id);

        // As the backend reports for a model with more works than a page holds.
        ShopFragment.mTotalLoadingPage = 2;
        // Goes back to the top first, so that the next scroll to the end is a new event.
        list.smoothScrollToPosition(0);
        AppSupport.idle();
        list.smoothScrollToPosition(1);
        // mCurrentLoadingPage reaches 2 once the next page has been asked for.
        AppSupport.waitFor(() -> ShopFragment.mCurrentLoadingPage == 2);
        assertNotEquals(batch, Talneno.latest_batch_id);
        // Page 2 of these works is empty: the list keeps the first page.
        assertEquals(List.of("Red Sun", "Blue Square"), works(shop));
    }

    @Test
    public void tappingAWorkOpensItsPreview() throws Exception {
        ShopFragment shop = promotion("New cases");
        // After promotion the list is at the top, so child 0 is the first work, "Red Sun"; its
        // content_layout takes the click.
        list(shop).getChildAt(0).findViewById(R.id.content_layout).performClick();
        PreviewFragment preview = AppSupport.shown(main, PreviewFragment.class);
        assertTrue(AppSupport.texts(preview.getView()).toString(), AppSupport.texts(preview.getView()).contains("Red Sun"));
    }
}
