// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
