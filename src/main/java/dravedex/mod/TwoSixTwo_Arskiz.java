/*
 * Sets up the mod's server side at startup: items, travel data and config first, then a reload of
 * planet dimensions once the server starts, a first-join handler, chat commands, and the
 * client/server payload types with their receivers. Each receiver copies what it needs from the
 * payload and queues the real work with the server's execute. The second half defines how a
 * planet's world seed and layer become a dimension id (planetDimensionId, planetNetherId,
 * planetEndId) and how parsePlanet turns such an id back into seed and layer. Chat commands, the
 * player-location list and planetSeedFromId all read ids through parsePlanet.
 */
package dravedex.mod;

import dravedex.mod.item.ModItems;
import dravedex.mod.net.DiscoveryInfoPacket;
import dravedex.mod.net.JoinPlayerPacket;
import dravedex.mod.net.PingFocusPacket;
import dravedex.mod.net.PingListPacket;
import dravedex.mod.net.PlayerLocationsPacket;
import dravedex.mod.net.RequestDiscoveryPacket;
import dravedex.mod.net.RequestPlayersPacket;
import dravedex.mod.net.ReturnHomePacket;
import dravedex.mod.net.ShareBeaconPacket;
import dravedex.mod.net.TravelToPlanetPacket;
import dravedex.mod.universe.NameGenerator;
import dravedex.mod.universe.UniverseMath;
import dravedex.mod.world.DiscoveryData;
import dravedex.mod.world.PlanetDimensionManager;
import dravedex.mod.world.PlayerTravelData;
import dravedex.mod.world.SpacePingTracker;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoSixTwo_Arskiz implements ModInitializer {
    public static final String MOD_ID = "universemod";

    /** Tag marking players who have already received their Galaxy Map. */
    private static final String GOT_MAP_TAG = "dravedex_got_galaxy_map";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Every id this mod creates lives in the universemod namespace, which parsePlanet checks first
     * when it decides whether a dimension is a planet.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        ModItems.init();
        PlayerTravelData.init();
        // Reads the properties file, or writes it with the default limit if it is missing, so the
        // planet-limit command below starts from the saved value.
        ModConfig.load();
        // The handler gets the started server as its argument, so it runs once per server start
        // rather than once per mod load.
        ServerLifecycleEvents.SERVER_STARTED.register(PlanetDimensionManager::reloadExisting);
        // Give the Galaxy Map to each player the first time they join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            // The tag is stored on the player, so the map is handed out once per player; it is
            // added before the item so the check is already marked even if giving the item goes
            // wrong.
            if (!player.entityTags().contains(GOT_MAP_TAG)) {
                player.addTag(GOT_MAP_TAG);
                ItemStack map = new ItemStack(ModItems.GALAXY_MAP);
                // addItem returns false when the stack does not fit, and the map is then dropped
                // at the player instead of being lost.
                if (!player.addItem(map)) {
                    player.drop(map, false);
                }
                LOGGER.info("Gave the Galaxy Map to {}.", player.getName().getString());
            }
            // Check the player's spawn position on the server thread.
            server.execute(() -> PlanetDimensionManager.ensureSafeSpawn(player));
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Replies only to the calling player; getPlayerOrException makes the command fail when
            // run from a non-player source such as the console.
            dispatcher.register(Commands.literal("locate-verse")
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        ServerPlayer player = src.getPlayerOrException();
                        ServerLevel level = player.level();
                        // On a planet dimension, report the planet's own seed rather than the level seed.
                        PlanetLocation here = parsePlanet(level.dimension().identifier());
                        // parsePlanet returns the unsalted planet seed for all three layers, so in
                        // a planet's Nether or End this reports the same place and seed as on its
                        // overworld layer.
                        long seed = here != null ? here.seed() : level.getSeed();
                        String[] loc = NameGenerator.locate(seed);
                        // Plain text with no section-sign colour codes, used only as the clipboard
                        // contents of the copy button.
                        String plain = "Cluster: " + loc[0] + "\nGalaxy: " + loc[1]
                                + "\nSystem: " + loc[2] + "\nPlanet: " + loc[3]
                                + "\nSeed: " + seed;
                        Component copyButton = Component.literal("[Copy to clipboard]")
                                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withBold(true)
                                        .withClickEvent(new ClickEvent.CopyToClipboard(plain))
                                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                                "Copy your location and seed"))));
                        // Indexes 0 to 3 of the locate result are shown as cluster, galaxy, system
                        // and planet, in the same order as the plain copy.
                        Component msg = Component.literal("§b§lYou are in the universe at:\n"
                                        + "§7Cluster: §f" + loc[0] + "\n"
                                        + "§7Galaxy: §f" + loc[1] + "\n"
                                        + "§7System: §f" + loc[2] + "\n"
                                        + "§7Planet: §f" + loc[3] + "\n"
                                        + "§7Seed: §f" + seed + "\n")
                                .append(copyButton);
                        src.sendSuccess(() -> msg, false);
                        return 1;
                    }));

            // Return home (back to the overworld) from any planet.
            dispatcher.register(Commands.literal("return-home")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        PlanetDimensionManager.returnHome(player);
                        return 1;
                    }));

            // View / change the per-player planet-visit limit (persisted to universemod.properties).
            dispatcher.register(Commands.literal("universe-config")
                    .then(Commands.literal("planet-limit")
                            .executes(ctx -> {
                                // Reading the limit needs no permission; a value of 0 or less is
                                // shown as unlimited.
                                int limit = ModConfig.maxPlanetsPerPlayer();
                                String msg = (limit > 0)
                                        ? "§bPlanet-visit limit: §e" + limit + "§b per player."
                                        : "§bPlanet-visit limit: §eunlimited§b.";
                                ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
                                return 1;
                            })
                            .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                    .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                                    .executes(ctx -> {
                                        // The argument is bounded below by 0 and needs gamemaster
                                        // permission, so from chat the limit can only be cleared
                                        // (0) or set positive, never negative.
                                        int count = IntegerArgumentType.getInteger(ctx, "count");
                                        ModConfig.setMaxPlanetsPerPlayer(count);
                                        String msg = (count > 0)
                                                ? "§aPlanet-visit limit set to §e" + count + "§a per player."
                                                : "§aPlanet-visit limit set to §eunlimited§a.";
                                        // Passing true also reports the change to other operators,
                                        // unlike the read-only reply above.
                                        ctx.getSource().sendSuccess(() -> Component.literal(msg), true);
                                        return 1;
                                    }))));
        });

        // Travel request (client -> server).
        PayloadTypeRegistry.serverboundPlay().register(TravelToPlanetPacket.TYPE, TravelToPlanetPacket.CODEC);
        // The seed and other travel fields are used inside PlanetDimensionManager.travel; this
        // receiver only captures the player and queues the call.
        ServerPlayNetworking.registerGlobalReceiver(TravelToPlanetPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> PlanetDimensionManager.travel(player, payload));
        });

        // Return-home request (client -> server): send the player back to the overworld.
        PayloadTypeRegistry.serverboundPlay().register(ReturnHomePacket.TYPE, ReturnHomePacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ReturnHomePacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> PlanetDimensionManager.returnHome(player));
        });

        // Player-location list (server -> client) + request (client -> server).
        PayloadTypeRegistry.clientboundPlay().register(PlayerLocationsPacket.TYPE, PlayerLocationsPacket.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestPlayersPacket.TYPE, RequestPlayersPacket.CODEC);
        // The request carries nothing that is read here; any player can ask and receives the full
        // list.
        ServerPlayNetworking.registerGlobalReceiver(RequestPlayersPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> sendPlayerLocations(player));
        });
        PayloadTypeRegistry.serverboundPlay().register(JoinPlayerPacket.TYPE, JoinPlayerPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(JoinPlayerPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            String uuid = payload.targetUuid();
            context.server().execute(() -> {
                // Any IllegalArgumentException is swallowed, including one from UUID.fromString on
                // a malformed string, so a bad request ends with no reply to the client.
                try { PlanetDimensionManager.joinPlayer(player, UUID.fromString(uuid)); }
                catch (IllegalArgumentException ignored) { /* malformed uuid */ }
            });
        });

        // Beacon: a player shared a location -> announce it in chat to everyone.
        PayloadTypeRegistry.serverboundPlay().register(ShareBeaconPacket.TYPE, ShareBeaconPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ShareBeaconPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Values are read from the payload before the task is queued, so the queued lambda
            // only holds plain values.
            long seed = payload.planetWorldSeed();
            String planetName = payload.planetName();
            context.server().execute(() -> broadcastBeacon(player, seed, planetName));
        });

        // Discovery: look up who discovered a planet.
        PayloadTypeRegistry.clientboundPlay().register(DiscoveryInfoPacket.TYPE, DiscoveryInfoPacket.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestDiscoveryPacket.TYPE, RequestDiscoveryPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestDiscoveryPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            long seed = payload.planetWorldSeed();
            context.server().execute(() -> {
                ServerLevel overworld = context.server().overworld();
                // Discovery records live in the overworld's data storage, so one table serves
                // every dimension; computeIfAbsent creates it if the world has none yet.
                DiscoveryData dd = overworld.getDataStorage().computeIfAbsent(DiscoveryData.TYPE);
                String who = dd.discoverer(seed);
                // A planet with no recorded discoverer is sent as an empty string, so the packet
                // never carries null.
                ServerPlayNetworking.send(player, new DiscoveryInfoPacket(seed, who == null ? "" : who));
            });
        });

        // Space ping: the client reports its current focus; tracked per player and dropped on disconnect.
        PayloadTypeRegistry.clientboundPlay().register(PingListPacket.TYPE, PingListPacket.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PingFocusPacket.TYPE, PingFocusPacket.CODEC);
        // Each report replaces the tracked focus for that player; the disconnect handler below
        // removes the entry so players who have left do not stay tracked.
        ServerPlayNetworking.registerGlobalReceiver(PingFocusPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            int level = payload.level();
            long cluster = payload.cluster();
            long galaxyLocal = payload.galaxyLocal();
            context.server().execute(() -> SpacePingTracker.update(player, level, cluster, galaxyLocal));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                server.execute(() -> SpacePingTracker.remove(handler.player)));

        LOGGER.info("UniverseMod initialized.");
    }

    /** Broadcasts a beacon announcement (clickable planet name) in the server chat for all players. */
    private static void broadcastBeacon(ServerPlayer sharer, long seed, String planetName) {
        MinecraftServer server = sharer.level().getServer();
        // Returns without a message if the player's level has no server; formatting codes are
        // stripped from the client-supplied name, so it cannot restyle the chat line, and clicking
        // it runs verse-goto with the seed.
        if (server == null) return;
        // Hover + click runs /verse-goto for this planet.
        Component name = Component.literal(ChatFormatting.stripFormatting(planetName))
                .withStyle(s -> s.withColor(ChatFormatting.AQUA).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/verse-goto " + seed))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                "Click to view this planet on your galaxy map"))));
        // The section-sign reset after the sharer's name keeps the gold colour from running into
        // the planet name and the closing mark.
        Component msg = Component.literal("§e★ §6" + sharer.getName().getString() + "§r shared a space beacon to planet ")
                .append(name)
                .append(Component.literal("§r!"));
        // Sent as a system message to every online player, including the sharer.
        server.getPlayerList().broadcastSystemMessage(msg, false);
    }

    /** Replies to a location request with every player's current dimension + a readable place name. */
    private static void sendPlayerLocations(ServerPlayer requester) {
        MinecraftServer server = requester.level().getServer();
        if (server == null) return;
        // One entry per online player, the requester included, with uuid, name, raw dimension id
        // and the label from locationLabel.
        List<PlayerLocationsPacket.Entry> entries = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ResourceKey<Level> dim = p.level().dimension();
            entries.add(new PlayerLocationsPacket.Entry(
                    p.getUUID().toString(), p.getName().getString(),
                    dim.identifier().toString(), locationLabel(dim)));
        }
        ServerPlayNetworking.send(requester, new PlayerLocationsPacket(entries));
    }

    /** Human-readable location for a dimension, using the procedural planet name when applicable. */
    private static String locationLabel(ResourceKey<Level> dim) {
        // Planet dimensions are named from the unsalted seed, so all three layers of one planet
        // show the same planet name with a layer suffix.
        PlanetLocation loc = parsePlanet(dim.identifier());
        if (loc != null) {
            String planet = NameGenerator.locate(loc.seed())[3];
            return switch (loc.kind()) {
                case OVERWORLD -> "Planet " + planet;
                case NETHER -> "Planet " + planet + " (Nether)";
                case END -> "Planet " + planet + " (End)";
            };
        }
        // Vanilla dimensions get fixed labels; any other dimension falls back to the path of its
        // id, e.g. a dimension with id example:moon is shown as moon.
        if (dim == Level.OVERWORLD) return "Home world";
        if (dim == Level.NETHER) return "The Nether";
        if (dim == Level.END) return "The End";
        return dim.identifier().getPath();
    }

    // Id encoding: each planet has three dimensions — overworld, Nether-layer, End-layer — keyed by
    // its world seed (kept separate via distinct ids). Negative seeds are prefixed with "n" so they
    // survive unsigned encoding; an unsigned long never starts with 'n', so it's unambiguous.

    private static String enc(long seed) {
        // For seed -5 this gives "n5" and for 42 it gives "42"; Long.MIN_VALUE negates to itself
        // and becomes "n9223372036854775808", which parsePlanet reads back as Long.MIN_VALUE.
        return seed < 0 ? "n" + Long.toUnsignedString(-seed) : Long.toUnsignedString(seed);
    }

    /** Dimension id for a planet's OVERWORLD layer. */
    public static Identifier planetDimensionId(long seed) {
        // Seed -5 gives universemod:planet_n5; the Nether and End ids below add _nether or _end to
        // the same stem.
        return id("planet_" + enc(seed));
    }

    /** Dimension id for a planet's NETHER layer ({@code planet_<seed>_nether}). */
    public static Identifier planetNetherId(long seed) {
        return id("planet_" + enc(seed) + "_nether");
    }

    /** Dimension id for a planet's END layer ({@code planet_<seed>_end}). */
    public static Identifier planetEndId(long seed) {
        return id("planet_" + enc(seed) + "_end");
    }

    /** Which of a planet's three dimensions an id refers to. */
    public enum PlanetKind { OVERWORLD, NETHER, END }

    /** A planet dimension: its owning world seed + which layer it is. */
    public record PlanetLocation(long seed, PlanetKind kind) {}

    /**
     * Parses any planet id (overworld, nether, or end) into its {@link PlanetLocation}, or returns
     * {@code null} if {@code dimensionId} is not a planet dimension.
     */
    public static PlanetLocation parsePlanet(Identifier dimensionId) {
        // Only ids in this mod's namespace with the planet_ prefix are considered; anything else,
        // vanilla dimensions included, returns null.
        if (!MOD_ID.equals(dimensionId.getNamespace())) return null;
        String path = dimensionId.getPath();
        if (!path.startsWith("planet_")) return null;
        String rest = path.substring("planet_".length());
        // With neither suffix the id is the overworld layer; the suffix is cut before the number
        // is parsed, e.g. planet_n5_nether leaves n5 with kind NETHER.
        PlanetKind kind = PlanetKind.OVERWORLD;
        if (rest.endsWith("_nether")) {
            kind = PlanetKind.NETHER;
            rest = rest.substring(0, rest.length() - "_nether".length());
        } else if (rest.endsWith("_end")) {
            kind = PlanetKind.END;
            rest = rest.substring(0, rest.length() - "_end".length());
        }
        try {
            // A leading n marks a negative seed; the remaining digits are read as unsigned and
            // negated, so n5 becomes -5.
            boolean negative = rest.startsWith("n");
            if (negative) rest = rest.substring(1);
            // Throws NumberFormatException for leftover text such as 5_end_nether or an empty
            // string, which is caught below and turned into null.
            long v = Long.parseUnsignedLong(rest);
            return new PlanetLocation(negative ? -v : v, kind);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The key seed of a planet dimension: the overworld layer uses the planet seed itself, the
     * Nether and End layers a salted mix of it. Returns {@code null} if {@code dimensionId} is not
     * a planet dimension.
     */
    public static Long planetSeedFromId(Identifier dimensionId) {
        // Unlike parsePlanet, this returns the seed a layer is keyed by; the boxed result is null
        // for non-planet ids, so callers must check before unboxing.
        PlanetLocation loc = parsePlanet(dimensionId);
        if (loc == null) return null;
        // The overworld layer keeps the planet seed while the other two layers XOR in their own
        // salt and pass through mix64, so the three layers of a planet get different seeds.
        return switch (loc.kind()) {
            case OVERWORLD -> loc.seed();
            case NETHER -> UniverseMath.mix64(loc.seed() ^ NETHER_SALT);
            case END -> UniverseMath.mix64(loc.seed() ^ END_SALT);
        };
    }

    /**
     * XOR-ed into the planet seed before mix64 to give the Nether layer a seed distinct from the
     * planet's overworld layer.
     */
    private static final long NETHER_SALT = 0x4E45544845L; // "NETHE"
    /**
     * Plays the same role for the End layer; it differs from NETHER_SALT, so a planet's Nether and
     * End layers are mixed from different inputs.
     */
    private static final long END_SALT = 0x454E44L;        // "END"
}
