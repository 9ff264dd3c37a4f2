package net.minecraft.core;

// Stands in for the game's Holder: a registered value.
public interface Holder<T> {

    T value();

    record Reference<T>(T value) implements Holder<T> {
    }
}
