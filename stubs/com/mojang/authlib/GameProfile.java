package com.mojang.authlib;

/** Stand-in for authlib's player profile: only the name, which the mod reads. */
public record GameProfile(String name) {}
