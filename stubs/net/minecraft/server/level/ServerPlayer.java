// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.level;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        if (connection != null) connection.send(message);
    }

    /**
     * Relative flags and resetCamera are ignored, and nothing is sent to the client, unlike the
     * game.
     */
    public boolean teleportTo(ServerLevel newLevel, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        this.level = newLevel;
        this.position = new Vec3(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    /** Drops the stack at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        ItemEntity item = new ItemEntity(position, stack);
        level().items.add(item);
        return item;
    }
}
