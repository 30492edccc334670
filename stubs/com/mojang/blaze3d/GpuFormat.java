// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM
}
