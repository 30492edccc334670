package dravedex.mod.universe;

import java.util.HashMap;
import java.util.Map;

/**
 * Reversible name for an id: the scrambled low (syllables*8) bits of the id are encoded as N plain
 * syllables. Each syllable: [onset consonant][vowel nucleus]; 32 onset × 8 nucleus = 256, i.e. one
 * byte per syllable. The scrambler is a reversible bijection modulo 2^bits (mult. + xor + mult.).
 */
public final class NameCodec {
    private NameCodec() {}

    private static final String[] ONSET = {
        "b","c","d","f","g","h","j","k","l","m","n","p","r","s","t","v","w","z",
        "br","dr","fr","gr","kr","pr","tr","st","sp","sk","th","sh","ch","vr"
    };
    private static final String[] NUCLEUS = {"a","e","i","o","u","ae","io","ou"};
    /**
     * Must stay exactly 256 so one syllable holds one byte. Changing either table changes every
     * name and stops earlier names from decoding.
     */
    public static final int BASE = ONSET.length * NUCLEUS.length; // 32*8 = 256
    private static final Map<String, Integer> ONSET_IX = new HashMap<>();
    private static final Map<String, Integer> NUCLEUS_IX = new HashMap<>();
    static {
        for (int i = 0; i < ONSET.length; i++) ONSET_IX.put(ONSET[i], i);
        for (int i = 0; i < NUCLEUS.length; i++) NUCLEUS_IX.put(NUCLEUS[i], i);
    }
    private static boolean isVowel(char c) {
        return c=='a'||c=='e'||c=='i'||c=='o'||c=='u';
    }

    // Reversible bijection modulo 2^bits: multiply by an odd number, xor with a constant, multiply
    // by an odd number.
    private static final long MULT1 = 0x9E3779B97F4A7C15L; // odd
    private static final long MULT2 = 0xD1B54A32D192ED03L; // odd
    private static final long XORK   = 0xC2B2AE3D27D4EB4FL;
    private static long maskOf(int bits) { return bits >= 64 ? ~0L : ((1L << bits) - 1); }
    /**
     * Each Newton step doubles the correct low bits. For odd k, k*k ≡ 1 mod 8 gives 3 bits to
     * start, then 6, 12, 24, 48, 96, so six steps cover 64.
     */
    private static long modInverse(long k) { // inverse mod 2^64 of an odd k (Newton)
        long x = k; for (int i=0;i<6;i++) x *= 2 - k*x; return x;
    }
    /**
     * Only the low bits survive. With 2 syllables, bits=16 and the mask is 0xFFFF, so higher id
     * bits are dropped and decode returns at most 16 bits.
     */
    private static long scramble(long v, int bits){ long m=maskOf(bits);
        v &= m; v=(v*MULT1)&m; v^=(XORK&m); v=(v*MULT2)&m; return v&m; }
    private static long unscramble(long v,int bits){ long m=maskOf(bits);
        v &= m; v=(v*modInverse(MULT2))&m; v^=(XORK&m); v=(v*modInverse(MULT1))&m; return v&m; }

    public static String encode(long value, int syllables) {
        String[] parts = new String[syllables];
        long v = scramble(value, syllables << 3);
        // Filled from the last syllable backwards, so the most significant digit comes first. This
        // matches decode, which multiplies by BASE from left to right.
        for (int i = syllables-1; i >= 0; i--) {
            int digit = (int) Long.remainderUnsigned(v, BASE);
            v = Long.divideUnsigned(v, BASE);
            int o = digit / NUCLEUS.length, n = digit % NUCLEUS.length;
            parts[i] = ONSET[o] + NUCLEUS[n];
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        // syllables must be at least 1, or setCharAt on the empty builder throws. The case change
        // is harmless because decode lowercases.
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    public static Long decode(String name, int syllables) {
        if (name == null) return null;
        String s = name.trim().toLowerCase();
        if (s.isEmpty()) return null;
        int idx = 0; long value = 0;
        for (int k = 0; k < syllables; k++) {
            // Onset is a run of non-vowel letters and nucleus a run of vowels. The greedy split
            // accepts a syllable only if each run is exactly a table entry.
            int c0 = idx; while (idx < s.length() && !isVowel(s.charAt(idx)) && Character.isLetter(s.charAt(idx))) idx++;
            String onset = s.substring(c0, idx);
            int v0 = idx; while (idx < s.length() && isVowel(s.charAt(idx))) idx++;
            String nucleus = s.substring(v0, idx);
            Integer oi = ONSET_IX.get(onset), ni = NUCLEUS_IX.get(nucleus);
            if (oi == null || ni == null) return null;
            value = value * BASE + (oi * NUCLEUS.length + ni);
        }
        // Leftover text means extra syllables or stray characters, so the name is rejected rather
        // than cut short.
        if (idx != s.length()) return null;
        return unscramble(value, syllables << 3);
    }
}
