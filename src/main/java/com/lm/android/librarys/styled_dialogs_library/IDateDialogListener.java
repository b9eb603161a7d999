package com.lm.android.librarys.styled_dialogs_library;

import java.util.Date;

/**
 * Callback for date/time selection.
 *
 */
public interface IDateDialogListener {
    /**
     * Called if positive button was selected in a date dialog.
     *
     * @param dialogCode   Code specified by builder.
     * @param date The date selected.     *
     */
    void onPositiveButtonClicked(int dialogCode, Date date);

    /**
     * Called if negative button was selected in a date dialog.
     *
     * @param dialogCode   Code specified by builder.
     * @param date  The date selected.     *
     */
    void onNegativeButtonClicked(int dialogCode, Date date);

}
