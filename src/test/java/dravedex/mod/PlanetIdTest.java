/*
 * Checks that planet dimension ids and parsePlanet agree: an id built for a seed and layer parses
 * back to the same PlanetLocation. Ids in another namespace, or without a number after planet_,
 * give null.
 */
package dravedex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class PlanetIdTest {

    @Test
    void planetIdsParseBackForANegativeSeed() {
        long seed = -5L;
        // A negative seed is written with an n prefix, so -5 becomes planet_n5 in the path.
        assertEquals("universemod:planet_n5_nether", TwoSixTwo_Arskiz.planetNetherId(seed).toString());
        assertEquals(new TwoSixTwo_Arskiz.PlanetLocation(seed, TwoSixTwo_Arskiz.PlanetKind.OVERWORLD),
                TwoSixTwo_Arskiz.parsePlanet(TwoSixTwo_Arskiz.planetDimensionId(seed)));
        assertEquals(new TwoSixTwo_Arskiz.PlanetLocation(seed, TwoSixTwo_Arskiz.PlanetKind.NETHER),
                TwoSixTwo_Arskiz.parsePlanet(TwoSixTwo_Arskiz.planetNetherId(seed)));
        // Long.MIN_VALUE, whose negation overflows a long, must still come back unchanged.
        assertEquals(new TwoSixTwo_Arskiz.PlanetLocation(Long.MIN_VALUE, TwoSixTwo_Arskiz.PlanetKind.END),
                TwoSixTwo_Arskiz.parsePlanet(TwoSixTwo_Arskiz.planetEndId(Long.MIN_VALUE)));
    }

    @Test
    void otherNamespacesAndNonNumbersAreNoPlanet() {
        assertNull(TwoSixTwo_Arskiz.parsePlanet(Identifier.fromNamespaceAndPath("other", "planet_5")));
        assertNull(TwoSixTwo_Arskiz.parsePlanet(TwoSixTwo_Arskiz.id("planet_abc")));
        assertNull(TwoSixTwo_Arskiz.parsePlanet(TwoSixTwo_Arskiz.id("planet_")));
    }
}
