/*
 * Checks two playlist button widgets by laying each out at (10, 10) and recording its draw
 * operations. One is a text button that clips its label with an ellipsis to fit its width while
 * the tooltip and label keep the whole text. The other is an icon button that draws one texture
 * per icon, answers pointer presses and covers itself with a translucent fill when disabled.
 * Recorded ops are filtered by kind, text or blit, to compare what was drawn.
 */
package com.quavazo.simplyscreens.client.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.openui.api.Theme;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class PlaylistButtonsTest {
	private final Font font = new Font();

	/**
	 * Lays the button out 24 px tall at the given width before rendering; the origin at (10, 10)
	 * is why the icon button spans 10 to 34 below.
	 */
	private List<GuiGraphicsExtractor.Op> draw(com.quavazo.openui.api.ButtonWidget button, int width) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		button.layoutTree(font, 10, 10, width, 24);
		button.render(graphics, font, 0, 0, 0);
		return graphics.ops();
	}

	private static List<String> texts(List<GuiGraphicsExtractor.Op> ops, String kind) {
		return ops.stream().filter(op -> op.kind().equals(kind)).map(GuiGraphicsExtractor.Op::text).toList();
	}

	@Test
	void narrowButtonClipsLabelWithEllipsisAndKeepsFullTextAsTooltip() {
		ClippedTextButton button = new ClippedTextButton(() -> Component.literal("Announce next slide"), () -> {});
		// 76 px leave 60 px for text: 9 characters of 6 px and the ellipsis.
		assertEquals(List.of("Announce \u2026"), texts(draw(button, 76), "text"));
		assertEquals("Announce next slide", button.tooltip().getString());
		assertEquals("Announce next slide", button.getLabel().getString());
		// At 200 px the whole label fits and no ellipsis is drawn.
		assertEquals(List.of("Announce next slide"), texts(draw(button, 200), "text"));
		assertEquals(List.of(), texts(draw(button, 20), "text"), "no room even for the ellipsis");
	}

	@Test
	void iconButtonDrawsPlaylistTextureAndDisabledOverlay() {
		AtomicInteger presses = new AtomicInteger();
		// A one-element array, so the enabledWhen lambda sees the later change to false.
		boolean[] enabled = {true};
		ScreenIconButton repeat = new ScreenIconButton(ScreenIconButton.Icon.REPEAT, Component.literal("Repeat"), presses::incrementAndGet)
				.enabledWhen(() -> enabled[0]);
		List<GuiGraphicsExtractor.Op> ops = draw(repeat, 24);
		assertEquals(List.of("simply_screens:textures/gui/playlist/loop_all.png"), texts(ops, "blit"));
		assertEquals("blit", ops.get(ops.size() - 1).kind(), "no overlay while enabled");
		assertEquals(List.of("simply_screens:textures/gui/playlist/order_random.png"),
				texts(draw(new ScreenIconButton(ScreenIconButton.Icon.SHUFFLE, Component.literal("Shuffle"), () -> {}), 24), "blit"));
		assertEquals(List.of("simply_screens:textures/gui/playlist/play.png"),
				texts(draw(new ScreenIconButton(ScreenIconButton.Icon.PLAY, Component.literal("Play"), () -> {}), 24), "blit"));

		// (20, 20) lies inside the 24 px square from 10 to 34.
		assertTrue(repeat.mouseClicked(20, 20, 0));
		assertFalse(repeat.isFocused(), "a pointer press leaves no focus behind");
		assertEquals(1, presses.get());

		enabled[0] = false;
		ops = draw(repeat, 24);
		GuiGraphicsExtractor.Op overlay = ops.get(ops.size() - 1);
		assertEquals(new GuiGraphicsExtractor.Op("fill", 10, 10, 34, 34,
				Theme.current().colors().surfaceRaised() & 0x00ffffff | 0x99000000, null), overlay);
		assertFalse(repeat.mouseClicked(20, 20, 0));
		assertEquals(1, presses.get());
	}
}
