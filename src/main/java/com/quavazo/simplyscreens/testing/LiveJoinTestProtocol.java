/*
 * Holds static flags for an opt-in test, on only if the simplyscreens.liveJoinTest property is
 * true at class load. passed() needs startProbe called while enabled, then markCompleted.
 */
package com.quavazo.simplyscreens.testing;

/** The opt-in live-join smoke test (-Dsimplyscreens.liveJoinTest=true). */
public final class LiveJoinTestProtocol {
    private static final boolean ENABLED = Boolean.getBoolean("simplyscreens.liveJoinTest");
    private static boolean started, completed, reported;

    private LiveJoinTestProtocol() {}

    public static void startProbe() { started = ENABLED; }
    public static boolean isEnabled() { return ENABLED; }
    public static void markCompleted() { completed = true; }
    public static boolean passed() { return started && completed; }
    /**
     * True on the first call only; later calls short-circuit at !reported.
     */
    public static boolean markReported() { return !reported && (reported = true); }
    public static void stopClient(Runnable stop) { stop.run(); }
}
