package com.lm.android.librarys.styled_dialogs_library;

/**
 * Callback for item selection.
 *
 */
public interface IListDialogListener {
    /**
     * Called if list item is selected.
     *
     * @param item    String of selected item.
     * @param itemId ID of the selected item.     *
     */
    void onListItemSelected(String item, int itemId);
}
