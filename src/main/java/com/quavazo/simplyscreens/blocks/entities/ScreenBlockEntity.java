/*
 * Keeps the per-display state of screen blocks and mirrors it into ScreenRegistry.networks().
 * There, each display has a key of its own, and linked displays share their network's key. Every
 * block of a rectangle holds the same copy of the anchor's fields, written by form. connect grows
 * a display by merging neighbouring rectangles, and preRemoveSideEffects splits up what is left
 * after a block goes. Changes pass through changed, which marks the block for saving and sends its
 * full saved data to clients.
 */
package com.quavazo.simplyscreens.blocks.entities;

import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.blocks.ScreenBlock;
import com.quavazo.simplyscreens.helpers.ScreenAccessService;
import com.quavazo.simplyscreens.helpers.ScreenPlaylistRuntime;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One block of a display. A display is a rectangle of same-facing screens; its top-left block as seen from the front
 * (the anchor) holds its state: id, network link, image, local override, aspect ratio, width and height. The other
 * blocks hold the anchor's position and a copy taken when the display was formed.
 */
public class ScreenBlockEntity extends BlockEntity {
    /**
     * Equals the block's own position when it is the anchor; the constructor starts every block as
     * its own anchor.
     */
    private BlockPos anchorPos;
    /**
     * A fresh random id for each new block entity, replaced when form puts the block in a display
     * or when saved data loads.
     */
    private UUID displayId = UUID.randomUUID();
    private String screenId = "";
    private UUID imageId;
    private boolean localImageOverride;
    private boolean maintainAspectRatio = true;
    /**
     * Size in blocks; the renderer and connect read the anchor's values.
     */
    private int screenWidth = 1;
    private int screenHeight = 1;

    public ScreenBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistries.SCREEN.get(), pos, state);
        anchorPos = pos;
    }

    public UUID getDisplayId() { return displayId; }
    public String getScreenId() { return screenId; }
    public UUID getImageId() { return imageId; }
    public boolean isLocalImageOverride() { return localImageOverride; }
    public boolean isMaintainAspectRatio() { return maintainAspectRatio; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }

    /** The image this block shows: its display's, held by the anchor. */
    public UUID getResolvedImageId() {
        return getAnchorEntity().imageId;
    }

    public ScreenBlockEntity getAnchorEntity() {
        // Falls back to this block when there is no level, when it is its own anchor, or when the
        // anchor position holds no screen block entity.
        return level != null && !anchorPos.equals(worldPosition) && level.getBlockEntity(anchorPos) instanceof ScreenBlockEntity anchor ? anchor : this;
    }

    /** The key whose owner, trusted players and policies govern this display: its network's when linked, else its own. */
    public String accessKey() {
        return screenId.isEmpty() ? ScreenNetworkService.display(displayId) : ScreenNetworkService.network(screenId);
    }

    /** The key whose image this display shows: its own when unlinked or when it overrides its network locally. */
    public String contentKey() {
        // Differs from accessKey only for a linked display with localImageOverride set, which
        // takes its image from its own key while its access still comes from the network.
        return screenId.isEmpty() || localImageOverride ? ScreenNetworkService.display(displayId) : ScreenNetworkService.network(screenId);
    }

    /** The player who placed this block owns its new display. */
    public void claimPlaced(UUID owner) {
        ScreenNetworkService networks = ScreenRegistry.networks();
        String key = ScreenNetworkService.display(displayId);
        // ensure returns the key's state, creating it with this owner when absent; if another
        // player already owns it, a claim by the placer is tried, and a failed claim throws.
        ScreenNetworkService.State state = networks.ensure(key, imageId, owner);
        if (!owner.equals(state.owner()) && !networks.claim(key, new ScreenNetworkService.Actor(owner, false)))
            throw new IllegalStateException("Display " + displayId + " is owned by someone else");
        networks.setDisplayState(displayId, new ScreenNetworkService.DisplayState(screenId, localImageOverride));
        ScreenAccessService.refreshMedia(this);
    }

    /** Shows image; with a local override it becomes this display's own content. */
    public void setImageId(UUID image) {
        // The field changes, and a block update goes out, only when the image actually differs.
        if (!Objects.equals(imageId, image)) {
            imageId = image;
            changed();
        }
        if (level == null || level.isClientSide()) return;
        ScreenNetworkService.State content = ScreenRegistry.networks().snapshot(contentKey());
        // The registry is written only when its image differs; a key with no state is left alone.
        if (content != null && !Objects.equals(content.image(), image)) ScreenRegistry.networks().setImage(contentKey(), image);
        ScreenAccessService.refreshMedia(this);
    }

    /** Links this display to the network with that id, or unlinks it for "". */
    public void setScreenId(String id) {
        screenId = id;
        // The link is recorded under displayId, while the image shown stays unchanged until
        // refreshAuthoritativeContent runs.
        ScreenRegistry.networks().setDisplayState(displayId, new ScreenNetworkService.DisplayState(screenId, localImageOverride));
        changed();
    }

    /** Lets a linked display show its own content instead of its network's, keeping the image it shows now. */
    public void useLocalImage(boolean local) {
        if (local == localImageOverride) return;
        // Set before the calls below because contentKey reads it. Switching on makes setImageId
        // push the current image into the display's own key, and switching off pulls the network's
        // image back.
        localImageOverride = local;
        ScreenRegistry.networks().setDisplayState(displayId, new ScreenNetworkService.DisplayState(screenId, local));
        changed();
        if (local) setImageId(imageId);
        else refreshAuthoritativeContent();
    }

    /** Shows what the server's state says this display's content is. */
    public void refreshAuthoritativeContent() {
        ScreenNetworkService.State content = ScreenRegistry.networks().snapshot(contentKey());
        if (content != null && !Objects.equals(content.image(), imageId)) {
            imageId = content.image();
            changed();
        }
        ScreenAccessService.refreshMedia(this);
    }

    /** Client: what the server says about this block's display. */
    public void updateFromServer(BlockPos anchor, UUID image, boolean aspect, String screen, int width, int height) {
        anchorPos = anchor;
        imageId = image;
        maintainAspectRatio = aspect;
        screenId = screen;
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Only a server-side anchor with the registry loaded re-reads its content key, so an image
        // changed while the block was unloaded shows again; other blocks read the image through
        // their anchor.
        if (!level.isClientSide() && ScreenRegistry.networks() != null && anchorPos.equals(worldPosition)) refreshAuthoritativeContent();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        ScreenAccessService.untrack(this);
    }

    /** Joins this display with same-facing neighbours of equal access for as long as the union is one rectangle. */
    public void connect() {
        // Works from the anchor, since probes and sizes are measured from the rectangle's top-left
        // block.
        ScreenBlockEntity current = getAnchorEntity();
        Direction right = right(current);
        for (boolean merged = true; merged; ) {
            merged = false;
            BlockPos a = current.worldPosition;
            int w = current.screenWidth, h = current.screenHeight;
            // Probes one block past each edge: right of the top row, left of the top row, above
            // the anchor, and the first row under the display, since the anchor is on the top row.
            for (BlockPos probe : List.of(a.relative(right, w), a.relative(right, -1), a.above(1), a.below(h))) {
                ScreenBlockEntity other = current.screenAt(probe);
                if (other == null || other == current || !ScreenAccessService.canMerge(current, other)) continue;
                BlockPos b = other.worldPosition;
                int ow = other.screenWidth, oh = other.screenHeight;
                int left = Math.min(column(a, right), column(b, right)), top = Math.max(a.getY(), b.getY());
                int width = Math.max(column(a, right) + w, column(b, right) + ow) - left;
                int height = top - Math.min(a.getY() - h, b.getY() - oh);
                // The union is a rectangle only when the bounding box's area equals the two areas'
                // sum. For example, a 2x1 display and a 1x1 right of it give a 3x1 box, and 3 = 2
                // + 1, so they merge. A 1x2 display and a 1x1 beside its top row give a 2x2 box,
                // and 4 ≠ 3, so they do not.
                if (width * height != w * h + ow * oh) continue;
                // The larger display keeps its id, link and image; with equal areas, the
                // neighbour's are kept.
                ScreenBlockEntity source = w * h > ow * oh ? current : other;
                UUID absorbed = (source == current ? other : current).displayId;
                current = form(a.relative(right, left - column(a, right)).above(top - a.getY()), width, height, source, source.displayId);
                forget(absorbed);
                merged = true;
                // Sizes and probes belong to the old rectangle, so the scan restarts from the
                // merged one; it ends when a full pass merges nothing.
                break;
            }
        }
    }

    /** Called while this block is still in place: the rest of its display falls apart into rectangles. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        ScreenAccessService.untrack(this);
        ScreenBlockEntity anchor = getAnchorEntity();
        int w = anchor.screenWidth, h = anchor.screenHeight;
        if (ScreenRegistry.networks() == null) return;
        if (w * h == 1) {
            forget(displayId);
            return;
        }
        Direction right = right(anchor);
        // left[i][j] is true for blocks still standing i columns right of and j rows below the
        // anchor; the removed block is cleared first.
        boolean[][] left = new boolean[w][h];
        for (boolean[] column : left) Arrays.fill(column, true);
        left[column(worldPosition, right) - column(anchor.worldPosition, right)][anchor.worldPosition.getY() - worldPosition.getY()] = false;
        boolean first = true;
        // Greedy cover in row order: from each uncovered block, extend right while blocks remain,
        // then extend down while the whole span of the next row remains. For example, removing the
        // centre of a 3x3 leaves a 3x1 top row, two 1x2 side columns and a 1x1 at the bottom
        // middle.
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                if (!left[i][j]) continue;
                int pw = 1, ph = 1;
                while (i + pw < w && left[i + pw][j]) pw++;
                grow:
                while (j + ph < h) {
                    for (int k = i; k < i + pw; k++) if (!left[k][j + ph]) break grow;
                    ph++;
                }
                for (int x = i; x < i + pw; x++) for (int y = j; y < j + ph; y++) left[x][y] = false;
                // The first piece keeps the display; each other piece becomes a display of its own with the same access.
                form(anchor.worldPosition.relative(right, i).below(j), pw, ph, anchor, first ? anchor.displayId : anchor.splitDisplay());
                first = false;
            }
        }
    }

    /** A display none of whose blocks are left: its access state and slideshow go. */
    private static void forget(UUID display) {
        String key = ScreenNetworkService.display(display);
        ScreenPlaylistRuntime.stop(key);
        ScreenRegistry.networks().remove(key);
    }

    private UUID splitDisplay() {
        ScreenNetworkService networks = ScreenRegistry.networks();
        ScreenNetworkService.State old = networks.snapshot(ScreenNetworkService.display(displayId));
        UUID split = UUID.randomUUID();
        String key = ScreenNetworkService.display(split);
        // The split key gets this display's image and owner; when there is an owner, its trusted
        // players and view and control policies are copied by acting as that owner.
        networks.ensure(key, imageId, old == null ? null : old.owner());
        if (old != null && old.owner() != null) {
            ScreenNetworkService.Actor owner = new ScreenNetworkService.Actor(old.owner(), false);
            for (UUID trusted : old.trusted()) networks.access(key, owner, networks.snapshot(key).revision(), "TRUST", trusted.toString());
            networks.access(key, owner, networks.snapshot(key).revision(), "VIEW", old.view().name());
            networks.access(key, owner, networks.snapshot(key).revision(), "CONTROL", old.control().name());
        }
        networks.setDisplayState(split, new ScreenNetworkService.DisplayState(screenId, localImageOverride));
        return split;
    }

    /** Makes the width x height blocks below and to the right of corner one display, showing source's state. */
    private ScreenBlockEntity form(BlockPos corner, int width, int height, ScreenBlockEntity source, UUID display) {
        ScreenBlockEntity anchor = (ScreenBlockEntity) level.getBlockEntity(corner);
        Direction right = right(anchor);
        // Read into locals first because source lies inside the rectangle and is itself rewritten
        // by the loop.
        String screen = source.screenId;
        UUID image = source.imageId;
        boolean override = source.localImageOverride, aspect = source.maintainAspectRatio;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                ScreenBlockEntity cell = (ScreenBlockEntity) level.getBlockEntity(corner.relative(right, i).below(j));
                cell.anchorPos = corner;
                cell.displayId = display;
                cell.screenId = screen;
                cell.imageId = image;
                cell.localImageOverride = override;
                cell.maintainAspectRatio = aspect;
                cell.screenWidth = width;
                cell.screenHeight = height;
                // Only the anchor stays tracked by ScreenAccessService, and refreshMedia below is
                // called on it alone.
                if (cell != anchor) ScreenAccessService.untrack(cell);
                cell.changed();
            }
        }
        ScreenAccessService.refreshMedia(anchor);
        return anchor;
    }

    private ScreenBlockEntity screenAt(BlockPos pos) {
        // Only a same-facing block counts, and the result is its display's anchor, so probes
        // compare whole displays.
        return level.getBlockEntity(pos) instanceof ScreenBlockEntity other
                && other.getBlockState().getValue(ScreenBlock.FACING) == getBlockState().getValue(ScreenBlock.FACING) ? other.getAnchorEntity() : null;
    }

    /** Columns run to the right as seen from the front. */
    private static Direction right(ScreenBlockEntity screen) {
        return screen.getBlockState().getValue(ScreenBlock.FACING).getCounterClockWise();
    }

    private static int column(BlockPos pos, Direction right) {
        // Position along the right axis: with right west (x step -1), x = 10 gives -10 and x = 9
        // gives -9, so columns grow toward the right.
        return pos.getX() * right.getStepX() + pos.getZ() * right.getStepZ();
    }

    private void changed() {
        setChanged();
        // Flags 3 update neighbours and send the change to clients, which then receive
        // getUpdatePacket's data.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("anchor_x", anchorPos.getX());
        output.putInt("anchor_y", anchorPos.getY());
        output.putInt("anchor_z", anchorPos.getZ());
        output.putString("display_id", displayId.toString());
        output.putString("screen_id", screenId);
        // A null image is left out, and loadAdditional reads a missing or empty entry back as
        // null.
        if (imageId != null) output.putString("image_id", imageId.toString());
        output.putBoolean("local_image_override", localImageOverride);
        output.putBoolean("maintain_aspect_ratio", maintainAspectRatio);
        output.putInt("width", screenWidth);
        output.putInt("height", screenHeight);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing entries fall back to the block's own position as anchor, a 1x1 size, no link and
        // a kept aspect; a missing display_id keeps the constructor's random id.
        anchorPos = new BlockPos(input.getIntOr("anchor_x", worldPosition.getX()), input.getIntOr("anchor_y", worldPosition.getY()),
                input.getIntOr("anchor_z", worldPosition.getZ()));
        displayId = UUID.fromString(input.getStringOr("display_id", displayId.toString()));
        screenId = input.getStringOr("screen_id", "");
        String image = input.getStringOr("image_id", "");
        imageId = image.isEmpty() ? null : UUID.fromString(image);
        localImageOverride = input.getBooleanOr("local_image_override", false);
        maintainAspectRatio = input.getBooleanOr("maintain_aspect_ratio", true);
        screenWidth = input.getIntOr("width", 1);
        screenHeight = input.getIntOr("height", 1);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data, so clients learn the anchor, size, link and image.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
