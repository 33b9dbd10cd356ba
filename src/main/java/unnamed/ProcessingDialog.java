/*
 * showDialog builds the whole content in code: a horizontal row with a ProgressBar and a TextView,
 * with 16 dp padding around the row and between the two. The dialog is already shown on return;
 * the caller keeps it to dismiss it when the work ends.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog that shows a spinner and a message while work runs.
 */
public class ProcessingDialog extends Dialog {

    private ProcessingDialog(Context context) {
        super(context);
    }

    /**
     * Shows the dialog and returns it. indeterminate: the spinner turns without end;
     * cancelListener is told when the user cancels a cancelable dialog.
     */
    public static ProcessingDialog showDialog(Context context, CharSequence message, boolean indeterminate,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                              boolean cancelOnTouchOutside) {
        ProcessingDialog dialog = new ProcessingDialog(context);
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(context, 16f);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(indeterminate);
        content.addView(spinner);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        // Like any dialog, it needs an activity context and the UI thread.
        dialog.setContentView(content);

        dialog.setCancelable(cancelable);
        // A null listener is allowed and means no one is told.
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
