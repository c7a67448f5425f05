package com.talneno;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talneno.activity.MainActivity;
import com.talneno.me.R;
import com.talneno.view.MenuItemView;

import java.util.ArrayList;
import java.util.List;

/** Taps as the user makes them: side-menu items (the drawer opened from its edge) and list rows, by their titles. */
final class Taps {

    private Taps() {
    }

    static void menu(MainActivity main, String title) throws InterruptedException {
        AppSupport.openMenu(main);
        AppSupport.tap(main.findViewById(R.id.main_menu), title, true);
        AppSupport.idle();
    }

    /** The titles of the items that the menu shows, top to bottom. */
    static List<String> menuTitles(MainActivity main) throws InterruptedException {
        AppSupport.openMenu(main);
        List<String> titles = new ArrayList<String>();
        for (MenuItemView v : items(main)) {
            titles.addAll(AppSupport.texts(v));
        }
        return titles;
    }

    /** Taps the row of a list (a chooser dialog's) whose item is the given title. */
    static void row(ListView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppSupport.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the child of a layout of rows that shows the given title. */
    static void child(ViewGroup rows, String title) throws InterruptedException {
        childShowing(rows, title).performClick();
        AppSupport.idle();
    }

    /** The child of a layout of rows that shows the given title. */
    static View childShowing(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppSupport.texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The titles of a list's rows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static List<MenuItemView> items(MainActivity main) {
        List<MenuItemView> items = new ArrayList<MenuItemView>();
        collect(main.findViewById(R.id.main_menu), items);
        return items;
    }

    private static void collect(View view, List<MenuItemView> items) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof MenuItemView) {
            items.add((MenuItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }
}
