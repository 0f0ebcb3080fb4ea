/*
 * Button that shortens its label with an ellipsis to fit its width, while the tooltip keeps the
 * full text and the full text sets the preferred width. Each render re-reads the optional enabled
 * condition and sets the tooltip. It then stores the clipped text so getLabel returns it during
 * super.render, and clears it afterwards.
 */
package com.quavazo.simplyscreens.client.ui;

import com.quavazo.openui.api.ButtonWidget;

import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class ClippedTextButton extends ButtonWidget {
	private final Supplier<Component> label;
	private Component displayedLabel;
	private Supplier<Boolean> enabledCondition;

	public ClippedTextButton(Supplier<Component> label, Runnable action) {
		super(label);
		this.label = label;
		onPress(action);
	}

	public ClippedTextButton enabledWhen(Supplier<Boolean> condition) {
		this.enabledCondition = condition;
		return this;
	}

	public Component getLabel() {
		return displayedLabel == null ? label.get() : displayedLabel;
	}

	@Override
	public int preferredWidth(Font font) {
		// Asks for the full label width plus 16 for padding, or 60 when no font is given.
		return Math.max(super.preferredWidth(font),
				font == null ? 60 : font.width(label.get()) + 16);
	}

	/**
	 * Text that fits is returned unchanged. If even the ellipsis is wider than the width, the
	 * result is empty. Otherwise it returns the widest prefix that leaves room for the ellipsis,
	 * plus the ellipsis.
	 */
	static String fit(String text, Font font, int width) {
		if (font.width(text) <= width) { return text; }
		String ellipsis = "\u2026";
		if (font.width(ellipsis) > width) { return ""; }
		return font.plainSubstrByWidth(text, width - font.width(ellipsis)) + ellipsis;
	}

	@Override
	public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
		if (enabledCondition != null) { enabled(enabledCondition.get()); }
		Component fullLabel = label.get();
		tooltip(fullLabel);
		// The clipped label is only shown while rendering; the full text stays in the tooltip.
		displayedLabel = Component.literal(fit(fullLabel.getString(), font, Math.max(0, getWidth() - 16)));
		// The finally block clears the clipped label even if rendering throws, so getLabel outside
		// render always returns the live full label.
		try { super.render(graphics, font, mouseX, mouseY, partialTick); }
		finally { displayedLabel = null; }
	}
}
