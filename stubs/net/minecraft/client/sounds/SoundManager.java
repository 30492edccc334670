// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Sounds are not played here. */
public class SoundManager {
    public void play(SimpleSoundInstance sound) {
    }
}
