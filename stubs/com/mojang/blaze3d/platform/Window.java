package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

// Stands in for the game's Window: the key codes held down on it.
public class Window {

    public final Set<Integer> keysDown = new HashSet<>();
}
