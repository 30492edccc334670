// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTextureView;

/** A view of one OpenGL texture. */
public class GlTextureView extends GpuTextureView {
    private final int id;
    private final int width;
    private final int height;

    public GlTextureView(int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public int glId() { return id; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
