// Stand-in for Samsung IAP's InboxVo: one item of the user's purchase inbox, by item id.
package com.sec.android.iap.lib.vo;

public class InboxVo {
	private final String itemId;

	public InboxVo(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}
}
