package com.lm.android.librarys.styled_dialogs_library;

/**
 * Callback for button selection.
 *
 */
public interface ISimpleDialogListener {
    /**
     * Called if positive button was selected.
     *
     * @param dialogCode Code specified for the dialog.     *
     */
    void onPositiveButtonClicked(int dialogCode);

    /**
     * Called if negative button was selected.
     *
     * @param dialogCode Code specified for the dialog.     *
     */
    void onNegativeButtonClicked(int dialogCode);

    /**
     * Called if neutral button was selected.
     *
     * @param dialogCode Code specified for the dialog.     *
     */
    void onNeutralButtonClicked(int dialogCode);
}
