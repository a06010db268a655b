// Stand-in for org.bukkit.event.Event of the Bukkit 1.12 API. The stand-in's PluginManager hands
// events to listeners by their parameter type, so no HandlerList is kept.
package org.bukkit.event;

public abstract class Event {

	public String getEventName() {
		return getClass().getSimpleName();
	}
}
