package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's input constants. */
public final class InputConstants {
	public static final int KEY_X = 88;

	public enum Type { KEYSYM }
}
