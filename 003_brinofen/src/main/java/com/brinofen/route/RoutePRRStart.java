/*
 * Takes a failed front-end node out of a bank's routing parameters. UPDATEROUTEPARAM reads
 * BANKCODE and FRSPRNO and scans nodes bank_1 to bank_IPCOUNT in the ROUTEBANKPARAM object. On a
 * match it moves the last node into the failed node's slot and lowers IPCOUNT in the
 * ROUTEBANKIPCOUNT object, editing both objects returned by getParam in place.
 */
package com.brinofen.route;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.message.HiMessageContext;

/**
 * 描述：从路由参数中移除请求失败的前置机节点
 */
public class RoutePRRStart {
	private static Logger log = HiLog
			.getLogger("OFRTCAP1_ROUT_restart.trc");

	/**
	 * 
	 * @param hiatlparam
	 *            输入XML
	 * @throws HiException
	 */
	public static int UPDATEROUTEPARAM(HiATLParam hiatlparam,
			HiMessageContext himessagecontext) throws HiException {
		try {
			long start_dt = System.currentTimeMillis();
			log.info("restart............start...............");
			String bankcode = HiArgUtils.getStringNotNull(hiatlparam, "BANKCODE");
			String frsprno = HiArgUtils.getStringNotNull(hiatlparam, "FRSPRNO");
			HiParamMain hipmain = HiParamMain.getInstance();
			HiJSONObject hijbparm = hipmain
					.getParam(RouteBankChange.BANK_PARAM);
			HiJSONObject hijbiparm = hipmain
					.getParam(RouteBankChange.BANK_IPCOUNT);
			HiJSONObject hijbiparm1 = hijbiparm.getJSONObject(bankcode);
			int IPCOUNT = hijbiparm1.getInt("IPCOUNT");
			// A bank with no nodes is reported as -1 without changes.
			if (IPCOUNT == 0) {
				return -1;
			}
			// Keys are numbered from 1, matching the keys built by
			// RouteBankChange.getRouteChange.
			for (int i = 1; i <= IPCOUNT; i++) {

				String strkey = bankcode + "_" + i;
				HiJSONObject hijb1 = hijbparm.getJSONObject(strkey);
				// A node matches only when both its BANKCODE and FRSPRNO equal the inputs.
				if (bankcode.equals(hijb1.getString("BANKCODE"))
						&& frsprno.equals(hijb1.getString("FRSPRNO"))) {
					log.debug("request fail front end processor : "
							+ hijbparm.get(strkey));
					String strkend = bankcode + "_" + IPCOUNT;
					if (i == IPCOUNT) {
						hijbparm.remove(strkend);
						hijbiparm1.put("IPCOUNT", String.valueOf(IPCOUNT - 1));
					} else {
						// 用最后一个节点填补被移除节点的位置
						HiJSONObject hijb2 = hijbparm.getJSONObject(strkend);
						// Example: with IPCOUNT 3 and a match at bank_1, bank_3's entry is stored
						// as bank_1 with BANKID set to bank_1, bank_3 is removed and IPCOUNT
						// becomes the string 2, keeping keys contiguous.
						hijb2.put("BANKID", strkey);
						hijbparm.put(strkey, hijb2);
						hijbparm.remove(strkend);
						hijbiparm1.put("IPCOUNT", String.valueOf(IPCOUNT - 1));

					}
					break;
				}
			}

			long end_dt = System.currentTimeMillis();
			log.info(" restart ........ end  ......... Time:"
					+ (end_dt - start_dt));
			return 0;
		} catch (Exception e) {
			log.error(" This data is not in memory , Please check the source data !");
		}
		return -1;
	}
}
