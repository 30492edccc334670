// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The three kinds of block the stand-in's plain terrain holds. */
public final class BlockState {
    public static final BlockState AIR = new BlockState("air", false, true);
    public static final BlockState STONE = new BlockState("stone", true, true);
    public static final BlockState WATER = new BlockState("water", false, false);

    private final String name;
    private final boolean solid;
    private final FluidState fluid;

    private BlockState(String name, boolean solid, boolean dry) {
        this.name = name;
        this.solid = solid;
        this.fluid = new FluidState(dry);
    }

    public boolean blocksMotion() { return solid; }
    public FluidState getFluidState() { return fluid; }
    public boolean isSuffocating(Level level, BlockPos pos) { return solid; }

    @Override public String toString() { return name; }

    public record FluidState(boolean isEmpty) {
    }
}
