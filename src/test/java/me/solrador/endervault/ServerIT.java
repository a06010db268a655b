/*
 * Each test builds its own ServerConsole on a fresh folder, feeds it console lines, and checks the
 * printed lines and the files under plugins/EnderVault. Between them, the tests cover enabling,
 * admin-only help, /env reload, the debug count, the sweep that drops vaults whose block is gone,
 * and the saving of open vaults when the plugin is disabled.
 */
package me.solrador.endervault;

import static me.solrador.endervault.ServerConsole.has;
import static me.solrador.endervault.ServerConsole.hasNot;
import static me.solrador.endervault.ServerConsole.oneVault;
import static me.solrador.endervault.ServerConsole.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin as the server loads, enables, ticks, reloads and disables it. */
class ServerIT {

	@TempDir
	File dir;

	@Test
	void enableWritesTheConfigLoadsTheVaultsAndAnswersBothCommandNames() throws Exception {
		ServerConsole server = new ServerConsole(dir);
		// A second vault in world_nether is added; it stays out of /env list, yet it stays in
		// data.yml after the sweep.
		server.write("data.yml", oneVault("Bob", 2).replace("blocks:\n", "blocks:\n  1, 64, 1, world_nether:\n"
				+ "    ownerUniversallyUniqueIdentifier: " + uuid("Cat") + "\n    contents:\n    - null\n"));
		has(server.start(), "[Server] Enabling EnderVault v2.0");
		hasNot(server.run("/env list"), "world_nether");
		// Tick 51 passes the first sweep at tick 50, and the frame set just before it keeps Bob's
		// vault.
		server.run("setblock 10 64 10 ENDER_PORTAL_FRAME", "tick 51");
		has(server.file("data.yml"), "1, 64, 1, world_nether", "10, 64, 10, world");
		// The config.yml written on enable matches the bundled one byte for byte.
		assertEquals(new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()), StandardCharsets.UTF_8),
				server.file("config.yml"));
		has(server.run("/env"), "[CONSOLE] EnderVaults v2.0", "[CONSOLE] /env vault <player> [amount]",
				"[CONSOLE] /env lockpick <tier> <player> [amount]", "[CONSOLE] /env list", "[CONSOLE] /env reload");
		has(server.run("/endervault list"), "[CONSOLE] 10, 64, 10, world::", "[CONSOLE]  UUID: " + uuid("Bob"));
	}

	@Test
	void helpGoesToAdminsAndNothingToOthers() {
		ServerConsole server = new ServerConsole(dir);
		server.start();
		server.run("join Ann op", "join Bob");
		has(server.run("as Ann /env"), "[Ann] EnderVaults v2.0", "[Ann] Created by quietlantern");
		// Non-admins get no output at all, not even an error.
		assertEquals("", server.run("as Bob /env", "as Bob /env vault Bob", "as Bob /env list"));
	}

	@Test
	void reloadReadsTheConfigAndTheVaultsAgain() throws Exception {
		ServerConsole server = new ServerConsole(dir);
		server.start();
		server.run("join Bob");
		// Both files change while the server runs, and /env reload then reads both of them.
		server.config("&5Ender Vault", "&6Big Vault");
		server.write("data.yml", oneVault("Bob", 1));
		server.run("/env reload");
		has(server.run("/env vault Bob", "show Bob"), "[Bob] You have been given a(n) Big Vault", "ENDER_PORTAL_FRAME x1 \"Big Vault\"");
		has(server.run("/env list"), "[CONSOLE] 10, 64, 10, world::", "[CONSOLE]  Username: Bob");
	}

	@Test
	void debugCountsTheRunsToTheNextSweep() {
		ServerConsole server = new ServerConsole(dir);
		server.start();
		has(server.run("/env debug"), "[CONSOLE] Blocks to refesh: 10");
		has(server.run("tick 6", "/env debug"), "[CONSOLE] Blocks to refesh: 8");
	}

	@Test
	void sweepDropsVaultsWhoseBlockIsGoneFirstAfter50TicksThenEvery1500() throws Exception {
		ServerConsole server = new ServerConsole(dir);
		server.start();
		// The vault at 30, 64, 10 loses its block before the first sweep; it is still listed after
		// 50 ticks and gone after 51.
		server.run("join Bob", "/env vault Bob 2", "place Bob 10 64 10", "place Bob 30 64 10", "setblock 30 64 10 AIR", "tick 50");
		has(server.run("/env list"), "30, 64, 10, world::");
		hasNot(server.run("tick 1", "/env list"), "30, 64, 10, world::");
		has(server.file("data.yml"), "10, 64, 10, world");
		hasNot(server.file("data.yml"), "30, 64, 10, world");
		// The next sweep comes 1500 ticks later: the vault is still listed after 1499 and gone
		// after one more tick, at 1551 ticks in all.
		server.run("setblock 10 64 10 AIR", "tick 1499");
		has(server.run("/env list"), "10, 64, 10, world::");
		has(server.run("tick 1", "/env list"), "No one has made a vault yet :(");
		hasNot(server.file("data.yml"), "10, 64, 10, world");
	}

	@Test
	void disablingClosesOpenVaultsAndSavesThem() throws Exception {
		ServerConsole server = new ServerConsole(dir);
		server.start();
		// Raw slot 81 is Bob's first hotbar slot below the 54-slot vault, so the click moves the
		// apples in, and nothing is saved while the view is open.
		server.run("join Bob", "/env vault Bob", "place Bob 10 64 10", "give Bob APPLE 5", "use Bob 10 64 10", "click Bob 81");
		hasNot(server.file("data.yml"), "APPLE");
		has(server.run("reload", "show Bob"), "Bob sees \"container.crafting\"");
		has(server.file("data.yml"), "type: APPLE");
		// Taking the apples back out and then stopping must save the emptied vault.
		server.run("use Bob 10 64 10", "click Bob 0", "stop");
		hasNot(server.file("data.yml"), "APPLE");
	}
}
