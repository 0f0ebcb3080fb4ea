package com.quavazo.simplyscreens.client.testing;

import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** The live-join smoke test's walk through the screen GUI, a step per client tick. */
public final class UiSmokeTest {
    private static ImageLoadScreen screen;
    private static int step;

    private UiSmokeTest() {
    }

    /** Opens the GUI of a screen within 8 blocks, selects its 4 tabs, resizes and closes it; true once done. */
    public static boolean tick(Minecraft minecraft) {
        BlockPos at = minecraft.player.blockPosition();
        for (int i = 0; screen == null && i < 17 * 17 * 17; i++) {
            BlockPos pos = new BlockPos(at.getX() + i % 17 - 8, at.getY() + i / 17 % 17 - 8, at.getZ() + i / 289 - 8);
            if (minecraft.level.getBlockEntity(pos) instanceof ScreenBlockEntity) {
                ImageLoadScreen.open(pos);
                screen = (ImageLoadScreen) minecraft.gui.screen();
                return false;
            }
        }
        if (screen == null || step > 5) return step > 5;
        if (minecraft.gui.screen() != screen) throw new IllegalStateException("SIMPLYSCREENS_LIVE_JOIN_TEST_FAIL GUI closed at step " + step);
        if (step < 4) screen.smokeSelectTab(step);
        if (step == 4) {
            int width = screen.width, height = screen.height;
            minecraft.gui.resize(width / 2, height / 2);
            minecraft.gui.resize(width, height);
        }
        if (step == 5) minecraft.gui.setScreen(null);
        return ++step > 5;
    }
}
