/*
 * Stand-in for the cashier's API version table, read once from WORKDIR/app/cashier/apiversion.txt:
 * lines "version|merchantId|transCode|channel|status|lastVersion|txnCd|svrCd|reqSgnFlds|rspSgnFlds",
 * the field lists separated by commas; merchantId * serves any merchant without a row of its own.
 */
package com.brinofen.cashier;

import com.brinofen.hilog4j.Logger;

import java.util.HashMap;
import java.util.Map;

public class HiAPIVersions {
	private Logger log;
	private Map<String, HiAPIVersionWraper> cache;

	public void setLogger(Logger log) {
		this.log = log;
	}

	public synchronized HiAPIVersionWraper getFromCache(String version, String mercId, String type, String channel)
			throws Exception {
		if (cache == null) {
			cache = new HashMap<String, HiAPIVersionWraper>();
			for (String[] row : HiMercInfos.readTable("apiversion.txt")) {
				HiAPIVersion ver = new HiAPIVersion(row[0], row[6], row[7], row[8].split(","), row[9].split(","));
				cache.put(row[0] + "|" + row[1] + "|" + row[2] + "|" + row[3],
						new HiAPIVersionWraper(ver, Integer.parseInt(row[4]), row[5]));
			}
		}
		HiAPIVersionWraper wraper = cache.get(version + "|" + mercId + "|" + type + "|" + channel);
		if (wraper == null) {
			wraper = cache.get(version + "|*|" + type + "|" + channel);
		}
		if (wraper == null) {
			throw new Exception("no version " + version + " for " + mercId + "," + type + "," + channel);
		}
		return wraper;
	}
}
