/*
 * Tests the hospital bag checklist: tapping a row moves it between the unchecked and checked
 * lists, and the total shows unchecked items over all items. The checked positions are written to
 * the default shared preferences under "checklist" once the screen stops. A new screen built from
 * the same intent restores them.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.checklist.ChecklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * J28: the hospital bag checklist, started by its own intent, as its Tools tile does (ToolsTest
 * taps it).
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    private String name(ListView listView, int position) {
        // Builds a fresh row from the adapter instead of reading laid-out children, so no layout
        // pass is needed.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tapMovesAnItemAndTheCheckedOnesAreKept() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, ChecklistActivity.class);
        ActivityController<ChecklistActivity> controller = Robolectric.buildActivity(ChecklistActivity.class, intent).setup();
        ChecklistActivity checklist = controller.get();
        String[] items = checklist.getResources().getStringArray(R.array.hospital_checklist_values);
        int total = items.length;
        ListView unchecked = checklist.findViewById(R.id.unchecked_list_view);
        ListView checked = checklist.findViewById(R.id.checked_list_view);
        TextView count = checklist.findViewById(R.id.total);

        assertEquals(total + "/" + total, count.getText().toString());
        assertEquals(View.GONE, checklist.findViewById(R.id.checked_list_view_header).getVisibility());

        // Check the third and then the first: the checked list keeps the array's order.
        unchecked.performItemClick(null, 2, 2);
        unchecked.performItemClick(null, 0, 0);
        // Two checked items leave total minus two; with 20 items the text reads "18/20".
        assertEquals((total - 2) + "/" + total, count.getText().toString());
        assertEquals(View.VISIBLE, checklist.findViewById(R.id.checked_list_view_header).getVisibility());
        assertEquals(items[0], name(checked, 0));
        assertEquals(items[2], name(checked, 1));
        // Items 0 and 2 have left, so item 1 now heads the unchecked list.
        assertEquals(items[1], name(unchecked, 0));

        // Uncheck the first again: back in its place at the top.
        checked.performItemClick(null, 0, 0);
        assertEquals(items[0], name(unchecked, 0));
        assertEquals((total - 1) + "/" + total, count.getText().toString());

        // Left in the background: the process may then be killed with no onDestroy.
        controller.pause().stop();
        assertEquals(Collections.singleton("2"),
                PreferenceManager.getDefaultSharedPreferences(main).getStringSet("checklist", null));

        ChecklistActivity again = Robolectric.buildActivity(ChecklistActivity.class, intent).setup().get();
        ListView checkedAgain = again.findViewById(R.id.checked_list_view);
        assertEquals(1, checkedAgain.getAdapter().getCount());
        assertEquals(items[2], name(checkedAgain, 0));
        assertEquals((total - 1) + "/" + total, ((TextView) again.findViewById(R.id.total)).getText().toString());
        // The restored checked list is given a positive height, so its row takes up room on
        // screen.
        assertTrue(checkedAgain.getLayoutParams().height > 0);
    }
}
