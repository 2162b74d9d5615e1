/* Stand-in for the cashier's API version: the transaction and server codes and the signed fields. */
package com.brinofen.cashier;

import java.util.Arrays;

public class HiAPIVersion {
	private final String verNo;
	private final String txnCd;
	private final String svrCd;
	private final String[] reqSgnFlds;
	private final String[] rspSgnFlds;

	public HiAPIVersion(String verNo, String txnCd, String svrCd, String[] reqSgnFlds, String[] rspSgnFlds) {
		this.verNo = verNo;
		this.txnCd = txnCd;
		this.svrCd = svrCd;
		this.reqSgnFlds = reqSgnFlds;
		this.rspSgnFlds = rspSgnFlds;
	}

	public String getVerNo() {
		return verNo;
	}

	public String getTxnCd() {
		return txnCd;
	}

	public String getSvrCd() {
		return svrCd;
	}

	public String[] getReqSgnFlds() {
		return reqSgnFlds;
	}

	public String[] getRspSgnFlds() {
		return rspSgnFlds;
	}

	public String toString() {
		return "HiAPIVersion[" + verNo + "," + txnCd + "," + svrCd + ",req=" + Arrays.toString(reqSgnFlds)
				+ ",rsp=" + Arrays.toString(rspSgnFlds) + "]";
	}
}
