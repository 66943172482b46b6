package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's text component: a literal, or a translation key whose text comes from
 * assets/NAMESPACE/lang/en_us.json on the classpath, with %s filled from its arguments.
 */
public final class Component {
	private static final Map<String, JsonObject> LANGUAGES = new HashMap<>();
	private final String text;
	private final Object[] args;

	private Component(String text, Object[] args) {
		this.text = text;
		this.args = args;
	}

	public static Component literal(String text) { return new Component(text, null); }

	public static Component translatable(String key, Object... args) { return new Component(key, args); }

	public String getString() {
		if (args == null) return text;
		// Reads the key from the classpath en_us.json of each dot-separated part of it, cached per
		// part, unlike Minecraft, which uses its loaded active language.
		for (String namespace : text.split("\\.")) {
			JsonObject language = LANGUAGES.computeIfAbsent(namespace, Component::language);
			if (language.has(text)) return String.format(language.get(text).getAsString(), Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray());
		}
		return text;
	}

	private static synchronized JsonObject language(String namespace) {
		try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
			return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
