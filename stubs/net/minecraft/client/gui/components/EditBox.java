// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing appends, Backspace deletes, the responder hears each change. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * Existing longer text is not cut to the new limit here, unlike Minecraft.
     */
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public void onClick(double mx, double my) {
        setFocused(true);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace (GLFW 259) is handled, always deleting the last character; Minecraft's
        // box has a cursor and selection and also handles arrows, Delete and shortcuts.
        if (!isFocused() || event.key() != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused()) return false;
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font) {
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null;
        g.text(font, showHint ? hint.getString() : value, x + 4, y + (height - 8) / 2, showHint ? 0xFF707070 : 0xFFE0E0E0);
    }
}
