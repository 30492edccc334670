/*
 * Checks that NameGenerator names parse back into the numbers they were made from at four levels
 * (0 cluster, 1 galaxy, 2 system, 3 planet). It also checks that a bare number parses as a seed
 * and that nonsense or a cluster past the last gives null. Finally it checks that UniverseMath's
 * mix and planet-seed functions undo exactly.
 */
package dravedex.mod.universe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UniverseTest {

    @Test
    void namesParseBackToWhereTheyCameFrom() {
        NameGenerator.Match cluster = NameGenerator.parse(NameGenerator.clusterName(42));
        assertEquals(0, cluster.level());
        assertEquals(42, cluster.cluster());

        // galaxyId combines cluster 7 with local index 12345, and parse must recover both parts.
        NameGenerator.Match galaxy = NameGenerator.parse(NameGenerator.galaxyName(UniverseMath.galaxyId(7, 12345)));
        assertEquals(1, galaxy.level());
        assertEquals(7, galaxy.cluster());
        assertEquals(12345, galaxy.galaxyLocal());

        // Of the three inputs, only star index 555 is checked after parsing, together with the
        // whole seed.
        long sys = UniverseMath.seedFor(3, 99, 555);
        NameGenerator.Match system = NameGenerator.parse(NameGenerator.systemName(sys));
        assertEquals(2, system.level());
        assertEquals(sys, system.seed());
        assertEquals(555, system.starIndex());

        NameGenerator.Match planet = NameGenerator.parse(NameGenerator.planetName(sys, 2));
        assertEquals(3, planet.level());
        assertEquals(2, planet.planetIndex());
        assertEquals(sys, planet.seed());
    }

    @Test
    void aSeedNumberLeadsToItsSystem() {
        NameGenerator.Match m = NameGenerator.parse("-987654321");
        assertNotNull(m);
        // The number is taken as the seed of planet 0, so planet 0 of the parsed system must give
        // back -987654321.
        assertEquals(-987654321L, UniverseMath.planetSeed(m.seed(), 0));
    }

    @Test
    void nonsenseAndClustersPastTheLastGiveNoMatch() {
        assertNull(NameGenerator.parse("qqq zzz xxx"));
        // Cluster index NUM_CLUSTERS lies past the last cluster, so even a name generated for it
        // parses to null.
        assertNull(NameGenerator.parse(NameGenerator.clusterName(UniverseMath.NUM_CLUSTERS)));
    }

    @Test
    void mixAndPlanetSeedsHaveExactInverses() {
        // Zero, one, minus one, the minimum long and a wide bit pattern cover sign and all-bits
        // cases for both inverses.
        for (long v : new long[]{0L, 1L, -1L, Long.MIN_VALUE, 0x123456789ABCDEFL}) {
            assertEquals(v, UniverseMath.mix64inv(UniverseMath.mix64(v)));
            assertEquals(v, UniverseMath.systemForPlanetSeed(UniverseMath.planetSeed(v, 3), 3));
        }
    }
}
