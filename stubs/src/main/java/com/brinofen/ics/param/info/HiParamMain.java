/*
 * Stand-in for the framework's parameter store: the parameters are the top-level objects of a JSON
 * file, WORKDIR/app/param/param.json unless the setting PARAM_FILE names another, loaded once.
 */
package com.brinofen.ics.param.info;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.util.HiICSProperty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class HiParamMain {
	private static HiParamMain instance;
	private final JSONObject params;

	private HiParamMain(JSONObject params) {
		this.params = params;
	}

	public static synchronized HiParamMain getInstance() throws HiException {
		if (instance == null) {
			String file = HiICSProperty.getProperty("PARAM_FILE");
			if (file == null) {
				file = HiICSProperty.getWorkDir() + "/app/param/param.json";
			}
			try {
				instance = new HiParamMain(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw new HiException("215115", file, e);
			}
		}
		return instance;
	}

	/** null when there is no parameter of that name. */
	public HiJSONObject getParam(String name) {
		JSONObject param = params.optJSONObject(name);
		return param == null ? null : new HiJSONObject(param);
	}
}
