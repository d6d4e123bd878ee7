// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public String getKey() {
        return key;
    }
}
