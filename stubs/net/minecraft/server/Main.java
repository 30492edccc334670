// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;

/**
 * The dedicated server. Settings (system properties): universemod.gameDir (default run),
 * universemod.world (default &lt;gameDir&gt;/world), universemod.address (default 127.0.0.1),
 * universemod.port (default 25565), universemod.ops (operator names, comma separated),
 * universemod.seed; fabric-api.datagen with fabric-api.datagen.output-dir makes a datagen run.
 * The console takes commands, run as an operator, and the host verbs
 * {@code fire <player>}, {@code nether-portal <player>}, {@code end-portal <player>} and {@code stop}.
 */
public final class Main {
    private Main() {
    }

    /** Settings shared by the server and client starts. */
    public static Set<String> operators() {
        return Arrays.stream(System.getProperty("universemod.ops", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    /** Sets the game folder; with the datagen setting, runs the datagen entrypoints and says so. */
    public static boolean datagenRun() {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(Path.of(System.getProperty("universemod.gameDir", "run")));
        if (System.getProperty("fabric-api.datagen") == null) return false;
        loader.runDatagen(Path.of(System.getProperty("fabric-api.datagen.output-dir", "run/generated")));
        return true;
    }

    /** Opens the world and listens for players; a datagen run returns null instead. */
    public static ServerConnectionListener startServer(boolean dedicated) throws IOException {
        if (datagenRun()) return null;
        FabricLoader loader = FabricLoader.getInstance();
        loader.initialize(!dedicated);
        MinecraftServer server = new MinecraftServer(
                Path.of(System.getProperty("universemod.world", loader.getGameDir().resolve("world").toString())),
                Long.getLong("universemod.seed", System.nanoTime()), operators(), dedicated);
        server.start();
        ServerConnectionListener listener = new ServerConnectionListener(server,
                System.getProperty("universemod.address", "127.0.0.1"), Integer.getInteger("universemod.port", 25565));
        System.out.println("Server started on port " + listener.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(server, listener)));
        return listener;
    }

    public static void main(String[] args) throws IOException {
        ServerConnectionListener listener = startServer(true);
        if (listener == null) System.exit(0);
        MinecraftServer server = listener.server();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.trim().equals("stop")) break;
            String command = line.trim();
            server.execute(() -> consoleLine(server, command));
        }
        System.exit(0);
    }

    private static void stop(MinecraftServer server, ServerConnectionListener listener) {
        if (!server.isRunning()) return;
        try {
            listener.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop();
    }

    /** A console line, on the server thread: a host verb about a player, else a command. */
    public static void consoleLine(MinecraftServer server, String line) {
        String[] words = line.split(" +");
        if (words.length != 2 || !Set.of("fire", "nether-portal", "end-portal").contains(words[0])) {
            server.performCommand(server.consoleSource(), line);
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
        if (player == null) {
            server.sendToConsole(Component.literal("No player named " + words[1] + " is online."));
            return;
        }
        if (words[0].equals("fire")) {
            boolean lit = BaseFireBlock.inPortalDimension(player.level());
            server.sendToConsole(Component.literal(lit ? "A Nether portal lights here." : "No Nether portal lights here."));
            return;
        }
        TeleportTransition t = words[0].equals("end-portal")
                ? new EndPortalBlock().getPortalDestination(player.level(), player, player.blockPosition())
                : new NetherPortalBlock().getPortalDestination(player.level(), player, player.blockPosition());
        if (t == null) {
            server.sendToConsole(Component.literal("The portal leads nowhere."));
            return;
        }
        player.teleportTo(t.newLevel(), t.position().x, t.position().y, t.position().z, Set.of(), t.yRot(), t.xRot(), false);
        t.postTeleportTransition().onTransition(player);
        server.sendToConsole(Component.literal(player.getName().getString() + " is now in "
                + t.newLevel().dimension().identifier() + " at " + t.position()));
    }
}
