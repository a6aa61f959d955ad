// Stand-in for androidx.appcompat.app.AlertDialog (AppCompat is served only as an AAR): the members
// the library calls, built on the framework's android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Extends the framework's android.app.AlertDialog, whereas AppCompat's AlertDialog builds on
 * AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private View mCustomTitle;
        private ListAdapter mAdapter;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mOnClickListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        /**
         * The list is shown as a single-choice ListView with checkedItem checked; a tap on a row calls
         * listener with that row and leaves the dialog open.
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mCheckedItem = checkedItem;
            mOnClickListener = listener;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (mCustomTitle != null) {
                dialog.setCustomTitle(mCustomTitle);
            }
            if (mAdapter != null) {
                ListView listView = new ListView(dialog.getContext());
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(mAdapter);
                if (mCheckedItem > -1) {
                    listView.setItemChecked(mCheckedItem, true);
                    listView.setSelection(mCheckedItem);
                }
                // The item click handler is set whatever the listener, so a null listener is still
                // called on a tap. AppCompat sets no item click handler when the listener is null.
                listView.setOnItemClickListener((parent, view, position, id) -> mOnClickListener.onClick(dialog, position));
                dialog.setView(listView);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
