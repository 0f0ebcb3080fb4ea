/*
 * Runs an automated in-game check of the personal view-distance setting over eight cases, driven
 * by one call to tick per client tick. Each case sets a GUI scale, window size and theme, then
 * opens an ImageLoadScreen on its second tab with its server hooks replaced by no-ops. It scrolls
 * until the slider is inside the content area, checks the slider's tooltip and moves the native
 * mouse over it, then takes a screenshot and clicks the slider. It then checks the saved value on
 * disk and again after reopening the screen. Static fields carry the screen, case number, step
 * count and last step time between calls, and any failure is rethrown as IllegalStateException.
 */
package com.quavazo.simplyscreens.client.testing;

import com.quavazo.openui.api.UIComponent;
import com.quavazo.openui.state.Signal;
import com.quavazo.simplyscreens.client.DisplayPreferencesStore;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;
import com.quavazo.simplyscreens.client.ui.SimplyScreensUiPreferences;
import com.quavazo.simplyscreens.client.ui.UiThemeMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class PersonalSettingsProbe {
	private static ImageLoadScreen screen;
	private static int phase;
	private static int ticks;
	private static long lastStep;
	private PersonalSettingsProbe() {
	}
	public static void tick(Minecraft client) {
		// Does nothing once all eight cases are done, and waits while an overlay is shown so steps
		// don't run under it.
		if (phase >= 8 || client.gui.overlay() != null) { return; }
		try {
			if (screen == null) {
				// Consecutive phases share a scale: phases 0-1 give scale 0 (854x480), 2-3 give
				// 1280x720, 4-5 give 854x480 at GUI scale 1, and 6-7 give 640x480. Even phases use
				// the dark theme and odd phases the light one.
				int scale = phase / 2;
				client.options.guiScale().set(scale == 2 ? 1 : 2);
				GLFW.glfwSetWindowSize(windowHandle(client), scale == 1 ? 1280 : scale == 3 ? 640 : 854, scale == 1 ? 720 : 480);
				// Calls the first of these resize methods that exists; if neither exists, no
				// resize is done.
				for (String method : new String[] {"resizeDisplay", "resizeGui"}) {
					try { Minecraft.class.getMethod(method).invoke(client); break; } catch (NoSuchMethodException ignored) {}
				}
				// Resetting to 64 before each case means the later check for a saved value of at
				// least 300 can only pass if the click raised it.
				SimplyScreensUiPreferences.setViewDistance(64);
				SimplyScreensUiPreferences.setThemeMode(phase % 2 == 0 ? UiThemeMode.DARK : UiThemeMode.LIGHT);
				screen = offlineScreen();
				client.gui.setScreen(screen);
				screen.smokeSelectTab(1);
				ticks = 0;
			}
			// Runs on every call, before the throttle below.
			screen.uiRuntime().mouseScrolled(0, 0, 0);
			long now = System.nanoTime();
			// Steps advance at most once per 50 ms, so the step counts below are in steps, not
			// client ticks; for example, step 8 comes at least 400 ms after the screen opens.
			if (now - lastStep < 50_000_000L) { return; }
			lastStep = now;
			ticks++;
			UIComponent slider = keyed(screen.uiRuntime().root(), "settings.view_distance");
			// During steps 3 to 6 the content area is scrolled at its right edge until the
			// slider's centre is inside it. For example, a viewport centre of 200 and a slider
			// centre of 320 give a delta of -5.
			if (ticks >= 3 && ticks <= 6 && slider != null) {
				UIComponent scroll = keyed(screen.uiRuntime().root(), "settings.content");
				double targetY = slider.getY() + slider.getHeight() / 2.0;
				double centerY = scroll.getY() + scroll.getHeight() / 2.0;
				if (targetY < scroll.getY() || targetY >= scroll.getY() + scroll.getHeight()) {
					screen.uiRuntime().mouseScrolled(scroll.getX() + scroll.getWidth() - 1, centerY, (centerY - targetY) / 24.0);
				}
			}
			if (ticks == 8) {
				// The tooltip must exist and must not start with "gui.", which would be a raw
				// translation key. The slider must also lie fully inside the content area.
				if (slider == null || slider.tooltip() == null || slider.tooltip().getString().startsWith("gui.") || slider.getY() < keyed(screen.uiRuntime().root(), "settings.content").getY() || slider.getY() + slider.getHeight() > keyed(screen.uiRuntime().root(), "settings.content").getY() + keyed(screen.uiRuntime().root(), "settings.content").getHeight()) { throw new IllegalStateException("Personal render distance must be visible and explained for read-only viewers"); }
				moveMouse(client, slider.getX() + slider.getWidth() / 2.0, slider.getY() + slider.getHeight() / 2.0);
			}
			if (ticks == 28) {
				capture(client, "display-settings-" + phase + ".png");
			}
			// Presses and releases three quarters along the slider, after a preRender at the same
			// point.
			if (ticks == 30) { double x = slider.getX() + slider.getWidth() * 0.75, y = slider.getY() + slider.getHeight() / 2.0;
				screen.uiRuntime().preRender((int) x, (int) y);
				screen.uiRuntime().mouseClicked(x, y, 0);
				screen.uiRuntime().mouseReleased(x, y, 0);
			}
			// Reads the stored value from the config directory, either the system property
			// override or the game's config folder. It must be at least 300 and match the
			// in-memory preference. Then a fresh screen is opened and its private
			// personalViewDistance signal, rounded, must equal the saved value.
			if (ticks == 34) { String override = System.getProperty("simplyscreens.ui.config.dir"); int saved = DisplayPreferencesStore.load(override == null ? client.gameDirectory.toPath().resolve("config") : Path.of(override)); if (saved < 300 || saved != SimplyScreensUiPreferences.getViewDistance()) { throw new IllegalStateException("Render distance did not persist through native input"); } client.gui.setScreen(null); screen = offlineScreen(); client.gui.setScreen(screen); screen.smokeSelectTab(1); Field field = ImageLoadScreen.class.getDeclaredField("personalViewDistance"); field.setAccessible(true); if (Math.round(((Signal<Double>) field.get(screen)).get()) != saved) { throw new IllegalStateException("Render distance did not survive reopening"); } }
			if (ticks == 38) {
				System.out.println("SIMPLYSCREENS_PERSONAL_SETTINGS_CASE_PASS " + phase);
				client.gui.setScreen(null); screen = null;
				// Only the eighth completed case prints the overall pass line and stops the
				// client.
				if (++phase == 8) { System.out.println("SIMPLYSCREENS_PERSONAL_SETTINGS_PASS cases=8 input=true persisted=true reopen=true readonly=true"); client.stop(); }
			}
		} catch (Exception error) {
			throw new IllegalStateException("Personal display settings verification failed", error);
		}
	}
	/**
	 * The overridden access action and image list refresh do nothing, so the screen works without
	 * a server.
	 */
	private static ImageLoadScreen offlineScreen() {
		return new ImageLoadScreen(BlockPos.ZERO) { @Override protected void accessAction(String action, String value) {} @Override public void refreshImageList() {} };
	}
	/**
	 * Depth-first search in pre-order, returning the first component whose key matches, or null.
	 */
	private static UIComponent keyed(UIComponent root, String key) {
		if (key.equals(root.key())) { return root; }
		for (UIComponent child : root.children()) { UIComponent found = keyed(child, key); if (found != null) { return found; } }
		return null;
	}
	/**
	 * Tries each getter name on the window object in turn; throws if neither exists.
	 */
	private static long windowHandle(Minecraft client) throws ReflectiveOperationException {
		for (String name : new String[] {"getWindow", "handle"}) {
			try { return ((Number) client.getWindow().getClass().getMethod(name).invoke(client.getWindow())).longValue(); } catch (NoSuchMethodException ignored) {}
		}
		throw new NoSuchMethodException("Window handle");
	}
	private static void moveMouse(Minecraft client, double x, double y) throws ReflectiveOperationException {
		Method method = client.mouseHandler.getClass().getDeclaredMethod("onMove", long.class, double.class, double.class);
		method.setAccessible(true);
		// onMove expects window pixels, so GUI coordinates are multiplied by the window's GUI
		// scale.
		method.invoke(client.mouseHandler, windowHandle(client), x * client.getWindow().getGuiScale(), y * client.getWindow().getGuiScale());
	}
	/**
	 * Uses the first public grab method whose first parameter is File, passing 1 as an extra
	 * argument in the five-parameter form. Throws if neither form exists.
	 */
	private static void capture(Minecraft client, String name) throws ReflectiveOperationException {
		Object target = Minecraft.class.getMethod("getMainRenderTarget").invoke(client);
		Consumer<Component> callback = message -> System.out.println("SIMPLYSCREENS_PERSONAL_SCREENSHOT " + message.getString());
		for (Method method : Class.forName("net.minecraft.client.Screenshot").getMethods()) {
			if (!method.getName().equals("grab") || method.getParameterTypes()[0] != File.class) { continue; }
			if (method.getParameterCount() == 5) { method.invoke(null, client.gameDirectory, name, target, 1, callback); return; }
			if (method.getParameterCount() == 4) { method.invoke(null, client.gameDirectory, name, target, callback); return; }
		}
		throw new NoSuchMethodException("Screenshot.grab");
	}
}
