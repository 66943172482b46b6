package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat type; its bound form carries nothing here. */
public final class ChatType {
	public record Bound() {}
}
