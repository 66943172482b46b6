/*
 * Replaces the game window with a console loop. Each line is split into an event, a first word and
 * the rest; "type 2 BUY" fills the second edit box. Click presses the first widget whose label
 * starts with the text, and only if that widget is a button. Every tick listener runs after each
 * event.
 */
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game: reads one host event a line from standard input (chat, system, disguised,
 * level, key, click, type, slide), runs one client tick after each and prints the open screen.
 */
public class Main {
	private static final ChatListener CHAT = new ChatListener();

	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) handle(line.trim());
	}

	/** Runs one event, then one client tick, then prints the open screen. */
	public static void handle(String line) {
		Minecraft mc = Minecraft.getInstance();
		String[] event = line.split(" ", 2);
		String arg = event.length > 1 ? event[1] : "";
		String[] words = arg.split(" ", 2);
		String tail = words.length > 1 ? words[1] : "";
		switch (event[0]) {
			case "chat" -> CHAT.handlePlayerChatMessage(new PlayerChatMessage(tail), new GameProfile(words[0]), new ChatType.Bound());
			case "system" -> CHAT.handleSystemMessage(Component.literal(arg), false);
			case "disguised" -> CHAT.handleDisguisedChatMessage(Component.literal(arg), new ChatType.Bound());
			case "level" -> mc.level = arg.isEmpty() ? null : new ClientLevel(new ResourceKey<>(arg));
			case "key" -> mc.keyMappings.stream().filter(k -> k.getName().equals(arg)).forEach(KeyMapping::click);
			case "click" -> widgets(Object.class).filter(w -> w.toString().startsWith(arg)).findFirst().ifPresent(w -> { if (w instanceof Button b) b.onPress(); });
			case "type" -> widgets(EditBox.class).skip(Integer.parseInt(words[0]) - 1).findFirst().ifPresent(box -> box.setValue(tail));
			case "slide" -> widgets(AbstractSliderButton.class).findFirst().ifPresent(slider -> slider.setValue(Double.parseDouble(arg)));
			default -> System.out.println("unknown event: " + line);
		}
		ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(mc));
		System.out.println(mc.screen == null ? "screen: none" : "screen: " + mc.screen.getTitle().getString());
		widgets(Object.class).forEach(w -> System.out.println("  " + w));
	}

	private static <T> Stream<T> widgets(Class<T> type) {
		Screen screen = Minecraft.getInstance().screen;
		return screen == null ? Stream.empty() : screen.widgets.stream().filter(type::isInstance).map(type::cast);
	}
}
