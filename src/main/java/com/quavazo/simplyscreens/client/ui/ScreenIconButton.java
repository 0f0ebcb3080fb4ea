/*
 * Square 24-pixel ghost button that draws a texture icon from the playlist texture folder over its
 * background, with a hint tooltip. Icon, hint, texture name and enabled state come from suppliers
 * read on each render, so one button can switch, for example, between play and pause. Render draws
 * the button, then the icon, then a translucent cover when disabled. After a handled pointer
 * press, focus is cleared on press and on left release.
 */
package com.quavazo.simplyscreens.client.ui;

import com.quavazo.openui.api.ButtonWidget;
import com.quavazo.openui.controls.IconWidget;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class ScreenIconButton extends ButtonWidget {
	public enum Icon {
		PLUS, PLAY, PAUSE, STOP, PREVIOUS, NEXT, BACK, FORWARD, RESTART, REPEAT, SHUFFLE, MORE,
		JUMP, VOLUME, SUN, MOON, TRASH
	}
	/**
	 * One IconWidget is built per texture name and reused on later frames.
	 */
	private final Map<String, IconWidget> textures = new HashMap<>();
	private final Supplier<Icon> icon;
	private final Supplier<Component> hint;
	private Supplier<String> textureName;
	private Supplier<Boolean> enabledCondition;
	private boolean primaryIcon;
	/**
	 * Records whether the last press was handled, so release only clears focus after such a press.
	 */
	private boolean pointerPress;

	public ScreenIconButton texture(Supplier<String> value) {
		this.textureName = value;
		return this;
	}
	public ScreenIconButton enabledWhen(Supplier<Boolean> value) {
		this.enabledCondition = value;
		return this;
	}
	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		boolean handled = super.mouseClicked(mx, my, button);
		pointerPress = handled;
		if (handled) { clearFocus(); }
		return handled;
	}
	@Override
	public boolean mouseReleased(double mx, double my, int button) {
		boolean handled = super.mouseReleased(mx, my, button);
		if (pointerPress && button == 0) { clearFocus(); pointerPress = false; }
		return handled;
	}
	@Override
	public ButtonWidget primary() {
		// Marks the button so render keeps the primary colours instead of the raised surface
		// colours.
		primaryIcon = true;
		return super.primary();
	}
	public ScreenIconButton(Icon icon, Component hint, Runnable action) {
		this(() -> icon, () -> hint, action);
	}
	public ScreenIconButton(Supplier<Icon> icon, Supplier<Component> hint, Runnable action) {
		// The label is empty because the icon stands in for text. The tooltip is set here and
		// refreshed on each render.
		super(Component.empty());
		this.icon = icon;
		this.hint = hint;
		onPress(action);
		ghost().small();
		width(24);
		height(24);
		tooltip(hint.get());
	}
	@Override
	public int preferredWidth(Font font) { return 24; }
	public int preferredHeight(Font font) { return 24; }
	@Override
	public void render(GuiGraphicsExtractor g, Font font, int mx, int my, float pt) {
		if (enabledCondition != null) { enabled(enabledCondition.get()); }
		if (!primaryIcon) { setColors(theme().colors().surfaceRaised(), theme().colors().surfaceVariant()); }
		tooltip(hint.get());
		super.render(g, font, mx, my, pt);
		// An explicit texture supplier takes precedence. REPEAT maps to loop_all and SHUFFLE to
		// order_random; any other icon uses its lower-case name, so PAUSE loads
		// textures/gui/playlist/pause.png.
		String name = textureName != null ? textureName.get() : switch (icon.get()) {
			case REPEAT -> "loop_all";
			case SHUFFLE -> "order_random";
			default -> icon.get().name().toLowerCase(Locale.ROOT);
		};
		// The source texture is 64 by 64 and is drawn at 24.
		IconWidget texture = textures.computeIfAbsent(name, value ->
				IconWidget.texture("simply_screens", "textures/gui/playlist/" + value + ".png", 64, 64)
						.size(24));
		texture.layoutTree(font, x, y, width, height);
		texture.render(g, font, mx, my, pt);
		if (!isEnabled()) {
			// Keeps the RGB of the raised surface colour and sets alpha to 0x99, about 60%
			// opacity.
			g.fill(x, y, x + width, y + height, theme().colors().surfaceRaised() & 0x00ffffff | 0x99000000);
		}
	}
}
