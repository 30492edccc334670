// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.players;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

/** The online players; each one's data is kept in playerdata/<uuid>.json of the world folder. */
public class PlayerList {
    private final MinecraftServer server;
    private final Set<String> operators;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server, Set<String> operators) {
        this.server = server;
        this.operators = operators;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equals(name)) return p;
        return null;
    }

    /**
     * Operators come from the set handed in at startup, not from the game's ops list file.
     */
    public boolean isOp(String name) { return operators.contains(name); }

    /**
     * The overlay flag is ignored, so an action-bar message is delivered like ordinary chat,
     * unlike the game.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendToConsole(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message);
    }

    public void broadcastToOperators(ServerPlayer except, Component message) {
        for (ServerPlayer p : players) if (p != except && isOp(p.getName().getString())) p.sendSystemMessage(message);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Path dataFile(UUID uuid) {
        // Player data is JSON in playerdata/<uuid>.json, whereas the game writes NBT to
        // playerdata/<uuid>.dat.
        return server.getStorageAccess().getLevelDirectory().resolve("playerdata").resolve(uuid + ".json");
    }

    /** A player joins (on the server thread): their saved data is read, then JOIN fires. */
    public ServerPlayer placeNewPlayer(String name, Consumer<Object> out) throws IOException {
        UUID uuid = offlineUuid(name);
        ServerPlayer player = new ServerPlayer(server.overworld(), uuid, name);
        BlockPos spawn = server.overworld().getRespawnData().pos();
        player.setPos(new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5));
        if (Files.exists(dataFile(uuid))) load(player, DimensionDataStorage.GSON.fromJson(
                Files.readString(dataFile(uuid)), new TypeToken<Map<String, Object>>() { }.getType()));
        player.connection = new ServerGamePacketListenerImpl(player, out);
        players.add(player);
        for (var l : ServerPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(player.connection, player.connection::send, server);
        return player;
    }

    /** A player leaves (on the server thread): DISCONNECT fires, then their data is written. */
    public void remove(ServerPlayer player) throws IOException {
        if (!players.remove(player)) return;
        for (var l : ServerPlayConnectionEvents.DISCONNECT.listeners()) l.onPlayDisconnect(player.connection, server);
        save(player);
    }

    public void saveAll() throws IOException {
        for (ServerPlayer p : players) save(p);
    }

    @SuppressWarnings("unchecked")
    private void save(ServerPlayer player) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dimension", player.level().dimension().identifier().toString());
        data.put("pos", Vec3.CODEC.encode(player.position()));
        data.put("rotation", List.of(player.getYRot(), player.getXRot()));
        data.put("tags", new ArrayList<>(player.entityTags()));
        List<Object> inventory = new ArrayList<>();
        // Each slot keeps only its item id; stack counts and components are not saved, unlike the
        // game's player data.
        for (ItemStack s : player.getInventory()) inventory.add(s.isEmpty() ? null : s.getItem().toString());
        data.put("inventory", inventory);
        Map<String, Object> attachments = new LinkedHashMap<>();
        player.attachments().forEach((type, value) -> {
            if (type.persistenceCodec() != null) {
                attachments.put(type.identifier().toString(), ((AttachmentType<Object>) type).persistenceCodec().encode(value));
            }
        });
        data.put("attachments", attachments);
        Files.createDirectories(dataFile(player.getUUID()).getParent());
        Files.writeString(dataFile(player.getUUID()), DimensionDataStorage.GSON.toJson(data));
    }

    @SuppressWarnings("unchecked")
    private void load(ServerPlayer player, Map<String, Object> data) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse((String) data.get("dimension"))));
        List<Number> rotation = (List<Number>) data.get("rotation");
        if (level != null) player.teleportTo(level, 0, 0, 0, Set.of(), rotation.get(0).floatValue(), rotation.get(1).floatValue(), false);
        if (level != null) player.setPos(Vec3.CODEC.decode(data.get("pos")));
        for (Object tag : (List<Object>) data.get("tags")) player.addTag((String) tag);
        List<Object> inventory = (List<Object>) data.get("inventory");
        for (int i = 0; i < inventory.size(); i++) {
            if (inventory.get(i) != null) {
                player.getInventory().set(i, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse((String) inventory.get(i)))));
            }
        }
        ((Map<String, Object>) data.get("attachments")).forEach((id, value) -> {
            AttachmentType<Object> type = (AttachmentType<Object>) AttachmentRegistry.TYPES.get(Identifier.parse(id));
            if (type != null) player.setAttached(type, type.persistenceCodec().decode(value));
        });
    }
}
