// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.opengl.GlTextureView;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import net.minecraft.resources.Identifier;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

/** Draws a screen's fills, gradients, text and textures into a frame with Java2D. */
public class GuiGraphicsExtractor {
    private final Graphics2D g;
    /** Every text drawn in this frame, where it was drawn: what a reader of the frame sees. */
    public final java.util.List<Drawn> drawn = new java.util.ArrayList<>();

    public record Drawn(String text, int x, int y, int width) {
    }

    public GuiGraphicsExtractor(Graphics2D g) {
        this.g = g;
        g.setFont(Font.AWT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(color(argb));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
        g.setPaint(new GradientPaint(0, y0, color(argbTop), 0, y1, color(argbBottom)));
        g.fillRect(x0, y0, x1 - x0, y1 - y0);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        drawn.add(new Drawn(text, x, y, font.width(text)));
        g.setColor(color(argb));
        g.drawString(text, x, y + 8);
    }

    public void centeredText(Font font, String text, int cx, int y, int argb) {
        text(font, text, cx - font.width(text) / 2, y, argb);
    }

    /** Draws a GL texture, read back from the GPU (rows bottom-up), over the rectangle. */
    public void blit(GpuTextureView view, GpuSampler sampler, int x0, int y0, int x1, int y1,
                     float u0, float u1, float v0, float v1) {
        int w = view.getWidth();
        int h = view.getHeight();
        ByteBuffer pixels = MemoryUtil.memAlloc(w * h * 4);
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, ((GlTextureView) view).glId());
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = ((h - 1 - y) * w + x) * 4;
                    image.setRGB(x, y, (pixels.get(i + 3) & 0xFF) << 24 | (pixels.get(i) & 0xFF) << 16
                            | (pixels.get(i + 1) & 0xFF) << 8 | (pixels.get(i + 2) & 0xFF));
                }
            }
            g.drawImage(image, x0, y0, x1, y1, (int) (u0 * w), (int) (v0 * h), (int) (u1 * w), (int) (v1 * h), null);
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    /** Draws a region of a texture; textures (player skins) are blank here, so a grey square. */
    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        fill(x, y, x + width, y + height, 0xFF808080);
    }
}
