package org.fentabex.infinite_parkour;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

// The class the game loads: hooks the course manager (server tick, logout) and the
// /parkour command up to the game's event bus.
@Mod("infinite_parkour")
public class InfiniteParkour {

    public InfiniteParkour() {
        NeoForge.EVENT_BUS.register(ParkourManager.INSTANCE);
        NeoForge.EVENT_BUS.register(ParkourCommand.class);
    }
}
