/*
 * Builder gathers a layout id, an optional ViewBinder, button listeners and the cancelable flag;
 * create then makes a title-less CustomDialog, inflates the layout as its whole content, runs the
 * binder on it and wires each listener to its view. The dialog comes back unshown, so the caller
 * calls show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog whose whole content is a layout of the app, built with a Builder.
 */
public class CustomDialog extends Dialog {

    /**
     * Fills in the inflated content before the dialog shows.
     */
    public interface ViewBinder {
        void onBindView(View view);
    }

    /**
     * Private so dialogs come only from Builder.create.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private int layoutRes;
        private ViewBinder viewBinder;
        /**
         * Keyed by view id; a second listener for the same id replaces the first.
         */
        private final SparseArray<DialogInterface.OnClickListener> buttonListeners =
                new SparseArray<DialogInterface.OnClickListener>();
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setViewBinder(ViewBinder viewBinder) {
            this.viewBinder = viewBinder;
            return this;
        }

        /**
         * A tap on the view viewId of the layout calls listener.onClick(dialog, viewId).
         */
        public Builder setButtonListener(int viewId, DialogInterface.OnClickListener listener) {
            buttonListeners.put(viewId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, as the window accepts feature requests only before
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setContentLayout must have been called; the layout is inflated with no parent.
            View content = LayoutInflater.from(context).inflate(layoutRes, null);
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            if (viewBinder != null) {
                // Runs before the listeners are attached, so a click listener the binder sets on
                // one of those views is replaced.
                viewBinder.onBindView(content);
            }
            for (int i = 0; i < buttonListeners.size(); i++) {
                final int viewId = buttonListeners.keyAt(i);
                final DialogInterface.OnClickListener listener = buttonListeners.valueAt(i);
                // Each viewId must exist in the layout, or findViewById returns null here.
                content.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view id is passed where DialogInterface usually passes a button
                        // constant.
                        listener.onClick(dialog, viewId);
                    }
                });
            }
            return dialog;
        }
    }
}
