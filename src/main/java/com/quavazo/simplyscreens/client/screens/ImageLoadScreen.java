/*
 * A four-tab GUI for one screen block whose pages are rebuilt from the latest server answers. On
 * its first init it asks the server for access, playlists and the image list. The packet handler
 * then calls showImages, showAccess and showPlaylists, and each stores its answer and refills the
 * affected pages through refresh. Controls on the images, access and playlist pages act by sending
 * packets, so those pages change only when the answers arrive. Access and playlist requests carry
 * the last known key and revisions and a shared increasing requestId. Personal view distance and
 * theme live in SimplyScreensUiPreferences and are saved to the config directory.
 */
package com.quavazo.simplyscreens.client.screens;

import com.quavazo.openui.api.ButtonWidget;
import com.quavazo.openui.api.Theme;
import com.quavazo.openui.api.UIComponent;
import com.quavazo.openui.api.UIScreen;
import com.quavazo.openui.controls.Label;
import com.quavazo.openui.controls.ScrollArea;
import com.quavazo.openui.controls.Slider;
import com.quavazo.openui.controls.Tabs;
import com.quavazo.openui.controls.TextField;
import com.quavazo.openui.layout.Stack;
import com.quavazo.openui.state.Signal;
import com.quavazo.simplyscreens.ScreenAccessSnapshot;
import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.ClientServerConfig;
import com.quavazo.simplyscreens.client.DisplayPreferencesStore;
import com.quavazo.simplyscreens.client.ui.ClippedTextButton;
import com.quavazo.simplyscreens.client.ui.ScreenIconButton;
import com.quavazo.simplyscreens.client.ui.ScreenIconButton.Icon;
import com.quavazo.simplyscreens.client.ui.SimplyScreensUiPreferences;
import com.quavazo.simplyscreens.client.ui.UiThemeMode;
import com.quavazo.simplyscreens.helpers.ServerImageManager;
import com.quavazo.simplyscreens.network.DeleteImageC2SPacket;
import com.quavazo.simplyscreens.network.FetchImageUrlC2SPacket;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.RequestImageListC2SPacket;
import com.quavazo.simplyscreens.network.ScreenAccessC2SPacket;
import com.quavazo.simplyscreens.network.ScreenPlaylistC2SPacket;
import com.quavazo.simplyscreens.network.SelectImageC2SPacket;
import com.quavazo.simplyscreens.network.UploadImageChunkC2SPacket;
import com.quavazo.simplyscreens.playlist.PlaylistWire;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The screen GUI: the player's images, personal settings, access and playlists of the screen at pos. */
public class ImageLoadScreen extends UIScreen {
	/** Uploads are sent in chunks of at most this many bytes. */
	private static final int CHUNK = ServerImageManager.CHUNK_SIZE;
	/**
	 * The index order matters: refresh maps 0 to images, 1 to settings, 2 to access and 3 to
	 * playlists. Each name also forms the translation key "tab.<name>" and the component key
	 * "<name>.content".
	 */
	private static final String[] TABS = {"images", "settings", "access", "playlists"};

	/** One image of the player's library, as the server lists it. */
	public record Image(UUID id, String name, String extension, String owner) {
	}

	private final BlockPos pos;
	/**
	 * Backs the view-distance slider. Each change is clamped and written to disk by the
	 * subscription set up in the constructor.
	 */
	private final Signal<Double> personalViewDistance;
	/**
	 * These back the text fields. They live in the screen rather than the pages, so typed text
	 * survives page rebuilds. seconds starts at "5", which durationMillis turns into 5000.
	 */
	private final Signal<String> uploadPath = new Signal<>(""), url = new Signal<>(""), player = new Signal<>(""),
			network = new Signal<>(""), playlistName = new Signal<>(""), seconds = new Signal<>("5");
	/**
	 * There is one column per tab, created once in the constructor. refresh clears and refills it,
	 * so a rebuild in build wraps the same Stacks again.
	 */
	private final Stack[] pages = new Stack[TABS.length];
	/**
	 * This is replaced on each build; its selected index is carried over into the new Tabs.
	 */
	private Tabs tabs;
	/**
	 * Holds the last list the server sent, empty until showImages. It feeds the images page, the
	 * add rows of the playlist page and imageName.
	 */
	private List<Image> images = List.of();
	private Component imageStatus = Component.empty();
	/**
	 * Null until the first answer; until then accessTab shows loading, and accessAction sends an
	 * empty key and revision 0.
	 */
	private ScreenAccessSnapshot access;
	/**
	 * Null until the first answer; until then playlistsTab shows loading, and playlistAction sends
	 * an empty key and zero revisions.
	 */
	private PlaylistWire.View playlists;
	/**
	 * The playlist id sent with every playlist request. Each view's selected() overwrites it, and
	 * clicking an entry sets it locally.
	 */
	private UUID playlist;
	/**
	 * One counter is shared by access and playlist requests. It is pre-incremented, so the first
	 * request carries 1.
	 */
	private long requestId;
	/**
	 * Guards init so that the initial requests go out only the first time it runs.
	 */
	private boolean opened;
	/**
	 * The image the block showed when last checked; tick compares against it.
	 */
	private UUID shownImage;

	public ImageLoadScreen(BlockPos pos) {
		super(text("title"));
		this.pos = pos;
		// The slider starts from the current preference. Every later change is rounded, clamped by
		// setViewDistance and saved, e.g. 100.6 is stored as 101.
		personalViewDistance = new Signal<>((double) SimplyScreensUiPreferences.getViewDistance());
		personalViewDistance.subscribe(blocks -> {
			SimplyScreensUiPreferences.setViewDistance((int) Math.round(blocks));
			savePreferences();
		});
		for (int i = 0; i < pages.length; i++) { pages[i] = Stack.column().gap(3).padding(4); }
	}

	/** Reads the saved personal settings into the client's preferences (once, when the client starts). */
	public static void loadPreferences() {
		// configDir honours the simplyscreens.ui.config.dir property, so load and save read the
		// same place.
		Path config = configDir();
		SimplyScreensUiPreferences.setViewDistance(DisplayPreferencesStore.load(config));
		SimplyScreensUiPreferences.setThemeMode(DisplayPreferencesStore.loadTheme(config));
	}

	/** Opens the GUI of the screen at pos (the screen block's right-click on the client). */
	public static void open(BlockPos pos) {
		Minecraft.getInstance().gui.setScreen(new ImageLoadScreen(pos));
	}

	public BlockPos pos() { return pos; }

	@Override
	protected void init() {
		super.init();
		if (opened) { return; }
		opened = true;
		// The shown image is recorded before the requests, so the next tick sees no change and
		// does not send the same GET requests again.
		shownImage = shownImage();
		accessAction("GET", "");
		playlistAction("GET", null, 0, 0, "");
		refreshImageList();
	}

	/** A slide change bumps the revisions this GUI sends back: ask for fresh answers when the screen shows another image. */
	@Override
	public void tick() {
		UUID image = shownImage();
		// Null equals null here, so a screen with no resolved image, or no level, sends nothing
		// each tick.
		if (Objects.equals(image, shownImage)) { return; }
		shownImage = image;
		accessAction("GET", "");
		playlistAction("GET", null, 0, 0, "");
	}

	private UUID shownImage() {
		// Yields null when there is no level or the block entity at pos is not a
		// ScreenBlockEntity.
		return Minecraft.getInstance().level != null && Minecraft.getInstance().level.getBlockEntity(pos) instanceof ScreenBlockEntity screen ? screen.getResolvedImageId() : null;
	}

	@Override
	protected UIComponent build() {
		// The theme is chosen before any component is created below, so the new tree takes its
		// colours; the theme toggle relies on this.
		Theme.use(SimplyScreensUiPreferences.getThemeMode() == UiThemeMode.LIGHT ? Theme.LIGHT : Theme.DARK);
		// Keeps the open tab across rebuilds; the first build, with no tabs yet, selects tab 0.
		int shown = tabs == null ? 0 : tabs.selected();
		tabs = new Tabs();
		for (int i = 0; i < TABS.length; i++) {
			tabs.add(text("tab." + TABS[i]), new ScrollArea(pages[i]).key(TABS[i] + ".content"));
			// Each page is refilled from current state as it is wrapped.
			refresh(i);
		}
		tabs.select(shown);
		return Stack.column().padding(6).gap(4).background(Theme.current().colors().surface()).add(new Label(title), tabs.grow());
	}

	/**
	 * Switches tab and lays out again. tabs is set only by build, so this must follow the first
	 * build.
	 */
	public void smokeSelectTab(int index) {
		tabs.select(index);
		uiRuntime().layout();
	}

	// Answers of the server, forwarded by ClientPacketHandler.
	public void showImages(List<Image> list) {
		images = List.copyOf(list);
		// The playlist page is refilled too, because it lists the library images and names slides
		// through imageName.
		refresh(0);
		refresh(3);
	}

	public void showAccess(ScreenAccessSnapshot snapshot) {
		// The network field is prefilled only when the screen key changes, so a repeated answer
		// does not overwrite what the player is typing. For example, "network/lobby" gives
		// "lobby", and any key without the prefix gives "".
		if (access == null || !access.key().equals(snapshot.key())) { network.set(snapshot.key().startsWith("network/") ? snapshot.key().substring("network/".length()) : ""); }
		access = snapshot;
		refresh(2);
	}

	public void showPlaylists(PlaylistWire.View view) {
		playlists = view;
		// The server's selected playlist replaces any local choice.
		playlist = view.selected();
		refresh(3);
	}

	private void refresh(int page) {
		// clear returns the same Stack, which is refilled in place. Layout runs after every
		// refill.
		Stack content = pages[page].clear();
		switch (page) {
			case 0 -> imagesTab(content);
			case 1 -> settingsTab(content);
			case 2 -> accessTab(content);
			// Index 3 and any other value build the playlist page.
			default -> playlistsTab(content);
		}
		uiRuntime().layout();
	}

	private void imagesTab(Stack page) {
		// With no player, me is empty and matches no owner, so no delete icons appear.
		String me = Minecraft.getInstance().player == null ? "" : Minecraft.getInstance().player.getUUID().toString();
		// "None" sends a null image id to the screen.
		page.add(row(button("images.refresh", this::refreshImageList), button("images.none", () -> send(new SelectImageC2SPacket(pos, null)))));
		for (int i = 0; i < images.size(); i++) {
			Image image = images.get(i);
			// The row index keeps component keys unique. Only images whose owner string equals the
			// player's UUID get a delete icon.
			page.add(row(new ClippedTextButton(() -> Component.literal(image.name() + "." + image.extension()), () -> send(new SelectImageC2SPacket(pos, image.id())))
							.key("images.select." + i).grow(),
					me.equals(image.owner()) ? icon("images.delete." + i, Icon.TRASH, () -> send(new DeleteImageC2SPacket(image.id()))) : null));
		}
		// The upload and URL rows are hidden when the server's config disables them.
		if (!ClientServerConfig.disableUpload) { page.add(row(field("images.path", uploadPath, 256), button("images.upload", this::upload))); }
		if (!ClientServerConfig.disableUrlDownload) {
			page.add(row(field("images.url", url, 256), button("images.fetch", () -> {
				// Blank URLs are ignored; others are trimmed before sending.
				if (!url.get().isBlank()) { send(new FetchImageUrlC2SPacket(pos, url.get().trim())); }
			})));
		}
		// The label reads imageStatus through a supplier, so upload can change the status without
		// refilling the page.
		page.add(new Label(() -> imageStatus).muted());
	}

	private void upload() {
		try {
			// The whole file is read into memory, and the size is checked against the server limit
			// only after reading.
			Path file = Path.of(uploadPath.get().trim());
			byte[] bytes = Files.readAllBytes(file);
			String name = file.getFileName().toString();
			if (bytes.length > ClientServerConfig.maxUploadSize) {
				imageStatus = text("images.too_large", ClientServerConfig.maxUploadSize);
				return;
			}
			// A fresh id ties all chunks of this upload together.
			UUID upload = UUID.randomUUID();
			// Ceiling division, at least 1, so an empty file still sends one empty chunk. If CHUNK
			// were 30000, a 70000-byte file gives (70000 + 29999) / 30000 = 3 chunks: 0–30000,
			// 30000–60000 and 60000–70000.
			int count = Math.max(1, (bytes.length + CHUNK - 1) / CHUNK);
			for (int i = 0; i < count; i++) {
				send(new UploadImageChunkC2SPacket(pos, upload, i, count, Arrays.copyOfRange(bytes, i * CHUNK, Math.min(bytes.length, (i + 1) * CHUNK)), name));
			}
			// "Uploaded" is set once the chunks are handed to send, not on a server reply; the
			// list request then picks up the new image.
			imageStatus = text("images.uploaded", name);
			refreshImageList();
		} catch (IOException | InvalidPathException unreadable) {
			imageStatus = text("images.unreadable");
		}
	}

	private void settingsTab(Stack page) {
		int min = SimplyScreensUiPreferences.MIN_VIEW_DISTANCE, max = SimplyScreensUiPreferences.MAX_VIEW_DISTANCE;
		// The slider's label shows the value rounded to whole blocks.
		page.add(new Label(text("settings.view_distance")),
				new Slider(personalViewDistance, min, max, min).label(blocks -> text("settings.blocks", Math.round(blocks)))
						.key("settings.view_distance").tooltip(text("settings.view_distance.tooltip")),
				row(new Label(text("settings.theme")).grow(), new ScreenIconButton(() -> dark() ? Icon.SUN : Icon.MOON,
						() -> text(dark() ? "settings.theme.light" : "settings.theme.dark"), () -> {
					// The toggle flips the mode, saves it, then rebuilds the whole root so every
					// component takes the new theme. build keeps the open tab.
					SimplyScreensUiPreferences.setThemeMode(dark() ? UiThemeMode.LIGHT : UiThemeMode.DARK);
					savePreferences();
					uiRuntime().setRoot(build());
				}).key("settings.theme")));
	}

	private static boolean dark() {
		return SimplyScreensUiPreferences.getThemeMode() == UiThemeMode.DARK;
	}

	private static Path configDir() {
		String override = System.getProperty("simplyscreens.ui.config.dir");
		// Without the property, the path is <gameDirectory>/config.
		return override == null ? Minecraft.getInstance().gameDirectory.toPath().resolve("config") : Path.of(override);
	}

	private static void savePreferences() {
		// Both preferences are always written together.
		DisplayPreferencesStore.save(configDir(), SimplyScreensUiPreferences.getViewDistance(), SimplyScreensUiPreferences.getThemeMode());
	}

	private void accessTab(Stack page) {
		// Before the first snapshot, only a loading label is shown.
		if (access == null) { page.add(new Label(text("loading")).muted()); return; }
		ScreenNetworkService.State state = access.state();
		page.add(new Label(text("access.key", access.key())), new Label(text("access.owner", name(state.owner()))),
				new Label(text("access.policies", text("access.policy." + state.view()), text("access.policy." + state.control()))));
		// A refused request still shows the returned state, with a refusal note.
		if (!access.success()) { page.add(new Label(text("refused")).muted()); }
		// Claim is offered only while the screen has no owner.
		if (state.owner() == null) { page.add(row(button("access.claim", () -> accessAction("CLAIM", "")))); }
		// Trust, transfer, policy, link and override controls appear only for managers.
		if (!access.manager()) { return; }
		// Sorting keeps the row indices, and so the component keys, stable across refreshes.
		List<UUID> trusted = state.trusted().stream().sorted().toList();
		for (int i = 0; i < trusted.size(); i++) {
			UUID id = trusted.get(i);
			// Untrust sends the UUID as a string; trust and transfer send the trimmed typed name.
			page.add(row(new Label(Component.literal(name(id))).grow(), button("access.untrust." + i, () -> accessAction("UNTRUST", id.toString()))));
		}
		page.add(row(field("access.player", player, 64), button("access.trust", () -> accessAction("TRUST", player.get().trim())),
				button("access.transfer", () -> accessAction("TRANSFER", player.get().trim()))));
		// For each kind, every Policy value gets a button. The current one is marked primary, and
		// a press sends the kind as the action with the policy name as the value.
		for (String kind : new String[] {"VIEW", "CONTROL"}) {
			Stack policies = row(new Label(text("access." + kind.toLowerCase(Locale.ROOT))).width(60));
			for (ScreenNetworkService.Policy policy : ScreenNetworkService.Policy.values()) {
				ButtonWidget choice = new ButtonWidget(text("access.policy." + policy)).small().onPress(() -> accessAction(kind, policy.name()));
				if (policy == (kind.equals("VIEW") ? state.view() : state.control())) { choice.primary(); }
				policies.add(choice.key("access." + kind.toLowerCase(Locale.ROOT) + "." + policy.name().toLowerCase(Locale.ROOT)));
			}
			page.add(policies);
		}
		// Link sends the trimmed network name. The override button sends the negation of the
		// current flag.
		page.add(row(field("access.network", network, 64), button("access.link", () -> accessAction("LINK", network.get().trim()))),
				row(new ButtonWidget(text(access.override() ? "access.override.off" : "access.override.on")).small()
						.onPress(() -> accessAction("OVERRIDE", String.valueOf(!access.override()))).key("access.override")));
	}

	private String name(UUID id) {
		// An owner the server sent no name for shows its UUID string; a null owner shows the
		// "nobody" text.
		return id == null ? text("access.nobody").getString() : access.names().getOrDefault(id, id.toString());
	}

	private void playlistsTab(Stack page) {
		// The view is read once into a local, so every row and lambda of this refill uses the same
		// snapshot.
		PlaylistWire.View view = playlists;
		if (view == null) { page.add(new Label(text("loading")).muted()); return; }
		page.add(new Label(text("playlists.status", text("playlists." + view.status().toLowerCase(Locale.ROOT)), imageName(view.currentImage()))));
		if (!view.success()) { page.add(new Label(text("refused")).muted()); }
		// Playback and editing controls appear only when the view grants control.
		if (!view.control()) { return; }
		// This is the value the repeat button sends next: NONE→LIST→CURRENT→NONE. Any unknown
		// value goes to NONE.
		String repeat = switch (view.repeat()) { case "NONE" -> "LIST"; case "LIST" -> "CURRENT"; default -> "NONE"; };
		// Play sends RESUME while paused and PLAY otherwise. Cancel appears only during an
		// announcement. Repeat is highlighted unless NONE, and shuffle sends the negated flag.
		page.add(row(icon("playlists.play", Icon.PLAY, () -> playlistAction("PAUSED".equals(view.status()) ? "RESUME" : "PLAY", null, 0, 0, "")),
				command("PAUSE", Icon.PAUSE), command("STOP", Icon.STOP), command("PREVIOUS", Icon.PREVIOUS), command("NEXT", Icon.NEXT),
				command("RESTART", Icon.RESTART), "ANNOUNCEMENT".equals(view.status()) ? command("CANCEL_ANNOUNCEMENT", Icon.VOLUME) : null,
				toggle(new ScreenIconButton(() -> Icon.REPEAT, () -> text("playlists.repeat", text("playlists.repeat." + view.repeat().toLowerCase(Locale.ROOT))),
						() -> playlistAction("REPEAT", null, 0, 0, repeat)), !"NONE".equals(view.repeat())).key("playlists.repeat"),
				toggle(new ScreenIconButton(Icon.SHUFFLE, text("playlists.shuffle"), () -> playlistAction("SHUFFLE", null, 0, 0, String.valueOf(!view.shuffle()))),
						view.shuffle()).key("playlists.shuffle")));
		// Create, rename and duplicate send the trimmed typed name. Delete appears only while a
		// playlist is selected.
		page.add(row(field("playlists.name", playlistName, 64), icon("playlists.create", Icon.PLUS, () -> playlistAction("CREATE", null, 0, 0, playlistName.get().trim())),
				button("playlists.rename", () -> playlistAction("RENAME", null, 0, 0, playlistName.get().trim())),
				button("playlists.duplicate", () -> playlistAction("DUPLICATE", null, 0, 0, playlistName.get().trim())),
				playlist == null ? null : icon("playlists.delete", Icon.TRASH, () -> playlistAction("DELETE", null, 0, 0, ""))));
		for (int i = 0; i < view.playlists().size(); i++) {
			PlaylistWire.Summary summary = view.playlists().get(i);
			// Selecting sets the playlist locally and asks again; the answering view's selected()
			// then replaces it.
			ButtonWidget choice = new ClippedTextButton(() -> text("playlists.entry", summary.name(), summary.count()), () -> {
				playlist = summary.id();
				playlistAction("GET", null, 0, 0, "");
			});
			// summary.id() is the receiver, so a null playlist simply matches no entry.
			if (summary.id().equals(playlist)) { choice.primary(); }
			page.add(choice.key("playlists.select." + i));
		}
		page.add(row(new Label(text("playlists.seconds")).grow(), field("playlists.seconds", seconds, 8)));
		// Each slide row gets a duration button. It sends DURATION with the row index, and, like
		// every playlist request, carries durationMillis from the seconds field.
		list(page, view.slides(), "playlists.slide.", "MOVE", "REMOVE", i -> button("playlists.duration." + i, () -> playlistAction("DURATION", null, i, 0, "")));
		// Each library image gets a row to add, queue next, queue last or announce it.
		for (int i = 0; i < images.size(); i++) {
			UUID image = images.get(i).id();
			page.add(row(new Label(Component.literal(imageName(image))).grow(), icon("playlists.add." + i, Icon.PLUS, () -> playlistAction("ADD", image, 0, 0, "")),
					icon("playlists.queue_next." + i, Icon.JUMP, () -> playlistAction("QUEUE_NEXT", image, 0, 0, "")),
					icon("playlists.queue_last." + i, Icon.MORE, () -> playlistAction("QUEUE_LAST", image, 0, 0, "")),
					icon("playlists.announce." + i, Icon.VOLUME, () -> playlistAction("ANNOUNCE", image, 0, 0, ""))));
		}
		// Queue rows get no extra control.
		list(page, view.queue(), "playlists.queued.", "MOVE_QUEUE", "REMOVE_QUEUE", null);
		// Clear queue is shown only when the queue is not empty.
		if (!view.queue().isEmpty()) { page.add(row(button("playlists.clear_queue", () -> playlistAction("CLEAR_QUEUE", null, 0, 0, "")))); }
	}

	/** Rows of slides, each movable one up and removable; extra adds a control per row. */
	private void list(Stack page, List<PlaylistWire.Slide> slides, String key, String move, String remove, IntFunction<UIComponent> extra) {
		for (int i = 0; i < slides.size(); i++) {
			// The lambdas need a final copy of the loop index.
			int at = i;
			PlaylistWire.Slide slide = slides.get(i);
			// Rows are numbered from 1, and durations are shown in seconds, e.g. 2500 ms as 2.5.
			page.add(row(new Label(text("playlists.slide", i + 1, imageName(slide.image()), slide.durationMillis() / 1000.0)).grow(), extra == null ? null : extra.apply(i),
					i == 0 ? null : icon(key + "up." + i, Icon.BACK, () -> playlistAction(move, null, at, at - 1, "")),
					icon(key + "remove." + i, Icon.TRASH, () -> playlistAction(remove, null, at, 0, ""))));
		}
	}

	private String imageName(UUID id) {
		if (id == null) { return "-"; }
		// An image that is not in the library shows the first 8 characters of its UUID; a null id
		// shows "-".
		return images.stream().filter(image -> image.id().equals(id)).map(Image::name).findFirst().orElse(id.toString().substring(0, 8));
	}

	private UIComponent command(String action, Icon icon) {
		// The key comes from the lower-cased action, e.g. PAUSE gives "playlists.pause".
		return icon("playlists." + action.toLowerCase(Locale.ROOT), icon, () -> playlistAction(action, null, 0, 0, ""));
	}

	private static ButtonWidget toggle(ButtonWidget button, boolean on) {
		return on ? button.primary() : button;
	}

	public void refreshImageList() {
		send(new RequestImageListC2SPacket());
	}

	protected void accessAction(String action, String value) {
		// Before the first snapshot, the key is empty and the revision 0. Every call takes the
		// next requestId.
		send(new ScreenAccessC2SPacket(pos, access == null ? "" : access.key(), access == null ? 0 : access.state().revision(), action, value, ++requestId));
	}

	private void playlistAction(String action, UUID image, int index, int destination, String value) {
		PlaylistWire.View view = playlists;
		// Before the first view, the key and all three revisions are sent as ""/0. Every request
		// includes the selected playlist and the current durationMillis, serialized to JSON.
		send(new ScreenPlaylistC2SPacket(pos, new PlaylistWire.Request(view == null ? "" : view.key(), view == null ? 0 : view.networkRevision(),
				view == null ? 0 : view.libraryRevision(), view == null ? 0 : view.playbackRevision(), ++requestId, action, playlist, image, index,
				destination, durationMillis(), value).json()));
	}

	/** The typed slide duration; 0 (refused by the server) when it is not a number. */
	private long durationMillis() {
		try {
			// For example, "1.5" gives 1500 and "abc" gives 0.
			return Math.round(Double.parseDouble(seconds.get().trim()) * 1000);
		} catch (NumberFormatException notANumber) {
			return 0;
		}
	}

	private static void send(CustomPacketPayload payload) {
		PacketRegistries.sendToServer(payload);
	}

	private static Component text(String key, Object... args) {
		// All keys live under "gui.simply_screens.".
		return Component.translatable("gui.simply_screens." + key, args);
	}

	/** A control's translated text is its key without a trailing row number. */
	private static UIComponent button(String key, Runnable action) {
		// For example, "access.untrust.2" is labelled with "access.untrust" but keeps the full
		// key.
		return new ButtonWidget(text(key.replaceFirst("\\.\\d+$", ""))).small().onPress(action).key(key);
	}

	private static ButtonWidget icon(String key, Icon icon, Runnable action) {
		// Uses the same row-number stripping as button. The cast is needed because key returns a
		// wider type than ButtonWidget.
		return (ButtonWidget) new ScreenIconButton(icon, text(key.replaceFirst("\\.\\d+$", "")), action).key(key);
	}

	private static UIComponent field(String key, Signal<String> value, int maxLength) {
		return new TextField(value).placeholder(text(key)).maxLength(maxLength).key(key).grow();
	}

	private static Stack row(UIComponent... parts) {
		// Null parts are dropped, so callers pass null for optional controls.
		return Stack.row().gap(3).add(Arrays.stream(parts).filter(Objects::nonNull).toArray(UIComponent[]::new));
	}
}
