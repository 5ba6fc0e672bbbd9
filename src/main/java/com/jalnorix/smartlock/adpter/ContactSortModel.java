package com.jalnorix.smartlock.adpter;

import com.example.weidgt.SortModel;

/**
 * A contact in the share-recipient picker: a SortModel plus whether its row is checked.
 */
public class ContactSortModel extends SortModel {
	/**
	 * Starts false; ContactsSortAdapter copies it into the row's checkbox before attaching the
	 * listener.
	 */
	private boolean checkbox;

	public boolean isCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}
}
