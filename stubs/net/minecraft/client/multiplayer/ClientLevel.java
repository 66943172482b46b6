package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's client level: only the dimension it is in. */
public record ClientLevel(ResourceKey<ClientLevel> dimension) {}
