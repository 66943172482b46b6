/*
 * Prints every message straight away, even overlay system messages, which Minecraft shows above
 * the hotbar rather than in chat.
 */
package net.minecraft.client.multiplayer.chat;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/** Stand-in for Minecraft's chat listener: prints each line it shows to the chat. */
public class ChatListener {
	public void handlePlayerChatMessage(PlayerChatMessage message, GameProfile sender, ChatType.Bound bound) {
		System.out.println("[chat] <" + sender.name() + "> " + message.decoratedContent().getString());
	}

	public void handleSystemMessage(Component message, boolean overlay) { System.out.println("[chat] " + message.getString()); }

	public void handleDisguisedChatMessage(Component message, ChatType.Bound bound) { System.out.println("[chat] " + message.getString()); }
}
