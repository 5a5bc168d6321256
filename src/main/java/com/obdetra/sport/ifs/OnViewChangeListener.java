/*
 * Listener told the index of the view that has just been switched to.
 */
package com.obdetra.sport.ifs;

public interface OnViewChangeListener {

    void onViewChange(int index);
}
