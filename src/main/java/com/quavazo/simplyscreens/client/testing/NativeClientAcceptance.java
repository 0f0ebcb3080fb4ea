/*
 * Runs client acceptance checks from the post-tick event, either for the live-join test or, when
 * the integratedAcceptance property is set, for a singleplayer run. Each tick checks the media
 * probe's session, lets the singleplayer driver navigate menus and waits for a world. It then runs
 * the UI smoke test to completion before ticking the media probe, and when the probe finishes it
 * reports a pass and stops the client.
 */
package com.quavazo.simplyscreens.client.testing;

import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.testing.LiveJoinTestProtocol;

import me.shedaniel.architectury.event.events.client.ClientTickEvent;

import net.minecraft.class_310;

public final class NativeClientAcceptance {
    private static String lastWaitingState;
    private static boolean uiCompleted;
    private static boolean integratedReported;

    private NativeClientAcceptance() {
    }

    public static void initialize() {
        LiveJoinTestProtocol.startProbe();
        ClientTickEvent.CLIENT_POST.register(NativeClientAcceptance::tick);
    }

    private static void tick(class_310 client) {
        boolean integrated = Boolean.getBoolean("simplyscreens.integratedAcceptance");
        if (!LiveJoinTestProtocol.isEnabled() && !integrated) return;

        LegacyMediaClientProbe.validateActiveLifecycle(client);
        if (integrated) VanillaSingleplayerDriver.tick(client);
        // Without a world, the waiting state is logged only when it changes, which avoids a log
        // line on every tick.
        if (client.field_1724 == null || client.field_1687 == null) {
            String state = "screen="
                + (client.field_1755 == null ? "none" : client.field_1755.getClass().getName())
                + ", overlay=" + (client.method_18506() == null
                ? "none" : client.method_18506().getClass().getName())
                + ", multiplayerAllowed=" + client.method_29043();
            if (!state.equals(lastWaitingState)) {
                lastWaitingState = state;
                SimplyScreens.LOGGER.info("Native join probe waiting: {}", state);
            }
            return;
        }
        // Integrated mode requires that this client is running its own non-dedicated server.
        if (integrated && (!client.method_1542() || client.method_1576() == null
            || client.method_1576().method_3816())) {
            throw new IllegalStateException("SIMPLYSCREENS_INTEGRATED_FAIL expected native integrated server");
        }
        if (!uiCompleted) {
            if (!UiSmokeTest.tick(client)) return;
            uiCompleted = true;
            if (integrated) {
                SimplyScreens.LOGGER.info(
                    "SIMPLYSCREENS_INTEGRATED_UI_PASS tabs=true resize=true");
            }
        }
        if (!LegacyMediaClientProbe.tick(client)) return;
        if (integrated) {
            // An integrated pass also requires the mediaSmokeTest property and a Java
            // specification version of exactly 1.8.
            if (!Boolean.getBoolean("simplyscreens.mediaSmokeTest")
                || !"1.8".equals(System.getProperty("java.specification.version"))) {
                throw new IllegalStateException(
                    "SIMPLYSCREENS_INTEGRATED_FAIL media probe and actual Java 8 required");
            }
            // Ticks continue after the stop request, so this guard reports the pass and stops the
            // client only once.
            if (integratedReported) return;
            integratedReported = true;
            SimplyScreens.LOGGER.info(
                "SIMPLYSCREENS_INTEGRATED_CLIENT_PASS javaMajor=8 dedicated=false multiClient=false");
            client.method_1592();
            return;
        }
        LiveJoinTestProtocol.markCompleted();
        if (LiveJoinTestProtocol.passed() && LiveJoinTestProtocol.markReported()) {
            SimplyScreens.LOGGER.info("SIMPLYSCREENS_LIVE_JOIN_TEST_PASS");
            LiveJoinTestProtocol.stopClient(client::method_1592);
        }
    }
}
