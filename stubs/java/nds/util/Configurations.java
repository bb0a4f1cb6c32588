/* Stand-in for the platform's settings: the properties of the settings file. */
package nds.util;

import java.util.Properties;

public class Configurations extends Properties {
}
