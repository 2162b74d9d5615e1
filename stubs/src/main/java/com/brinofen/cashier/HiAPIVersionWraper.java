/* Stand-in for the cashier's version entry: the version, its status (0 open, 1 stopped, 2 closed) and the latest version. */
package com.brinofen.cashier;

public class HiAPIVersionWraper {
	private final HiAPIVersion version;
	private final int status;
	private final String lastVersion;

	public HiAPIVersionWraper(HiAPIVersion version, int status, String lastVersion) {
		this.version = version;
		this.status = status;
		this.lastVersion = lastVersion;
	}

	public HiAPIVersion getVersion() {
		return version;
	}

	public int getStatus() {
		return status;
	}

	public String getLastVersion() {
		return lastVersion;
	}
}
