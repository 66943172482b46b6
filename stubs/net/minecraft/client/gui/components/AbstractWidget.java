package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's widget: its label; no position or rendering. */
public abstract class AbstractWidget {
	private Component message;

	protected AbstractWidget(Component message) { this.message = message; }

	public void setMessage(Component message) { this.message = message; }

	@Override public String toString() { return message.getString(); }
}
