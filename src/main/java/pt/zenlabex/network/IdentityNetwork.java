/*
 * Wires a two-way JSON channel between client and server on NeoForge. Client Action packets carry
 * an operation name and a JSON string to IdentityService.action. Server Snapshot packets carry
 * JSON back to IdentityScreen.receive. The two send overloads are the entry points: one on the
 * server side, one on the client side.
 */
package pt.zenlabex.network;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import pt.zenlabex.client.IdentityScreen;
import pt.zenlabex.service.IdentityService;

public final class IdentityNetwork {
	private IdentityNetwork() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// Both payload types are registered under the version string "2".
		PayloadRegistrar registrar = event.registrar("2");
		registrar.playToServer(
				IdentityPackets.Action.TYPE,
				IdentityPackets.Action.CODEC,
				(packet, context) -> {
					// The handler only runs for a sender that is a ServerPlayer; other senders'
					// packets are dropped without a reply.
					if (context.player() instanceof ServerPlayer player) {
						IdentityService.action(player, packet.operation(), packet.json());
					}
				});
		registrar.playToClient(
				IdentityPackets.Snapshot.TYPE,
				IdentityPackets.Snapshot.CODEC,
				(packet, context) -> context.enqueueWork(() -> IdentityScreen.receive(packet.json())));
	}

	public static void send(ServerPlayer player, String json) {
		PacketDistributor.sendToPlayer(player, new IdentityPackets.Snapshot(json));
	}

	/**
	 * The JSON is flattened with toString, so an operation over 24 characters or JSON over 2048
	 * characters fails when the codec encodes it.
	 */
	public static void send(String operation, JsonObject payload) {
		PacketDistributor.sendToServer(new IdentityPackets.Action(operation, payload.toString()));
	}
}
