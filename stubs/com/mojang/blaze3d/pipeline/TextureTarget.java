// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.opengl.GlTextureView;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.lwjgl.opengl.GL11;

/** An RGBA8 OpenGL texture of the given size; needs the render thread's GL context. */
public class TextureTarget {
    private int texture;
    private int width;
    private int height;

    public TextureTarget(String label, int width, int height, boolean useDepth, GpuFormat format) {
        texture = GL11.glGenTextures();
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
    }

    public GpuTextureView getColorTextureView() {
        return new GlTextureView(texture, width, height);
    }

    public void destroyBuffers() {
        GL11.glDeleteTextures(texture);
    }
}
