/*
 * Callback that adapters call with a row position and its new check-box state.
 */
package com.jalnorix.smartlock.adpter;

public interface ListItemClickHelp {

	public abstract void ListonClick(int position,boolean isChecked);

}
