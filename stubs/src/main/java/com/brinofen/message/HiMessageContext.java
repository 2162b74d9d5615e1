/* Stand-in for the framework's HiMessageContext: the message in work and the database access. */
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

public class HiMessageContext extends HiContext {
	private HiMessage currentMsg;
	private HiDataBaseUtil dataBaseUtil;

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public void setCurrentMsg(HiMessage msg) {
		currentMsg = msg;
	}

	public HiDataBaseUtil getDataBaseUtil() {
		if (dataBaseUtil == null) {
			dataBaseUtil = new HiDataBaseUtil();
		}
		return dataBaseUtil;
	}
}
