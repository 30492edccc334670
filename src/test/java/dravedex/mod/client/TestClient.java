/*
 * Starts a test world, gives the client a game directory inside it, joins the world's server as
 * Alice and then drives that client from test code. Screen input and frame drawing go through call
 * or run, so they run on the client's render thread. start is the only way to build one, and it
 * starts the client and connects before returning. hover sets the mouse position that click and
 * clickText then use. settle draws several frames and checks their text before shows and clickText
 * search it. close hands off to the world's close.
 */
package dravedex.mod.client;

import dravedex.mod.TestWorld;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.PlainClient;

/** A test world's server with a client joined as "Alice", driven on the client's render thread. */
public final class TestClient implements AutoCloseable {
    public final TestWorld world;
    public final Minecraft mc;
    /**
     * Reassigned by each connect call, so it holds the link of the latest join.
     */
    public PlainClient link;

    private TestClient(TestWorld world, Minecraft mc) {
        this.world = world;
        this.mc = mc;
    }

    public static TestClient start() throws IOException {
        TestWorld world = TestWorld.start();
        TestClient c = new TestClient(world,
                new Minecraft(Files.createDirectories(world.dir().resolve("client")).toFile(), 960, 540));
        // The client is started before connect, which hands its join to the client through run.
        c.mc.start(null);
        c.connect();
        return c;
    }

    /** (Re)joins the server as Alice. */
    public void connect() throws IOException {
        link = world.connect("Alice");
        // world.connect gives the link for Alice, and the client-side join is sent through run so
        // it happens on the render thread.
        run(() -> mc.connect(link, "Alice"));
    }

    public Path gameDir() {
        return mc.gameDirectory.toPath();
    }

    public <T> T call(Supplier<T> work) {
        return mc.call(work);
    }

    public void run(Runnable work) {
        // mc.call takes a Supplier, so the Runnable is wrapped in one that returns null.
        mc.call(() -> {
            work.run();
            return null;
        });
    }

    public Screen screen() {
        return mc.screen;
    }

    /** Draws a few frames (the map moves towards its target as it draws), then the texts of the last. */
    public List<GuiGraphicsExtractor.Drawn> settle() {
        for (int i = 0; i < 4; i++) frame();
        // Only the text of the fourth frame is kept; earlier frames only move the map towards its
        // target.
        List<GuiGraphicsExtractor.Drawn> texts = mc.frameText;
        for (GuiGraphicsExtractor.Drawn d : texts) {
            // Fails on any lowercase word followed by ".universemod.", for example
            // "gui.universemod.title", but passes drawn text such as "Planet X".
            if (d.text().matches(".*\\b[a-z]+\\.universemod\\..*")) throw new AssertionError("Raw translation key drawn: " + d.text());
        }
        return texts;
    }

    public BufferedImage frame() {
        return mc.call(mc::renderFrame);
    }

    public boolean shows(String text) {
        return settle().stream().anyMatch(d -> d.text().contains(text));
    }

    public void hover(double x, double y) {
        run(() -> {
            mc.mouseX = (int) x;
            mc.mouseY = (int) y;
        });
    }

    /** A left click (press and release) at x, y. */
    public void click(double x, double y) {
        hover(x, y);
        run(() -> {
            // Button 0 is the left button, and the same event serves both press and release.
            MouseButtonEvent e = new MouseButtonEvent(x, y, 0);
            mc.screen.mouseClicked(e, false);
            // The click may close the screen and leave mc.screen null, so the release is sent only
            // if a screen is still open.
            if (mc.screen != null) mc.screen.mouseReleased(e);
        });
    }

    /** Clicks the middle of the text drawn exactly as {@code text} in the last frame. */
    public void clickText(String text) {
        GuiGraphicsExtractor.Drawn d = settle().stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("No '" + text + "' drawn"));
        // Targets the horizontal middle and 4 pixels below the top; for text drawn at x 100 with
        // width 40, the click lands at x 120.
        click(d.x() + d.width() / 2.0, d.y() + 4);
    }

    public void key(int glfwKey) {
        run(() -> mc.screen.keyPressed(new KeyEvent(glfwKey, 0, 0)));
    }

    public void type(String text) {
        // Each code point becomes its own char event, so a character outside the Basic
        // Multilingual Plane is sent once, not as two surrogate halves.
        run(() -> text.codePoints().forEach(cp -> mc.screen.charTyped(new CharacterEvent(cp))));
    }

    @Override
    public void close() throws IOException {
        world.close();
    }
}
