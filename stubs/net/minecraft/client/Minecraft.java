package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for the Minecraft client: level, font, registered key mappings and the open screen (854x480). */
public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();
	public ClientLevel level;
	public final Font font = new Font();
	public final List<KeyMapping> keyMappings = new ArrayList<>();
	public Screen screen;

	public static Minecraft getInstance() { return INSTANCE; }

	public void setScreenAndShow(Screen screen) {
		this.screen = screen;
		// Always 854x480 in this stub, unlike Minecraft, which passes the window's GUI-scaled
		// size.
		if (screen != null) screen.init(854, 480);
	}
}
