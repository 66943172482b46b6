package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's slider: a value from 0 to 1; a drag applies it and updates the label. */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(message);
		this.value = value;
	}

	public void setValue(double value) {
		double old = this.value;
		this.value = Math.max(0, Math.min(1, value));
		if (old != this.value) applyValue();
		updateMessage();
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();
}
