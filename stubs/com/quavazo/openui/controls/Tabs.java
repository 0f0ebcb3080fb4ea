// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a row of tab buttons over the page
// of the selected tab; only that page is a child (laid out, drawn, given input).
package com.quavazo.openui.controls;

import com.quavazo.openui.api.ButtonWidget;
import com.quavazo.openui.api.UIComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class Tabs extends UIComponent {
    private static final int HEADER = 20;
    private final List<ButtonWidget> headers = new ArrayList<>();
    private final List<UIComponent> pages = new ArrayList<>();
    private int selected;

    public Tabs add(Component title, UIComponent page) {
        int index = headers.size();
        headers.add(new ButtonWidget(title).ghost().onPress(() -> select(index)));
        pages.add(page);
        return this;
    }

    public int selected() {
        return selected;
    }

    public void select(int index) {
        selected = index;
        relayout();
    }

    @Override
    public List<UIComponent> children() {
        List<UIComponent> shown = new ArrayList<>(headers);
        if (selected < pages.size()) {
            shown.add(pages.get(selected));
        }
        return shown;
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : HEADER + 2 + (selected < pages.size() ? pages.get(selected).preferredHeight(font) : 0);
    }

    @Override
    protected void layoutChildren(Font font) {
        int left = x;
        for (ButtonWidget header : headers) {
            int headerWidth = header.preferredWidth(font);
            header.layoutTree(font, left, y, headerWidth, HEADER);
            left += headerWidth;
        }
        if (selected < pages.size()) {
            pages.get(selected).layoutTree(font, x, y + HEADER + 2, width, Math.max(0, height - HEADER - 2));
        }
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, font, mouseX, mouseY, partialTick);
        if (selected < headers.size()) {
            ButtonWidget header = headers.get(selected);
            graphics.fill(header.getX(), y + HEADER, header.getX() + header.getWidth(), y + HEADER + 2, theme().colors().primary());
        }
    }
}
