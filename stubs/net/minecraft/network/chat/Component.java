// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public interface Component {
    /** The plain text of this component and its siblings, translations resolved. */
    String getString();

    /** Host side: the chat line as a player reads it, formatting codes stripped, click actions shown. */
    default String toChatLine() {
        return ChatFormatting.stripFormatting(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }
}
