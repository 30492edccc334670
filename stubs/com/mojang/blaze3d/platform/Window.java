// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package com.mojang.blaze3d.platform;

/** The game window's size in pixels. */
public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
