/*
 * Defines the two custom payloads and the stream codecs that turn them into bytes. Each field is
 * written as a length-capped UTF string. Decoding reads the fields back in the same order with the
 * same caps.
 */
package pt.zenlabex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class IdentityPackets {
	private IdentityPackets() {
	}

	public record Action(String operation, String json) implements CustomPacketPayload {
		/**
		 * Identified on the wire as zenlabex:action.
		 */
		public static final Type<Action> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zenlabex", "action"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
				(buffer, packet) -> {
					// writeUtf throws when a string is longer than its cap, so a 25-character
					// operation fails to encode; readUtf enforces the same cap on the receiving
					// side.
					buffer.writeUtf(packet.operation, 24);
					buffer.writeUtf(packet.json, 2048);
				},
				buffer -> new Action(buffer.readUtf(24), buffer.readUtf(2048)));

		@Override
		public Type<Action> type() {
			return TYPE;
		}
	}

	public record Snapshot(String json) implements CustomPacketPayload {
		public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zenlabex", "snapshot"));
		/**
		 * A snapshot allows up to 32,768 characters, sixteen times the Action JSON limit.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = StreamCodec.of(
				(buffer, packet) -> buffer.writeUtf(packet.json, 32_768),
				buffer -> new Snapshot(buffer.readUtf(32_768)));

		@Override
		public Type<Snapshot> type() {
			return TYPE;
		}
	}
}
