// Stand-in for org.bukkit.scheduler.BukkitScheduler of the Bukkit 1.12 API. Delays and periods
// are in ticks; a delay under 1 runs on the next tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
