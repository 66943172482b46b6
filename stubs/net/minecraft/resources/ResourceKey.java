package net.minecraft.resources;

/** Stand-in for Minecraft's registry key: its identifier, such as minecraft:overworld. */
public record ResourceKey<T>(String identifier) {}
