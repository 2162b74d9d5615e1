/* Stand-in for the cashier's exception: an IPS code and its text filled with the arguments. */
package com.brinofen.cashier.exception;

import com.brinofen.exception.HiException;
import com.brinofen.util.HiStringManager;

public class HiIPSException extends HiException {
	public HiIPSException(String code, Object... args) {
		super(code, HiStringManager.getManager().getString(code, args));
	}
}
