// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
