/* Stand-in for the cashier's merchant record. */
package com.brinofen.cashier;

public class HiMercInfo {
	private final String sigTyp;

	public HiMercInfo(String sigTyp) {
		this.sigTyp = sigTyp;
	}

	public String getSigTyp() {
		return sigTyp;
	}
}
