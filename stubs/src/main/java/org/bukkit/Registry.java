// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

import java.util.List;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> extends Iterable<T> {
    Registry<Enchantment> ENCHANTMENT = List.of(Enchantment.values())::iterator;
}
