package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

// Stands in for NeoForge's ClientTickEvent: posted each client tick.
public abstract class ClientTickEvent extends Event {

    // After the client has ticked.
    public static class Post extends ClientTickEvent {
    }
}
