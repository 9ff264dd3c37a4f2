package net.minecraft.network.chat;

// Stands in for the game's Component: a piece of chat text.
public interface Component {

    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
