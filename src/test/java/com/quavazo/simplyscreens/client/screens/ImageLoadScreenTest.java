package com.quavazo.simplyscreens.client.screens;

import static com.quavazo.simplyscreens.StandInGame.image;
import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.openui.api.*;
import com.quavazo.simplyscreens.*;
import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.*;
import com.quavazo.simplyscreens.client.ui.*;
import com.quavazo.simplyscreens.helpers.ScreenPlaylistRuntime;
import com.quavazo.simplyscreens.network.*;

import dev.architectury.networking.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The screen GUI as a player uses it: right-click, then clicks and typing through its UIRuntime. */
class ImageLoadScreenTest {
	/**
	 * Every test places its screen here, and clicks, packets and block lookups all refer to it.
	 */
	private static final BlockPos POS = new BlockPos(0, 64, 3);
	@TempDir Path dir;
	private MinecraftServer server;
	/**
	 * Block entity of the placed screen, set by start; tests read its linked id, override flag and
	 * shown image from it.
	 */
	private ScreenBlockEntity display;
	private ImageLoadScreen screen;

	/**
	 * Each test calls this first: it sets server and display, which stop and the assertions rely
	 * on.
	 */
	private ServerPlayer start(String name) {
		server = StandInGame.start(dir);
		ServerPlayer player = Minecraft.getInstance().join(server, name);
		display = StandInGame.place(player, POS, Direction.SOUTH);
		return player;
	}

	@AfterEach
	void stop() { server.stop(); }

	private void open(ServerPlayer player, BlockPos pos, int tab) {
		// The right-click opens the GUI through the game's own path, and the cast fails if
		// anything else opened.
		player.useBlock(pos);
		screen = (ImageLoadScreen) Minecraft.getInstance().gui.screen();
		screen.smokeSelectTab(tab);
	}

	private UIComponent find(String key) {
		List<UIComponent> all = new ArrayList<>(List.of(screen.uiRuntime().root()));
		// Walks the tree breadth first, because the list grows with each visited component's
		// children while the index moves on. The first match at the shallowest depth wins, and
		// null means no component on the current tree has the key.
		for (int i = 0; i < all.size(); i++) { if (key.equals(all.get(i).key())) return all.get(i); all.addAll(all.get(i).children()); }
		return null;
	}

	/** Scrolls the tab from its top until the control shows, then clicks it at three quarters of its width. */
	private void click(String key) {
		// The scroll area is the key's prefix plus .content, so images.select.0 scrolls
		// images.content; a key without a dot makes substring fail.
		UIComponent control = find(key), area = find(key.substring(0, key.indexOf('.')) + ".content");
		UIRuntime ui = screen.uiRuntime();
		// A large upward scroll first puts the tab back at its top, so earlier scrolling does not
		// matter.
		ui.mouseScrolled(area.getX() + 1, area.getY() + 1, 99);
		// Then the tab scrolls down one step at a time until the control's bottom edge fits in the
		// area, and stops early when the runtime reports it could not scroll further.
		while (control.getY() + control.getHeight() > area.getY() + area.getHeight() && ui.mouseScrolled(area.getX() + 1, area.getY() + 1, -1)) { }
		double x = control.getX() + control.getWidth() * 0.75, y = control.getY() + control.getHeight() / 2.0;
		ui.mouseClicked(x, y, 0);
		ui.mouseReleased(x, y, 0);
	}

	private void type(String key, String text) {
		click(key);
		// Each UTF-16 unit goes in as its own charTyped call, after the click has focused the
		// field.
		text.chars().forEach(c -> screen.uiRuntime().charTyped((char) c, 0));
	}

	private static <T> List<T> sent(Class<T> type) {
		// DELIVERED holds every payload of the run, so callers compare against counts taken before
		// an action rather than absolute sizes.
		return NetworkManager.DELIVERED.stream().filter(d -> d.side() == NetworkManager.Side.C2S && type.isInstance(d.payload())).map(d -> type.cast(d.payload())).toList();
	}

	/**
	 * Fails with an index error when no payload of that type was sent.
	 */
	private static <T> T last(Class<T> type) { List<T> all = sent(type); return all.get(all.size() - 1); }

	/** The server's image list answer. */
	private static void library(UUID owner, UUID... ids) {
		// The list's toString joins the objects as [a, b], which is the JSON array the handler
		// parses; every entry is named picture.png and owned by owner.
		ClientPacketHandler.handleImageList(Arrays.stream(ids).map(id -> "{\"id\":\"" + id + "\",\"name\":\"picture\",\"extension\":\"png\",\"owner\":\"" + owner + "\"}").toList().toString());
	}

	@Test
	void rightClickOpensItAndShowsTheAnswers() {
		ServerPlayer ada = start("Ada");
		// Taken before opening, so the assertion below counts only the request that opening sends.
		int lists = sent(RequestImageListC2SPacket.class).size();
		open(ada, POS, 2);
		assertEquals(lists + 1, sent(RequestImageListC2SPacket.class).size());
		assertNotNull(find("access.trust")); // Ada manages her screen
		screen.smokeSelectTab(3);
		assertNotNull(find("playlists.create"));
		screen.smokeSelectTab(0);
		// The answer arrives after the tab is shown, so the button label comes from the refreshed
		// list: name plus extension.
		library(ada.getUUID(), image(server, ada.getUUID()));
		assertEquals("picture.png", ((ButtonWidget) find("images.select.0")).getLabel().getString());
	}

	@Test
	void imagesSelectDeleteUploadInChunksAndFetch() throws Exception {
		ServerPlayer ada = start("Ada");
		UUID mine = image(server, ada.getUUID());
		open(ada, POS, 0);
		// Listing the image under a stranger first gives the view a non-owner gets.
		library(UUID.randomUUID(), mine);
		assertNull(find("images.delete.0")); // only the owner deletes
		library(ada.getUUID(), mine);
		click("images.select.0");
		assertEquals(mine, last(SelectImageC2SPacket.class).image);
		// The none control sends a selection with a null image, which clears the screen.
		click("images.none");
		assertNull(last(SelectImageC2SPacket.class).image);
		click("images.delete.0");
		assertEquals(mine, last(DeleteImageC2SPacket.class).image);

		// 70000 bytes need three chunks of at most 30720 bytes, since two would hold only 61440.
		byte[] bytes = new byte[70_000];
		new Random(7).nextBytes(bytes);
		// The path field gets the absolute path, yet the chunks carry only the file name.
		type("images.path", Files.write(dir.resolve("big.png"), bytes).toString());
		int before = sent(UploadImageChunkC2SPacket.class).size();
		click("images.upload");
		List<UploadImageChunkC2SPacket> chunks = sent(UploadImageChunkC2SPacket.class).subList(before, before + 3);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (UploadImageChunkC2SPacket c : chunks) {
			// Each chunk must carry its position, the total of three, the first chunk's upload id,
			// the bare file name and a size within 30 KiB.
			assertEquals(List.of(chunks.indexOf(c), 3, chunks.get(0).uploadId, "big.png", true), List.of(c.index, c.count, c.uploadId, c.fileName, c.bytes.length <= 30 * 1024));
			joined.writeBytes(c.bytes);
		}
		assertArrayEquals(bytes, joined.toByteArray());
		// Lowered on the client's copy of the server settings, which the GUI checks before sending
		// any chunk.
		ClientServerConfig.maxUploadSize = 1000;
		click("images.upload");
		assertEquals(before + 3, sent(UploadImageChunkC2SPacket.class).size()); // too large for the server: not sent
		type("images.url", "http://localhost/a.png");
		click("images.fetch");
		assertEquals("http://localhost/a.png", last(FetchImageUrlC2SPacket.class).url);

		// The GUI is reopened so the tab is built anew under the switched-off settings.
		ClientServerConfig.disableUpload = ClientServerConfig.disableUrlDownload = true;
		open(ada, POS, 0);
		assertNull(find("images.upload"));
		assertNull(find("images.fetch"));
		// Resets the static client copy so later tests see defaults.
		ClientServerConfig.reset();
	}

	@Test
	void accessClaimTrustPolicyLinkAndTheViewersRedactedTab() {
		// Bob joins on the server only; the client stays Ada's until connect switches it.
		ServerPlayer ada = start("Ada"), bob = server.join("Bob");
		open(ada, POS, 2);
		type("access.player", "Bob");
		click("access.trust");
		assertNotNull(find("access.untrust.0")); // the answer refreshed the tab
		click("access.view.trusted");
		// The network snapshot, keyed by the block entity's access key, must hold Bob as trusted
		// and the trusted-only view policy.
		var state = ScreenRegistry.networks().snapshot(display.accessKey());
		assertEquals(List.of(Set.of(bob.getUUID()), ScreenNetworkService.Policy.TRUSTED), List.of(state.trusted(), state.view()));
		type("access.network", "lobby");
		StandInGame.send(new SelectImageC2SPacket(POS, image(server, ada.getUUID())));
		Minecraft.getInstance().tick(); // the screen shows another image: the GUI asks again, the typed name stays
		// Linking uses the name typed before the refresh, so the field's text must have survived
		// it.
		click("access.link");
		assertEquals("lobby", display.getScreenId());
		click("access.override");
		assertTrue(display.isLocalImageOverride());
		click("access.network");
		// The five presses match the five characters of lobby, and the field must be blank for the
		// next click.
		for (int i = 0; i < 5; i++) screen.uiRuntime().keyPressed(259, 0, 0);
		click("access.link"); // blank unlinks
		assertEquals("", display.getScreenId());

		BlockPos loose = new BlockPos(2, 64, 3); // set by the host, owned by nobody
		// Set straight into the world rather than placed by a player, so the block starts with no
		// owner.
		server.overworld().setBlock(loose, BlockRegistries.SCREEN.get().defaultBlockState(), 3);
		open(ada, loose, 2);
		click("access.claim");
		assertNull(find("access.claim")); // owned now

		// Switches the client to Bob, whose trust from above still holds.
		Minecraft.getInstance().connect(bob); // trusted, but only the owner manages
		open(bob, POS, 2);
		// Each key is passed as the failure message, so a failure names the control.
		for (String key : List.of("access.trust", "access.view.owner", "access.link", "access.override", "access.claim")) assertNull(find(key), key);
	}

	@Test
	void playlistsCreateAddPlayAndTransport() {
		ServerPlayer pia = start("Pia");
		UUID a = image(server, pia.getUUID()), b = image(server, pia.getUUID());
		open(pia, POS, 3);
		library(pia.getUUID(), a, b);
		type("playlists.name", "Show");
		click("playlists.create");
		// Add rows follow the library order, so add.0 is a and add.1 is b.
		click("playlists.add.0");
		click("playlists.add.1");
		assertNotNull(find("playlists.slide.remove.1")); // each answer refreshes the tab
		click("playlists.play");
		assertEquals(a, display.getResolvedImageId());
		// 101 server ticks are enough for the slideshow to reach its second slide.
		for (int tick = 0; tick < 101; tick++) server.tickServer(); // the slideshow moves on by itself
		assertEquals(b, display.getResolvedImageId());
		Minecraft.getInstance().tick(); // the open GUI sees the change and asks again
		click("playlists.pause");
		// The status is read from the playlist service by the screen's content key, not from the
		// GUI.
		assertEquals("PAUSED", ScreenPlaylistRuntime.service().snapshot(display.contentKey()).status().name());
	}

	@Test
	void personalSettingsPersistAndSurviveReopeningForViewers() {
		// Ada owns the screen; Bob, who joins next, only views it, yet the personal settings still
		// work for him.
		start("Ada");
		ServerPlayer viewer = server.join("Bob");
		Minecraft.getInstance().connect(viewer);
		// Points the client's game directory at the temp dir, so preferences are written under
		// dir/config.
		Minecraft.getInstance().gameDirectory = dir.toFile();
		Path config = dir.resolve("config");
		open(viewer, POS, 1);
		// A tooltip that still starts with gui. would be an untranslated key.
		assertFalse(find("settings.view_distance").tooltip().getString().startsWith("gui."));
		click("settings.view_distance");
		// One click must leave a stored distance of at least 300, the same value the live setting
		// holds.
		int saved = DisplayPreferencesStore.load(config);
		assertTrue(saved >= 300);
		assertEquals(saved, SimplyScreensUiPreferences.getViewDistance());
		click("settings.theme");
		assertEquals(UiThemeMode.LIGHT, DisplayPreferencesStore.loadTheme(config));

		// The live values change without being saved, so only a reload from disk can bring back
		// the saved distance and LIGHT.
		SimplyScreensUiPreferences.setViewDistance(64);
		SimplyScreensUiPreferences.setThemeMode(UiThemeMode.DARK);
		ImageLoadScreen.loadPreferences(); // as the client does at start
		Minecraft.getInstance().gui.setScreen(null);
		open(viewer, POS, 1);
		GuiGraphicsExtractor drawn = new GuiGraphicsExtractor();
		screen.render(drawn, 0, 0, 0);
		// The settings tab draws the reloaded distance as the number followed by blocks.
		assertTrue(drawn.ops().stream().anyMatch(op -> (saved + " blocks").equals(op.text())));
		assertSame(Theme.LIGHT, Theme.current());
	}
}
