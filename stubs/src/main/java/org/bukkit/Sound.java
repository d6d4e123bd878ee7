// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

public enum Sound { UI_BUTTON_CLICK, ENTITY_ENDER_DRAGON_GROWL, ENTITY_ENDER_DRAGON_DEATH }
