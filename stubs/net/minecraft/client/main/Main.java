// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.main;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.PlainClient;
import net.minecraft.server.network.ServerConnectionListener;

/**
 * The client. With universemod.connect (host:port) it joins a running server; without it, it is
 * integrated: it starts its own server (the server settings apply) and joins that. Further
 * settings: universemod.name (the player's name, default Player) and universemod.gameDir. A window
 * shows the game when there is a display; stdin lines are chat commands.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String name = System.getProperty("universemod.name", "Player");
        String connect = System.getProperty("universemod.connect");
        String address = System.getProperty("universemod.address", "127.0.0.1");
        ServerConnectionListener integrated = null;
        int port;
        if (connect == null) {
            integrated = net.minecraft.server.Main.startServer(false);
            if (integrated == null) System.exit(0);
            port = integrated.getPort();
        } else {
            if (net.minecraft.server.Main.datagenRun()) System.exit(0);
            FabricLoader.getInstance().initialize(true);
            address = connect.substring(0, connect.lastIndexOf(':'));
            port = Integer.parseInt(connect.substring(connect.lastIndexOf(':') + 1));
        }
        Path gameDir = Files.createDirectories(FabricLoader.getInstance().getGameDir());
        Minecraft mc = new Minecraft(gameDir.toFile(), 960, 540);
        ClientWindow window = GraphicsEnvironment.isHeadless() ? null : new ClientWindow(mc, "universemod - " + name);
        mc.start(window == null ? null : window::showFrame);
        if (integrated != null) mc.setSingleplayerServer(integrated.server());
        PlainClient link = PlainClient.connect(address, port, name);
        mc.call(() -> {
            mc.connect(link, name);
            return null;
        });
        BufferedReader chat = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = chat.readLine()) != null; ) {
            String typed = line.trim();
            if (!typed.isEmpty()) mc.execute(() -> mc.sendChat(typed));
        }
        if (window == null) System.exit(0);
        Thread.currentThread().join();
    }
}
