/*
 * Runs the server side of identity documents: opening a writing-desk station, issuing or reissuing
 * a sealed document item from paper and ink, inspecting held documents, and offering a document to
 * a nearby player through a clickable chat token. Three static maps hold per-player station
 * sessions, pending offers and offer cooldown times. Each session and offer has both a wall-clock
 * deadline and an overworld game-time deadline, and the maps are pruned by cleanup, logout and
 * stop. Station requests pass requireStationSession before any ledger change, and every result
 * goes to the client as a JSON view that starts from the emptyView defaults. Failures are reduced
 * to translation keys that begin with "gui.zenlabex."; these keys either redraw the station, close
 * it, or are shown in chat.
 */
package pt.zenlabex.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import pt.zenlabex.block.BlockRegistry;
import pt.zenlabex.compat.ChroniclesBridge;
import pt.zenlabex.compat.MarriageBridge;
import pt.zenlabex.compat.TitlesBridge;
import pt.zenlabex.data.IdentityData;
import pt.zenlabex.domain.Document;
import pt.zenlabex.domain.IdentityLedger;
import pt.zenlabex.domain.ProfileSnapshot;
import pt.zenlabex.network.IdentityNetwork;

public final class IdentityService {
    private static final Gson JSON = new Gson();
    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms, matched in openStation by 20 × 60 × 5 = 6000 ticks
     * at Minecraft's 20 ticks per second.
     */
    private static final long STATION_MILLIS = 5L * 60L * 1000L;
    /**
     * Thirty seconds, paired with 20 × 30 = 600 ticks in offer; cleanup also uses this value to
     * drop old cooldown entries.
     */
    private static final long OFFER_MILLIS = 30_000L;
    /**
     * Minimum gap between two offers from the same presenter, measured against LAST_OFFER.
     */
    private static final long OFFER_COOLDOWN_MILLIS = 3_000L;
    /**
     * Once the map holds this many offers after cleanup, offer refuses new ones with offer_busy.
     */
    private static final int MAX_OFFERS = 4_096;
    /**
     * One session per player UUID; a new openStation replaces the old one.
     */
    private static final Map<UUID, StationSession> STATIONS = new HashMap<>();
    /**
     * Keyed by random token; insertion order is kept, so pendingOfferToken's reduce returns the
     * most recently added match.
     */
    private static final Map<UUID, PendingOffer> OFFERS = new LinkedHashMap<>();
    /**
     * Presenter UUID mapped to the wall-clock millis of that presenter's last accepted offer
     * request.
     */
    private static final Map<UUID, Long> LAST_OFFER = new HashMap<>();
    /**
     * Messages that set "success" to true in a station view; every other message, including
     * errors, gives false.
     */
    private static final Set<String> SUCCESS = Set.of(
        "gui.zenlabex.issued",
        "gui.zenlabex.reissued"
    );

    private IdentityService() {
    }

    /**
     * Pins the session to one server instance, dimension and desk position; it ends as soon as
     * either the millis deadline or the tick deadline is reached.
     */
    private record StationSession(MinecraftServer server, ResourceKey<Level> dimension, BlockPos pos, long expiresAt, long expiresTick) {
    }

    public record PendingOffer(
        UUID token,
        UUID presenter,
        UUID recipient,
        UUID documentId,
        long createdAt,
        long expiresAt,
        long expiresTick
    ) {
    }

    /**
     * Checks the player and the desk, records a fresh session, then draws the station with no
     * message; any failure closes the screen and shows the error key.
     */
    public static void openStation(ServerPlayer player, BlockPos pos) {
        try {
            requirePlayer(player);
            requirePhysicalStation(player, pos);
            long now = System.currentTimeMillis();
            // The position is stored as an immutable copy so later changes to the passed position
            // cannot move the session.
            STATIONS.put(player.getUUID(), new StationSession(
                player.getServer(), player.level().dimension(), pos.immutable(), now + STATION_MILLIS,
                ticks(player.getServer()) + 20L * 60L * 5L
            ));
            // sendStation re-checks the session through stationView, so the session must be stored
            // before this call.
            sendStation(player, "");
        } catch (RuntimeException | LinkageError error) {
            close(player, error(error));
        }
    }

    /**
     * A session is valid only on the same server object, before both deadlines, in the same
     * dimension, and while a writing desk still stands within range of the stored position. For
     * example, a player who changes dimension gets station_expired even if time remains.
     */
    public static void requireStationSession(ServerPlayer player) {
        requirePlayer(player);
        StationSession session = STATIONS.get(player.getUUID());
        if (session == null || session.server() != player.getServer()
            || System.currentTimeMillis() >= session.expiresAt()
            || ticks(player.getServer()) >= session.expiresTick()
            || !session.dimension().equals(player.level().dimension())) {
            throw new IllegalStateException("gui.zenlabex.station_expired");
        }
        requirePhysicalStation(player, session.pos());
    }

    private static void requirePhysicalStation(ServerPlayer player, BlockPos pos) {
        // 64 is a squared distance, so the limit is 8 blocks from the block centre; the chunk is
        // checked first so the block state is only read from a loaded chunk.
        if (pos == null || !player.level().hasChunkAt(pos) || player.distanceToSqr(Vec3.atCenterOf(pos)) > 64.0D
            || !player.level().getBlockState(pos).is(BlockRegistry.WRITING_DESK.get())) {
            throw new IllegalStateException("gui.zenlabex.station_range");
        }
    }

    /**
     * "close" needs no session and only drops it. Every other operation needs a live session and a
     * payload of at most 256 characters that parses to an empty JSON object: "{}" passes, while
     * "{\"a\":1}", "[]" or malformed text fail and end up as invalid_request.
     */
    public static void action(ServerPlayer player, String operation, String payload) {
        try {
            requirePlayer(player);
            if ("close".equals(operation)) {
                STATIONS.remove(player.getUUID());
                return;
            }
            requireStationSession(player);
            if (payload == null || payload.length() > 256) {
                throw new IllegalArgumentException();
            }
            JsonElement request = JsonParser.parseString(payload);
            if (!request.isJsonObject() || !request.getAsJsonObject().entrySet().isEmpty()) {
                throw new IllegalArgumentException();
            }
            // A null operation becomes "" and falls to the default branch.
            String message = switch (operation == null ? "" : operation) {
                case "snapshot", "refresh" -> "";
                case "issue" -> {
                    // "issue" is allowed only with no current document and "reissue" only with
                    // one, so each message key matches the ledger state it checked.
                    if (IdentityData.get(player.getServer()).ledger.current(player.getUUID()).isPresent()) {
                        throw new IllegalStateException("gui.zenlabex.already_issued");
                    }
                    trustedIssue(player);
                    yield "gui.zenlabex.issued";
                }
                case "reissue" -> {
                    if (IdentityData.get(player.getServer()).ledger.current(player.getUUID()).isEmpty()) {
                        throw new IllegalStateException("gui.zenlabex.not_issued");
                    }
                    trustedIssue(player);
                    yield "gui.zenlabex.reissued";
                }
                default -> throw new IllegalArgumentException();
            };
            sendStation(player, message);
        } catch (RuntimeException | LinkageError error) {
            // If the session survived the failure, the station is redrawn with the error; if the
            // session itself is now invalid, the screen is closed instead.
            try {
                requireStationSession(player);
                sendStation(player, error(error));
            } catch (RuntimeException | LinkageError closed) {
                close(player, error(closed));
            }
        }
    }

    /**
     * Works on a copy of the ledger and a copy of the main inventory, so a throw anywhere before
     * data.replace leaves both the stored ledger and the real inventory untouched. The item
     * carries the copy's seal, and authenticated later accepts it only while that seal equals the
     * stored ledger's seal.
     */
    public static ItemStack trustedIssue(ServerPlayer player) {
        requireStationSession(player);
        ProfileSnapshot profile = ChroniclesBridge.snapshot(player);
        IdentityData data = IdentityData.get(player.getServer());
        IdentityLedger next = data.ledger.copy();
        Document issued = next.issue(player.getUUID(), profile, System.currentTimeMillis());
        ItemStack output = documentStack(issued, next.seal());
        // Work on a copy of the main inventory so nothing changes unless materials and a free slot are both available
        List<ItemStack> inventory = new ArrayList<>(Inventory.INVENTORY_SIZE);
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            inventory.add(player.getInventory().getItem(slot).copy());
        }
        // Takes one paper and one ink sac from the first matching slots of the copy; if either is
        // missing, materials_required is thrown before the real inventory changes.
        consume(inventory, Items.PAPER);
        consume(inventory, Items.INK_SAC);
        // The free slot is searched after consumption, so a slot holding exactly one paper becomes
        // empty and can receive the document: one paper in slot 0 gives destination 0.
        int destination = -1;
        for (int slot = 0; slot < inventory.size(); slot++) {
            if (inventory.get(slot).isEmpty()) {
                destination = slot;
                break;
            }
        }
        if (destination < 0) {
            throw new IllegalStateException("gui.zenlabex.inventory_full");
        }
        inventory.set(destination, output.copy());
        // Every main-inventory slot is written back from the copy, and only then is the new ledger
        // committed.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            player.getInventory().setItem(slot, inventory.get(slot));
        }
        data.replace(next);
        player.getInventory().setChanged();
        // A failure to push the menu update is ignored because the inventory and ledger are
        // already committed.
        try {
            player.containerMenu.broadcastChanges();
        } catch (RuntimeException ignored) {
        }
        // Returns a separate copy, so changes the caller makes do not reach the stack placed in
        // the inventory.
        return output.copy();
    }

    /**
     * Shrinks the first non-empty matching stack by one in place; the list holds copies, so only
     * the working inventory changes.
     */
    private static void consume(List<ItemStack> inventory, Item required) {
        for (ItemStack stack : inventory) {
            if (stack.is(required) && !stack.isEmpty()) {
                stack.shrink(1);
                return;
            }
        }
        throw new IllegalStateException("gui.zenlabex.materials_required");
    }

    /**
     * The item stores only the document id and the seal under a "zenlabex" compound; all profile
     * data stays in the ledger and is found again through authenticated.
     */
    public static ItemStack documentStack(Document document, UUID seal) {
        ItemStack stack = new ItemStack(BlockRegistry.IDENTITY_DOCUMENT.get());
        CompoundTag reference = new CompoundTag();
        reference.putUUID("documentId", document.id());
        reference.putUUID("seal", seal);
        CompoundTag data = new CompoundTag();
        data.put("zenlabex", reference);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    /**
     * Runs only when the realmmarriage mod is loaded and the held item's registry id matches its
     * certificate. The mod's API is reached by reflection and must report VERSION 1. The returned
     * JSON must be at most 8192 characters and contain "authentic": true. Unlike inspectHeld,
     * failures are rethrown as document_invalid with the cause attached instead of being shown to
     * the player.
     */
    public static void inspectMarriageHeld(ServerPlayer player, InteractionHand hand) {
        requirePlayer(player);
        if (!ModList.get().isLoaded("realmmarriage") || !BuiltInRegistries.ITEM.getKey(player.getItemInHand(hand).getItem()).toString().equals("realmmarriage:marriage_certificate")) {
            throw new IllegalStateException("gui.zenlabex.document_invalid");
        }
        try {
            Class<?> api = Class.forName("pt.realmmarriage.api.MarriageApi");
            if (api.getField("VERSION").getInt(null) != 1) {
                throw new IllegalStateException();
            }
            String raw = (String) api.getMethod("documentJson", ServerPlayer.class, ItemStack.class)
                .invoke(null, player, player.getItemInHand(hand));
            if (raw == null || raw.length() > 8_192) {
                throw new IllegalStateException();
            }
            // getAsJsonObject throws when the text is not a JSON object, and that throw is caught
            // below.
            JsonObject doc = JsonParser.parseString(raw).getAsJsonObject();
            if (!doc.has("authentic") || !doc.get("authentic").getAsBoolean()) {
                throw new IllegalStateException();
            }
            Map<String, Object> view = emptyView("ITEM");
            putHolder(view, player);
            view.put("authentic", true);
            view.put("status", "CURRENT");
            view.put("marriageDocument", doc);
            // Opening any inspection view ends the player's station session, so a later station
            // action needs a new openStation.
            STATIONS.remove(player.getUUID());
            IdentityNetwork.send(player, JSON.toJson(view));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            throw new IllegalStateException("gui.zenlabex.document_invalid", error);
        }
    }

    /**
     * Accepts only an identity document item in the given hand; a forged or stale copy still opens
     * a view, but inspection marks it as invalid.
     */
    public static void inspectHeld(ServerPlayer player, InteractionHand hand) {
        try {
            requirePlayer(player);
            if (hand == null || !player.getItemInHand(hand).is(BlockRegistry.IDENTITY_DOCUMENT.get())) {
                throw new IllegalStateException("gui.zenlabex.document_required");
            }
            Map<String, Object> view = inspection(player, player.getItemInHand(hand));
            STATIONS.remove(player.getUUID());
            IdentityNetwork.send(player, JSON.toJson(view));
        } catch (RuntimeException | LinkageError error) {
            tell(player, error(error));
        }
    }

    /**
     * The view always names the holder. Document fields, the marriage data and a status other than
     * the default INVALID are added only when the stack authenticates against the current ledger.
     */
    public static Map<String, Object> inspection(ServerPlayer holder, ItemStack physical) {
        requirePlayer(holder);
        Map<String, Object> view = emptyView("ITEM");
        putHolder(view, holder);
        Optional<Document> document = authenticated(holder.getServer(), physical);
        if (document.isPresent()) {
            putDocument(view, holder.getServer(), document.get(), holder);
            MarriageBridge.addTo(view, holder.getServer(), document.get().owner(), holder.getUUID());
        }
        return view;
    }

    /**
     * The presenter must be near the recipient and must hold an authenticated document that they
     * own. The cooldown and the cap must also allow a new offer. The recipient gets a chat link
     * that runs "/identity inspect <token>", and the presenter gets offer_sent.
     */
    public static void offer(ServerPlayer presenter, ServerPlayer recipient, InteractionHand hand) {
        try {
            requireNearby(presenter, recipient);
            if (hand == null) {
                throw new IllegalArgumentException();
            }
            Document document = authenticated(presenter.getServer(), presenter.getItemInHand(hand))
                .orElseThrow(() -> new IllegalStateException("gui.zenlabex.document_invalid"));
            if (!document.owner().equals(presenter.getUUID())) {
                throw new IllegalStateException("gui.zenlabex.owner_required");
            }
            long now = System.currentTimeMillis();
            // Cleanup runs first so that expired offers do not count toward the cap.
            cleanup(presenter.getServer(), now);
            Long last = LAST_OFFER.get(presenter.getUUID());
            // For example, with the last offer at 10000 ms, a request at 12000 ms gives 2000 <
            // 3000 and is refused, while one at 13000 ms is allowed.
            if (last != null && now - last < OFFER_COOLDOWN_MILLIS) {
                throw new IllegalStateException("gui.zenlabex.offer_cooldown");
            }
            if (OFFERS.size() >= MAX_OFFERS) {
                throw new IllegalStateException("gui.zenlabex.offer_busy");
            }
            UUID token;
            // Repeats until the random token is not already in use, so the token is a unique key
            // in OFFERS.
            do {
                token = UUID.randomUUID();
            } while (OFFERS.containsKey(token));
            PendingOffer offer = new PendingOffer(
                token, presenter.getUUID(), recipient.getUUID(), document.id(), now, now + OFFER_MILLIS,
                ticks(presenter.getServer()) + 20L * 30L
            );
            OFFERS.put(token, offer);
            LAST_OFFER.put(presenter.getUUID(), now);
            Component link = Component.translatable("gui.zenlabex.offer_inspect").withStyle(style -> style
                .withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/identity inspect " + offer.token())));
            recipient.sendSystemMessage(Component.translatable(
                "gui.zenlabex.offer_received", presenter.getDisplayName(), link
            ));
            tell(presenter, "gui.zenlabex.offer_sent");
        } catch (RuntimeException | LinkageError error) {
            tell(presenter, error(error));
        }
    }

    /**
     * The token must exist and be addressed to this viewer. At viewing time the presenter must be
     * online, still nearby, still hold the same document id in either hand and still own it. The
     * offer is removed only after the view is sent, so a failed attempt leaves it usable until it
     * expires.
     */
    public static void acceptOffer(ServerPlayer viewer, UUID token) {
        try {
            requirePlayer(viewer);
            cleanup(viewer.getServer(), System.currentTimeMillis());
            PendingOffer offer = OFFERS.get(token);
            if (offer == null || !offer.recipient().equals(viewer.getUUID())) {
                throw new IllegalStateException("gui.zenlabex.offer_invalid");
            }
            // An offline presenter gives null here, which requireNearby rejects through
            // requirePlayer.
            ServerPlayer presenter = viewer.getServer().getPlayerList().getPlayer(offer.presenter());
            requireNearby(presenter, viewer);
            Document document = heldDocument(presenter, offer.documentId())
                .orElseThrow(() -> new IllegalStateException("gui.zenlabex.offer_invalid"));
            if (!document.owner().equals(presenter.getUUID())) {
                throw new IllegalStateException("gui.zenlabex.owner_required");
            }
            Map<String, Object> view = emptyView("PRESENTED");
            putHolder(view, presenter);
            putDocument(view, viewer.getServer(), document, presenter);
            MarriageBridge.addTo(view, viewer.getServer(), document.owner(), viewer.getUUID());
            view.put("presenterName", presenter.getGameProfile().getName());
            view.put("presenterUuid", presenter.getUUID().toString());
            IdentityNetwork.send(viewer, JSON.toJson(view));
            STATIONS.remove(viewer.getUUID());
            OFFERS.remove(token);
        } catch (RuntimeException | LinkageError error) {
            tell(viewer, error(error));
        }
    }

    /**
     * Checks both hands and returns the first authenticated document whose id matches the offered
     * one.
     */
    private static Optional<Document> heldDocument(ServerPlayer owner, UUID id) {
        for (InteractionHand hand : InteractionHand.values()) {
            Optional<Document> document = authenticated(owner.getServer(), owner.getItemInHand(hand));
            if (document.isPresent() && document.get().id().equals(id)) {
                return document;
            }
        }
        return Optional.empty();
    }

    /**
     * Each failed check returns empty rather than throwing. The item type, the custom data, the
     * "zenlabex" compound, both UUIDs and a seal equal to the ledger's current seal are all
     * required before the id is looked up in the ledger.
     */
    private static Optional<Document> authenticated(MinecraftServer server, ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.is(BlockRegistry.IDENTITY_DOCUMENT.get())) {
            return Optional.empty();
        }
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) {
            return Optional.empty();
        }
        CompoundTag data = custom.copyTag();
        if (!data.contains("zenlabex", CompoundTag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        CompoundTag reference = data.getCompound("zenlabex");
        if (!reference.hasUUID("documentId") || !reference.hasUUID("seal")) {
            return Optional.empty();
        }
        IdentityLedger ledger = IdentityData.get(server).ledger;
        if (!ledger.seal().equals(reference.getUUID("seal"))) {
            return Optional.empty();
        }
        return ledger.lookup(reference.getUUID("documentId"));
    }

    /**
     * The two players must be distinct, on the same server and dimension, within 6 blocks (36 is 6
     * squared), and able to see each other both ways.
     */
    private static void requireNearby(ServerPlayer presenter, ServerPlayer recipient) {
        requirePlayer(presenter);
        requirePlayer(recipient);
        if (presenter == recipient || presenter.getServer() != recipient.getServer()
            || !presenter.level().dimension().equals(recipient.level().dimension())
            || presenter.distanceToSqr(recipient) > 36.0D
            || !presenter.hasLineOfSight(recipient)
            || !recipient.hasLineOfSight(presenter)) {
            throw new IllegalStateException("gui.zenlabex.offer_range");
        }
    }

    /**
     * Builds the station screen from the current ledger entry, the paper and ink counts and a live
     * profile snapshot. If the profile or a bridge throws, status becomes PROFILE_UNAVAILABLE and
     * the can flags keep their false defaults.
     */
    private static Map<String, Object> stationView(ServerPlayer player, String message) {
        requireStationSession(player);
        IdentityLedger ledger = IdentityData.get(player.getServer()).ledger;
        Map<String, Object> view = emptyView("STATION");
        putHolder(view, player);
        view.put("ownerUuid", player.getUUID().toString());
        view.put("ownerName", player.getGameProfile().getName());
        int paper = count(player, Items.PAPER);
        int ink = count(player, Items.INK_SAC);
        view.put("paperCount", paper);
        view.put("inkCount", ink);
        Optional<Document> current = ledger.current(player.getUUID());
        current.ifPresent(document -> {
            view.put("documentId", document.id().toString());
            view.put("serial", document.serial());
            view.put("issuedAt", document.issuedAt());
        });
        try {
            ProfileSnapshot profile = ChroniclesBridge.snapshot(player);
            view.put("profile", profile);
            view.put("source", profile.source().name());
            view.put("status", "CURRENT");
            // Issue and reissue are offered only with at least one paper and one ink sac, the same
            // amounts trustedIssue consumes.
            view.put("canIssue", current.isEmpty() && paper > 0 && ink > 0);
            view.put("canReissue", current.isPresent() && paper > 0 && ink > 0);
            TitlesBridge.addTo(view, player.getServer(), player.getUUID());
            MarriageBridge.addTo(view, player.getServer(), player.getUUID(), player.getUUID());
        } catch (RuntimeException | LinkageError error) {
            view.put("status", "PROFILE_UNAVAILABLE");
            // An existing message wins, so after a successful issue the player still sees "issued"
            // even if the profile then fails; an empty message is replaced by the error key.
            message = message.isBlank() ? error(error) : message;
        }
        view.put("message", message);
        view.put("success", SUCCESS.contains(message));
        return view;
    }

    /**
     * Fills every key the client reads with a default, so each view has the same shape. The
     * LinkedHashMap keeps the keys in insertion order when Gson serialises them.
     */
    private static Map<String, Object> emptyView(String mode) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("mode", mode);
        view.put("stationMode", mode.equals("STATION"));
        view.put("readOnly", !mode.equals("STATION"));
        view.put("message", "");
        view.put("success", false);
        view.put("profile", null);
        view.put("status", "INVALID");
        view.put("authentic", false);
        view.put("documentId", "");
        view.put("serial", 0L);
        view.put("issuedAt", 0L);
        for (String key : List.of("holderName", "holderUuid", "ownerName", "ownerUuid", "presenterName", "presenterUuid", "source")) {
            view.put(key, "");
        }
        view.put("holderIsOwner", false);
        view.put("paperCount", 0);
        view.put("inkCount", 0);
        view.put("canIssue", false);
        view.put("canReissue", false);
        view.put("titlesStatus", "absent");
        return view;
    }

    private static void putHolder(Map<String, Object> view, ServerPlayer holder) {
        view.put("holderName", holder.getGameProfile().getName());
        view.put("holderUuid", holder.getUUID().toString());
    }

    /**
     * Status is OFFLINE when the owner is not online, CURRENT when the stored profile equals a
     * fresh snapshot of the online owner, OUTDATED when it differs, and PROFILE_UNAVAILABLE when
     * the snapshot throws.
     */
    private static void putDocument(Map<String, Object> view, MinecraftServer server, Document document, ServerPlayer holder) {
        view.put("authentic", true);
        view.put("profile", document.profile());
        view.put("source", document.profile().source().name());
        view.put("documentId", document.id().toString());
        view.put("serial", document.serial());
        view.put("issuedAt", document.issuedAt());
        view.put("ownerUuid", document.owner().toString());
        view.put("holderIsOwner", document.owner().equals(holder.getUUID()));
        TitlesBridge.addTo(view, server, document.owner());
        ServerPlayer online = server.getPlayerList().getPlayer(document.owner());
        view.put("ownerName", online == null ? "" : online.getGameProfile().getName());
        if (online == null) {
            view.put("status", "OFFLINE");
        } else {
            try {
                view.put("status", document.profile().equals(ChroniclesBridge.snapshot(online)) ? "CURRENT" : "OUTDATED");
            } catch (RuntimeException | LinkageError error) {
                view.put("status", "PROFILE_UNAVAILABLE");
            }
        }
    }

    /**
     * Sums only the main inventory slots, the same range trustedIssue takes materials from.
     */
    private static int count(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Reads the map without running cleanup and returns the token of the last inserted offer
     * between the two players, if any.
     */
    public static Optional<UUID> pendingOfferToken(UUID presenter, UUID recipient) {
        return OFFERS.values().stream()
            .filter(offer -> offer.presenter().equals(presenter) && offer.recipient().equals(recipient))
            .map(PendingOffer::token)
            .reduce((first, last) -> last);
    }

    public static Optional<PendingOffer> pendingOffer(UUID token) {
        return Optional.ofNullable(OFFERS.get(token));
    }

    /**
     * Offers expire on either deadline. Cooldown entries are kept for 30 s, longer than the 3 s
     * cooldown. Any session past its millis deadline is dropped, but the tick deadline is applied
     * only to sessions of this server, since only this server's game time is known here.
     */
    private static void cleanup(MinecraftServer server, long now) {
        long tick = ticks(server);
        OFFERS.values().removeIf(offer -> now >= offer.expiresAt() || tick >= offer.expiresTick());
        LAST_OFFER.entrySet().removeIf(entry -> now - entry.getValue() >= OFFER_MILLIS);
        STATIONS.values().removeIf(session -> now >= session.expiresAt()
            || session.server() == server && tick >= session.expiresTick());
    }

    /**
     * Drops the player's session and cooldown, and every offer in which the player is presenter or
     * recipient.
     */
    public static void logout(UUID player) {
        STATIONS.remove(player);
        LAST_OFFER.remove(player);
        OFFERS.values().removeIf(offer -> offer.presenter().equals(player) || offer.recipient().equals(player));
    }

    /**
     * Clears all three maps, whichever server is passed.
     */
    public static void stop(MinecraftServer server) {
        STATIONS.clear();
        OFFERS.clear();
        LAST_OFFER.clear();
    }

    /**
     * Overworld game time gives one clock for all dimensions, so tick deadlines stay comparable
     * when players move between dimensions.
     */
    private static long ticks(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    private static void sendStation(ServerPlayer player, String message) {
        IdentityNetwork.send(player, JSON.toJson(stationView(player, message)));
    }

    /**
     * Ends the session and tells the client to close the screen. A failure to send is ignored so
     * the chat message still appears.
     */
    private static void close(ServerPlayer player, String message) {
        if (player == null) {
            return;
        }
        STATIONS.remove(player.getUUID());
        try {
            IdentityNetwork.send(player, JSON.toJson(Map.of("close", true, "message", message)));
        } catch (RuntimeException ignored) {
        }
        tell(player, message);
    }

    /**
     * Blank or null keys show nothing, which is how an empty station message stays silent.
     */
    private static void tell(ServerPlayer player, String message) {
        if (player != null && message != null && !message.isBlank()) {
            player.displayClientMessage(Component.translatable(message), false);
        }
    }

    /**
     * Only exception messages that are this mod's keys reach the player. For example, a Gson parse
     * error with any other text becomes invalid_request.
     */
    private static String error(Throwable failure) {
        String message = failure.getMessage();
        return message != null && message.startsWith("gui.zenlabex.")
            ? message : "gui.zenlabex.invalid_request";
    }

    /**
     * Rejects a null, dead or spectating player, and any call made off the server thread, before
     * the shared maps or the ledger are touched.
     */
    private static void requirePlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null || !player.getServer().isSameThread()
            || player.isSpectator() || !player.isAlive()) {
            throw new IllegalStateException("gui.zenlabex.invalid_request");
        }
    }
}
