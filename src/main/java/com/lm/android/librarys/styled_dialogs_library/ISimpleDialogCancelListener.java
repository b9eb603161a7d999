package com.lm.android.librarys.styled_dialogs_library;

/**
 * Callback for dialog cancellation.
 *
 */
public interface ISimpleDialogCancelListener {
    /**
     * Called when a dialog is cancelled.
     *
     * @param dialogCode Code specified for the dialog.     *
     */
    void onCancelled(int dialogCode);
}
