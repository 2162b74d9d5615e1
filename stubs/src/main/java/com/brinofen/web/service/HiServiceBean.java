/*
 * Stand-in for the back-end transaction server, which is not rebuilt: it answers the request
 * message with its own fields and the success code IPS0000.
 */
package com.brinofen.web.service;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.util.HiStringManager;

public class HiServiceBean {
	public HiMessage invoke(HiMessage msg) {
		HiETF body = msg.getETFBody();
		body.setChildValueBase("returnCode", "IPS0000");
		body.setChildValueBase("returnMessage", HiStringManager.getManager().getString("IPS0000"));
		msg.setHeadItem("SCH", "rp");
		return msg;
	}
}
