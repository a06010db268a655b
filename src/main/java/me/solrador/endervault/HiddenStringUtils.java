package me.solrador.endervault;

import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;

/**
 * Carries a string in a lore line that shows players nothing: each character of the string's
 * UTF-8 hex form stands behind a colour char, between a start and an end marker whose codes are
 * not hex digits.
 */
public class HiddenStringUtils {

	private static final String START = ChatColor.MAGIC.toString() + ChatColor.RESET;
	private static final String END = ChatColor.RESET.toString() + ChatColor.MAGIC;

	public static String encodeString(String hiddenString) {
		StringBuilder line = new StringBuilder(START);
		for (byte b : hiddenString.getBytes(StandardCharsets.UTF_8)) {
			for (char c : String.format("%02x", b & 0xff).toCharArray()) {
				line.append(ChatColor.COLOR_CHAR).append(c);
			}
		}
		return line.append(END).toString();
	}

	/**
	 * The string carried by the line, or null for a line that carries none.
	 */
	public static String extractHiddenString(String input) {
		int start = input.indexOf(START);
		int end = start < 0 ? -1 : input.indexOf(END, start + START.length());
		if (end < 0) {
			return null;
		}
		String hex = input.substring(start + START.length(), end).replace(String.valueOf(ChatColor.COLOR_CHAR), "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
