/*
 * Hooks the head of BaseFireBlock.inPortalDimension so that fire lit in a planet dimension can
 * open a nether portal. The hook only adds the planet check, and the vanilla test still runs
 * whenever it does not set a result.
 */
package dravedex.mod.mixin;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BaseFireBlock.class)
public class BaseFireBlockMixin {

    /** Treat planet Overworld/Nether dimensions as portal dimensions so a
     *  nether portal can be lit there. */
    @Inject(method = "inPortalDimension", at = @At("HEAD"), cancellable = true)
    private static void universemod$allowPlanetPortals(Level level, CallbackInfoReturnable<Boolean> cir) {
        TwoSixTwo_Arskiz.PlanetLocation loc = TwoSixTwo_Arskiz.parsePlanet(level.dimension().identifier());
        // Null means the dimension is not a planet, and other planet kinds also fall through to
        // vanilla.
        if (loc != null && (loc.kind() == TwoSixTwo_Arskiz.PlanetKind.OVERWORLD
                || loc.kind() == TwoSixTwo_Arskiz.PlanetKind.NETHER)) {
            cir.setReturnValue(true);
        }
    }
}
