// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text of this component and its siblings, translations resolved. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }
}
