/*
 * Drives a server through console lines to test the lockpick command, how a held lockpick is told
 * apart from a plain eye of ender, the first stage where reels are stopped by clicks, and the
 * second stage where the picker chooses vault slots. Each test gets a new ServerConsole on a fresh
 * folder, and config.yml is written before any start so that the start reads it. Tests that need a
 * vault call vaultAndLockpicks first, and read results back from what show prints and from
 * data.yml.
 */
package me.solrador.endervault;

import static me.solrador.endervault.ServerConsole.has;
import static me.solrador.endervault.ServerConsole.hasNot;
import static me.solrador.endervault.ServerConsole.oneVault;
import static me.solrador.endervault.ServerConsole.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lockpicks and the lockpicking game. Tier 1 succeeds always and tier 2 never, so each outcome is
 * certain; Cat picks Bob's vault at 10, 64, 10.
 */
class LockpickIT {

	static final String LORE = "[Right-click an ender vault to pick its lock.]";

	@TempDir
	File dir;

	ServerConsole server;

	@BeforeEach
	void start() throws Exception {
		// Each pair replaces every match in the bundled config.yml, so any tier at 25 percent
		// becomes 100 and any at 50 becomes 0.
		server = new ServerConsole(dir).config("success-percent: 25", "success-percent: 100", "success-percent: 50",
				"success-percent: 0");
	}

	/** Starts the server with Bob's vault (the sticks in it) and Cat holding three of the tier's lockpicks. */
	void vaultAndLockpicks(String tier, int sticks) throws Exception {
		server.write("data.yml", oneVault("Bob", sticks));
		server.start();
		// The frame block is set because the vault exists only in data.yml, and the sweep drops a
		// vault whose block is gone.
		server.run("setblock 10 64 10 ENDER_PORTAL_FRAME", "join Bob", "join Cat", "/env lockpick " + tier + " Cat 3");
	}

	@Test
	void lockpickCommandGivesTheTiersItem() {
		server.start();
		server.run("join Cat");
		has(server.run("/env lockpick 2 cat 3", "show Cat"), "[Cat] You have been given a(n) Lockpick (Tier 2)",
				"[CONSOLE] Given a(n) Lockpick (Tier 2) to Cat", "(slot 0): EYE_OF_ENDER x3 \"Lockpick (Tier 2)\" " + LORE);
	}

	@Test
	void lockpickCommandErrors() {
		server.start();
		server.run("join Cat");
		has(server.run("/env lockpick 9 Cat"), "[CONSOLE] That tier does not exist.");
		has(server.run("/env lockpick 1"), "[CONSOLE] /env lockpick <tier> <player> [amount]");
		has(server.run("/env lockpick 1 Cat some"), "[CONSOLE] That is not a number.");
		has(server.run("/env lockpick 1 Zed"), "[CONSOLE] That player is offline.");
		hasNot(server.run("show Cat"), "EYE_OF_ENDER");
		// 2304 apples are 36 stacks of 64, enough to fill every slot.
		server.run("give Cat APPLE 2304");
		has(server.run("/env lockpick 1 Cat"), "[CONSOLE] That player's inventory is full.");
	}

	@Test
	void aLockpickInHandIsNotThrownButAPlainEyeIs() throws Exception {
		vaultAndLockpicks("1", 0);
		server.run("give Cat EYE_OF_ENDER", "setblock 5 64 5 STONE");
		hasNot(server.run("use Cat", "use Cat 5 64 5"), "threw");
		has(server.run("show Cat"), "(slot 0): EYE_OF_ENDER x3 \"Lockpick (Tier 1)\"");
		// The plain eye went to slot 1, since slot 0 holds the lockpicks.
		has(server.run("hold Cat 1", "use Cat"), "[Server] Cat threw an eye of ender");
	}

	@Test
	void aLockpickMatchesOnlyWithItsTiersNameAndLore() throws Exception {
		vaultAndLockpicks("1", 0);
		// Lockpicks given before this reload carry the old lore, so they no longer count as
		// lockpicks: no game opens, none is used, and one is thrown like a plain eye.
		server.config("Right-click an ender vault", "Use it on an ender vault");
		server.run("/env reload");
		String out = server.run("use Cat 10 64 10", "show Cat");
		has(out, "Cat sees \"container.crafting\"", "EYE_OF_ENDER x3");
		hasNot(out, "You cannot enter");
		has(server.run("use Cat"), "[Server] Cat threw an eye of ender");
	}

	@Test
	void stageOneUsesALockpickAndDrawsTheReelsUntilEachIsStopped() throws Exception {
		vaultAndLockpicks("2", 0);
		// Opening the game uses one lockpick, 3 to 2, and slot 3 stays empty until a tick draws
		// the reels.
		String view = server.run("use Cat 10 64 10", "show Cat");
		has(view, "Cat sees \"Lockpicking...\"", "EYE_OF_ENDER x2 \"Lockpick (Tier 2)\"", "  12: STAINED_GLASS_PANE:14 x1 \"Stop slot\"");
		assertNull(slot(view, 3));
		view = server.run("tick 1", "click Cat 12", "show Cat");
		has(view, "  12: REDSTONE_BLOCK x1 \"Slot stopped\"");
		String stopped = slot(view, 3);
		Set<String> middle = new HashSet<String>();
		// Twenty samples five ticks apart: the stopped reel in slot 3 must keep its item, while
		// slot 4 must show at least two different items and never a single eye.
		for (int run = 0; run < 20; run++) {
			view = server.run("tick 5", "show Cat");
			assertEquals(stopped, slot(view, 3));
			assertNotEquals("EYE_OF_ENDER x1", slot(view, 4));
			middle.add(slot(view, 4));
		}
		assertTrue(middle.size() > 1, "the reel in slot 4 never changed: " + middle);
	}

	@Test
	void disabledLockpickingUsesNoLockpick() throws Exception {
		// config starts again from the bundled file, so the 25 to 100 pair is repeated here, or
		// that tier would stay at 25.
		server.config("enabled: true", "enabled: false", "success-percent: 25", "success-percent: 100");
		vaultAndLockpicks("1", 0);
		has(server.run("use Cat 10 64 10", "show Cat"), "[Cat] Lockpicking is disabled.", "Cat sees \"container.crafting\"",
				"EYE_OF_ENDER x3");
	}

	@Test
	void closingStageOneEndsTheAttempt() throws Exception {
		vaultAndLockpicks("1", 0);
		// The ten ticks give any reel drawing a chance to run after the close, and slot 3 staying
		// empty shows that none did.
		String view = server.run("use Cat 10 64 10", "close Cat", "tick 10", "show Cat");
		has(view, "Cat sees \"container.crafting\"");
		assertNull(slot(view, 3));
		// Each attempt used one lockpick: 3 to 2 to 1.
		has(server.run("use Cat 10 64 10", "show Cat"), "Cat sees \"Lockpicking...\"", "EYE_OF_ENDER x1 \"Lockpick (Tier 1)\"");
	}

	@Test
	void threeEyesLetThePickerTakeSevenChosenSlotsOfTheScrambledVault() throws Exception {
		vaultAndLockpicks("1", 54);
		// Bob opens his own vault first and keeps it open through the attempt; the clicks on 12,
		// 13 and 14 stop the three reels.
		server.run("use Bob 10 64 10", "use Cat 10 64 10", "tick 1", "click Cat 12", "click Cat 13", "click Cat 14");
		// A click outside the window (-999) in the slot-choice view must raise no event error.
		String view = server.run("tick 5", "click Cat -999", "show Cat");
		has(view, "Cat sees \"Choose slots to unlock...\"", "  53: STAINED_GLASS_PANE:5 x7 \"Click to unlock this slot\"");
		hasNot(view, "Could not pass event");
		view = server.run("click Cat 20", "show Cat");
		has(view, "  20: STAINED_GLASS_PANE:12 x1 \"This slot will unlock when you select all slots...\"",
				"  53: STAINED_GLASS_PANE:5 x6 \"Click to unlock this slot\"");
		// The second click on 20 counts nothing: 6 left, minus slots 0 to 4, leaves 1.
		view = server.run("click Cat 20", "click Cat 0", "click Cat 1", "click Cat 2", "click Cat 3", "click Cat 4", "show Cat");
		has(view, "Cat sees \"Choose slots to unlock...\"", "  53: STAINED_GLASS_PANE:5 x1");
		// Choosing the seventh slot opens the reward view, where the seven chosen slots show
		// sticks and slot 21 stays locked.
		view = server.run("click Cat 53", "show Cat");
		has(view, "Cat sees \"Your reward\"", "  21: STAINED_GLASS_PANE:14 x1 \"This slot is locked\"");
		for (int slot : new int[] { 0, 1, 2, 3, 4, 20, 53 }) {
			assertTrue(slot(view, slot).startsWith("STICK x"), view);
		}
		String reward = slot(view, 53);
		// A click on a locked slot takes nothing; slot 53's stack goes to Cat's slot 1, beside the
		// lockpicks in slot 0.
		view = server.run("click Cat 21", "click Cat 53", "click Cat -999", "show Cat");
		has(view, "  21: STAINED_GLASS_PANE:14 x1 \"This slot is locked\"", "(slot 1): " + reward);
		hasNot(view, "Could not pass event");
		assertNull(slot(view, 53));
		String data = server.file("data.yml");
		// 54 stacks less the seven unlocked ones leaves 47, so the vault loses all seven and not
		// only the one taken; split yields one more piece than matches, hence the minus one.
		assertEquals(47, data.split("type: STICK").length - 1, data);
		// Bob had his vault open all along: it lost the reward too, and closing it saves no more.
		assertEquals(47, server.run("show Bob", "close Bob").split("STICK").length - 1);
		assertEquals(data, server.file("data.yml"));
	}

	@Test
	void anyOtherReelClosesTheViewAndTheLockpickIsGone() throws Exception {
		vaultAndLockpicks("2", 3);
		server.run("use Cat 10 64 10", "tick 1", "click Cat 12", "click Cat 13", "click Cat 14");
		String view = server.run("tick 5", "show Cat");
		// With tier 2, stopping the reels fails; the view closes, the used lockpick is not given
		// back (3 to 2), and the vault keeps its 3 stacks.
		has(view, "Cat sees \"container.crafting\"", "EYE_OF_ENDER x2 \"Lockpick (Tier 2)\"");
		assertEquals(3, server.file("data.yml").split("type: STICK").length - 1);
	}
}
