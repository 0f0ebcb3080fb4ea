/*
 * Clicks through the real title, singleplayer and world-creation screens each tick until a local
 * integrated world is running. SingleplayerMenuRoute decides whether to wait, click or declare
 * ready, based on the classified screen, whether an overlay is showing, and the world and server
 * state. For a click, the driver finds the single button whose translatable label key matches the
 * action, reports its state to the route, and sends a left press and release at its centre.
 * Failures, including the timeout, are rethrown with an integrated-failure prefix.
 */
package com.quavazo.simplyscreens.client.testing;

import com.quavazo.simplyscreens.testing.SingleplayerMenuRoute;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_525;
import net.minecraft.class_526;

/** Opt-in real-client input against the normal singleplayer controls. */
public final class VanillaSingleplayerDriver {
    private static final SingleplayerMenuRoute ROUTE = new SingleplayerMenuRoute();
    private static long started;
    private static boolean ready;

    private VanillaSingleplayerDriver() {
    }

    public static void tick(class_310 client) {
        if (!Boolean.getBoolean("simplyscreens.integratedAcceptance") || ready) return;
        // The clock starts on the first active tick, not at class load.
        if (started == 0L) started = System.nanoTime();
        // 300_000_000_000 ns is 300 seconds.
        if (System.nanoTime() - started > 300_000_000_000L) {
            fail("normal vanilla world creation timed out");
        }
        boolean world = client.field_1687 != null && client.field_1724 != null;
        boolean integrated = client.method_1542() && client.method_1576() != null
            && !client.method_1576().method_3816();
        class_437 screen = client.field_1755;
        try {
            SingleplayerMenuRoute.Action action = ROUTE.next(kind(screen),
                client.method_18506() != null, world, integrated);
            if (action == SingleplayerMenuRoute.Action.WAIT) return;
            if (action == SingleplayerMenuRoute.Action.READY) {
                ready = true;
                System.out.println("SIMPLYSCREENS_INTEGRATED_WORLD_PASS"
                    + " server=" + client.method_1576().getClass().getName());
                return;
            }
            // Every clicking action other than OPEN_SINGLEPLAYER uses the create-world key.
            String key = action == SingleplayerMenuRoute.Action.OPEN_SINGLEPLAYER
                ? "menu.singleplayer" : "selectWorld.create";
            class_4264 control = null;
            // Exactly one button must match: a second match or none fails, so the click is never
            // sent to the wrong control.
            for (class_364 child : screen.method_25396()) {
                if (!((Object) child instanceof class_4264)) continue;
                class_4264 button = (class_4264) (Object) child;
                if (!(button.method_25369() instanceof class_2588)
                    || !key.equals(((class_2588) button.method_25369()).method_11022())) continue;
                if (control != null) fail("ambiguous vanilla control " + key);
                control = button;
            }
            if (control == null) fail("required vanilla control missing: " + key);
            System.out.println("SIMPLYSCREENS_INTEGRATED_MENU_CONTROL"
                + " action=" + action + " enabled=" + control.field_22763
                + " visible=" + control.field_22764);
            // The route is told the button's enabled and visible state before the click is sent.
            ROUTE.clicked(action, control.field_22763, control.field_22764);
            // Centre of the button: x 100 with width 200 gives 200.0.
            double x = control.field_22760 + control.method_25368() / 2.0;
            double y = control.field_22761 + control.method_25364() / 2.0;
            // The press must be accepted by the screen; the matching release follows without a
            // check.
            if (!screen.method_25402(x, y, 0)) fail("native screen rejected vanilla pointer input");
            screen.method_25406(x, y, 0);
            if (action == SingleplayerMenuRoute.Action.CREATE_WORLD) {
                System.out.println("SIMPLYSCREENS_INTEGRATED_MENU_PASS"
                    + " enabled=true path=singleplayer-create");
            }
        } catch (IllegalStateException error) {
            fail(error.getMessage());
        }
    }

    /**
     * Known screen classes are checked first; a null screen and the listed progress screens
     * (matched by simple class name) count as loading, and anything else is OTHER.
     */
    private static SingleplayerMenuRoute.Screen kind(class_437 screen) {
        if (screen instanceof class_442) return SingleplayerMenuRoute.Screen.TITLE;
        if (screen instanceof class_526) return SingleplayerMenuRoute.Screen.SELECT_WORLD;
        if (screen instanceof class_525) return SingleplayerMenuRoute.Screen.CREATE_WORLD;
        if (screen == null) return SingleplayerMenuRoute.Screen.LOADING;
        String name = screen.getClass().getSimpleName();
        if (name.equals("LevelLoadingScreen") || name.equals("ProgressScreen")
            || name.equals("GenericDirtMessageScreen")
            || name.equals("WorldLoadProgressScreen")
            || name.equals("WorkingScreen")
            || name.equals("DirtMessageScreen")) {
            return SingleplayerMenuRoute.Screen.LOADING;
        }
        return SingleplayerMenuRoute.Screen.OTHER;
    }

    private static void fail(String reason) {
        throw new IllegalStateException("SIMPLYSCREENS_INTEGRATED_FAIL " + reason);
    }
}
