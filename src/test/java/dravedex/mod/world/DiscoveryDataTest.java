/*
 * Checks DiscoveryData, which maps numeric ids to discoverer names: its codec drops entries whose
 * key is not a number, and recordIfAbsent keeps the first name recorded for an id.
 */
package dravedex.mod.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DiscoveryDataTest {

    @Test
    void codecDropsKeysThatAreNotNumbers() {
        DiscoveryData data = DiscoveryData.CODEC.decode(Map.of("-42", "Alice", "nope", "Bob"));
        assertEquals("Alice", data.discoverer(-42L));
        // Re-encoding drops the "nope" entry and writes the id key back as the string "-42".
        assertEquals(Map.of("-42", "Alice"), DiscoveryData.CODEC.encode(data));
    }

    @Test
    void theFirstDiscovererStays() {
        DiscoveryData data = new DiscoveryData(Map.of());
        data.recordIfAbsent(7L, "Alice");
        data.recordIfAbsent(7L, "Bob");
        assertEquals("Alice", data.discoverer(7L));
        assertNull(data.discoverer(8L));
    }
}
