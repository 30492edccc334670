// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

/** Who runs a command: a player or the console, with its operator level and where its replies go. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String name;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String name, PermissionSet permissions,
                              Consumer<Component> output) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.permissions = permissions;
        this.output = output;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public PermissionSet permissions() { return permissions; }

    /** Sends the reply to this source; with {@code broadcastToAdmins}, other operators are told too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component msg = message.get();
        output.accept(msg);
        if (broadcastToAdmins) server.getPlayerList().broadcastToOperators(this.player,
                Component.literal("[" + name + ": " + msg.getString() + "]"));
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
