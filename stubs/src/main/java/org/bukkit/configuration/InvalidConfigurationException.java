// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real API.
package org.bukkit.configuration;

/**
 * Thrown when configuration text cannot be read.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
