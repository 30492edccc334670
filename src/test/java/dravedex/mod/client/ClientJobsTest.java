package dravedex.mod.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dravedex.mod.client.galaxy.GalaxyMapScreen;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ClientJobsTest {

    @Test
    void usingTheGalaxyMapOpensTheMap() throws Exception {
        try (TestClient c = TestClient.start()) {
            c.call(() -> {
                c.mc().useItem();
                return null;
            });
            assertInstanceOf(GalaxyMapScreen.class, c.screen());
            c.frame();
            Thread.sleep(300);
            ImageIO.write(c.frame(), "png", new File("/tmp/map.png"));
        }
    }
}
