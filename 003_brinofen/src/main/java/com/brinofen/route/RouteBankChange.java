/*
 * Picks a front-end node for a bank request by round-robin and copies that node's parameters into
 * the current message. GETROUTEBANPAR runs the chain in order. getRqCount bumps a per-bank counter
 * kept in the static rqCountMap, which every call shares. getIpCount reads the node count from the
 * ROUTEBANKIPCOUNT parameter, and getRouteChange turns both numbers into a key of the form
 * bank_n. getRouteParam looks that key up in ROUTEBANKPARAM and writes its values to the message
 * head and ETF body.
 */
package com.brinofen.route;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 描述:银行调路由-返回相应的路由节点通道
 */
public class RouteBankChange {
	public static String encoding = "utf-8";
	public static Logger log = HiLog.getLogger("OFRTCAP1_ROUT_BANKCHANGE.trc");
	public static String BANK_IPCOUNT = "ROUTEBANKIPCOUNT";

	public static String BANK_PARAM = "ROUTEBANKPARAM";

	public static String HEAD_PARAM = "HEADPARAM";

	/**
	 * Request counters keyed by bank code, updated by getRqCount; the counter modulo the node
	 * count selects the node.
	 */
	public static ConcurrentMap<String, AtomicLong> rqCountMap = new ConcurrentHashMap<String, AtomicLong>();

	/**
	 * 根据银行代码选出路由节点并写入其参数
	 * 
	 * @param args
	 *            传入XML提供银行代码
	 */
	public static int GETROUTEBANPAR(HiATLParam args, HiMessageContext ctx)
			throws HiException, Exception {
		long start_dt = System.currentTimeMillis();
		log.info(".................. start .............");
		String BankCode = HiArgUtils.getStringNotNull(args, "BANKCODE");
		// The counter is bumped before the node count is read, so a bank's first request routes
		// with count 1.
		long rqcounts = getRqCount(BankCode);
		long ipcounts = getIpCount(BankCode);
		String routename = getRouteChange(rqcounts, ipcounts, BankCode);
		// The 0 or -1 from getRouteParam is passed straight back to the caller.
		int retint = getRouteParam(routename, args, ctx);
		long end_dt = System.currentTimeMillis();

		log.info(".................. end .............Time:"
				+ (end_dt - start_dt));
		return retint;

	}

	/**
	 * 根据Bank获取请求次数
	 */
	public static long getRqCount(String bank_key) {
		// A bank seen for the first time is stored with 1, unless another call stored it first;
		// later calls increment the existing AtomicLong in place, so replace puts back the same
		// object.
		if (rqCountMap.containsKey(bank_key))
		{
			AtomicLong rqcount = rqCountMap.get(bank_key);
			rqcount.getAndIncrement();
			rqCountMap.replace(bank_key, rqcount);
		}
		else {
			AtomicLong rqcount = rqCountMap.putIfAbsent(bank_key, new AtomicLong(1l));
			if (rqcount != null)
				rqcount.getAndIncrement();
		}

		log.info("request count now ！--"
				+ rqCountMap.get(bank_key).longValue());
		// Returns the value read after the update, e.g. 3 on a bank's third call.
		return rqCountMap.get(bank_key).longValue();
	}

	/**
	 * 根据bank_key获取对应的配置前置处理器个数
	 */
	public static long getIpCount(String bank_key) throws HiException {
		HiJSONObject hiJb = null;
		try {
			hiJb = HiParamMain.getInstance().getParam(BANK_IPCOUNT);
			log.info("front end processor count! --"
					+ hiJb.getJSONObject(bank_key).getString("IPCOUNT"));
		} catch (Exception e) {
			log.info("This Key :" + BANK_IPCOUNT
					+ "does not exist in the memory");
			throw e;
		}
		// The count is stored as a string under IPCOUNT in the bank's entry and parsed here; a
		// non-numeric value throws NumberFormatException to the caller.
		return Long.valueOf(hiJb.getJSONObject(bank_key).getString("IPCOUNT"));
	}

	/**
	 * 根据请求次数和前置机个数求模，取余找到对应的节点
	 */
	public static String getRouteChange(long rqcount, long ipcount,
			String bank_key) {
		long start = System.currentTimeMillis();
		// Maps the counter onto 1..ipcount; ipcount must be positive, since zero throws
		// ArithmeticException. Example: rqcount 7 and ipcount 3 give 7 % 3 + 1 = 2, so the key is
		// BANK_2; counts 3, 6, 9 reach BANK_1.
		long routecount = rqcount % ipcount + 1;
		String rbank_key = bank_key + "_" + routecount;
		long end = System.currentTimeMillis();

		log.info("Routetime=:" + (end - start));
		log.info("End Route change front end processor is : --" + rbank_key);
		return rbank_key;
	}

	/**
	 * 将路由节点的参数写入消息头和ETF报文体，失败时写入ERROR节点
	 */
	public static int getRouteParam(String paramkey, HiATLParam args,
			HiMessageContext ctx) {
		try {
			HiMessage msg = ctx.getCurrentMsg();
			HiETF etf = msg.getETFBody();
			HiJSONObject hijb = null;
			try {
				hijb = HiParamMain.getInstance().getParam(BANK_PARAM);
			} catch (Exception e) {
				log.info("This Key :" + BANK_PARAM
						+ "does not exist in the memory");
				throw e;
			}
			// A node key absent from ROUTEBANKPARAM, or mapped to an empty string, ends with -1
			// and nothing written.
			if (hijb.get(paramkey) == null || "".equals(hijb.get(paramkey))) {
				log.error(" This f_d_processor data is not in memory , Please check the source data !");
				return -1;
			}
			HiJSONObject hijb1 = (HiJSONObject) hijb.get(paramkey);
			log.info("change bank route param :" + hijb1);
			// 如果用head方式传参必然是参数后面带&或=符号,为了兼容还是进行真值判断
			String headparam = hijb1.getString(HEAD_PARAM);

			// HEADPARAM holds pairs such as a=1&b=2, which become the map {a=1, b=2} under head
			// item headparam; a pair without a value, such as b or b=, maps b to an empty string,
			// and a value with neither sign leaves the head untouched.
			if (-1 != headparam.indexOf("&") || -1 != headparam.indexOf("=")) {

				String[] arrheadpa = headparam.split("&");
				Map<String, String> map = new HashMap<String, String>();

				for (int j = 0; j < arrheadpa.length; j++) {
					if (-1 != headparam.indexOf("=")) {
						String[] arrheadpa1 = arrheadpa[j].split("=");
						map.put(arrheadpa1[0], arrheadpa1.length == 2 ? arrheadpa1[1] : "");
					}
				}
				msg.setHeadItem("headparam", map);
			}
			log.info("获取银行业务参数head：" + msg.getHead());
			// Every key of the node entry, HEADPARAM included, is also copied into the ETF body,
			// and each value written is URL-encoded with encoding.
			Enumeration keys = hijb1.keys();
			while (keys.hasMoreElements()) {
				String strkey = (String) keys.nextElement();
				String strvalue = hijb1.getString(strkey);
				// A value with neither & nor = is stored under the node key itself.
				if (-1 == strvalue.indexOf("&") && -1 == strvalue.indexOf("=")) {
					etf.setChildValue(
							strkey,
							URLEncoder.encode(
									strvalue,
									encoding));
				} else {
					// Values with & are split into pairs, e.g. x=1&y sets x to 1 and y to an empty
					// string; a value with only = is treated as one pair.
					if (-1 != strvalue.indexOf("&")) {
						String[] starry = strvalue.split("&");
						for (int i = 0; i < starry.length; i++) {
							if (-1 != strvalue.indexOf("=")) {
								String[] st1 = starry[i].split("=");
								if (st1.length == 2)
									etf.setChildValue(
											st1[0],
											URLEncoder.encode(
													st1[1],
													encoding));
								else
									etf.setChildValue(
											st1[0],
											URLEncoder.encode(
													"",
													encoding));

							}
						}
					} else {
						String[] st1 = strvalue.split("=");
						if (st1.length == 2)
							etf.setChildValue(
									st1[0],
									URLEncoder.encode(
											st1[1],
											encoding));
						else
							etf.setChildValue(
									st1[0],
									URLEncoder.encode(
											"",
											encoding));

					}
				}
			}
			return 0;
		} catch (Exception e1) {
			try {
				HiMessage msg = ctx.getCurrentMsg();
				HiETF etf = msg.getETFBody();
				etf.setChildValue(
						"ERROR",
						URLEncoder.encode("Parse failed please ！",
								encoding));

			} catch (UnsupportedEncodingException e) {
				log.error("printf ERROR  writer ETF ERROR");
				e.printStackTrace();
			}
		}

		return -1;
	}
}
