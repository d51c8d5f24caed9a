package mp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mp.lib.Logger;

/** Keeps the properties that every event carries, and writes each event to the log. */
public class Analytics {

	private static final Map properties = Collections.synchronizedMap(new HashMap());

	public static void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public static void logEvent(String event, Map params) {
		Logger.log.info(event + " " + params + " " + properties);
	}
}
