// Stand-in for NeoForge's PacketDistributor: a payload goes through its codec to the other side at once.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Delivery here is synchronous: the receiving handler runs inside this call before it returns,
     * unlike NeoForge, which queues the packet on the player's connection and handles it later.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft sender = Minecraft.getInstance();
        Minecraft.actAs(player);
        try {
            deliver(player, false, payload, payloads);
        } finally {
            if (sender != null) {
                Minecraft.actAs(sender.connection);
            }
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(Minecraft.getInstance().connection, true, payload, payloads);
    }

    private static void deliver(ServerPlayer player, boolean toServer, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        CustomPacketPayload[] all = new CustomPacketPayload[payloads.length + 1];
        all[0] = payload;
        System.arraycopy(payloads, 0, all, 1, payloads.length);
        for (CustomPacketPayload each : all) {
            PayloadRegistrar.Registration<?> registration = PayloadRegistrar.PAYLOADS.get(each.type());
            if (registration == null || registration.toServer() != toServer) {
                throw new IllegalStateException("Payload " + each.type().id() + " is not registered for this direction");
            }
            registration.deliver(each, player);
        }
    }
}
