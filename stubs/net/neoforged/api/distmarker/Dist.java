package net.neoforged.api.distmarker;

// Stands in for NeoForge's Dist: which side the game runs as.
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
