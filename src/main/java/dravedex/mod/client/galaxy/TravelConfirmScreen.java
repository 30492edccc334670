package dravedex.mod.client.galaxy;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Simple modal asking the player to confirm travelling to a planet. The travel
 *  action itself only posts a chat notice. */
public class TravelConfirmScreen extends Screen {

    private final Screen parent;
    private final long seed;
    private final String planetName;

    public TravelConfirmScreen(Screen parent, long seed, String planetName) {
        super(Component.literal("Confirm Travel"));
        this.parent = parent;
        this.seed = seed;
        this.planetName = planetName;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;
        // The buttons sit below the text with a 10px gap: Yes spans cx-105..cx-5 and No spans
        // cx+5..cx+105.
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> travel())
                .bounds(cx - 105, cy + 20, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> minecraft.setScreenAndShow(parent))
                .bounds(cx + 5, cy + 20, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        int cx = width / 2;
        int cy = height / 2;
        // The colours are ARGB. The 0xC0 alpha dims the whole screen, then a 320px-wide panel with
        // 1px top and bottom borders is drawn over it.
        g.fill(0, 0, width, height, 0xC0000008);
        g.fill(cx - 160, cy - 60, cx + 160, cy + 55, 0xE00A0A1A);
        g.fill(cx - 160, cy - 60, cx + 160, cy - 59, 0xFF3A3A6A);
        g.fill(cx - 160, cy + 54, cx + 160, cy + 55, 0xFF3A3A6A);

        g.centeredText(font, "Are you sure you wish to travel to", cx, cy - 44, 0xFFE0E4FF);
        g.centeredText(font, "Planet " + planetName + "?", cx, cy - 30, 0xFFFFE9A8);
        g.centeredText(font, "Seed: " + seed, cx, cy - 12, 0xFF8A90B0);

        // Called last so the buttons render on top of the panel.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    /** Skips the background pass entirely; the modal draws its own
     *  {@code fill} overlay for the dim. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // intentionally empty
    }

    private void travel() {
        // Placeholder travel: drop the player a chat notice so they have feedback.
        if (minecraft != null && minecraft.player != null) {
            // The § codes are the legacy chat colour codes that tint each part of the message.
            minecraft.player.sendSystemMessage(Component.literal(
                    "§bTravelling to §ePlanet " + planetName + "§b (seed: §f" + seed + "§b)..."));
        }
        // Closes every screen instead of returning to parent.
        minecraft.setScreenAndShow(null);
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so a singleplayer world keeps ticking while this is open.
        return false;
    }
}
