// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style withColor(ChatFormatting c) { return new Style(c, bold, underlined, clickEvent, hoverEvent); }
    /**
     * Unlike the game's Style, null can't mean inherit here: unboxing it throws.
     */
    public Style withBold(Boolean b) { return new Style(color, b, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean u) { return new Style(color, bold, u, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, underlined, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, underlined, clickEvent, e); }
}
