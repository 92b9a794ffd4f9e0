// Stand-in for the realmmarriage mod's MarriageApi: marriages, the certificate item and its verification.
package pt.realmmarriage.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MarriageApi {
    public static final int VERSION = 1;
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "realmmarriage");
    private static final DeferredHolder<Item, Item> CERTIFICATE = ITEMS.register("marriage_certificate",
            () -> new Item(new Item.Properties().stacksTo(1)));
    private static final List<Marriage> MARRIAGES = new ArrayList<>();

    private MarriageApi() {
    }

    private record Marriage(UUID id, UUID a, String aName, UUID b, String bName, String priest, long marriedAt, List<String> witnesses) {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    // Marries the two and gives each a certificate.
    public static void marry(ServerPlayer first, ServerPlayer second, String priest, List<String> witnesses) {
        Marriage marriage = new Marriage(UUID.randomUUID(), first.getUUID(), first.getGameProfile().getName(), second.getUUID(),
                second.getGameProfile().getName(), priest, System.currentTimeMillis(), List.copyOf(witnesses));
        MARRIAGES.add(marriage);
        for (ServerPlayer spouse : List.of(first, second)) {
            ItemStack certificate = new ItemStack(CERTIFICATE.get());
            CompoundTag tag = new CompoundTag();
            tag.putUUID("marriage", marriage.id());
            certificate.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (!spouse.getInventory().add(certificate)) {
                spouse.drop(certificate, false);
            }
        }
    }

    public static String statusJson(MinecraftServer server, UUID owner, UUID viewer) {
        JsonObject status = new JsonObject();
        status.addProperty("status", "SINGLE");
        for (Marriage marriage : MARRIAGES) {
            if (marriage.a().equals(owner) || marriage.b().equals(owner)) {
                status.addProperty("status", "MARRIED");
                status.addProperty("name", marriage.a().equals(owner) ? marriage.bName() : marriage.aName());
            }
        }
        return status.toString();
    }

    public static String documentJson(ServerPlayer player, ItemStack stack) {
        JsonObject document = new JsonObject();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        Marriage marriage = MARRIAGES.stream()
                .filter(each -> stack.is(CERTIFICATE.get()) && tag.hasUUID("marriage") && each.id().equals(tag.getUUID("marriage")))
                .findFirst().orElse(null);
        document.addProperty("authentic", marriage != null);
        if (marriage != null) {
            document.addProperty("id", marriage.id().toString());
            document.addProperty("a", marriage.aName());
            document.addProperty("b", marriage.bName());
            document.addProperty("priest", marriage.priest());
            document.addProperty("mode", "SEPARATE");
            document.addProperty("marriedAt", marriage.marriedAt());
            JsonArray witnesses = new JsonArray();
            marriage.witnesses().forEach(witnesses::add);
            document.add("witnesses", witnesses);
            document.addProperty("phase", "MARRIED");
        }
        return document.toString();
    }
}
