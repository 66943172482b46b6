/*
 * Drives the settings and archive screens inside this JVM by passing console lines to Main.handle,
 * then reads back the open screen's title and widget labels. The client entrypoint runs once for
 * the class. Each test resets the shared store through ChatStoreTest.reset and closes any open
 * screen. Store state is checked both in memory and after a reload from disk.
 */
package ru.pritavel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.pritavel.client.BetterChatClient;

/** The settings and archive screens, opened with the X key and driven through the stand-in game's console events. */
class ScreensTest {
	static final BetterChat.ChatStore STORE = BetterChat.STORE;

	/**
	 * Runs once; what the client registers stays in the Minecraft and event singletons for every
	 * test in the class.
	 */
	@BeforeAll static void start() { new BetterChatClient().onInitializeClient(); }

	@BeforeEach void clean() throws Exception {
		ChatStoreTest.reset();
		// Closes any screen a previous test left open, so the first key press opens settings
		// afresh.
		Minecraft.getInstance().setScreenAndShow(null);
	}

	static String title() { return Minecraft.getInstance().screen.getTitle().getString(); }

	static List<String> labels() { return Minecraft.getInstance().screen.widgets.stream().map(Object::toString).toList(); }

	/**
	 * Keeps labels that begin with "[" and drops everything through the first "] ". The leading
	 * bracketed prefix goes, and the row text after it is what gets compared.
	 */
	static List<String> rows() { return labels().stream().filter(l -> l.startsWith("[")).map(l -> l.substring(l.indexOf("] ") + 2)).toList(); }

	/**
	 * Unlike Main.main, lines are not trimmed, so "type 1    " sets the box to three spaces.
	 */
	static void run(String... lines) { for (String line : lines) Main.handle(line); }

	@Test void settingsScreen() {
		run("key key.betterchat.open");
		assertEquals("BetterChat settings", title());
		assertEquals(List.of("History kept: 50%", "Save all: OFF", "Open archive", "Player name: ", "Add player", "Ignored word: ", "Add word", "Close"), labels());
		// The slider maps 0.2 to 20, 0 to 1 (not 0) and 1 to 100. At 100 the label reads "all" and
		// Save all turns on; clicking Save all in that state goes back to 50.
		run("slide 0.2");
		assertEquals(20, STORE.retention);
		assertTrue(labels().contains("History kept: 20%"));
		run("slide 0");
		assertEquals(1, STORE.retention);
		run("slide 1");
		assertEquals(100, STORE.retention);
		assertTrue(labels().containsAll(List.of("History kept: all", "Save all: ON")));
		run("click Save all");
		assertEquals(50, STORE.retention);
		assertTrue(labels().containsAll(List.of("History kept: 50%", "Save all: OFF")));

		// "  Alex  " is stored trimmed and "BuY" lowercased. The box set to spaces adds no player,
		// and the final clicks leave each list with one item.
		run("type 1   Alex  ", "click Add player", "type 2 BuY", "click Add word", "type 1    ", "click Add player", "click Add word");
		assertEquals(List.of("Alex"), List.copyOf(STORE.ignoredPlayers));
		assertEquals(List.of("buy"), List.copyOf(STORE.ignoredWords));
		// Pressing the key again reopens settings. Its init rebuilds the widgets, so remove
		// buttons now appear for each ignored player and word.
		run("type 1 Bob", "click Add player", "key key.betterchat.open");
		assertTrue(labels().containsAll(List.of("Remove player Alex", "Remove player Bob", "Remove word buy")));
		run("click Remove player Alex");
		assertFalse(labels().contains("Remove player Alex"));

		// Reloading from disk shows that every change above was already saved.
		STORE.reload();
		assertEquals(List.of("Bob"), List.copyOf(STORE.ignoredPlayers));
		assertEquals(List.of("buy"), List.copyOf(STORE.ignoredWords));
		assertEquals(50, STORE.retention);

		run("click Open archive");
		assertEquals("Chat archive", title());
		run("click Back");
		assertEquals("BetterChat settings", title());
		run("click Close");
		assertNull(Minecraft.getInstance().screen);
	}

	@Test void archiveScreen() {
		STORE.add("hello world", "Alex", "singleplayer");
		STORE.add("hi there", "Steve", "world:minecraft:overworld");
		STORE.add("Hello again", "Steve", "singleplayer");
		// Only the in-memory list is cleared, yet the archive screen below still lists all three
		// entries, newest first.
		STORE.entries.clear();
		run("key key.betterchat.open", "click Open archive");
		assertEquals(List.of("[singleplayer] Steve: Hello again", "[world:minecraft:overworld] Steve: hi there", "[singleplayer] Alex: hello world"), rows());

		run("type 1 HELLO", "click By text");
		assertEquals(List.of("[singleplayer] Steve: Hello again", "[singleplayer] Alex: hello world"), rows());
		run("type 1 steve", "click By player");
		assertEquals(List.of("[singleplayer] Steve: Hello again", "[world:minecraft:overworld] Steve: hi there"), rows());
		// Each click moves the source filter from all to singleplayer, then to the overworld, then
		// back to all.
		run("click Source");
		assertTrue(labels().contains("Source: singleplayer"));
		assertEquals(List.of("[singleplayer] Steve: Hello again"), rows());
		run("click Source");
		assertEquals(List.of("[world:minecraft:overworld] Steve: hi there"), rows());
		run("click Source");
		assertTrue(labels().contains("Source: all"));
		assertEquals(2, rows().size());

		// The extra Source click moves the filter off all, and Show all then clears both the
		// search text and the source filter.
		run("click Source", "click Show all");
		assertTrue(labels().containsAll(List.of("Search: Type a player name", "Source: all")));
		assertEquals(3, rows().size());
		run("click Back");
		assertEquals("BetterChat settings", title());
	}

	@Test void archivePlaceholder() throws Exception {
		run("key key.betterchat.open", "click Open archive");
		assertTrue(labels().contains("No messages yet"));

		STORE.add("hello", "Alex", "singleplayer");
		Path file = ChatStoreTest.DIR.resolve("chat-history.bchat");
		byte[] bytes = Files.readAllBytes(file);
		// Flipping a bit in the last byte makes the reopened archive screen show the integrity
		// message instead of rows.
		bytes[bytes.length - 1] ^= 1;
		Files.write(file, bytes);
		run("click Back", "click Open archive");
		assertTrue(labels().contains("The archive failed its integrity check and cannot be read"));
	}
}
