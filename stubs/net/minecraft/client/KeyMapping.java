package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for Minecraft's key mapping: a name and a count of presses not yet consumed. */
public class KeyMapping {
	private final String name;
	private int clickCount;

	/**
	 * Only the name is kept in this stub, unlike Minecraft, which also stores the default key and
	 * category.
	 */
	public KeyMapping(String name, InputConstants.Type type, int key, Category category) { this.name = name; }

	public String getName() { return name; }

	public void click() { clickCount++; }

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public enum Category { MISC }
}
