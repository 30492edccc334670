package dravedex.mod.client;

import dravedex.mod.TestWorld;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.PlainClient;

/** A test world's server with a client connected to it as "Alice", driven on the client's render thread. */
public record TestClient(TestWorld world, Minecraft mc, PlainClient link) implements AutoCloseable {

    public static TestClient start() throws IOException {
        TestWorld world = TestWorld.start();
        Minecraft mc = new Minecraft(Files.createDirectories(world.dir().resolve("client")).toFile(), 960, 540);
        mc.start(null);
        PlainClient link = world.connect("Alice");
        mc.call(() -> {
            mc.connect(link, "Alice");
            return null;
        });
        return new TestClient(world, mc, link);
    }

    public <T> T call(Supplier<T> work) {
        return mc.call(work);
    }

    public Screen screen() {
        return mc.screen;
    }

    public BufferedImage frame() {
        return mc.call(mc::renderFrame);
    }

    public void click(double x, double y) {
        mc.call(() -> {
            mc.mouseX = (int) x;
            mc.mouseY = (int) y;
            MouseButtonEvent e = new MouseButtonEvent(x, y, 0);
            mc.screen.mouseClicked(e, false);
            return mc.screen != null && mc.screen.mouseReleased(e);
        });
    }

    public void key(int glfwKey) {
        mc.call(() -> mc.screen.keyPressed(new KeyEvent(glfwKey, 0, 0)));
    }

    @Override
    public void close() throws IOException {
        link.close();
        world.close();
    }
}
