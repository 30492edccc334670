// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Only clicks press it; a focused Minecraft button also presses on Enter or Space.
     */
    @Override
    public void onClick(double mx, double my) {
        onPress.onPress(this);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font) {
        // Flat filled rectangles stand in for Minecraft's button sprites.
        g.fill(x, y, x + width, y + height, 0xFF555566);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2A2A36);
        g.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
