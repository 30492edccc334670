// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent("ui.button.click");

    private SoundEvents() {
    }
}
