// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public record PlayerInfo(UUID id) {
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(id); }
}
