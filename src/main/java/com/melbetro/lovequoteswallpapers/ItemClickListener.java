package com.melbetro.lovequoteswallpapers;

/** Receives clicks on the items of a list. */
public interface ItemClickListener {

    /** Called when the item at <code>position</code> is clicked.
     *
     * @param position position of the clicked item
     */
    void onItemClick(int position);
}
