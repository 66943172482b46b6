/*
 * Exercises the archive store singleton directly: encryption and tamper detection on reload, a
 * one-time import of the legacy text history and settings, retention trimming, search filters and
 * ignore rules. Every test starts from an empty archive folder through reset. ScreensTest also
 * calls reset, because both classes work on the same static store.
 */
package ru.pritavel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The archive's jobs through BetterChat.STORE, with the game folder under target/ (set by surefire). */
class ChatStoreTest {
	/**
	 * The same instance ScreensTest uses, so state left by one test shows up in the next unless
	 * reset runs first.
	 */
	static final BetterChat.ChatStore STORE = BetterChat.STORE;
	static final Path DIR = FabricLoader.getInstance().getGameDir().resolve("betterchat");

	/** Empties the archive folder and the store; shared with the screen tests. */
	static void reset() throws IOException {
		if (Files.exists(DIR)) try (Stream<Path> files = Files.walk(DIR)) {
			// The paths are collected first and then deleted deepest-first, since a folder can
			// only be deleted once it is empty; Files.delete throws if a delete fails.
			for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
		}
		// Puts back the 50 that the settings screen shows as its starting value ("History kept:
		// 50%"), in case a test changed it.
		STORE.retention = 50;
		STORE.reload();
	}

	@BeforeEach void clean() throws IOException { reset(); }

	@Test void encryptedArchiveSurvivesReloadAndDetectsTampering() throws IOException {
		STORE.add("meet at the old mill", "Alex", "singleplayer");
		byte[] file = Files.readAllBytes(DIR.resolve("chat-history.bchat"));
		// ISO-8859-1 maps every byte to one char, so the header and the absence of the plaintext
		// can be checked on raw bytes without any decoding errors.
		assertTrue(new String(file, StandardCharsets.ISO_8859_1).startsWith("BETTERCHAT-ENCRYPTED-1"));
		assertFalse(new String(file, StandardCharsets.ISO_8859_1).contains("old mill"));
		STORE.reload();
		assertEquals(1, STORE.entries.size());
		assertEquals("meet at the old mill", STORE.entries.get(0).text);
		assertEquals("Alex", STORE.entries.get(0).author);
		assertFalse(STORE.integrityError);

		System.setProperty("betterchat.password", "not the default");
		// The property is cleared in finally so a failed reload cannot leave the wrong password in
		// place for later tests.
		try { STORE.reload(); } finally { System.clearProperty("betterchat.password"); }
		assertTrue(STORE.integrityError);

		// Flips the lowest bit of one byte near the end of the file; a reload must then report an
		// integrity error and load no entries.
		file[file.length - 5] ^= 1;
		Files.write(DIR.resolve("chat-history.bchat"), file);
		STORE.reload();
		assertTrue(STORE.integrityError);
		assertTrue(STORE.entries.isEmpty());
		STORE.add("a new line", "Alex", "singleplayer");
		// After a failed integrity check, add leaves the file byte-for-byte unchanged, so the
		// unreadable archive is not overwritten.
		assertArrayEquals(file, Files.readAllBytes(DIR.resolve("chat-history.bchat")));
	}

	@Test void legacyTextAndSettingsBecomeTheArchive() throws IOException {
		Files.createDirectories(DIR);
		Files.writeString(DIR.resolve("chat-history.txt"), "world:minecraft:overworld\t2024-01-02 03:04:05\tBob\thi\tthere\nsingleplayer\tAnn\thello\n\njust a line\n");
		Files.writeString(DIR.resolve("settings.json"), "{\"retention\": 30, \"ignoredPlayers\": [\"Eve\"], \"ignoredWords\": [\"spam\"]}");
		// The second reload reads the archive that the first one produced by importing. The file
		// is renamed to .imported and settings.json is removed, so the count stays 3 instead of
		// doubling.
		STORE.reload();
		STORE.reload();
		assertFalse(STORE.integrityError);
		assertEquals(30, STORE.retention);
		assertEquals(List.of("Eve"), List.copyOf(STORE.ignoredPlayers));
		assertEquals(List.of("spam"), List.copyOf(STORE.ignoredWords));
		assertEquals(3, STORE.entries.size());
		BetterChat.ChatEntry full = STORE.entries.get(0), three = STORE.entries.get(1), one = STORE.entries.get(2);
		// A line with four or more tab fields is read as scope, timestamp, author, text, and the
		// text keeps any further tabs ("hi\tthere"). Three fields give scope, author, text. A
		// single field becomes the text, with author and scope "unknown". The blank line is
		// skipped.
		assertEquals(List.of("hi\tthere", "Bob", "world:minecraft:overworld", "2024-01-02 03:04:05"), List.of(full.text, full.author, full.scope, full.timestamp));
		assertEquals(List.of("hello", "Ann", "singleplayer"), List.of(three.text, three.author, three.scope));
		assertEquals(List.of("just a line", "unknown", "unknown"), List.of(one.text, one.author, one.scope));
		assertTrue(Files.exists(DIR.resolve("chat-history.txt.imported")));
		assertFalse(Files.exists(DIR.resolve("chat-history.txt")));
		assertFalse(Files.exists(DIR.resolve("settings.json")));
	}

	@Test void retentionBelow100DropsTheOldestAnd100KeepsAll() {
		STORE.retention = 1;
		for (int i = 0; i < 100; i++) STORE.entries.add(new BetterChat.ChatEntry("line " + i, "Alex", "singleplayer"));
		STORE.add("line 100", "Alex", "singleplayer");
		assertEquals(100, STORE.entries.size());
		assertEquals("line 1", STORE.entries.get(0).text);
		assertEquals("line 100", STORE.entries.get(99).text);

		STORE.retention = 100;
		STORE.add("line 101", "Alex", "singleplayer");
		assertEquals(101, STORE.entries.size());
	}

	@Test void findMatchesScopeExactlyAndTextAndAuthorAsSubstrings() {
		STORE.entries.add(new BetterChat.ChatEntry("Hello there", "Alex", "singleplayer"));
		STORE.entries.add(new BetterChat.ChatEntry("hello again", "Steve", "world:minecraft:overworld"));
		STORE.entries.add(new BetterChat.ChatEntry("bye", "Alexander", "world:minecraft:overworld"));
		// A null filter means no filter. Text and author match as case-insensitive substrings
		// ("alex" also finds "Alexander"). Scope must match whole, so a prefix of a scope finds
		// nothing. Results keep insertion order.
		assertEquals(3, STORE.find(null, null, null).size());
		assertEquals(2, STORE.find("HELLO", null, null).size());
		assertEquals(List.of("Hello there", "bye"), STORE.find(null, "alex", null).stream().map(e -> e.text).toList());
		assertEquals(List.of("hello again"), STORE.find("hello", null, "world:minecraft:overworld").stream().map(e -> e.text).toList());
		assertTrue(STORE.find(null, null, "world:minecraft").isEmpty());
	}

	@Test void ignoreRulesAndBlankLines() {
		STORE.ignoredPlayers.add("Alex");
		STORE.ignoredWords.add("spam");
		// Player names match whole and ignore case ("aLEX" but not "Alexander"). Words match as
		// case-insensitive substrings ("SPAMMY" contains "spam").
		assertTrue(STORE.isIgnored("hi", "aLEX"));
		assertTrue(STORE.isIgnored("Buy SPAMMY things", "Steve"));
		assertFalse(STORE.isIgnored("hi", "Alexander"));
		STORE.add("hi", "ALEX", "singleplayer");
		STORE.add("   ", "Steve", "singleplayer");
		// Neither the ignored player's line nor the whitespace-only line is stored.
		assertTrue(STORE.entries.isEmpty());
	}
}
