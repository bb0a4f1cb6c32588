/* Stand-in for the payment SDK's random-number helper. */
package com.tenpay.util;

import java.security.SecureRandom;

public class TenpayUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A random number with that many digits. */
	public static int buildRandom(int length){
		int low = (int)Math.pow(10, length - 1);
		return low + RANDOM.nextInt(9 * low);
	}
}
