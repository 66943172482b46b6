/*
 * Lists archived chat entries newest first, each as a button that does nothing when pressed. The
 * list is filtered by a search string and by a source scope. The search is matched against message
 * text or author, depending on the mode. init reloads the store from disk, builds the controls and
 * then calls rebuild. The mode, show-all and source buttons also call rebuild, which removes the
 * old message buttons and lays out new rows until the screen height runs out.
 */
package ru.pritavel.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.pritavel.BetterChat;

public class ArchiveScreen extends Screen {
	private final Screen parent;
	private EditBox search;
	private Button sourceButton;
	private final List<Button> messages = new ArrayList<>(); private String source = null; private int sourceIndex = 0; private Mode mode = Mode.TEXT;
	private enum Mode { TEXT, PLAYER }

	public ArchiveScreen(Screen parent) { super(Component.translatable("screen.betterchat.archive")); this.parent = parent; }

	/**
	 * Gives the distinct scopes in first-seen order. An empty archive still yields the current
	 * scope, so the source cycle always has an entry.
	 */
	private List<String> sources(){
		LinkedHashSet<String> s = new LinkedHashSet<>();
		for(BetterChat.ChatEntry e : BetterChat.STORE.entries) s.add(e.scope);
		if(s.isEmpty()) s.add(BetterChatClient.currentScope());
		return new ArrayList<>(s);
	}

	private List<BetterChat.ChatEntry> filtered(){
		String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
		List<BetterChat.ChatEntry> o = new ArrayList<>();
		for(BetterChat.ChatEntry e : BetterChat.STORE.entries) {
			String v = mode == Mode.TEXT ? e.text : e.author;
			// && binds before ||, so an entry is skipped when a non-empty query misses it, or when
			// a source is chosen and the entry's scope differs.
			if(!q.isEmpty() && !v.toLowerCase(Locale.ROOT).contains(q) || source != null && !source.equals(e.scope)) continue;
			o.add(e);
		}
		// The store appends new messages, so reversing puts the newest first.
		Collections.reverse(o); return o;
	}

	private Button addButton(String label, int x, int y, int w, Button.OnPress onPress){
		// Message labels begin with "[", so they always render as literal text; only the fixed
		// keys are translated.
		Component component = label.startsWith("betterchat.") ? Component.translatable(label) : Component.literal(label);
		return addRenderableWidget(Button.builder(component, onPress).bounds(x,y,w,20).build());
	}

	private void rebuild(){
		for(Button b : messages) removeWidget(b);
		messages.clear();
		// Rows are 24 apart from y 126 and stop once y passes height - 70. For a height of 300,
		// rows sit at 126, 150, 174, 198 and 222, and the next one at 246 is cut.
		int x = this.width / 2 - 292, y = 126;
		for(BetterChat.ChatEntry e : filtered()){
			if(y > this.height - 70) break;
			messages.add(addButton("[" + e.timestamp + "] [" + e.scope + "] " + e.author + ": " + e.text, x, y, 584, b -> {}));
			y += 24;
		}
		if(messages.isEmpty()) messages.add(addButton(BetterChat.STORE.integrityError ? "betterchat.integrity_error" : "betterchat.no_messages", x, 126, 584, b -> {}));
	}

	@Override protected void init(){
		// Reads the file again so the list shows what is on disk, and so an integrity error can
		// show as the placeholder.
		BetterChat.STORE.reload();
		int x = this.width / 2 - 300;
		search = new EditBox(this.font, x + 5, 48, 300, 22, Component.translatable("betterchat.search_prompt"));
		this.addRenderableWidget(search);
		addButton("betterchat.search_text", x + 310, 48, 120, b -> { mode = Mode.TEXT; search.setHint(Component.translatable("betterchat.search_phrase")); rebuild(); });
		addButton("betterchat.search_player", x + 435, 48, 120, b -> { mode = Mode.PLAYER; search.setHint(Component.translatable("betterchat.search_name")); rebuild(); });
		addButton("betterchat.show_all", x + 5, 78, 180, b -> { search.setValue(""); source = null; sourceIndex = 0; sourceButton.setMessage(Component.translatable("betterchat.source_all")); rebuild(); });
		sourceButton = addButton("betterchat.source_all", x + 190, 78, 180, b -> {
			// The sources are recomputed on each press. With two scopes, sourceIndex cycles 0, 1,
			// 2, 0, which shows all, the first scope, the second scope, then all again.
			List<String> s = sources(); sourceIndex = (sourceIndex + 1) % (s.size() + 1); source = sourceIndex == 0 ? null : s.get(sourceIndex - 1);
			sourceButton.setMessage(source == null ? Component.translatable("betterchat.source_all") : Component.translatable("betterchat.source", source)); rebuild();
		});
		addButton("betterchat.back", this.width / 2 - 50, this.height - 28, 100, b -> BetterChatClient.openScreen(parent));
		rebuild();
	}
}
