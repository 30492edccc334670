// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class KeyboardHandler {
    private volatile String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
            } catch (IllegalStateException | java.awt.HeadlessException ignored) {
                // no system clipboard: the text stays in this handler
            }
        }
    }

    public String getClipboard() { return clipboard; }
}
