// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
