/* Stand-in for the platform's command result: named values. */
package nds.control.util;

import java.util.HashMap;

public class ValueHolder extends HashMap<String, Object> {
}
