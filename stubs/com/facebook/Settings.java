// Stand-in for the Facebook SDK 3 settings: the logging behaviours that are switched on.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class Settings {
	private static final Set<LoggingBehavior> behaviors = new HashSet<LoggingBehavior>();

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		behaviors.add(behavior);
	}
}
