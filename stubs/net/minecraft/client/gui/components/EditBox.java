/*
 * Holds a value and hint. setValue here stores any text unchanged, without the length limit that
 * Minecraft's field applies.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's text field: keeps its value and hint. */
public class EditBox extends AbstractWidget {
	private String value = "";
	private Component hint;

	public EditBox(Font font, int x, int y, int width, int height, Component message) { super(message); }

	public String getValue() { return value; }

	public void setValue(String value) { this.value = value; }

	public void setHint(Component hint) { this.hint = hint; }

	@Override public String toString() { return super.toString() + ": " + (value.isEmpty() && hint != null ? hint.getString() : value); }
}
