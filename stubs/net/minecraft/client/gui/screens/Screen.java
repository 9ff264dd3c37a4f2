package net.minecraft.client.gui.screens;

// Stands in for the game's Screen: a menu or chat open over the game.
public class Screen {
}
