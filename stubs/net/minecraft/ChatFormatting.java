// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft;

public enum ChatFormatting {
    GREEN, AQUA;

    /** Removes the section-sign formatting codes. */
    public static String stripFormatting(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
