// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit;

public class Location {
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    @Override
    public String toString() {
        // Bukkit prints Location{world=…,x=…}; this stub prints only the world name and the three
        // coordinates.
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
