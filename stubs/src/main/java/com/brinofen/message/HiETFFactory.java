/* Stand-in for the framework's HiETFFactory. */
package com.brinofen.message;

public class HiETFFactory {
	public static HiETF createETF() {
		return new HiETF("ROOT");
	}
}
