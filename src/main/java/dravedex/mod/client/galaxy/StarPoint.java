package dravedex.mod.client.galaxy;

// Pre-computed star position, size, colour and brightness.
public record StarPoint(long id, double px, double py, double pz,
                        float size, int color, double brightness) {}
