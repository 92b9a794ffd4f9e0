/*
 * A Minecraft client screen that shows an identity document, a marriage certificate or an
 * issuing-station preview, all read from a JSON state sent by the server. receive parses the JSON
 * and then, on the client thread, closes the screen, updates the open one through accept, or opens
 * a new one. In station mode the buttons and a 100-tick refresh send requests through
 * requestSender. The waiting flag blocks further requests until new state arrives or 200 ticks
 * pass. init computes the panel geometry that render and mouseScrolled share, and render measures
 * the body height from what renderBody returns to limit scrolling.
 */
package pt.zenlabex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import pt.zenlabex.domain.InkDrawing;
import pt.zenlabex.network.IdentityNetwork;

public final class IdentityScreen extends Screen {
    private static final int INK = 0xFF342C22;
    private static final int MUTED = 0xFF77694F;
    private static final int GOLD = 0xFFB99853;
    private static final int PAPER = 0xFFEADCB6;
    private static final int LIGHT = 0xFFF6EBCF;
    private static final int GREEN = 0xFF365B43;
    /**
     * Formats in UTC, so the shown day does not depend on the player's time zone.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter CONSULTED_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT).withZone(ZoneOffset.UTC);

    /**
     * Replaced as a whole by accept; every frame re-reads everything it draws from this object, so
     * nothing else needs refreshing.
     */
    private JsonObject state;
    /**
     * Monotonic arrival time; consultationNow adds the time elapsed since this moment to
     * titlesAsOf, so title expiry keeps advancing between updates.
     */
    private long receivedAtNanos;
    private InkDrawing signatureDrawing;
    /**
     * Every outgoing request goes through this, with the operation name and an empty JSON payload.
     */
    private BiConsumer<String, JsonObject> requestSender = IdentityNetwork::send;
    /**
     * True from a sent request until the next state or the timeout; it disables the action buttons
     * and suppresses the periodic refresh.
     */
    private boolean waiting;
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * bodyTop and bodyBottom bound the scissored, scrollable body vertically.
     */
    private int bodyTop;
    private int bodyBottom;
    /**
     * Pixels scrolled, kept within 0 and the maximum computed in render and mouseScrolled.
     */
    private int scroll;
    /**
     * Measured during the last render, so mouseScrolled limits scrolling by the previous frame's
     * content.
     */
    private int contentHeight;
    /**
     * Counts only ticks spent in station mode and sets the refresh cadence.
     */
    private int ticks;
    private int waitingTicks;
    /**
     * Holds a full translation key, because render passes it to Component.translatable without the
     * gui.zenlabex prefix; blank means no footer notice.
     */
    private String notice = "";

    private IdentityScreen(JsonObject data) {
        super(tr("title"));
        this.state = data;
        this.receivedAtNanos = System.nanoTime();
        // Must run after state is assigned, because the drawing is read from the state's profile.
        this.readDrawing();
        this.notice = str(data, "message", "");
    }

    /**
     * A null or blank string becomes an empty object, which closes the screen. JSON that fails to
     * parse, or is not an object, is dropped without changing the screen. Parsing runs on the
     * calling thread, and only the screen change is handed to the client thread.
     */
    public static void receive(String json) {
        JsonObject data;
        try {
            data = json == null || json.isBlank()
                    ? new JsonObject()
                    : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException malformed) {
            return;
        }
        var mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Closing only affects this screen type; with nothing of this type open, an empty or
            // close message opens nothing.
            if (data.size() == 0 || bool(data, "close")) {
                if (mc.screen instanceof IdentityScreen) {
                    mc.setScreen(null);
                }
                return;
            }
            // Reusing the open screen keeps its scroll position and tick counters across updates.
            if (mc.screen instanceof IdentityScreen current) {
                current.accept(data);
            } else {
                mc.setScreen(new IdentityScreen(data));
            }
        });
    }

    private void accept(JsonObject data) {
        // Computed before state is replaced. It compares the current effective mode, which also
        // needs readOnly false, with the new raw stationMode flag.
        boolean modeChanged = this.station() != bool(data, "stationMode");
        this.state = data;
        this.receivedAtNanos = System.nanoTime();
        this.readDrawing();
        // Any server answer ends a pending request, so waiting and its timeout counter are cleared
        // here.
        this.waiting = false;
        this.waitingTicks = 0;
        this.notice = str(data, "message", "");
        if (modeChanged) {
            this.scroll = 0;
        }
        // Re-runs init, so button layout and the canIssue and canReissue flags follow the new
        // state.
        this.rebuildWidgets();
    }

    /**
     * Every key is prefixed with gui.zenlabex., so tr("title") resolves gui.zenlabex.title.
     */
    private static Component tr(String key, Object... args) {
        return Component.translatable("gui.zenlabex." + key, args);
    }

    private String text(String key, Object... args) {
        return tr(key, args).getString();
    }

    /**
     * A missing key, JSON null, or a value that cannot be read as a string yields the fallback
     * instead of throwing.
     */
    private static String str(JsonObject data, String key, String fallback) {
        try {
            return data.has(key) && !data.get(key).isJsonNull()
                    ? data.get(key).getAsString()
                    : fallback;
        } catch (RuntimeException invalid) {
            return fallback;
        }
    }

    /**
     * Missing, null or unreadable values give 0, so callers treat 0 as absent for timestamps.
     */
    private static long number(JsonObject data, String key) {
        try {
            return data.has(key) && !data.get(key).isJsonNull()
                    ? data.get(key).getAsLong()
                    : 0L;
        } catch (RuntimeException invalid) {
            return 0L;
        }
    }

    /**
     * Absent or unreadable values, JSON null included, count as false.
     */
    private static boolean bool(JsonObject data, String key) {
        try {
            return data.has(key) && data.get(key).getAsBoolean();
        } catch (RuntimeException invalid) {
            return false;
        }
    }

    /**
     * A missing or non-object value gives a fresh empty object, so callers chain lookups without
     * null checks.
     */
    private static JsonObject object(JsonObject data, String key) {
        return data.has(key) && data.get(key).isJsonObject()
                ? data.getAsJsonObject(key)
                : new JsonObject();
    }

    private boolean station() {
        // readOnly overrides stationMode: a read-only station state is shown as a document,
        // without the station buttons or requests.
        return bool(this.state, "stationMode") && !bool(this.state, "readOnly");
    }

    private void readDrawing() {
        // Cleared first, so a previous state's signature never survives a state with no drawing or
        // a bad one.
        this.signatureDrawing = null;
        try {
            var encoded = str(object(this.state, "profile"), "signatureDrawing", "");
            // Strings longer than MAX_LENGTH are skipped before decoding is attempted.
            if (!encoded.isEmpty() && encoded.length() <= InkDrawing.MAX_LENGTH) {
                this.signatureDrawing = InkDrawing.decode(encoded);
            }
        } catch (IllegalArgumentException ignored) {
            // a malformed drawing leaves no signature
        }
    }

    private boolean validProfile() {
        // Needs both a status other than INVALID and a non-empty profile object.
        return !"INVALID".equals(str(this.state, "status", "")) && object(this.state, "profile").size() > 0;
    }

    private String value(JsonObject data, String key) {
        var result = str(data, key, "").strip();
        // An age of 0 is shown as the same dash as an empty value.
        if ("age".equals(key) && "0".equals(result)) {
            return "—";
        }
        return result.isEmpty() ? "—" : result;
    }

    @Override
    protected void init() {
        // The panel is at most 592 by 394 with a 6 px margin on each side, and is centered.
        this.w = Math.min(592, this.width - 12);
        this.h = Math.min(394, this.height - 12);
        this.x = (this.width - this.w) / 2;
        this.y = (this.height - this.h) / 2;
        this.bodyTop = this.y + 51;
        // Station mode reserves 63 px below the body instead of 48, for the cost and stock line.
        this.bodyBottom = this.y + this.h - (this.station() ? 63 : 48);

        if (this.station()) {
            var gap = 5;
            var available = this.w - 24;
            var closeWidth = Math.min(84, available / 4);
            // Example at w 592: available 568, closeWidth min(84, 142) = 84, actionWidth (568 - 84
            // - 10) / 2 = 237. Issue sits at x+12, reissue at x+254, close at x+496.
            var actionWidth = (available - closeWidth - gap * 2) / 2;
            // Active only while no request is pending and the server allowed issuing.
            this.button(this.x + 12, this.y + this.h - 31, actionWidth,
                    "issue", () -> this.request("issue")).active = !this.waiting
                            && bool(this.state, "canIssue");
            this.button(this.x + 12 + actionWidth + gap, this.y + this.h - 31, actionWidth,
                    "reissue", () -> this.request("reissue")).active = !this.waiting
                            && bool(this.state, "canReissue");
            this.button(this.x + this.w - 12 - closeWidth, this.y + this.h - 31,
                    closeWidth, "close", this::onClose);
        } else {
            this.button(this.x + (this.w - 110) / 2, this.y + this.h - 31,
                    110, "close", this::onClose);
        }
    }

    private void request(String operation) {
        // Outside station mode, or with a request pending, nothing is sent, so repeated clicks
        // send one request.
        if (!this.station() || this.waiting) {
            return;
        }
        this.waiting = true;
        this.waitingTicks = 0;
        this.requestSender.accept(operation, new JsonObject());
        // Rebuilding right away disables the action buttons before the answer arrives.
        this.rebuildWidgets();
    }

    @Override
    public void tick() {
        super.tick();
        // Document views never time out or refresh; only station mode talks to the server.
        if (!this.station()) {
            return;
        }
        this.ticks++;
        // After 200 ticks without an answer the buttons are enabled again and the timeout notice
        // is shown.
        if (this.waiting && ++this.waitingTicks >= 200) {
            this.waiting = false;
            this.notice = "gui.zenlabex.wait_timeout";
            this.rebuildWidgets();
        }
        // A refresh due while waiting is skipped until the next multiple of 100. The refresh also
        // sets waiting, which briefly disables the buttons.
        if (this.ticks % 100 == 0 && !this.waiting) {
            this.request("refresh");
        }
    }

    @Override
    public void onClose() {
        // The server is told the station closed only in station mode; document views close
        // silently.
        if (this.station()) {
            this.requestSender.accept("close", new JsonObject());
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty because render paints its own full-screen tint first.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws in order: frame and header, the scissored body, the scroll clamp and scrollbar, the
     * footer, then super.render for the widgets on top.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0xC518211C);
        g.fill(this.x + 3, this.y + 4, this.x + this.w + 3, this.y + this.h + 4, 0x80000000);
        g.fill(this.x, this.y, this.x + this.w, this.y + this.h, 0xFF473426);
        // Dark stripes every 13 px across the outer wooden border.
        for (var i = 5; i < this.h; i += 13) {
            g.fill(this.x + 2, this.y + i, this.x + this.w - 2, this.y + i + 1, 0xFF513B29);
        }
        g.fill(this.x + 5, this.y + 5, this.x + this.w - 5, this.y + this.h - 5, GOLD);
        g.fill(this.x + 7, this.y + 7, this.x + this.w - 7, this.y + this.h - 7, PAPER);
        g.fill(this.x + 9, this.y + 9, this.x + this.w - 9, this.y + 42, GREEN);
        g.drawCenteredString(this.font, this.getTitle(), this.x + this.w / 2, this.y + 14, LIGHT);
        g.drawCenteredString(this.font, tr(this.station() ? "station_subtitle" : "document_subtitle"),
                this.x + this.w / 2, this.y + 28, 0xFFDBCA9F);
        corner(g, this.x + 13, this.y + 46);
        corner(g, this.x + this.w - 15, this.y + 46);

        g.enableScissor(this.x + 11, this.bodyTop, this.x + this.w - 11, this.bodyBottom);
        // The body starts shifted up by scroll; renderBody returns the y after the last content,
        // so end minus start is the full content height.
        var end = this.renderBody(g, this.bodyTop + 3 - this.scroll);
        this.contentHeight = end - (this.bodyTop + 3 - this.scroll);
        g.disableScissor();
        // Example: body 280 tall and content 400 gives a maximum of 400 - 275 = 125.
        var maximum = Math.max(0, this.contentHeight - (this.bodyBottom - this.bodyTop - 5));
        // Clamped each frame, so a shorter new state cannot leave scroll past the end.
        this.scroll = Math.max(0, Math.min(this.scroll, maximum));
        if (maximum > 0) {
            var track = this.bodyBottom - this.bodyTop;
            // Thumb length scales with the visible share: 280 * 280 / 405 = 193 in the example
            // above, never below 12.
            var thumb = Math.max(12, track * track / (this.contentHeight + 5));
            g.fill(this.x + this.w - 12, this.bodyTop, this.x + this.w - 11, this.bodyBottom,
                    0xFFCBBA91);
            // With scroll 62 of 125 the thumb top sits (280 - 193) * 62 / 125 = 43 px below
            // bodyTop.
            var thumbY = this.bodyTop + (track - thumb) * this.scroll / maximum;
            g.fill(this.x + this.w - 13, thumbY, this.x + this.w - 10, thumbY + thumb, GOLD);
        }
        g.fill(this.x + 12, this.bodyBottom + 2, this.x + this.w - 12,
                this.bodyBottom + 3, GOLD);

        if (this.station()) {
            g.drawString(this.font, tr("cost"), this.x + 14, this.y + this.h - 58, INK, false);
            // Paper and ink counts, right-aligned against the panel edge.
            var stock = this.text("stock", number(this.state, "paperCount"), number(this.state, "inkCount"));
            g.drawString(this.font, stock, this.x + this.w - 14 - this.font.width(stock),
                    this.y + this.h - 58, MUTED, false);
        }
        if (this.waiting || !this.notice.isBlank()) {
            // The waiting message takes priority over any notice.
            var message = this.waiting
                    ? tr("waiting")
                    : Component.translatable(this.notice);
            g.drawCenteredString(this.font, this.fit(message.getString(), this.w - 30),
                    this.x + this.w / 2, this.y + this.h - 43,
                    this.waiting ? MUTED : bool(this.state, "success") ? GREEN : 0xFF8C342D);
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    private int renderBody(GuiGraphics g, int cy) {
        // A marriageDocument key replaces the whole identity layout with the certificate.
        if (this.state.has("marriageDocument")) {
            return this.renderMarriageCertificate(g, cy);
        }
        var left = this.x + 21;
        var inner = this.w - 42;
        var status = str(this.state, "status", "");
        var invalid = "INVALID".equals(status);

        g.drawString(this.font, tr(this.station() ? "preview" : "issued_snapshot"), left, cy, MUTED, false);
        cy += 17;

        if (!this.validProfile()) {
            // An INVALID status gets its own explanation; any other failure reads as profile
            // unavailable.
            cy = this.paragraph(g, this.text(invalid ? "invalid_explanation" : "profile_unavailable"),
                    left, cy, inner - 42, INK);
            cy += 12;
        } else {
            var profile = object(this.state, "profile");
            var source = str(profile, "source", str(this.state, "source", ""));
            // Narrow when inner is below 480, meaning w below 522: fields stack at full width and
            // the signature goes below them. Otherwise, at w 592, inner 550 gives column 276 and
            // half 132, with race at left + 144.
            var narrow = inner < 480;
            var signatureTop = cy;
            if (narrow) {
                cy = this.field(g, "name", this.value(profile, "name"), left, cy, inner);
                cy = this.field(g, "age", this.value(profile, "age"), left, cy, inner);
                cy = this.field(g, "race", this.value(profile, "race"), left, cy, inner);
                cy = this.field(g, "occupation", this.value(profile, "occupation"), left, cy, inner);
            } else {
                var column = inner - 274;
                var half = (column - 12) / 2;
                cy = this.field(g, "name", this.value(profile, "name"), left, cy, column);
                var ageEnd = this.field(g, "age", this.value(profile, "age"), left, cy, half);
                var raceEnd = this.field(g, "race", this.value(profile, "race"),
                        left + half + 12, cy, half);
                // The next row starts below the taller of the age and race fields.
                cy = Math.max(ageEnd, raceEnd);
                cy = this.field(g, "occupation", this.value(profile, "occupation"), left, cy, column);
            }

            var signatureLeft = narrow ? left : left + inner - InkDrawing.WIDTH;
            // In the wide layout the signature is level with the first field, at the right side.
            signatureTop = narrow ? cy : signatureTop;
            g.drawString(this.font, tr("signature"), signatureLeft, signatureTop, MUTED, false);
            signatureTop += 12;
            var signatureWidth = Math.min(InkDrawing.WIDTH, inner);
            // Height keeps the drawing's aspect ratio when the width is clamped to inner.
            var signatureHeight = signatureWidth * InkDrawing.HEIGHT / InkDrawing.WIDTH;
            g.fill(signatureLeft, signatureTop, signatureLeft + signatureWidth,
                    signatureTop + signatureHeight, 0xFFF4E8C9);
            // The drawing is shown only for a CHRONICLES profile; otherwise a dash fills the box.
            if (this.signatureDrawing != null && "CHRONICLES".equals(source)) {
                drawSignature(g, this.signatureDrawing, signatureLeft, signatureTop, signatureWidth);
            } else {
                g.drawString(this.font, "—", signatureLeft + 8,
                        signatureTop + Math.max(3, signatureHeight / 2 - 4), MUTED, false);
            }
            g.fill(signatureLeft, signatureTop + signatureHeight,
                    signatureLeft + signatureWidth, signatureTop + signatureHeight + 1, GOLD);
            // Continues below whichever ends lower, the fields or the signature box.
            cy = Math.max(cy, signatureTop + signatureHeight + 10);
            cy = this.field(g, "signature_text", this.value(profile, "signature"), left, cy, inner);

            var owner = str(this.state, "ownerName", "");
            if (!owner.isBlank()) {
                g.drawString(this.font, tr("minecraft_owner", owner), left, cy + 1, MUTED, false);
                cy += 15;
            } else if (!str(this.state, "ownerUuid", "").isBlank()) {
                cy = this.paragraph(g, this.text("minecraft_owner_uuid",
                        str(this.state, "ownerUuid", "")), left, cy + 1, inner, MUTED) + 4;
            }
            // Any source other than CHRONICLES is labelled as the Minecraft source.
            var sourceLabel = tr("source_" + ("CHRONICLES".equals(source) ? "chronicles" : "minecraft"));
            g.drawString(this.font, sourceLabel, left, cy + 1, MUTED, false);
            cy += 17;
        }

        if (!invalid) {
            cy = this.renderTitles(g, left, cy + 4, inner);
        }

        if (!invalid && this.state.has("marriage")) {
            var marriage = object(this.state, "marriage");
            // The translation key comes from the marriage status, with UNAVAILABLE when missing.
            var marriageStatus = this.text("marriage_" + str(marriage, "status", "UNAVAILABLE"));
            cy = this.paragraph(g, this.text("marriage_status", marriageStatus), left, cy + 5,
                    inner, GREEN) + 5;
            if (!str(marriage, "name", "").isBlank()) {
                cy = this.paragraph(g, this.text("marriage_spouse", str(marriage, "name", "")),
                        left, cy, inner, INK) + 5;
            }
        }

        // The document view adds serial, verdict, seal, status and holder lines; the station view
        // only adds a hint.
        if (!this.station()) {
            if (!invalid) {
                var serial = str(this.state, "serial", "—");
                var issued = number(this.state, "issuedAt");
                // A missing or non-positive issuedAt shows a dash instead of a date.
                var date = issued <= 0 ? "—"
                        : DATE.format(Instant.ofEpochMilli(issued));
                cy = this.paragraph(g, this.text("serial_date", serial, date), left, cy, inner, MUTED);
            }
            var verdict = this.text(bool(this.state, "authentic") && !invalid ? "authentic" : "unverified");
            // Wrapped 42 px narrower to leave room for the seal, which is placed relative to where
            // the verdict ends.
            cy = this.paragraph(g, verdict, left, cy + 3, inner - 42,
                    invalid ? 0xFF8C342D : GREEN);
            seal(g, this.x + this.w - 51, cy - 10, bool(this.state, "authentic") && !invalid);
            // The status is lowercased for the key, so INVALID reads status_invalid, and a missing
            // status reads status_profile_unavailable.
            cy = this.paragraph(g, this.text("status_" + str(this.state, "status", "PROFILE_UNAVAILABLE")
                    .toLowerCase(Locale.ROOT)), left, cy + 5, inner, MUTED);
            var presenter = str(this.state, "presenterName", "");
            if (!invalid && !presenter.isBlank()) {
                cy = this.paragraph(g, this.text("presenter", presenter), left, cy + 5, inner, INK);
            }
            if (!invalid && "ITEM".equals(str(this.state, "mode", ""))
                    && !str(this.state, "holderName", "").isBlank()) {
                cy = this.paragraph(g, this.text("holder", str(this.state, "holderName", "")),
                        left, cy + 5, inner, INK);
            }
            // Warns when an authentic document is shown by someone other than its owner.
            if (!invalid && bool(this.state, "authentic") && !bool(this.state, "holderIsOwner")) {
                cy = this.paragraph(g, this.text("holder_not_owner"), left, cy + 3, inner, 0xFF8C342D);
            }
            cy = this.paragraph(g, this.text("snapshot_hint"), left, cy + 7, inner, MUTED);
        } else {
            cy = this.paragraph(g, this.text("station_hint"), left, cy + 2, inner, MUTED);
        }
        return cy + 8;
    }

    /**
     * Stacks the certificate lines top to bottom and returns the y below them, as renderBody does.
     */
    private int renderMarriageCertificate(GuiGraphics g, int cy) {
        var doc = object(this.state, "marriageDocument");
        var left = this.x + 19;
        var inner = this.w - 38;
        cy = this.paragraph(g, this.text("marriage_certificate"), left, cy, inner, GREEN) + 12;
        cy = this.paragraph(g, str(doc, "a", "") + " & " + str(doc, "b", ""), left, cy, inner, INK) + 10;
        cy = this.paragraph(g, this.text("marriage_priest", str(doc, "priest", "")), left, cy, inner, INK) + 8;
        cy = this.paragraph(g, this.text("marriage_regime", this.text("marriage_mode_"
                + str(doc, "mode", "SEPARATE"))), left, cy, inner, INK) + 8;
        cy = this.paragraph(g, this.text("marriage_date", DATE.format(Instant.ofEpochMilli(number(doc, "marriedAt")))), left, cy, inner, INK) + 8;
        if (doc.has("witnesses")) {
            for (JsonElement row : doc.getAsJsonArray("witnesses")) {
                cy = this.paragraph(g, this.text("marriage_witness", row.getAsString()), left, cy, inner, INK) + 5;
            }
        }
        // Only the MARRIED phase is labelled current; any other phase reads as historical.
        cy = this.paragraph(g, this.text(str(doc, "phase", "").equals("MARRIED") ? "marriage_current" : "marriage_historical"),
                left, cy + 7, inner, GREEN) + 10;
        return this.paragraph(g, this.text("marriage_verified", str(doc, "id", "")), left, cy, inner, MUTED) + 12;
    }

    private int renderTitles(GuiGraphics g, int left, int cy, int inner) {
        var status = str(this.state, "titlesStatus", "absent");
        // With status absent, nothing is drawn, not even the divider.
        if ("absent".equals(status)) {
            return cy;
        }
        g.fill(left, cy, left + inner, cy + 1, GOLD);
        cy += 9;
        g.drawString(this.font, tr("titles_heading"), left, cy, GREEN, false);
        cy += 14;

        var asOf = number(this.state, "titlesAsOf");
        if (asOf > 0L) {
            var reference = CONSULTED_DATE.format(Instant.ofEpochMilli(asOf));
            cy = this.paragraph(g, this.text("titles_as_of", reference), left, cy, inner, MUTED) + 5;
        }
        // Any status other than available shows the heading and an unavailable note, but no list.
        if (!"available".equals(status)) {
            return this.paragraph(g, this.text("titles_unavailable"), left, cy, inner, MUTED) + 11;
        }

        List<JsonObject> titles = this.activeTitles();
        if (titles.isEmpty()) {
            return this.paragraph(g, this.text("titles_empty"), left, cy, inner, MUTED) + 11;
        }

        // Uses the same clock as activeTitles, so a listed title and its countdown agree.
        var now = this.consultationNow();
        for (var title : titles) {
            var name = Component.literal(str(title, "name", "")).withStyle(ChatFormatting.BOLD);
            var description = str(title, "description", "");
            var expiry = number(title, "expiresAt");
            // An expiresAt of 0 marks a permanent title.
            var validity = expiry == 0L
                    ? this.text("title_permanent")
                    : this.text("title_until", CONSULTED_DATE.format(Instant.ofEpochMilli(expiry)),
                            this.remaining(expiry - now));
            var available = inner - 20;
            // Lines are counted before drawing because the card background must be filled first.
            // This uses the same wrap width as the drawing below, so the height matches. One name
            // line, two description lines and one validity line give 16 + 4 * 11 = 60 px.
            var lines = this.font.split(name, Math.max(40, available)).size()
                    + (description.isBlank() ? 0 : this.font.split(Component.literal(description), Math.max(40, available)).size())
                    + this.font.split(Component.literal(validity), Math.max(40, available)).size();
            var cardHeight = 16 + lines * 11;
            g.fill(left, cy, left + inner, cy + cardHeight, 0xFFDCCDA6);
            g.fill(left, cy, left + 3, cy + cardHeight, GOLD);
            var lineY = cy + 7;
            for (FormattedCharSequence line : this.font.split(name, Math.max(40, available))) {
                g.drawString(this.font, line, left + 10, lineY, GREEN, false);
                lineY += 11;
            }
            if (!description.isBlank()) {
                lineY = this.paragraph(g, description, left + 10, lineY, available, INK);
            }
            this.paragraph(g, validity, left + 10, lineY + 2, available, MUTED);
            cy += cardHeight + 5;
        }
        return this.paragraph(g, this.text("titles_hint"), left, cy + 2, inner, MUTED) + 12;
    }

    private long consultationNow() {
        // nanoTime is used so client wall-clock changes cannot shift expiry; a titlesAsOf of
        // 1,000,000 ms read 90 s after receipt gives 1,090,000.
        var elapsed = Math.max(0L, (System.nanoTime() - this.receivedAtNanos) / 1_000_000L);
        return number(this.state, "titlesAsOf") + elapsed;
    }

    /**
     * Recomputed every frame, so a title disappears while the screen is open once its expiry
     * passes. At most 16 entries are kept, and non-object entries are skipped.
     */
    private List<JsonObject> activeTitles() {
        var result = new ArrayList<JsonObject>();
        if (!"available".equals(str(this.state, "titlesStatus", ""))
                || !this.state.has("titles") || !this.state.get("titles").isJsonArray()) {
            return result;
        }
        var now = this.consultationNow();
        for (var entry : this.state.getAsJsonArray("titles")) {
            if (result.size() >= 16) {
                break;
            }
            if (!entry.isJsonObject()) {
                continue;
            }
            var title = entry.getAsJsonObject();
            var expiry = number(title, "expiresAt");
            // A title counts as active once granted and before any expiry, the expiry instant
            // itself excluded.
            if (number(title, "grantedAt") <= now && (expiry == 0L || now < expiry)) {
                result.add(title);
            }
        }
        return result;
    }

    private String remaining(long millis) {
        // Rounds up to whole minutes, at least 1: 90,000 ms gives (90,000 + 59,999) / 60,000 = 2.
        // A negative span also gives 1.
        var minutes = Math.max(1L, (millis + 59_999L) / 60_000L);
        if (minutes >= 1_440L) {
            // Days round up as well: 1,500 minutes gives (1,500 + 1,439) / 1,440 = 2 days, and 61
            // minutes gives 2 hours.
            return this.text("title_days", (minutes + 1_439L) / 1_440L);
        }
        if (minutes >= 60L) {
            return this.text("title_hours", (minutes + 59L) / 60L);
        }
        return this.text("title_minutes", minutes);
    }

    /**
     * Label, value 12 px lower, then an underline; returns 9 px below the value's last line.
     */
    private int field(GuiGraphics g, String key, String value, int left, int cy, int fieldWidth) {
        g.drawString(this.font, tr(key), left, cy, MUTED, false);
        var end = this.paragraph(g, value, left, cy + 12, fieldWidth, INK);
        g.fill(left, end + 1, left + fieldWidth, end + 2, 0xFFCBB98E);
        return end + 9;
    }

    private int paragraph(GuiGraphics g, String value, int left, int cy, int available, int color) {
        // Wrap width is at least 40 px, and each line advances 11 px; the return value is the y
        // after the last line.
        for (var line : this.font.split(Component.literal(value), Math.max(40, available))) {
            g.drawString(this.font, line, left, cy, color, false);
            cy += 11;
        }
        return cy;
    }

    private String fit(String value, int available) {
        if (this.font.width(value) <= available) {
            return value;
        }
        // Reserves the ellipsis width so the truncated text plus ellipsis still fits.
        return this.font.plainSubstrByWidth(value, Math.max(0, available - this.font.width("…"))) + "…";
    }

    private static void drawSignature(GuiGraphics g, InkDrawing drawing, int left, int top,
                                      int targetWidth) {
        // Scaling the pose lets the loop work in drawing pixels; a narrower target shrinks the
        // runs evenly.
        var scale = (float) targetWidth / InkDrawing.WIDTH;
        var pose = g.pose();
        pose.pushPose();
        pose.translate(left, top, 0f);
        pose.scale(scale, scale, 1f);
        // draws each row as horizontal runs of set pixels
        for (var row = 0; row < InkDrawing.HEIGHT; row++) {
            var start = -1;
            // Iterating one past WIDTH acts as a sentinel, so a run reaching the right edge is
            // still flushed.
            for (var col = 0; col <= InkDrawing.WIDTH; col++) {
                var set = col < InkDrawing.WIDTH && drawing.isSet(col, row);
                if (set && start < 0) {
                    start = col;
                } else if (!set && start >= 0) {
                    g.fill(start, row, col, row + 1, INK);
                    start = -1;
                }
            }
        }
        pose.popPose();
    }

    private static void corner(GuiGraphics g, int cx, int cy) {
        // A 5 px plus mark at each end of the header.
        g.fill(cx - 2, cy, cx + 3, cy + 1, GOLD);
        g.fill(cx, cy - 2, cx + 1, cy + 3, GOLD);
    }

    /**
     * Overlapping rectangles build a rough round seal with a gold ring, green when authentic and
     * brown otherwise.
     */
    private static void seal(GuiGraphics g, int cx, int cy, boolean authentic) {
        var color = authentic ? GREEN : 0xFF77634D;
        g.fill(cx - 9, cy - 7, cx + 9, cy + 8, color);
        g.fill(cx - 6, cy - 10, cx + 6, cy + 11, color);
        g.fill(cx - 12, cy - 3, cx + 12, cy + 4, color);
        g.fill(cx - 5, cy - 5, cx + 5, cy + 6, GOLD);
        g.fill(cx - 3, cy - 3, cx + 3, cy + 4, color);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Only scrolls when the pointer is inside the panel's body band; elsewhere the event goes
        // to the default handling.
        if (mouseX >= this.x && mouseX < this.x + this.w
                && mouseY >= this.bodyTop && mouseY < this.bodyBottom) {
            // Each wheel unit moves 24 px, and a positive value scrolls up, clamped as in render.
            this.scroll = Math.max(0, Math.min(this.scroll - (int) (vertical * 24d),
                    Math.max(0, this.contentHeight - (this.bodyBottom - this.bodyTop - 5))));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * Returns the added button so the caller can set active; it is 20 px tall with a custom look.
     */
    private AbstractButton button(int bx, int by, int bw, String key, Runnable action) {
        return this.addRenderableWidget(new AbstractButton(bx, by, bw, 20,
                tr(key)) {
            @Override
            public void onPress() {
                action.run();
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                this.defaultButtonNarrationText(output);
            }

            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float tick) {
                // The border lightens on hover or focus only while the button is active.
                var border = this.isHoveredOrFocused() && this.active ? 0xFFD9BD78 : GOLD;
                g.fill(this.getX(), this.getY(), this.getX() + this.getWidth(),
                        this.getY() + this.getHeight(), border);
                g.fill(this.getX() + 1, this.getY() + 1,
                        this.getX() + this.getWidth() - 1,
                        this.getY() + this.getHeight() - 1,
                        this.active ? GREEN : 0xFFB5A780);
                g.drawCenteredString(IdentityScreen.this.font,
                        IdentityScreen.this.fit(this.getMessage().getString(), this.getWidth() - 8),
                        this.getX() + this.getWidth() / 2,
                        this.getY() + 6, this.active ? LIGHT : 0xFF6D624C);
            }
        });
    }
}
