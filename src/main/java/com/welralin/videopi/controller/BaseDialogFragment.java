/*
 * A DialogFragment that tells one optional listener after each call to its dismiss(). The listener
 * is cleared in onDetach, so only dismissals made while the fragment is attached can reach it.
 */
package com.welralin.videopi.controller;

import android.content.Context;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends  DialogFragment{
    private OnDismissListener onDismissListener;

    public BaseDialogFragment() {
    }

    public static interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here means the detached fragment no longer holds the caller's
        // callback.
        onDismissListener = null;
    }

    @Override
    public void dismiss() {
        // The base dismissal runs first, so the listener is notified after the dialog has been
        // dismissed.
        super.dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
