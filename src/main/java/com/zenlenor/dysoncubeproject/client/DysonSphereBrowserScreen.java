/*
 * Shows a client screen listing cube summaries from the server, with a filter by access level, a
 * sort by generated power and pages of four rows, each row with one action button. With no
 * controller screen it stands alone and row buttons send browser actions such as cycling access or
 * joining; with one, choosing a row binds that controller's menu to a cube and returns to it.
 * rebuildWidgets and extractRenderState each recompute the same filtered, sorted page slice, so
 * buttons line up with drawn rows. tick asks the server for a fresh list every 60 ticks, and in
 * controller mode closes the screen once the player's open menu is no longer the controller's.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.DysonNetwork;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class DysonSphereBrowserScreen extends Screen {
    /**
     * Rows start at panelY + 54 and are ROW_HEIGHT apart, with 5 pixels left as a gap, so four
     * rows end at 54 + 4 * 45 = 234, just above the pager buttons at 238.
     */
    private static final int PANEL_WIDTH = 470, PANEL_HEIGHT = 294, ROWS_PER_PAGE = 4, ROW_HEIGHT = 45;
    private static final int PANEL = 0xF2121A22, BORDER = 0xFF65D9E6, ROW = 0xF226343D, ROW_SELECTED = 0xF22E4B56;
    /**
     * Index 0 is null and means "All"; filterIndex wraps by FILTERS.length, so the cycle is All,
     * Private, Semi-Public, Public.
     */
    private static final SphereAccess[] FILTERS = {null, SphereAccess.PRIVATE, SphereAccess.SEMI_PUBLIC, SphereAccess.PUBLIC};
    /**
     * One head stack per owner UUID, so the stack is not rebuilt on every frame.
     */
    private final Map<UUID, ItemStack> ownerHeads = new HashMap<>();
    private List<DysonNetwork.BrowserSummary> spheres;
    private int filterIndex, page, refreshTicker;
    private boolean ascending;
    private EditBox inviteName;
    /**
     * Survives rebuildWidgets, which replaces the EditBox each time.
     */
    private String inviteDraft = "";

    /**
     * Null selects standalone mode; otherwise the title, button labels, row enabling, highlight
     * and closing all follow controller mode.
     */
    private final LogisticsScreen controllerScreen;

    public DysonSphereBrowserScreen(final List<DysonNetwork.BrowserSummary> spheres) {
        this(spheres, null);
    }

    public DysonSphereBrowserScreen(final List<DysonNetwork.BrowserSummary> spheres, final LogisticsScreen controllerScreen) {
        super(controllerScreen == null
                ? Component.literal("Dyson Cube Browser")
                : Component.translatable("gui.dysoncubeproject.logistics.choose_cube"));
        this.spheres = List.copyOf(spheres);
        this.controllerScreen = controllerScreen;
    }

    /**
     * Clamping keeps page valid when the list shrinks, e.g. page 3 with 5 matching cubes becomes
     * maxPage() = 1. Widgets are rebuilt only once minecraft is set; before that init builds them.
     */
    public void updateSpheres(final List<DysonNetwork.BrowserSummary> updated) { spheres = List.copyOf(updated); page = Math.min(page, maxPage()); if (minecraft != null) rebuildWidgets(); }

    @Override
    protected void init() {
        rebuildWidgets();
    }

    @Override
    protected void rebuildWidgets() {
        // Keep the typed invite name before the widgets are cleared, since the EditBox is rebuilt
        // on every refresh and the text would otherwise be lost. A box being typed in keeps the
        // focus, so keystrokes reach the new box.
        if (inviteName != null) inviteDraft = inviteName.getValue();
        // Read before clearWidgets, which removes the old box.
        final boolean typingInvite = inviteName != null && getFocused() == inviteName;
        clearWidgets();
        final int panelX = (width - PANEL_WIDTH) / 2, panelY = (height - PANEL_HEIGHT) / 2;
        // Changing the filter resets to page 0, since the current page may lie past the end of the
        // newly filtered list.
        addRenderableWidget(DysonButton.create(Component.literal(filterLabel()), button -> { filterIndex = (filterIndex + 1) % FILTERS.length; page = 0; rebuildWidgets(); }, panelX + 12, panelY + 28, 104, 18));
        addRenderableWidget(DysonButton.create(Component.literal(ascending ? "FE/t: Low → High" : "FE/t: High → Low"), button -> { ascending = !ascending; page = 0; rebuildWidgets(); }, panelX + 122, panelY + 28, 130, 18));
        addRenderableWidget(DysonButton.create(Component.literal("Personal Cube"), button -> {
            // Standalone mode sends PERSONAL with "-" as the sphere id; controller mode binds to
            // the player's UUID string as the cube id.
            if (controllerScreen == null) sendAction(DysonNetwork.BrowserAction.PERSONAL, "-");
            else if (minecraft.player != null) bindController(minecraft.player.getUUID().toString());
        }, panelX + 258, panelY + 28, 116, 18));
        addRenderableWidget(DysonButton.create(Component.literal("Done"), button -> onClose(), panelX + 380, panelY + 28, 78, 18));
        final List<DysonNetwork.BrowserSummary> visible = filteredSpheres();
        // from is clamped to the list size, so an empty list or a stale page yields no rows
        // instead of an index error.
        final int from = Math.min(page * ROWS_PER_PAGE, visible.size()), to = Math.min(from + ROWS_PER_PAGE, visible.size());
        for (int index = from; index < to; ++index) {
            final DysonNetwork.BrowserSummary summary = visible.get(index);
            final int rowY = panelY + 54 + (index - from) * ROW_HEIGHT;
            final var action = DysonButton.create(controllerScreen == null ? Component.literal(actionLabel(summary)) : Component.translatable("gui.dysoncubeproject.logistics.bind_cube"), button -> performRowAction(summary), panelX + 374, rowY + 13, 82, 18);
            if (controllerScreen == null) {
                // Non-owners cannot act on private cubes or ones they already requested, matching
                // the "Private" and "Requested" labels from actionLabel.
                if (!summary.owner() && (summary.access() == SphereAccess.PRIVATE || summary.requested())) action.active = false;
            } else {
                // && binds tighter than ||, so semi-public cubes need membership while owned or
                // public cubes are always bindable.
                action.active = summary.owner() || summary.access() == SphereAccess.PUBLIC || summary.access() == SphereAccess.SEMI_PUBLIC && summary.member();
                action.setTooltip(Tooltip.create(Component.translatable("gui.dysoncubeproject.logistics.bind_help")));
            }
            addRenderableWidget(action);
        }
        final var previous = DysonButton.create(Component.literal("<"), button -> { page = Math.max(0, page - 1); rebuildWidgets(); }, panelX + 154, panelY + 238, 32, 18);
        previous.active = page > 0; addRenderableWidget(previous);
        final var next = DysonButton.create(Component.literal(">"), button -> { page = Math.min(maxPage(), page + 1); rebuildWidgets(); }, panelX + 284, panelY + 238, 32, 18);
        next.active = page < maxPage(); addRenderableWidget(next);
        // The first owned semi-public cube found is the invite target; with none, the invite box
        // and button are hidden and disabled.
        final DysonNetwork.BrowserSummary ownedSemiPublic = spheres.stream().filter(summary -> summary.owner() && summary.access() == SphereAccess.SEMI_PUBLIC).findFirst().orElse(null);
        inviteName = new EditBox(font, panelX + 120, panelY + 265, 190, 18, Component.literal("Player name"));
        inviteName.setMaxLength(16); inviteName.setHint(Component.literal("Player name")); inviteName.setValue(inviteDraft); inviteName.visible = ownedSemiPublic != null; inviteName.active = ownedSemiPublic != null; addRenderableWidget(inviteName);
        if (typingInvite) setFocused(inviteName);
        // Blank names send nothing; after sending, both the draft and the box are emptied.
        final var invite = DysonButton.create(Component.literal("Invite"), button -> { if (ownedSemiPublic != null && inviteName != null && !inviteName.getValue().isBlank()) { ClientPacketDistributor.sendToServer(new DysonNetwork.InvitePayload(ownedSemiPublic.sphereId(), inviteName.getValue())); inviteDraft = ""; inviteName.setValue(""); } }, panelX + 316, panelY + 265, 70, 18);
        invite.visible = ownedSemiPublic != null; invite.active = ownedSemiPublic != null; addRenderableWidget(invite);
    }

    @Override
    public void tick() {
        // Controller mode only makes sense while the controller menu is open, so any other menu,
        // or no player, drops to no screen.
        if (controllerScreen != null && (minecraft.player == null || minecraft.player.containerMenu != controllerScreen.getMenu())) { minecraft.setScreen(null); return; }
        refreshTicker++;
        // At 20 ticks per second this requests a new list about every three seconds.
        if (refreshTicker >= 60) { refreshTicker = 0; ClientPacketDistributor.sendToServer(new DysonNetwork.BrowserRequestPayload()); }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTicks) {
        final int panelX = (width - PANEL_WIDTH) / 2, panelY = (height - PANEL_HEIGHT) / 2;
        graphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, PANEL);
        drawBorder(graphics, panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, BORDER);
        graphics.centeredText(font, title, width / 2, panelY + 9, 0xFFFFFFFF);
        final List<DysonNetwork.BrowserSummary> visible = filteredSpheres();
        final int from = Math.min(page * ROWS_PER_PAGE, visible.size()), to = Math.min(from + ROWS_PER_PAGE, visible.size());
        for (int index = from; index < to; ++index) {
            final DysonNetwork.BrowserSummary summary = visible.get(index);
            final int rowY = panelY + 54 + (index - from) * ROW_HEIGHT;
            // Selected rows get a lighter fill and the cyan border; others a grey border.
            graphics.fill(panelX + 12, rowY, panelX + PANEL_WIDTH - 12, rowY + ROW_HEIGHT - 5, selected(summary) ? ROW_SELECTED : ROW);
            drawBorder(graphics, panelX + 12, rowY, panelX + PANEL_WIDTH - 12, rowY + ROW_HEIGHT - 5, selected(summary) ? BORDER : 0xFF50616C);
            if (summary.ownerId() != null) graphics.item(ownerHead(summary.ownerId()), panelX + 18, rowY + 11);
            graphics.text(font, shortened(summary.ownerName(), 18), panelX + 40, rowY + 6, 0xFFFFFFFF);
            graphics.text(font, accessLabel(summary.access()) + " • " + summary.memberCount() + " member(s)", panelX + 40, rowY + 20, accessColor(summary.access()));
            graphics.text(font, "Sails " + compact(summary.sails()) + "  Beams " + compact(summary.beams()), panelX + 174, rowY + 6, 0xFFE4EEF2);
            graphics.text(font, compact(summary.generatedPower()) + " FE/t  Stored " + compact(summary.storedPower()) + " FE", panelX + 174, rowY + 20, 0xFFB7C8D1);
            // The hover test uses the same rectangle as the row fill, so the 5-pixel gap shows no
            // tooltip.
            if (mouseX >= panelX + 12 && mouseX < panelX + PANEL_WIDTH - 12 && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT - 5) graphics.setTooltipForNextFrame(Component.literal("Cube ID: " + summary.sphereId()), mouseX, mouseY);
        }
        if (visible.isEmpty()) graphics.centeredText(font, "No Cubes match this filter.", width / 2, panelY + 132, 0xFFB7C8D1);
        // maxPage() is at least 0, so an empty list still reads "Page 1 / 1".
        graphics.centeredText(font, "Page " + (page + 1) + " / " + (maxPage() + 1), width / 2, panelY + 243, 0xFFB7C8D1);
        final boolean canInvite = spheres.stream().anyMatch(summary -> summary.owner() && summary.access() == SphereAccess.SEMI_PUBLIC);
        graphics.text(font, canInvite ? "Invite player:" : "Set your Cube to Semi-Public to invite players.", panelX + 12, panelY + 269, 0xFFB7C8D1);
        // Called last so the widgets draw on top of the panel and rows.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    private void performRowAction(final DysonNetwork.BrowserSummary summary) {
        // Controller mode binds whatever row was chosen and skips the owner and join logic.
        if (controllerScreen != null) { bindController(summary.sphereId()); return; }
        if (summary.owner()) {
            // Owners cycle their cube's access level: private -> semi-public -> public -> private
            final DysonNetwork.BrowserAction action = switch (summary.access()) {
                case PRIVATE -> DysonNetwork.BrowserAction.SET_SEMI_PUBLIC;
                case SEMI_PUBLIC -> DysonNetwork.BrowserAction.SET_PUBLIC;
                case PUBLIC -> DysonNetwork.BrowserAction.SET_PRIVATE;
            };
            sendAction(action, summary.sphereId());
        } else {
            sendAction(DysonNetwork.BrowserAction.JOIN_OR_REQUEST, summary.sphereId());
        }
    }

    private boolean selected(final DysonNetwork.BrowserSummary summary) {
        // Standalone highlights the cube the player is subscribed to; controller mode highlights
        // the cube the menu currently points at.
        return controllerScreen == null ? summary.subscribed() : controllerScreen.getMenu().sphereId.equals(summary.sphereId());
    }

    private void sendAction(final DysonNetwork.BrowserAction action, final String sphereId) {
        ClientPacketDistributor.sendToServer(new DysonNetwork.BrowserActionPayload(action, sphereId));
    }

    /**
     * Sends the menu's container and network ids with the cube id, then onClose returns to the
     * controller screen.
     */
    private void bindController(final String cubeId) {
        final var menu = controllerScreen.getMenu();
        ClientPacketDistributor.sendToServer(new DysonNetwork.ControllerCubePayload(menu.containerId, menu.networkId, cubeId));
        onClose();
    }

    /**
     * Goes back to the controller screen only if its menu is still the player's open one;
     * otherwise closes normally.
     */
    @Override public void onClose() { if (controllerScreen != null && minecraft.player != null && minecraft.player.containerMenu == controllerScreen.getMenu()) minecraft.setScreen(controllerScreen); else super.onClose(); }

    @Override public boolean isPauseScreen() { return false; }

    private List<DysonNetwork.BrowserSummary> filteredSpheres() {
        final SphereAccess filter = FILTERS[filterIndex];
        // Ties on power order by owner name ignoring case; reversed() flips both keys, so
        // descending power also lists equal-power owners Z to A.
        Comparator<DysonNetwork.BrowserSummary> comparator = Comparator.comparingLong(DysonNetwork.BrowserSummary::generatedPower).thenComparing(DysonNetwork.BrowserSummary::ownerName, String.CASE_INSENSITIVE_ORDER);
        if (!ascending) comparator = comparator.reversed();
        final List<DysonNetwork.BrowserSummary> result = new ArrayList<>();
        for (final DysonNetwork.BrowserSummary summary : spheres) if (filter == null || summary.access() == filter) result.add(summary);
        result.sort(comparator); return result;
    }

    /**
     * Integer division gives the last zero-based page, e.g. 9 cubes give (9 - 1) / 4 = 2, so pages
     * 0 to 2; 0 cubes give 0 through the Math.max guard.
     */
    private int maxPage() { final int size = filteredSpheres().size(); return Math.max(0, (size - 1) / ROWS_PER_PAGE); }

    private ItemStack ownerHead(final UUID ownerId) {
        return ownerHeads.computeIfAbsent(ownerId, id -> { final var head = new ItemStack(Items.PLAYER_HEAD); head.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(id)); return head; });
    }

    private String filterLabel() { final SphereAccess filter = FILTERS[filterIndex]; return "Filter: " + (filter == null ? "All" : accessLabel(filter)); }

    /**
     * Check order decides the label: owner beats everything, subscribed beats private, and a
     * pending request shows before an invite.
     */
    private static String actionLabel(final DysonNetwork.BrowserSummary summary) {
        if (summary.owner()) return "Access: " + accessLabel(summary.access());
        if (summary.subscribed()) return "Using";
        if (summary.access() == SphereAccess.PRIVATE) return "Private";
        if (summary.requested()) return "Requested";
        if (summary.invited()) return "Accept";
        if (summary.access() == SphereAccess.SEMI_PUBLIC && !summary.member()) return "Request";
        return "Use";
    }

    private static String accessLabel(final SphereAccess access) { return switch (access) { case PRIVATE -> "Private"; case SEMI_PUBLIC -> "Semi-Public"; case PUBLIC -> "Public"; }; }
    private static int accessColor(final SphereAccess access) { return switch (access) { case PRIVATE -> 0xFFFF7070; case SEMI_PUBLIC -> 0xFFFFC857; case PUBLIC -> 0xFF65D9E6; }; }
    /**
     * Keeps the result at maximum characters, e.g. a 20-character name with maximum 18 becomes its
     * first 17 characters plus an ellipsis.
     */
    private static String shortened(final String value, final int maximum) { return value.length() <= maximum ? value : value.substring(0, maximum - 1) + "…"; }

    /**
     * Picks the largest unit the value reaches, e.g. 1_234_567 becomes "1.23M"; values under 1000,
     * including negatives, print as plain integers.
     */
    private static String compact(final long value) {
        if (value >= 1_000_000_000_000L) return format(value, 1_000_000_000_000D, "T");
        if (value >= 1_000_000_000L) return format(value, 1_000_000_000D, "G");
        if (value >= 1_000_000L) return format(value, 1_000_000D, "M");
        if (value >= 1_000L) return format(value, 1_000D, "k");
        return Long.toString(value);
    }
    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the player's locale.
     */
    private static String format(final long value, final double divisor, final String suffix) { return String.format(Locale.ROOT, "%.2f%s", value / divisor, suffix); }
    /**
     * Draws four 1-pixel strips inside the rectangle's edges: top, bottom, left, right.
     */
    private static void drawBorder(final GuiGraphicsExtractor graphics, final int x0, final int y0, final int x1, final int y1, final int color) { graphics.fill(x0, y0, x1, y0 + 1, color); graphics.fill(x0, y1 - 1, x1, y1, color); graphics.fill(x0, y0, x0 + 1, y1, color); graphics.fill(x1 - 1, y0, x1, y1, color); }
}
