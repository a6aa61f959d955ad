/*
 * Shows a single-choice dialog that lists years counting back from the current year, marks the
 * caller's year, and reports the tapped year through a callback. showYearPicker builds the adapter
 * and the builder. It maps list position p to the year "current minus p", both when choosing the
 * checked item and when decoding a click. The inner adapter draws each row from that same rule
 * rather than from its backing array. It styles the row whose year equals the selected one with a
 * bold font and a different color. The soft keyboard is hidden just before the dialog is shown.
 */
package com.telvator.bfglib.bfgutils.bfgViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgutils.bfgKeyboardUtils;
import com.telvator.bfglib.bfgutils.bfgUtils;

public class YearPickerDialog {

    /**
     * Interface definition for a callback to be invoked with the result of the year picker dialog.
     */
    public interface YearPickerCallback {

        /**
         * Called when the year picker dialog is dismissed and a year is picked
         *
         * @param year the year the user picked
         */
        void onYearPicked(int year);
    }


    /**
     * Shows the year picker dialog
     *
     * @param activity the activity context
     * @param selectedYear the selected year
     * @param callback the callback to be notified with the picked year
     */
    public void showYearPicker(@NonNull Activity activity, @NonNull int selectedYear, @Nullable YearPickerCallback callback) {
        // Read once here so the click handler decodes positions against the same year that was
        // used to choose the checked index.
        final int currentYear = bfgUtils.getCurrentYear();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        ListAdapter adapter = new YearPickerListViewAdapter(activity, selectedYear);

        //show the list of year selection options, with the selected year pre-selected
        builder.setSingleChoiceItems(adapter, currentYear - selectedYear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This inverts the checked-index rule, so tapping item 3 reports the current year
                // minus 3.
                int pickedYear = currentYear - which;
                if (callback != null) {
                    callback.onYearPicked(pickedYear);
                }
                // One tap both reports the year and closes the dialog.
                dialog.dismiss();
            }
        });
        //set a custom title
        bfgMontserratSemiBoldViews.bfgMontserratSemiBoldTextView customTitle = new bfgMontserratSemiBoldViews.bfgMontserratSemiBoldTextView(activity);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        customTitle.setLayoutParams(titleLayoutParams);
        // getDimension returns pixels as a float, and the cast drops the fraction; padding is
        // applied only on the left and top.
        int paddingLeft = (int) activity.getResources().getDimension(R.dimen.year_picker_title_padding_left);
        int paddingTop = (int) activity.getResources().getDimension(R.dimen.year_picker_title_padding_top);
        customTitle.setPadding(paddingLeft, paddingTop, 0, 0);
        customTitle.setText(activity.getResources().getString(R.string.pick_birth_year_title));
        // The size is read from the adapter's constant and applied in scaled pixels.
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, YearPickerListViewAdapter.BFG_DEFAULT_YEAR_PICKER_TITLE_TEXT_SIZE);
        customTitle.setTextColor(ContextCompat.getColor(activity, R.color.black));
        builder.setCustomTitle(customTitle);
        bfgKeyboardUtils.hideSoftKeyboard(activity);
        builder.show();
    }


    private class YearPickerListViewAdapter extends ArrayAdapter<String> {
        public static final float BFG_DEFAULT_YEAR_PICKER_TITLE_TEXT_SIZE = 21f;
        /**
         * The list has 99 entries at positions 0 to 98, so the oldest year listed is the current
         * year minus 98.
         */
        private final static int BFG_YEAR_RANGE = 99; // earliest year is 99 before the current year on every year change
        private final Context mContext;
        private final int mSelectedYear;
        private final int mCurrentYear;

        public YearPickerListViewAdapter(Context context, int selectedYear) {
            // The array of 99 null strings only sets the row count, and getView never reads its
            // items.
            super(context, R.layout.bfg_year_picker_item, new String[BFG_YEAR_RANGE]);
            mCurrentYear = bfgUtils.getCurrentYear();
            mContext = context;
            mSelectedYear = selectedYear;
        }

        @Override
        public @NonNull
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Position 0 is the current year, and each later row is one year earlier.
            int year = mCurrentYear - position;
            YearLabelItem yearLabelItem;
            // Rows are recycled: a new row is inflated and its label holder is stored in the tag,
            // while an old row reuses the holder from its tag.
            if (convertView == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.bfg_year_picker_item, parent, false);
                yearLabelItem = new YearLabelItem(mContext, convertView.findViewById(R.id.year_label));
                convertView.setTag(yearLabelItem);
            } else {
                yearLabelItem = (YearLabelItem) convertView.getTag();
            }
            yearLabelItem.setText(Integer.toString(year));
            // This runs on every bind in both branches, because a recycled row keeps the color and
            // typeface of the year it showed before.
            yearLabelItem.setSelected(mSelectedYear == year);
            return convertView;
        }

        /**
         * Hold a reference to the label and associated logic for changing the color of fonts depending on selection of the label
         */
        private class YearLabelItem {
            private static final String BFG_MEDIUM_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Medium.ttf";
            private static final String BFG_BOLD_FONT_FILE_PATH = "resources/default/Fonts/Montserrat-Bold.ttf";
            final Context mContext;
            final TextView yearLabel;

            public YearLabelItem(Context context, TextView textView) {
                mContext = context;
                yearLabel = textView;
            }

            public void setText(String text) {
                yearLabel.setText(text);
            }

            public void setSelected(boolean selected) {
                // Selected rows get the bold font and the selected color, and other rows get the
                // medium font; each call loads a new Typeface from assets.
                if (selected) {
                    yearLabel.setTextColor(ContextCompat.getColor(mContext, R.color.selected_year_label));
                    Typeface tf = Typeface.createFromAsset(mContext.getAssets(), BFG_BOLD_FONT_FILE_PATH);
                    yearLabel.setTypeface(tf);
                } else {
                    yearLabel.setTextColor(ContextCompat.getColor(mContext, R.color.unselected_year_label));
                    Typeface tf = Typeface.createFromAsset(mContext.getAssets(), BFG_MEDIUM_FONT_FILE_PATH);
                    yearLabel.setTypeface(tf);
                }
            }
        }
    }
}
