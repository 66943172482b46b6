/*
 * Keeps a title, size and widget list that init(width, height) clears and rebuilds. Unlike
 * Minecraft's screen, it renders nothing.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's screen: a title, the window size and its widgets; no rendering. */
public abstract class Screen {
	protected final Component title;
	public final List<AbstractWidget> widgets = new ArrayList<>();
	protected Font font;
	public int width, height;

	protected Screen(Component title) { this.title = title; }

	public Component getTitle() { return title; }

	public final void init(int width, int height) {
		widgets.clear();
		this.font = Minecraft.getInstance().font;
		this.width = width;
		this.height = height;
		init();
	}

	protected void init() {}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	protected void removeWidget(AbstractWidget widget) { widgets.remove(widget); }

	public boolean isPauseScreen() { return true; }

	public void onClose() { Minecraft.getInstance().setScreenAndShow(null); }
}
