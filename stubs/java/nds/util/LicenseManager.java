/* Stand-in for the platform's licence check. It always refuses: no licence is valid here. */
package nds.util;

public class LicenseManager {
	public static void validateLicense(String product, String version, String key) throws Exception {
		throw new Exception("licence refused");
	}
}
