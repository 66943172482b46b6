/*
 * Settings screen that does not pause the game. It has a retention slider, an on/off toggle for
 * keeping all history, a link to the archive, inputs to add ignored players and words, and one
 * removal button for each ignore rule. Each change writes to the shared store and saves at once.
 * The toggle and removal buttons reopen a fresh screen with the same parent so the labels and
 * lists redraw, and closing returns to that parent.
 */
package ru.pritavel.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.pritavel.BetterChat;

public class BetterChatScreen extends Screen {
	private final Screen parent;
	private EditBox player, word;
	private Button unlimitedButton;

	public BetterChatScreen(Screen parent){ super(Component.translatable("screen.betterchat.settings")); this.parent = parent; }
	@Override public boolean isPauseScreen(){ return false; }
	@Override public void onClose(){ BetterChatClient.openScreen(parent); }

	/**
	 * Shows the "all" text at 100 or more, otherwise the value followed by a percent sign.
	 */
	private Component historyLabel(){ return Component.translatable("betterchat.history", BetterChat.STORE.retention >= 100 ? Component.translatable("betterchat.history_all") : BetterChat.STORE.retention + "%"); }
	private void updateUnlimitedButton(){ if(unlimitedButton != null) unlimitedButton.setMessage(Component.translatable("betterchat.save_all", Component.translatable(BetterChat.STORE.retention >= 100 ? "betterchat.on" : "betterchat.off"))); }
	private Button button(Component text, int x, int y, int w, Button.OnPress press){ return addRenderableWidget(Button.builder(text, press).bounds(x,y,w,20).build()); }

	@Override protected void init(){
		int x = this.width / 2 - 180;
		// The starting position is retention / 100, so 50 places the handle at 0.5; 100 or more
		// sits at the right end.
		addRenderableWidget(new net.minecraft.client.gui.components.AbstractSliderButton(x, 55, 360, 20, historyLabel(), BetterChat.STORE.retention >= 100 ? 1.0 : BetterChat.STORE.retention / 100.0){
			@Override protected void updateMessage(){ setMessage(historyLabel()); }
			// The right end means unlimited (100). Elsewhere the value is scaled by 100, at least 1,
			// for example 0.5 gives 50. Every drag step saves the archive.
			@Override protected void applyValue(){ BetterChat.STORE.retention = this.value >= 0.999 ? 100 : Math.max(1, (int)Math.round(this.value * 100)); BetterChat.STORE.save(); updateUnlimitedButton(); }
		});
		// Switches between 100 and 50, so turning it off always lands on 50, whatever the slider
		// showed before.
		unlimitedButton = button(Component.translatable("betterchat.save_all", Component.translatable(BetterChat.STORE.retention >= 100 ? "betterchat.on" : "betterchat.off")), x, 80, 360, b -> { BetterChat.STORE.retention = BetterChat.STORE.retention >= 100 ? 50 : 100; BetterChat.STORE.save(); BetterChatClient.openScreen(new BetterChatScreen(parent)); });
		button(Component.translatable("betterchat.open_archive"), x, 110, 360, b -> BetterChatClient.openScreen(new ArchiveScreen(this)));
		player = new EditBox(this.font, x, 155, 170, 20, Component.translatable("betterchat.player_name")); addRenderableWidget(player);
		// Names are trimmed; adding a name already in the set changes nothing but still saves.
		button(Component.translatable("betterchat.add_player"), x + 180, 155, 180, b -> { if(!player.getValue().isBlank()){ BetterChat.STORE.ignoredPlayers.add(player.getValue().trim()); BetterChat.STORE.save(); player.setValue(""); }});
		word = new EditBox(this.font, x, 190, 170, 20, Component.translatable("betterchat.ignored_word")); addRenderableWidget(word);
		// Words are lowercased because isIgnored compares them against lowercased message text.
		button(Component.translatable("betterchat.add_word"), x + 180, 190, 180, b -> { if(!word.getValue().isBlank()){ BetterChat.STORE.ignoredWords.add(word.getValue().trim().toLowerCase()); BetterChat.STORE.save(); word.setValue(""); }});
		int y = 225;
		// Loops over a copy of the set; each button captures its own value to remove.
		for(String value : new java.util.ArrayList<>(BetterChat.STORE.ignoredPlayers)){
			button(Component.translatable("betterchat.remove_player", value), x, y, 360, b -> { BetterChat.STORE.ignoredPlayers.remove(value); BetterChat.STORE.save(); BetterChatClient.openScreen(new BetterChatScreen(parent)); });
			y += 22;
		}
		for(String value : new java.util.ArrayList<>(BetterChat.STORE.ignoredWords)){
			button(Component.translatable("betterchat.remove_word", value), x, y, 360, b -> { BetterChat.STORE.ignoredWords.remove(value); BetterChat.STORE.save(); BetterChatClient.openScreen(new BetterChatScreen(parent)); });
			y += 22;
		}
		// Placed 8 below the last removal row, but never lower than height - 25.
		button(Component.translatable("betterchat.close"), x + 120, Math.min(this.height - 25, y + 8), 120, b -> onClose());
	}
}
