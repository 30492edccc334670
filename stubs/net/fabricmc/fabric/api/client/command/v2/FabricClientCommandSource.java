// Stand-in for Fabric API (stubs/): Fabric is not served here; only what universemod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

public record FabricClientCommandSource(Minecraft client) {
    public Minecraft getClient() { return client; }
}
