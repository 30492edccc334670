// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package com.mojang.blaze3d.textures;

public abstract class GpuTextureView {
    public abstract int getWidth();
    public abstract int getHeight();
}
