/*
 * Stand-in for the cashier's merchant table: lines "merchantId|sigTyp" of
 * WORKDIR/app/cashier/merchant.txt, read once; blank lines and lines starting with # are skipped.
 */
package com.brinofen.cashier;

import com.brinofen.hilog4j.Logger;
import com.brinofen.util.HiICSProperty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiMercInfos {
	private Logger log;
	private Map<String, HiMercInfo> infos;

	public void setLogger(Logger log) {
		this.log = log;
	}

	public synchronized HiMercInfo get(String mercId) {
		if (infos == null) {
			infos = new HashMap<String, HiMercInfo>();
			for (String[] row : readTable("merchant.txt")) {
				infos.put(row[0], new HiMercInfo(row.length > 1 ? row[1] : null));
			}
		}
		return infos.get(mercId);
	}

	/** The rows of a "|"-separated file under WORKDIR/app/cashier. */
	static List<String[]> readTable(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(HiICSProperty.getWorkDir(), "app", "cashier", name), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.trim().split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
		return rows;
	}
}
