// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a horizontal slider bound to a
// Signal<Double> within min..max, snapped to the step; a click sets the value at the pointer.
package com.quavazo.openui.controls;

import com.quavazo.openui.api.Theme;
import com.quavazo.openui.api.UIComponent;
import com.quavazo.openui.state.Signal;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.function.Function;

public class Slider extends UIComponent {
    private final Signal<Double> value;
    private final double min;
    private final double max;
    private final double step;
    private Function<Double, Component> label = value -> Component.literal(String.valueOf(Math.round(value)));
    private boolean dragging;

    public Slider(Signal<Double> value, double min, double max, double step) {
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public Slider label(Function<Double, Component> label) {
        this.label = label;
        return this;
    }

    public void setValue(double wanted) {
        double snapped = step > 0 ? min + Math.round((wanted - min) / step) * step : wanted;
        value.set(Math.max(min, Math.min(max, snapped)));
    }

    private void setFromPointer(double mx) {
        setValue(min + Math.max(0, Math.min(1, (mx - x) / width)) * (max - min));
    }

    @Override
    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : 150;
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : 20;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !contains(mx, my)) {
            return false;
        }
        dragging = true;
        focus();
        setFromPointer(mx);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        Theme.Colors colors = theme().colors();
        graphics.fill(x, y, x + width, y + height, colors.surfaceRaised());
        int handle = x + (int) ((width - 8) * (max > min ? (value.get() - min) / (max - min) : 0));
        graphics.fill(handle, y, handle + 8, y + height, isFocused() || dragging ? colors.primary() : colors.surfaceVariant());
        Component text = label.apply(value.get());
        graphics.drawString(font, text, x + (width - font.width(text)) / 2, y + (height - font.lineHeight + 1) / 2, colors.text());
    }
}
