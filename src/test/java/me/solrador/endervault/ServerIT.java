package me.solrador.endervault;

import static me.solrador.endervault.ServerConsole.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin as a server loads, enables, reloads and disables it. */
class ServerIT {

	@TempDir
	File dir;

	@Test
	void enableWritesTheConfigAndTheConsoleGetsTheHelp() throws Exception {
		ServerConsole server = new ServerConsole(dir);
		has(server.start(), "[Server] Enabling EnderVault v2.0");
		assertEquals(new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()), StandardCharsets.UTF_8),
				server.file("config.yml"));
		has(server.run("/env"), "[CONSOLE] EnderVaults v2.0", "[CONSOLE] /env vault <player> [amount]",
				"[CONSOLE] /env lockpick <tier> <player> [amount]", "[CONSOLE] /env list", "[CONSOLE] /env reload");
	}
}
