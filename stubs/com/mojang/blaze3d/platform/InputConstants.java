package com.mojang.blaze3d.platform;

// Stands in for the game's InputConstants: asks the window whether a key is held down.
public final class InputConstants {

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.keysDown.contains(key);
    }
}
