/*
 * Drives the year picker and reads its list back from the shown AlertDialog's view. The list holds
 * 99 years counting down from the current year, so row p shows current − p, and a selected year Y
 * is checked at row current − Y. Clicking a row hands its year to the callback and closes the
 * dialog. row binds one row through the adapter and checks its text and colour.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgutils.bfgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class YearPickerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> picked = new ArrayList<>();
    /**
     * Read once per test instance; every expected position and year is derived from it.
     */
    private final int current = bfgUtils.getCurrentYear();

    private ListView show(int selectedYear, YearPickerDialog.YearPickerCallback callback) {
        new YearPickerDialog().showYearPicker(activity, selectedYear, callback);
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Binds a row and checks its year and colour. */
    private View row(ListView list, int position, View convertView, int year, int colour) {
        TextView label = (TextView) list.getAdapter().getView(position, convertView, list);
        assertEquals(String.valueOf(year), label.getText().toString());
        assertEquals(activity.getColor(colour), label.getCurrentTextColor());
        return label;
    }

    @Test
    public void picksABirthYear() {
        ListView list = show(1990, picked::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView title = (TextView) shadowOf(dialog).getCustomTitleView();
        assertEquals(activity.getString(R.string.pick_birth_year_title), title.getText().toString());
        // 99 rows, from the current year down to current − 98.
        assertEquals(99, list.getAdapter().getCount());
        assertEquals(current - 1990, list.getCheckedItemPosition());
        row(list, current - 1990, null, 1990, R.color.selected_year_label);
        // Row current − 1988 holds 1988, two rows below the selected 1990.
        list.performItemClick(null, current - 1988, 0);
        assertEquals(List.of(1988), picked);
        assertFalse(dialog.isShowing());

        // With a null callback a row click still closes the dialog without failing.
        show(1990, null).performItemClick(null, 0, 0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rowsRunFromTheCurrentYearDown() {
        ListView list = show(current, picked::add);
        assertEquals(0, list.getCheckedItemPosition());
        View first = row(list, 0, null, current, R.color.selected_year_label);
        // A recycled row shows its new year without the selected colour
        assertSame(first, row(list, 98, first, current - 98, R.color.unselected_year_label));
        list.performItemClick(null, 98, 0);
        assertEquals(List.of(current - 98), picked);
    }
}
