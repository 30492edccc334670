/*
 * Sets up the client side of the mod: using the galaxy map item opens the map screen, and three
 * server packet receivers fill client caches (ServerPlayers, Discoveries, SpacePings). On
 * disconnect, Discoveries and SpacePings are cleared so the next session starts with empty caches.
 * A client command opens a new map screen and then moves it to the planet whose world seed is
 * given.
 */
package dravedex.mod.client;

import dravedex.mod.client.galaxy.Discoveries;
import dravedex.mod.client.galaxy.GalaxyMapScreen;
import dravedex.mod.client.galaxy.ServerPlayers;
import dravedex.mod.client.galaxy.SpacePings;
import dravedex.mod.item.ModItems;
import dravedex.mod.net.DiscoveryInfoPacket;
import dravedex.mod.net.PingListPacket;
import dravedex.mod.net.PlayerLocationsPacket;

import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;

public class TwoSixTwo_ArskizClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// using the galaxy map item on the client opens the map screen
		UseItemCallback.EVENT.register((player, world, hand) -> {
			// On the server side, or with any other item in hand, the callback returns PASS so
			// other handlers and normal item use still run.
			if (world.isClientSide() && player.getItemInHand(hand).is(ModItems.GALAXY_MAP)) {
				Minecraft.getInstance().setScreenAndShow(new GalaxyMapScreen());
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		});

		// player locations from the server; entries with an invalid UUID are skipped
		ClientPlayNetworking.registerGlobalReceiver(PlayerLocationsPacket.TYPE, (payload, context) -> {
			// Sized to the payload, though skipped entries can leave it shorter: three entries
			// with one malformed UUID give a list of two.
			List<ServerPlayers.Entry> list = new ArrayList<>(payload.entries().size());
			for (PlayerLocationsPacket.Entry e : payload.entries()) {
				try {
					// UUID.fromString throws IllegalArgumentException on a malformed string, so
					// the catch below drops just that entry and keeps the rest.
					list.add(new ServerPlayers.Entry(UUID.fromString(e.uuid()), e.name(), e.dimKey(), e.location()));
				} catch (IllegalArgumentException ignored) { }
			}
			// The list is built in full before it is handed over, so ServerPlayers.set receives
			// only parsed entries.
			ServerPlayers.set(list);
		});

		// a planet's discoverer name
		ClientPlayNetworking.registerGlobalReceiver(DiscoveryInfoPacket.TYPE, (payload, context) ->
				Discoveries.put(payload.planetWorldSeed(), payload.discoverer()));

		// space ping lists: scope 0 = universe-level cluster pings, otherwise galaxy pings of one cluster
		ClientPlayNetworking.registerGlobalReceiver(PingListPacket.TYPE, (payload, context) -> {
			// Any scope other than SCOPE_UNIVERSE is read as one cluster's galaxy pings, keyed by
			// contextCluster.
			if (payload.scope() == PingListPacket.SCOPE_UNIVERSE) {
				List<SpacePings.ClusterPing> list = new ArrayList<>(payload.entries().size());
				for (PingListPacket.Entry e : payload.entries()) list.add(new SpacePings.ClusterPing(e.name(), e.value()));
				SpacePings.setUniverse(list);
			} else {
				List<SpacePings.GalaxyPing> list = new ArrayList<>(payload.entries().size());
				for (PingListPacket.Entry e : payload.entries()) list.add(new SpacePings.GalaxyPing(e.name(), e.value()));
				SpacePings.setCluster(payload.contextCluster(), list);
			}
		});

		// drop session-scoped caches on disconnect
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			Discoveries.clear();
			SpacePings.clear();
		});

		// client command: /verse-goto <planetWorldSeed> -> open the map and go to that planet
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
				dispatcher.register(ClientCommands.literal("verse-goto")
						.then(ClientCommands.argument("seed", LongArgumentType.longArg())
								.executes(ctx -> {
									long seed = LongArgumentType.getLong(ctx, "seed");
									Minecraft mc = Minecraft.getInstance();
									GalaxyMapScreen screen = new GalaxyMapScreen();
									// The screen is shown first, and goToPlanetSeed is then called
									// on that same instance.
									mc.setScreenAndShow(screen);
									screen.goToPlanetSeed(seed);
									// Brigadier takes 1 as the success count for the command.
									return 1;
								}))));
	}
}
