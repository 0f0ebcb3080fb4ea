// Stand-in for Minecraft (not served by any registry): the client's mouse input. PersonalSettingsProbe reaches the
// real one's onMove by reflection with native window handles, so it never runs on the stand-in.
package net.minecraft.client;

public class MouseHandler {
}
