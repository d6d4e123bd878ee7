// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
