/* Stand-in for the cashier's message code interface; the IPS codes and texts are in LocalStrings.properties. */
package com.brinofen.cashier;

public interface HiIPSMessageCode {
}
