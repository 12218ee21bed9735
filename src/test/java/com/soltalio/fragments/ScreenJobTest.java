package com.soltalio.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltalio.JobTest;
import com.soltalio.activities.MapsActivity;

import java.util.ArrayList;
import java.util.List;

/** What the social job tests share: the menu, the screen shown, list rows. */
public abstract class ScreenJobTest extends JobTest {

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Taps row n of a screen's ListView. */
    static void tapRow(MapsActivity maps, int listId, int row) {
        ListView list = shown(maps).getView().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The rows a RecyclerView shows, laid out on a tall screen. */
    static List<View> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** One text of each row. */
    static List<String> texts(View root, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(root, listId)) {
            texts.add(text(row, textId));
        }
        return texts;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
