/* Stand-in for the platform's schema manager: only the default locale is used here. */
package nds.schema;

import java.util.Locale;

public class TableManager {
	private static final TableManager instance = new TableManager();

	public static TableManager getInstance(){
		return instance;
	}
	public Locale getDefaultLocale(){
		return Locale.CHINA;
	}
}
