package com.lm.android.librarys.styled_dialogs_library;

import java.util.Date;

/**
 * Callback for date dialog cancellation.
 *
 */
public interface IDateDialogCancelListener {
    /**
     * Called when a date dialog is cancelled.
     *
     * @param dialogCode   Code specified by builder.
     * @param date The date selected.     *
     */
    void onCancelled(int dialogCode, Date date);
}
