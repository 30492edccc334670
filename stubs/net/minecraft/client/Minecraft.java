// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client;

import static org.lwjgl.glfw.GLFW.*;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.PlainClient;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.lwjgl.opengl.GL;

/**
 * The client: a render thread that holds a GL context and runs the client's tasks, received
 * packets and frames in turn; the current screen, the local player, the connection and the chat.
 */
public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    public volatile Screen screen;
    /** Every chat line shown, as plain text. */
    public final List<String> chatLog = new CopyOnWriteArrayList<>();
    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private ClientPacketListener connection;
    private PlainClient link;
    private MinecraftServer singleplayerServer;
    private Thread renderThread;
    private volatile Runnable onFrame;
    /** The texts of the last frame drawn. */
    public volatile List<GuiGraphicsExtractor.Drawn> frameText = List.of();
    public int mouseX;
    public int mouseY;

    public Minecraft(File gameDirectory, int width, int height) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height);
        instance = this;
        // Client commands are registered once, here, with null as the build context, unlike Fabric
        // API, which gives each listener a real CommandBuildContext; a listener that reads it gets
        // null.
        for (ClientCommandRegistrationCallback c : ClientCommandRegistrationCallback.EVENT.listeners()) c.register(clientCommands, null);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Starts the render thread; {@code onFrame}, if given, runs after each frame (a window shows it). */
    public void start(Runnable onFrame) {
        this.onFrame = onFrame;
        CompletableFuture<Void> ready = new CompletableFuture<>();
        renderThread = new Thread(() -> {
            try {
                createGlContext();
                ready.complete(null);
            } catch (Throwable t) {
                ready.completeExceptionally(t);
                return;
            }
            runLoop();
        }, "Render thread");
        renderThread.setDaemon(true);
        renderThread.start();
        ready.join();
    }

    /** A hidden window's OpenGL 3.2 core context; with no display, GLFW's null platform over EGL. */
    private static void createGlContext() {
        boolean headless = System.getenv("DISPLAY") == null;
        if (headless) {
            System.setProperty("org.lwjgl.opengl.contextAPI", "EGL");
            glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_NULL);
        }
        if (!glfwInit()) throw new IllegalStateException("GLFW failed to start");
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        if (headless) glfwWindowHint(GLFW_CONTEXT_CREATION_API, GLFW_EGL_CONTEXT_API);
        long handle = glfwCreateWindow(16, 16, "universemod", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("No OpenGL 3.2 context could be made");
        glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    private void runLoop() {
        long nextFrame = 0;
        while (true) {
            try {
                runNextTask(10);
                receivePackets();
                if (onFrame != null && System.nanoTime() >= nextFrame) {
                    nextFrame = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
                    onFrame.run();
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger("client").error("Render thread task failed", e);
            }
        }
    }

    /** Joins the server over {@code link} as {@code name} (on the render thread). */
    public void connect(PlainClient link, String name) {
        this.link = link;
        this.connection = new ClientPacketListener(o -> {
            if (o instanceof String command) link.command(command);
            else link.send((CustomPacketPayload) o);
        });
        this.player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), link.uuid(), name);
        if (!link.handItem().equals("empty")) {
            player.getInventory().set(0, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(link.handItem()))));
        }
    }

    /** Handles what the server sent: chat lines are shown, payloads go to their receivers. */
    private void receivePackets() {
        if (link == null) return;
        for (Object o; (o = link.received().poll()) != null; ) {
            // A disconnect only clears the link, connection and screen and adds a chat line, where
            // Minecraft would open a disconnected screen.
            if (o == PlainClient.DISCONNECTED) {
                ClientPacketListener handler = connection;
                link = null;
                connection = null;
                setScreenAndShow(null);
                for (var l : ClientPlayConnectionEvents.DISCONNECT.listeners()) l.onPlayDisconnect(handler, this);
                chat(Component.literal("Disconnected from the server."));
                return;
            }
            if (o instanceof String line) chat(Component.literal(line));
            else ClientPlayNetworking.receive((CustomPacketPayload) o);
        }
    }

    /** A line typed in chat: a client command runs here, any other command goes to the server. */
    public void sendChat(String line) {
        // A line without a slash is refused, unlike Minecraft, which sends plain chat to the
        // server.
        if (!line.startsWith("/")) {
            chat(Component.literal("Only commands can be typed here."));
            return;
        }
        String command = line.substring(1);
        String word = command.split(" ", 2)[0];
        boolean client = clientCommands.getRoot().getChildren().stream().anyMatch(n -> n.getName().equals(word));
        if (!client) {
            if (connection != null) connection.sendCommand(line);
            return;
        }
        try {
            clientCommands.execute(command, new FabricClientCommandSource(this));
        } catch (CommandSyntaxException e) {
            chat(Component.literal(e.getMessage()));
        }
    }

    /** The right mouse button with no screen open: uses the item in hand. */
    public void useItem() {
        if (screen != null || player == null) return;
        // Only the UseItemCallback listeners run, and the first non-PASS result stops the rest;
        // unlike Minecraft, when every listener passes no vanilla item use follows.
        for (UseItemCallback c : UseItemCallback.EVENT.listeners()) {
            if (c.interact(player, player.level(), InteractionHand.MAIN_HAND) != InteractionResult.PASS) return;
        }
    }

    /** Draws the current frame: the plain game view, or the open screen over it. */
    public BufferedImage renderFrame() {
        // The frame is drawn with Java2D onto an image of the window's size over a flat color,
        // unlike Minecraft, which renders through OpenGL.
        BufferedImage frame = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = frame.createGraphics();
        g2.setColor(new Color(0x3A5F8A));
        g2.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(g2);
        Screen current = screen;
        if (current != null) {
            current.extractBackground(g, mouseX, mouseY, 0F);
            current.extractRenderState(g, mouseX, mouseY, 0F);
        } else {
            ItemStack held = player == null ? ItemStack.EMPTY : player.getInventory().get(0);
            String hand = held.isEmpty() ? "nothing" : Language.getInstance().getOrDefault(
                    "item." + held.getItem().toString().replace(':', '.'));
            g.text(font, "In hand: " + hand + " (right-click to use it)", 8, 8, 0xFFFFFFFF);
            int y = window.getHeight() - 12;
            for (int i = chatLog.size() - 1; i >= 0 && y > 20; i--, y -= 10) g.text(font, chatLog.get(i), 8, y, 0xFFFFFFFF);
        }
        g2.dispose();
        frameText = g.drawn;
        return frame;
    }

    /** Shows {@code screen}, or none with null. */
    public void setScreenAndShow(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getWidth(), window.getHeight());
    }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public ClientPacketListener getConnection() { return connection; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }

    /** Shows a chat line: printed on stdout as plain text, click and copy actions included. */
    public void chat(Component message) {
        // The line goes to chatLog and stdout as plain text rather than into an in-game chat
        // widget as in Minecraft.
        String line = message.toChatLine();
        chatLog.add(line);
        System.out.println("[CHAT] " + line);
    }
}
