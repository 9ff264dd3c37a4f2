package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

// Stands in for NeoForge's NeoForge class: the game's event bus, the real one from the bus library.
public final class NeoForge {

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
