// Stand-in for org.bukkit.plugin.ServicesManager of the Bukkit 1.12 API.
package org.bukkit.plugin;

public interface ServicesManager {

	/** The provider registered for the service, or null when there is none. */
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
