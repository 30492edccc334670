// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Style getStyle() { return style; }

    private String ownText() {
        return text != null ? text : Language.getInstance().getOrDefault(key);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toChatLine() {
        StringBuilder sb = new StringBuilder(ChatFormatting.stripFormatting(ownText()));
        // Click actions are written into the line text here; in the game they stay in the style
        // and never appear as text.
        if (style.clickEvent() instanceof ClickEvent.RunCommand run) sb.append(" [run: ").append(run.command()).append(']');
        if (style.clickEvent() instanceof ClickEvent.CopyToClipboard copy) sb.append(" [copy: ").append(copy.value()).append(']');
        for (Component c : siblings) {
            sb.append(c.toChatLine());
        }
        return sb.toString();
    }
}
