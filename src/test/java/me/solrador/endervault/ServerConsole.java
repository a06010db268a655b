package me.solrador.endervault;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The server stand-in with target/EnderVault.jar, run in a folder of its own through console
 * lines, as a server owner runs it.
 */
final class ServerConsole {

	private final File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	ServerConsole(File dir) {
		this.dir = dir;
	}

	/** Starts a server on the folder (after a restart where one ran before) and gives what it printed. */
	String start() {
		int from = out.size();
		server = new StandInServer(new File("target/EnderVault.jar"), dir, new PrintStream(out, true));
		return since(from);
	}

	/** Writes the jar's config.yml with each pair of strings replaced, for the next start. */
	ServerConsole config(String... replacements) throws IOException {
		String config = new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			config = config.replace(replacements[i], replacements[i + 1]);
		}
		write("config.yml", config);
		return this;
	}

	/** Runs the console lines and gives what they printed. */
	String run(String... lines) {
		int from = out.size();
		for (String line : lines) {
			server.console(line);
		}
		return since(from);
	}

	private String since(int from) {
		byte[] all = out.toByteArray();
		return new String(Arrays.copyOfRange(all, from, all.length), StandardCharsets.UTF_8);
	}

	/** The text of plugins/EnderVault/NAME, or "" where there is none. */
	String file(String name) throws IOException {
		File f = new File(dir, "plugins/EnderVault/" + name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	void write(String name, String text) throws IOException {
		File f = new File(dir, "plugins/EnderVault/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** data.yml holding one vault at 10, 64, 10 of the owner, with stacks of 1 to sticks sticks. */
	static String oneVault(String owner, int sticks) {
		StringBuilder yml = new StringBuilder("blocks:\n  10, 64, 10, world:\n    ownerUniversallyUniqueIdentifier: "
				+ uuid(owner) + "\n    contents:\n");
		for (int i = 1; i <= sticks; i++) {
			yml.append("    - {==: org.bukkit.inventory.ItemStack, type: STICK, amount: ").append(i).append("}\n");
		}
		return sticks == 0 ? yml.append("    - null\n").toString() : yml.toString();
	}

	static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** What show printed for the raw slot, or null for an empty one. */
	static String slot(String show, int rawSlot) {
		Matcher m = Pattern.compile("(?m)^  " + rawSlot + "( \\(slot \\d+\\))?: (.*)$").matcher(show);
		return m.find() ? m.group(2) : null;
	}

	static void has(String output, String... expected) {
		for (String e : expected) {
			assertTrue(output.contains(e), "expected \"" + e + "\" in:\n" + output);
		}
	}

	static void hasNot(String output, String... unexpected) {
		for (String e : unexpected) {
			assertFalse(output.contains(e), "did not expect \"" + e + "\" in:\n" + output);
		}
	}
}
