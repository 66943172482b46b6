/*
 * Starts the launcher in a separate JVM with this test's own classpath, writes a script of console
 * events to its standard input, and checks the printed output. Two runs share one game folder. The
 * first run ignores a player and a word, then checks which chat lines were still shown. The second
 * run opens the archive and checks what the first run stored.
 */
package net.fabricmc.loader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Chat capture end to end: the launcher started as the README does, with the real Mixin, fed console lines. */
class LauncherTest {
	/**
	 * Relative to the working directory and shared by both runs, so the second process reads the
	 * archive the first one wrote.
	 */
	static final Path GAME = Path.of("target", "e2e");

	static String run(String... lines) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"net.fabricmc.loader.Launcher", "--gameDir", GAME.toString()).redirectErrorStream(true).start();
		// Closing standard input is what ends the game: Main reads until readLine returns null, so
		// without the close the child never exits and waitFor blocks.
		try (OutputStream in = p.getOutputStream()) { in.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)); }
		// Stderr is merged into stdout, and the output is read fully before waitFor, so a full
		// pipe cannot stall the child while the test waits.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test void chatIsCapturedHiddenAndListedAfterARestart() throws Exception {
		// Reverse order deletes files before their folders, because a folder must be empty to
		// delete; File::delete reports failure only by returning false, which is ignored here.
		if (Files.exists(GAME)) try (Stream<Path> files = Files.walk(GAME)) { files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete); }
		// The key opens settings, box 1 gets Alex and box 2 gets BUY, then Close. After that,
		// Alex's "again" and Bob's "buy now" should be hidden. The level line switches later lines
		// from singleplayer to the overworld scope.
		String first = run("chat Alex hello", "key key.betterchat.open", "type 1 Alex", "click Add player", "type 2 BUY", "click Add word", "click Close",
				"chat Alex again", "chat Bob buy now", "system <Steve> hi", "level minecraft:overworld", "system Server restarts", "disguised boo");
		assertTrue(first.contains("BetterChat loaded; encrypted archive enabled"), first);
		for (String shown : List.of("[chat] <Alex> hello", "[chat] <Steve> hi", "[chat] Server restarts", "[chat] boo")) assertTrue(first.contains(shown), shown);
		assertFalse(first.contains("again") || first.contains("buy now"), first);

		// A fresh process, so only the files under GAME carry over from the first run.
		String second = run("key key.betterchat.open", "click Open archive");
		for (String row : List.of("[singleplayer] Alex: hello", "[singleplayer] Steve: <Steve> hi", "[world:minecraft:overworld] system: Server restarts", "[world:minecraft:overworld] unknown: boo"))
			assertTrue(second.contains(row), row + "\n" + second);
		assertFalse(second.contains("again") || second.contains("buy now"), second);
	}
}
