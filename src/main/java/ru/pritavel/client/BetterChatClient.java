/*
 * Loads the shared store when the client starts and registers an X key mapping. At the end of each
 * client tick, every queued press of that key opens the settings screen with no parent.
 * currentScope names the current chat source: "singleplayer" when there is no level or dimension,
 * otherwise "world:" followed by the dimension identifier.
 */
package ru.pritavel.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import ru.pritavel.BetterChat;

public class BetterChatClient implements ClientModInitializer {
	private static KeyMapping openKey;

	public static String currentScope(){
		Minecraft mc = Minecraft.getInstance();
		if(mc.level == null || mc.level.dimension() == null) return "singleplayer";
		return "world:" + mc.level.dimension().identifier();
	}

	public static void openScreen(Screen screen){ Minecraft.getInstance().setScreenAndShow(screen); }

	@Override public void onInitializeClient(){
		BetterChat.STORE.load();
		openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.betterchat.open", InputConstants.Type.KEYSYM, InputConstants.KEY_X, KeyMapping.Category.MISC));
		ClientTickEvents.END_CLIENT_TICK.register(client -> { while(openKey.consumeClick()) openScreen(new BetterChatScreen(null)); });
	}
}
