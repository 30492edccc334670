// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** Every player wears the same blank skin here. */
public final class DefaultPlayerSkin {
    private static final PlayerSkin BLANK = new PlayerSkin(new PlayerSkin.Texture(Identifier.parse("entity/player/blank")));

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        return BLANK;
    }
}
