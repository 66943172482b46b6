package net.minecraft.network.chat;

/** Stand-in for Minecraft's signed player chat message. */
public record PlayerChatMessage(String signedContent) {
	/**
	 * Always the signed text; Minecraft prefers unsigned content when present.
	 */
	public Component decoratedContent() { return Component.literal(signedContent); }
}
