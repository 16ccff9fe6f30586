package org.apache.ddlutils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the platforms by name.
 */
public class PlatformFactory {

	/** The registered platform classes by lower-cased name */
	private static final Map<String, Class<?>> _platforms = new HashMap<>();

	/**
	 * Registers a platform class; a second registration of the name replaces the first.
	 */
	public static synchronized void registerPlatform(String platformName, Class<?> platformClass) {
		_platforms.put(platformName.toLowerCase(), platformClass);
	}

	/**
	 * Creates a new instance of the platform registered under the name.
	 */
	public static synchronized Platform createNewPlatformInstance(String platformName) {
		Class<?> platformClass = _platforms.get(platformName.toLowerCase());
		if (platformClass == null) {
			throw new IllegalArgumentException("Platform is not registered: " + platformName);
		}
		try {
			return (Platform) platformClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not create platform " + platformName, e);
		}
	}
}
