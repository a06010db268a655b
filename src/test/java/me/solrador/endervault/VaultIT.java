/*
 * Each test starts a fresh server with Bob, Cat and Ann (an operator) online and drives vaults
 * through console lines. Results are read from chat, show output, /env list and data.yml.
 */
package me.solrador.endervault;

import static me.solrador.endervault.ServerConsole.has;
import static me.solrador.endervault.ServerConsole.hasNot;
import static me.solrador.endervault.ServerConsole.uuid;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Giving, placing, listing, opening and breaking vaults, as the players and the owner do it. */
class VaultIT {

	/**
	 * The vault item as show prints it: material, amount, name and lore.
	 */
	static final String VAULT = "ENDER_PORTAL_FRAME x1 \"Ender Vault\" [Place it, then right-click it to store your items.]";

	@TempDir
	File dir;

	ServerConsole server;

	@BeforeEach
	void start() {
		server = new ServerConsole(dir);
		server.start();
		server.run("join Bob", "join Cat", "join Ann op");
	}

	@Test
	void vaultCommandGivesTheConfiguredItem() {
		has(server.run("/env vault bob 3", "show Bob"), "[Bob] You have been given a(n) Ender Vault",
				"[CONSOLE] Given a(n) Ender Vault to Bob", "(slot 0): " + VAULT.replace("x1", "x3"));
	}

	@Test
	void vaultCommandErrors() {
		has(server.run("/env vault"), "[CONSOLE] /env vault <player> [amount]");
		has(server.run("/env vault Bob many"), "[CONSOLE] That is not a number.");
		has(server.run("/env vault Zed"), "[CONSOLE] That player is offline.");
		hasNot(server.run("show Bob"), "ENDER_PORTAL_FRAME");
		// 2304 apples are 36 stacks of 64, enough to fill every slot.
		server.run("give Bob APPLE 2304");
		has(server.run("/env vault Bob"), "[CONSOLE] That player's inventory is full.");
	}

	@Test
	void listShowsEveryVaultWithItsOwner() {
		has(server.run("/env list"), "[CONSOLE] No one has made a vault yet :(");
		// The two vaults lie 30 blocks apart, well outside the spacing limit.
		server.run("/env vault Bob", "/env vault Cat", "place Bob 10 64 10", "place Cat 10 64 -20");
		String list = server.run("/env list");
		has(list, "[CONSOLE] 10, 64, 10, world::", "[CONSOLE]  UUID: " + uuid("Bob"), "[CONSOLE]  Username: Bob",
				"[CONSOLE] 10, 64, -20, world::", "[CONSOLE]  UUID: " + uuid("Cat"), "[CONSOLE]  Username: Cat");
		hasNot(list, "No one has made a vault yet");
	}

	@Test
	void placingTheVaultItemMakesAVaultOfThePlacerAndAPlainFrameStaysABlock() {
		has(server.run("/env vault Bob", "place Bob 10 64 10"), "[Bob] Ender Vault placed!", "Block 10, 64, 10 is ENDER_PORTAL_FRAME");
		// The vault survives /env reload, so placing it also recorded it.
		has(server.run("/env reload", "/env list"), "10, 64, 10, world::", "Username: Bob");
		// A frame without the vault's name and lore is placed as a block but is no vault, and
		// using it opens nothing.
		has(server.run("give Cat ENDER_PORTAL_FRAME", "place Cat 40 64 40"), "Block 40, 64, 40 is ENDER_PORTAL_FRAME");
		hasNot(server.run("/env list"), "40, 64, 40");
		has(server.run("use Cat 40 64 40", "show Cat"), "Cat sees \"container.crafting\"");
	}

	@Test
	void vaultsStaySixBlocksApart() {
		server.run("/env vault Bob 3", "place Bob 10 64 10");
		// At 5 blocks from the first vault, placing is refused, the block stays AIR and the item
		// is kept (3 to 2 only for the first placement); at 6 blocks it is allowed.
		has(server.run("place Bob 15 64 10"), "[Bob] This Ender Vault is too close to another one!", "Block 15, 64, 10 is AIR");
		has(server.run("show Bob"), VAULT.replace("x1", "x2"));
		has(server.run("place Bob 16 64 10"), "[Bob] Ender Vault placed!");
	}

	@Test
	void ownerFillsTheVaultAndFindsItAfterCloseReloadAndRestart() {
		has(server.run("/env vault Bob 2", "place Bob 10 64 10", "give Bob APPLE 5", "use Bob 10 64 10", "show Bob"),
				"Bob sees \"Ender Vault\"");
		// Raw slots 81 and 82 are Bob's first two hotbar slots, holding the spare vault item and
		// the apples; the apples go in after /env reload, so an open view keeps working across it.
		server.run("click Bob 81", "/env reload", "click Bob 82", "close Bob");
		String[] expected = { "  0: " + VAULT, "  1: APPLE x5" };
		has(server.run("use Bob 10 64 10", "show Bob"), expected);
		has(server.run("close Bob", "reload", "use Bob 10 64 10", "show Bob"), expected);
		server.run("stop");
		ServerConsole restarted = new ServerConsole(dir);
		// A new console on the same folder reads the saved data; the frame block is set again
		// before use.
		restarted.start();
		has(restarted.run("join Bob", "setblock 10 64 10 ENDER_PORTAL_FRAME", "use Bob 10 64 10", "show Bob"), expected);
	}

	@Test
	void strangersAreRefusedAndAdminsBypassTheLock() {
		server.run("/env vault Bob", "place Bob 10 64 10", "give Bob APPLE 5", "use Bob 10 64 10", "click Bob 81", "close Bob");
		has(server.run("use Cat 10 64 10", "show Cat"), "[Cat] You cannot enter other people's ender vaults!",
				"Cat sees \"container.crafting\"");
		// Ann, an operator, opens Bob's vault with a notice; Bob, the owner, gets none.
		has(server.run("use Ann 10 64 10", "show Ann"), "[Ann] Bypassed lock picking", "Ann sees \"Ender Vault\"", "  0: APPLE x5");
		hasNot(server.run("close Ann", "use Bob 10 64 10"), "Bypassed");
	}

	@Test
	void ownerAndAdminsBreakVaultsAndTheContentsDrop() throws Exception {
		server.run("/env vault Bob 2", "place Bob 10 64 10", "place Bob 10 64 30", "give Bob APPLE 5", "give Bob ARROW 2",
				"use Bob 10 64 10", "click Bob 81", "click Bob 82", "close Bob");
		has(server.run("break Cat 10 64 10"), "[Cat] You cannot break other people's ender vaults!", "Block 10, 64, 10 is ENDER_PORTAL_FRAME");
		// Both stacks drop at the block, and the vault leaves both /env list and data.yml.
		has(server.run("break Bob 10 64 10"), "Dropped APPLE x5 at 10, 64, 10", "Dropped ARROW x2 at 10, 64, 10",
				"[Bob] Ender Vault destroyed", "Block 10, 64, 10 is AIR");
		hasNot(server.run("/env list"), "10, 64, 10");
		hasNot(server.file("data.yml"), "10, 64, 10");
		// An admin may break another player's vault.
		has(server.run("break Ann 10 64 30"), "[Ann] Ender Vault destroyed");
		has(server.run("/env list"), "No one has made a vault yet :(");
	}
}
