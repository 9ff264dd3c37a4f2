package net.minecraft.world.entity.player;

import java.util.UUID;

// Stands in for the game's Player: a player entity with its position and yaw.
public abstract class Player {

    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    protected double fallDistance;

    protected Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    // Yaw in degrees: 0 faces south (+Z), 90 west (-X).
    public float getYRot() {
        return yRot;
    }

    public void moveTo(double x, double y, double z, float yRot) {
        fallDistance = y < this.y ? fallDistance + this.y - y : 0;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }
}
