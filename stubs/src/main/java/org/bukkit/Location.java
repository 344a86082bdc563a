// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit;

public class Location {
    private final double x;
    private final double y;
    private final double z;

    /**
     * No World argument, unlike Bukkit's.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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
}
