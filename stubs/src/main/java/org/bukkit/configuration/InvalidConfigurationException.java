// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.configuration;

/** Text that is no valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
