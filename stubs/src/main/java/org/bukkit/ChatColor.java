// Stand-in for org.bukkit.ChatColor of the Bukkit 1.12 API: the colours and helpers the plugin uses.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'),
	DARK_PURPLE('5'),
	GOLD('6'),
	GRAY('7'),
	DARK_GRAY('8'),
	BLUE('9'),
	GREEN('a'),
	AQUA('b'),
	RED('c'),
	LIGHT_PURPLE('d'),
	YELLOW('e'),
	MAGIC('k'),
	BOLD('l'),
	STRIKETHROUGH('m'),
	ITALIC('o'),
	RESET('r');

	public static final char COLOR_CHAR = '\u00A7';

	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] { COLOR_CHAR, code });
	}

	/** Replaces altColorChar by the colour char wherever a colour or format code follows it. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] b = textToTranslate.toCharArray();
		for (int i = 0; i < b.length - 1; i++) {
			if (b[i] == altColorChar && CODES.indexOf(b[i + 1]) > -1) {
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}

	/** The text without any colour char and the code that follows it. */
	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll(COLOR_CHAR + ".?", "");
	}
}
