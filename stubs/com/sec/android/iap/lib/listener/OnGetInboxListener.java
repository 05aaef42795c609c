// Stand-in for Samsung IAP's OnGetInboxListener: receives the user's purchase inbox.
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {
	public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList);
}
