/*
 * Keeps one shared chat store and persists it as a single encrypted file in the game directory's
 * betterchat folder. The store holds chat entries, ignored players, ignored words and a retention
 * setting. reload clears everything, then reads the AES-GCM archive, or, if there is none, the
 * older settings.json and tab-separated history, which it migrates by saving an archive. add and
 * the client screens call save after each change, and save rewrites the whole archive. A failed
 * load sets integrityError, which stops every save until a later reload succeeds. The store's
 * methods lock on the store, but the screens also read and change its public collections directly.
 */
package ru.pritavel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BetterChat implements ModInitializer {
	public static final String MOD_ID = "betterchat";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Created when the class initializes, and its field initializers resolve the betterchat folder
	 * under the game directory at that point.
	 */
	public static final ChatStore STORE = new ChatStore();

	@Override
	public void onInitialize() {
		// Nothing is read from disk here; the client initializer calls STORE.load().
		LOGGER.info("BetterChat loaded; encrypted archive enabled");
	}

	/**
	 * Gson writes the four public fields under these names, and readJson reads text, author, scope
	 * and timestamp back by the same names.
	 */
	public static final class ChatEntry {
		public String text, author, scope, timestamp;
		/**
		 * Stamps local time with second precision, as year-month-day hour:minute:second.
		 */
		public ChatEntry(String text, String author, String scope){this(text,author,scope,java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));}

public ChatEntry(String text, String author, String scope, String timestamp){
		this.text = text; this.author = author; this.scope = scope; this.timestamp = timestamp;
	}
	}

	public static final class ChatStore {
		public final List<ChatEntry> entries = new ArrayList<>();
		public final Set<String> ignoredPlayers = new LinkedHashSet<>();
		public final Set<String> ignoredWords = new LinkedHashSet<>();
		/**
		 * From 1 to 99, add caps the history at max(100, retention * 100) entries, so the default
		 * 50 keeps 5000; at 100 or more no entries are dropped.
		 */
		public int retention = 50;
		public boolean integrityError = false;
		private static final String PASSWORD = "CHANGE_ME";
		private static final String MAGIC = "BETTERCHAT-ENCRYPTED-1";
		private final Path folder = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("betterchat");
		private final Path encryptedFile = folder.resolve("chat-history.bchat");
		private final Path legacyFile = folder.resolve("chat-history.txt");
		private final Path settingsFile = folder.resolve("settings.json");

		public synchronized void load(){ reload(); }

		/**
		 * Collections are cleared first, so a failed load leaves them empty or only partly filled.
		 * An exception from either the encrypted or the legacy path lands in the catch.
		 */
		public synchronized void reload(){
			entries.clear(); ignoredPlayers.clear(); ignoredWords.clear(); integrityError = false;
			try {
				// When an archive exists the legacy files are not read at all.
				if(java.nio.file.Files.exists(encryptedFile)) loadEncrypted();
				else loadLegacy();
			}
			catch (Exception e) { integrityError = true; BetterChat.LOGGER.error("Encrypted BetterChat archive failed integrity check", e); }
		}

		/**
		 * The header and length are checked before any decryption; doFinal throws if the GCM tag
		 * does not verify, and reload turns that into integrityError.
		 */
		private void loadEncrypted() throws Exception {
			byte[] all = java.nio.file.Files.readAllBytes(encryptedFile);
			byte[] magic = MAGIC.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			// archive layout: magic, 16-byte salt, 12-byte nonce, AES-GCM ciphertext
			if(all.length < magic.length + 16 + 12 || !java.util.Arrays.equals(java.util.Arrays.copyOf(all, magic.length), magic)) throw new SecurityException("Invalid archive header");
			// MAGIC is 22 UTF-8 bytes, so the salt is bytes 22 to 37, the nonce bytes 38 to 49,
			// and the ciphertext with its trailing 16-byte tag starts at 50.
			byte[] salt = java.util.Arrays.copyOfRange(all, magic.length, magic.length+16);
			byte[] iv = java.util.Arrays.copyOfRange(all, magic.length+16, magic.length+28);
			byte[] ciphertext = java.util.Arrays.copyOfRange(all, magic.length+28, all.length);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
			// The 128-bit tag length must match what save uses or every archive fails to decrypt.
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key(salt), new javax.crypto.spec.GCMParameterSpec(128, iv));
			JsonObject o = com.google.gson.JsonParser.parseString(new String(cipher.doFinal(ciphertext), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
			readJson(o);
		}

		private void loadLegacy() throws Exception {
			if(java.nio.file.Files.exists(settingsFile)){
				try(var r = java.nio.file.Files.newBufferedReader(settingsFile, java.nio.charset.StandardCharsets.UTF_8)) { readSettings(com.google.gson.JsonParser.parseReader(r).getAsJsonObject()); }
			}
			if(java.nio.file.Files.exists(legacyFile)) for(String line : java.nio.file.Files.readAllLines(legacyFile, java.nio.charset.StandardCharsets.UTF_8)){
				if(line.isBlank()) continue;
				// A limit of 4 keeps any tabs inside the message: the fields are scope, timestamp,
				// author, text. Three fields mean scope, author, text stamped with the current
				// time; anything else becomes the whole line by an unknown author.
				String[] p = line.split("\\t", 4);
				if(p.length == 4) entries.add(new ChatEntry(p[3], p[2], p[0], p[1]));
				else if(p.length == 3) entries.add(new ChatEntry(p[2], p[1], p[0]));
				else entries.add(new ChatEntry(line, "unknown", "unknown"));
			}
			// integrityError is still false here because reload cleared it, so save really writes
			// the archive, and it also deletes settings.json.
			if(java.nio.file.Files.exists(legacyFile)) {
				save();
				// Only a written archive lets the .txt go, so a failed save keeps the history to import.
				if(java.nio.file.Files.exists(encryptedFile)) try { java.nio.file.Files.move(legacyFile, legacyFile.resolveSibling("chat-history.txt.imported"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
				catch(java.io.IOException ignored){}
			}
		}

		/**
		 * A missing retention resets to 50. An entry without text, author or scope makes get
		 * return null and throws, which fails the load; a missing timestamp gets a placeholder.
		 */
		private void readJson(JsonObject o){
			retention = o.has("retention") ? o.get("retention").getAsInt() : 50;
			if(o.has("ignoredPlayers")) o.getAsJsonArray("ignoredPlayers").forEach(x -> ignoredPlayers.add(x.getAsString()));
			if(o.has("ignoredWords")) o.getAsJsonArray("ignoredWords").forEach(x -> ignoredWords.add(x.getAsString()));
			if(o.has("entries")) o.getAsJsonArray("entries").forEach(x -> { JsonObject e=x.getAsJsonObject(); entries.add(new ChatEntry(e.get("text").getAsString(), e.get("author").getAsString(), e.get("scope").getAsString(), e.has("timestamp") ? e.get("timestamp").getAsString() : "time not recorded")); });
		}

		/**
		 * Same settings rules as readJson, without entries.
		 */
		private void readSettings(JsonObject o){
			retention = o.has("retention") ? o.get("retention").getAsInt() : 50;
			if(o.has("ignoredPlayers")) o.getAsJsonArray("ignoredPlayers").forEach(x -> ignoredPlayers.add(x.getAsString()));
			if(o.has("ignoredWords")) o.getAsJsonArray("ignoredWords").forEach(x -> ignoredWords.add(x.getAsString()));
		}

		private JsonObject json(){
			JsonObject o = new JsonObject();
			// The LinkedHashSets serialize as arrays in insertion order, so the order of ignore
			// rules survives a save and load.
			o.addProperty("retention", retention); o.add("ignoredPlayers", GSON.toJsonTree(ignoredPlayers)); o.add("ignoredWords", GSON.toJsonTree(ignoredWords)); o.add("entries", GSON.toJsonTree(entries));
			return o;
		}

		private javax.crypto.SecretKey key(byte[] salt) throws Exception {
			javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// The key depends on the per-file salt, so each save derives a fresh key. 120,000
			// iterations make this call slow, and it runs on every save. The password is the
			// betterchat.password system property, PASSWORD by default.
			java.security.spec.KeySpec spec = new javax.crypto.spec.PBEKeySpec(System.getProperty("betterchat.password", PASSWORD).toCharArray(), salt, 120_000, 256);
			// Returns a 256-bit AES key from the PBKDF2 output.
			return new javax.crypto.spec.SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		}

		public synchronized void save(){
			// An archive that failed to load is kept as it is, not overwritten.
			if(integrityError) return;
			try{
				java.nio.file.Files.createDirectories(folder);
				// A fresh random 16-byte salt and 12-byte nonce on every save, which also gives
				// each archive a new key.
				byte[] salt = new byte[16], iv = new byte[12]; java.security.SecureRandom random = new java.security.SecureRandom();
				random.nextBytes(salt); random.nextBytes(iv);
				javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key(salt), new javax.crypto.spec.GCMParameterSpec(128, iv));
				byte[] payload = cipher.doFinal(GSON.toJson(json()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
				byte[] magic = MAGIC.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(); out.write(magic); out.write(salt); out.write(iv); out.write(payload);
				// Writing to a temporary file and then moving it over the archive means a failure
				// while writing leaves the previous archive in place.
				Path tmp = encryptedFile.resolveSibling("chat-history.bchat.tmp");
				java.nio.file.Files.write(tmp, out.toByteArray());
				java.nio.file.Files.move(tmp, encryptedFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				// Runs only after the archive, which now carries the settings, has replaced the
				// old one.
				java.nio.file.Files.deleteIfExists(settingsFile);
			}catch(Exception e){ BetterChat.LOGGER.error("Cannot write encrypted BetterChat archive", e); }
		}

		public synchronized boolean isIgnored(String text, String author){
			String t = text.toLowerCase(Locale.ROOT);
			// Players match the whole author name ignoring case; words match as substrings of the
			// lowercased text, so they must be stored in lowercase. With both sets empty nothing
			// is ignored.
			return ignoredPlayers.stream().anyMatch(player -> player.equalsIgnoreCase(author)) || ignoredWords.stream().anyMatch(t::contains);
		}

		public synchronized void add(String text, String author, String scope){
			// Blank or ignored messages are neither stored nor saved.
			if(text == null || text.isBlank() || isIgnored(text, author)) return;
			entries.add(new ChatEntry(text, author, scope));
			// below 100, retention caps the history at retention * 100 entries (never fewer than 100)
			if(retention < 100){ int max = Math.max(100, retention * 100); while(entries.size() > max) entries.remove(0); }
			// Every accepted message rewrites and re-encrypts the whole archive, unless it failed to load.
			save();
		}

		/**
		 * A null filter is skipped. Scope must match exactly, while query and author match as
		 * case-insensitive substrings. Results keep store order, oldest first.
		 */
		public synchronized List<ChatEntry> find(String query, String author, String scope){
			List<ChatEntry> out = new ArrayList<>();
			for(ChatEntry e : entries){
				if(scope != null && !scope.equals(e.scope)) continue;
				if(query != null && !e.text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue;
				if(author != null && !e.author.toLowerCase(Locale.ROOT).contains(author.toLowerCase(Locale.ROOT))) continue;
				out.add(e);
			}
			return out;
		}
	}
}
