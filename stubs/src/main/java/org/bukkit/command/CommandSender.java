// Stand-in for org.bukkit.command.CommandSender of the Bukkit 1.12 API (with hasPermission of
// Permissible): the members the plugin calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);
}
