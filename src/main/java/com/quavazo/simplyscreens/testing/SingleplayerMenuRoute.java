/*
 * Steps through the vanilla menus from the title screen to a newly created integrated world,
 * throwing on any screen or click outside that route. The caller asks next for the action that
 * fits the current screen, performs it, then reports it to clicked, which advances phase 0→1→2→3.
 * Seeing the world at phase 3 moves the route to 4, after which losing the world throws.
 */
package com.quavazo.simplyscreens.testing;

public final class SingleplayerMenuRoute {
    private int phase;

    public enum Screen {TITLE, SELECT_WORLD, CREATE_WORLD, LOADING, OTHER}

    public enum Action {WAIT, OPEN_SINGLEPLAYER, OPEN_CREATE_WORLD, CREATE_WORLD, READY}

    public Action next(Screen screen, boolean overlay, boolean worldPresent, boolean integratedServer) {
        // A world is accepted only after the create click (phase 3) and only with an integrated
        // server; phase 4 then stays set.
        if (worldPresent) {
            if (phase != 3 || !integratedServer) {
                throw new IllegalStateException("World did not come from the permitted vanilla creation route");
            }
            phase = 4;
            return Action.READY;
        }
        if (phase == 4) {
            throw new IllegalStateException("Created integrated world disappeared before acceptance completed");
        }
        // An overlay means wait, checked before any screen rule.
        if (overlay) {
            return Action.WAIT;
        }
        if (phase == 0 && screen == Screen.TITLE) {
            return Action.OPEN_SINGLEPLAYER;
        }
        if (phase == 1 && screen == Screen.SELECT_WORLD) {
            return Action.OPEN_CREATE_WORLD;
        }
        // Phase 1 is accepted too, so a create-world screen shown straight after the singleplayer
        // click is still handled.
        if ((phase == 1 || phase == 2) && screen == Screen.CREATE_WORLD) {
            return Action.CREATE_WORLD;
        }
        // Screens still showing while the previous click takes effect.
        if (screen == Screen.LOADING || phase == 1 && screen == Screen.TITLE
                || phase == 2 && screen == Screen.SELECT_WORLD
                || phase == 3 && screen == Screen.CREATE_WORLD) {
            return Action.WAIT;
        }
        throw new IllegalStateException("Unexpected vanilla menu at creation phase " + phase + ": " + screen);
    }

    public void clicked(Action action, boolean enabled, boolean visible) {
        // A disabled or hidden control throws whatever the action; otherwise the phase advances
        // only along the allowed order, for example CREATE_WORLD at phase 2 moves the route to
        // phase 3.
        if (!enabled || !visible) {
            throw new IllegalStateException("Required vanilla control is disabled or hidden");
        }
        if (phase == 0 && action == Action.OPEN_SINGLEPLAYER) {
            phase = 1;
        } else if (phase == 1 && action == Action.OPEN_CREATE_WORLD) {
            phase = 2;
        } else if ((phase == 1 || phase == 2) && action == Action.CREATE_WORLD) {
            phase = 3;
        } else {
            throw new IllegalStateException("Out-of-order vanilla control activation: " + action);
        }
    }
}
