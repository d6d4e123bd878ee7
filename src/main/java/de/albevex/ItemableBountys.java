/*
 * Serves as the plugin's entry point. On enable it builds one BountyManager, registers the bounty
 * listener and routes the "bounty" command and its tab completion to this class. On disable it
 * waits for a final save before closing the manager. Commands from non-players are refused. With
 * no arguments the main menu GUI opens; otherwise the first argument picks a GUI, a chat listing,
 * a leaderboard query or an admin action, each working on that same shared manager.
 */
package de.albevex;

import de.albevex.gui.BountyInfoGUI;
import de.albevex.gui.BountyListFilterGUI;
import de.albevex.gui.MainMenuGUI;
import de.albevex.gui.SettingsGUI;
import de.albevex.listener.BountyListener;
import de.albevex.manager.BountyManager;
import de.albevex.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

public class ItemableBountys extends JavaPlugin implements TabCompleter {

    /**
     * Assigned in onEnable and shared with the listener and every GUI opened here; it stays null
     * until enable reaches that assignment, which is why onDisable checks it.
     */
    private BountyManager bountyManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet, so values such as
        // leaderboard-limit can be read later.
        saveDefaultConfig();
        bountyManager = new BountyManager(this);
        getServer().getPluginManager().registerEvents(new BountyListener(this, bountyManager), this);
        // getCommand returns null for a command missing from the plugin descriptor, so "bounty"
        // must be declared there for these two calls to work.
        getCommand("bounty").setExecutor(this);
        getCommand("bounty").setTabCompleter(this);

        getLogger().info("Itemable Bountys enabled!");
    }

    @Override
    public void onDisable() {
        if (bountyManager != null) {
            // join blocks shutdown until the save finishes; exceptionally logs a failure and turns
            // it into a normal null result, so join does not throw and close still runs.
            bountyManager.saveBounties().exceptionally(e -> {
                getLogger().severe("Failed to save bounties on shutdown: " + e.getMessage());
                return null;
            }).join();
            bountyManager.close();
        }
        getLogger().info("Itemable Bountys disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binding gives a typed Player for every branch below; console and command
        // blocks get the message and true, so no usage text is shown.
        if (!(sender instanceof Player p)) {
            sender.sendMessage(GuiUtils.color("§cThis command is only for players!"));
            return true;
        }

        if (args.length == 0) {
            new MainMenuGUI(this, p).open();
            return true;
        }

        // Only the first argument is lowercased; later arguments keep their case and are matched
        // with equalsIgnoreCase or lowercased where they are read.
        String sub = args[0].toLowerCase();

        // The leaderboard aliases are checked before the switch, so "lb" and "top" never reach the
        // unknown-subcommand default.
        if (sub.equals("-leaderboard") || sub.equals("lb") || sub.equals("top")) {
            handleLeaderboard(p, args);
            return true;
        }

        // The dashed "-player" opens the filter GUI with no name needed, while plain "player"
        // below requires a name argument.
        if (sub.equals("-player")) {
            new BountyListFilterGUI(this, p, bountyManager).open();
            return true;
        }

        switch (sub) {
            case "help":
                sendHelp(p);
                break;

            case "list":
                handleListCommand(p);
                break;

            case "info":
                handleInfoCommand(p, args);
                break;

            case "settings":
                new SettingsGUI(this, p).open();
                break;

            case "admin":
                handleAdmin(p, args);
                break;

            case "player":
                if (args.length < 2) {
                    p.sendMessage(GuiUtils.color("§cUsage: /bounty player <player>"));
                    break;
                }
                // A name lookup always gives a player, so one that has never played here and is not
                // online is treated as not found. The same check guards info and the admin commands.
                OfflinePlayer targetPlayer = getServer().getOfflinePlayer(args[1]);
                if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
                    p.sendMessage(GuiUtils.color("§cPlayer not found!"));
                    break;
                }
                new BountyInfoGUI(this, p, targetPlayer, bountyManager).open();
                break;

            default:
                p.sendMessage(GuiUtils.color("§cUnknown subcommand. Use /bounty help for help."));
                break;
        }

        // Returning true in every path stops Bukkit from also printing the usage line from the
        // descriptor.
        return true;
    }

    private void sendHelp(Player p) {
        p.sendMessage(GuiUtils.color("§6======= Itemable Bountys Help ======="));
        p.sendMessage(GuiUtils.color("§e/bounty §7- Open the bounty menu"));
        p.sendMessage(GuiUtils.color("§e/bounty help §7- Show this help"));
        p.sendMessage(GuiUtils.color("§e/bounty list §7- List all active bounties"));
        p.sendMessage(GuiUtils.color("§e/bounty info <player> §7- View bounty info"));
        p.sendMessage(GuiUtils.color("§e/bounty settings §7- Open settings"));
        p.sendMessage(GuiUtils.color("§e/bounty player <player> §7- View player bounty info"));
        p.sendMessage(GuiUtils.color("§e/bounty -leaderboard <hunter|targets|value|claimers> §7- View leaderboard"));
        p.sendMessage(GuiUtils.color("§e/bounty lb <hunter|targets|value|claimers> §7- Leaderboard shortcut"));
        p.sendMessage(GuiUtils.color("§e/bounty top <hunter|targets|value|claimers> §7- Leaderboard shortcut"));
        // The admin lines are only shown to holders of albevex.admin; handleAdmin checks the same
        // permission again before acting.
        if (p.hasPermission("albevex.admin")) {
            p.sendMessage(GuiUtils.color("§e/bounty admin reload §7- Reload config & values"));
            p.sendMessage(GuiUtils.color("§e/bounty admin clear <player> §7- Clear a player's bounty"));
            p.sendMessage(GuiUtils.color("§e/bounty admin clearall §7- Clear all bounties"));
            p.sendMessage(GuiUtils.color("§e/bounty admin stats <player> §7- View player stats"));
            p.sendMessage(GuiUtils.color("§e/bounty admin reset <player> §7- Reset player stats"));
        }
        p.sendMessage(GuiUtils.color("§6======================================"));
    }

    private void handleListCommand(Player p) {
        // Reads the manager's bounties map directly, keyed by target UUID with that target's list
        // of reward stacks.
        if (bountyManager.bounties.isEmpty()) {
            p.sendMessage(GuiUtils.color("§cNo active bounties."));
            return;
        }

        p.sendMessage(GuiUtils.color("§6Active Bounties:"));
        int i = 1;
        for (Map.Entry<UUID, List<ItemStack>> entry : bountyManager.bounties.entrySet()) {
            OfflinePlayer off = getServer().getOfflinePlayer(entry.getKey());
            // Targets with no known name fall back to the first eight characters of the UUID
            // string, e.g. "123e4567" for 123e4567-e89b-12d3-a456-426614174000.
            String name = off.getName() != null ? off.getName() : entry.getKey().toString().substring(0, 8);
            int itemCount = entry.getValue().size();
            // Each stack adds its per-item value times its amount, so a stack of 4 items valued
            // 2.5 each adds 10.0; the total is printed with two decimals.
            double value = entry.getValue().stream().mapToDouble(item -> bountyManager.getItemValue(item) * item.getAmount()).sum();
            p.sendMessage(GuiUtils.color("§e" + i + ". §6" + name + " §f(" + itemCount + " items, " + String.format("%.2f", value) + " value)"));
            i++;
        }
    }

    private void handleInfoCommand(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage(GuiUtils.color("§cUsage: /bounty info <player>"));
            return;
        }

        OfflinePlayer target = getServer().getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            p.sendMessage(GuiUtils.color("§cPlayer not found!"));
            return;
        }

        new BountyInfoGUI(this, p, target, bountyManager).open();
    }

    private void handleAdmin(Player p, String[] args) {
        // The permission is checked before the argument count, so a player without it gets the
        // permission message even for a bare "/bounty admin".
        if (!p.hasPermission("albevex.admin")) {
            p.sendMessage(GuiUtils.color("§cYou don't have permission!"));
            return;
        }

        if (args.length < 2) {
            p.sendMessage(GuiUtils.color("§cUsage: /bounty admin <reload|clear|clearall|stats|reset> [player]"));
            return;
        }

        switch (args[1].toLowerCase()) {
            case "reload":
                bountyManager.reloadConfig();
                p.sendMessage(GuiUtils.color("§aConfiguration, item values, blacklist & localization reloaded!"));
                break;

            case "clear":
                if (args.length < 3) {
                    p.sendMessage(GuiUtils.color("§cUsage: /bounty admin clear <player>"));
                    return;
                }
                // Each player-targeted admin action resolves the name the same way and stops with
                // "Player not found!" before touching the manager.
                OfflinePlayer target = getServer().getOfflinePlayer(args[2]);
                if (!target.hasPlayedBefore() && !target.isOnline()) {
                    p.sendMessage(GuiUtils.color("§cPlayer not found!"));
                    return;
                }
                // The confirmation goes out whether or not the player had a bounty.
                bountyManager.clearBountySync(target.getUniqueId());
                p.sendMessage(GuiUtils.color("§aBounty cleared for §e" + target.getName()));
                break;

            case "clearall":
                bountyManager.clearAllBounties();
                p.sendMessage(GuiUtils.color("§aAll bounties cleared!"));
                break;

            case "stats":
                if (args.length < 3) {
                    p.sendMessage(GuiUtils.color("§cUsage: /bounty admin stats <player>"));
                    return;
                }
                OfflinePlayer statsTarget = getServer().getOfflinePlayer(args[2]);
                if (!statsTarget.hasPlayedBefore() && !statsTarget.isOnline()) {
                    p.sendMessage(GuiUtils.color("§cPlayer not found!"));
                    return;
                }
                p.sendMessage(GuiUtils.color("§6Stats for §e" + statsTarget.getName()));
                // The stats text comes from the manager and is passed through the same colour
                // conversion as the literal messages.
                p.sendMessage(GuiUtils.color(bountyManager.getStatsString(statsTarget.getUniqueId())));
                break;

            case "reset":
                if (args.length < 3) {
                    p.sendMessage(GuiUtils.color("§cUsage: /bounty admin reset <player>"));
                    return;
                }
                OfflinePlayer resetTarget = getServer().getOfflinePlayer(args[2]);
                if (!resetTarget.hasPlayedBefore() && !resetTarget.isOnline()) {
                    p.sendMessage(GuiUtils.color("§cPlayer not found!"));
                    return;
                }
                bountyManager.resetPlayerStats(resetTarget.getUniqueId());
                p.sendMessage(GuiUtils.color("§aStats reset for §e" + resetTarget.getName()));
                break;

            default:
                p.sendMessage(GuiUtils.color("§cUnknown admin command. Use: reload, clear, clearall, stats, reset"));
        }
    }

    private void handleLeaderboard(Player p, String[] args) {
        if (args.length < 2) {
            // The usage echoes args[0] as the player typed it, so it shows whichever alias was
            // used.
            p.sendMessage(GuiUtils.color("§cUsage: /bounty " + args[0] + " [hunter|targets|value|claimers]"));
            return;
        }

        // Falls back to 10 entries when leaderboard-limit is absent from the config.
        int limit = getConfig().getInt("leaderboard-limit", 10);

        if (args[1].equalsIgnoreCase("hunter")) {
            // The lines are sent from the callback once the future completes, so they can arrive
            // after this method has returned; if the future fails, thenAccept skips the callback
            // and nothing is sent.
            bountyManager.getTopKillers(limit).thenAccept(top -> {
                p.sendMessage(GuiUtils.color("§6Top Hunter:"));
                for (int i = 0; i < top.size(); i++) {
                    UUID uuid = top.get(i).getKey();
                    OfflinePlayer off = getServer().getOfflinePlayer(uuid);
                    // A UUID that has never played here, or has no stored name, is shown as
                    // "Unknown " plus the first eight UUID characters.
                    String name = (off.hasPlayedBefore() && off.getName() != null)
                            ? off.getName()
                            : "Unknown " + uuid.toString().substring(0, 8);
                    p.sendMessage(GuiUtils.color("§6" + (i + 1) + ". §e" + name + " §f(" + top.get(i).getValue() + " Kills)"));
                }
            });
        } else if (args[1].equalsIgnoreCase("targets") || args[1].equalsIgnoreCase("value")) {
            bountyManager.getTopBountyValues(limit).thenAccept(top -> {
                p.sendMessage(GuiUtils.color("§6Top Value Targets:"));
                for (int i = 0; i < top.size(); i++) {
                    UUID uuid = top.get(i).getKey();
                    OfflinePlayer off = getServer().getOfflinePlayer(uuid);
                    String name = (off.hasPlayedBefore() && off.getName() != null)
                            ? off.getName()
                            : "Unknown " + uuid.toString().substring(0, 8);
                    // Values are printed with two decimals, e.g. 12.5 becomes "12.50 Value".
                    p.sendMessage(GuiUtils.color("§6" + (i + 1) + ". §e" + name + " §f(" + String.format("%.2f", top.get(i).getValue()) + " Value)"));
                }
            });
        } else if (args[1].equalsIgnoreCase("claimers")) {
            bountyManager.getTopBountyClaimers(limit).thenAccept(top -> {
                p.sendMessage(GuiUtils.color("§6Top Bounty Claimers:"));
                for (int i = 0; i < top.size(); i++) {
                    UUID uuid = top.get(i).getKey();
                    OfflinePlayer off = getServer().getOfflinePlayer(uuid);
                    String name = (off.hasPlayedBefore() && off.getName() != null)
                            ? off.getName()
                            : "Unknown " + uuid.toString().substring(0, 8);
                    p.sendMessage(GuiUtils.color("§6" + (i + 1) + ". §e" + name + " §f(" + top.get(i).getValue() + " Bounties Claimed)"));
                }
            });
        } else {
            p.sendMessage(GuiUtils.color("§cPlease specify 'hunter', 'targets', 'value', or 'claimers'"));
        }
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public BountyManager getBountyManager() {
        return bountyManager;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list returned here means no suggestions are offered.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // "-leaderboard" and "-player" are not offered as first-word completions, although the
            // second-word completion below still handles "-leaderboard".
            List<String> subs = new ArrayList<>(List.of("help", "list", "info", "player", "settings", "lb", "top"));
            if (sender.hasPermission("albevex.admin")) {
                subs.add("admin");
            }
            // copyPartialMatches keeps only entries starting with what was typed, e.g. "s" yields
            // "settings".
            StringUtil.copyPartialMatches(args[0], subs, completions);
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "info":
                case "player":
                    // Here every online player name is offered without filtering by the typed
                    // prefix, unlike the fixed keyword lists.
                    completions.addAll(getServer().getOnlinePlayers().stream()
                            .map(Player::getName)
                            .collect(Collectors.toList()));
                    break;
                case "admin":
                    StringUtil.copyPartialMatches(args[1], List.of("reload", "clear", "clearall", "stats", "reset"), completions);
                    break;
                case "lb":
                case "top":
                case "-leaderboard":
                    StringUtil.copyPartialMatches(args[1], List.of("hunter", "targets", "value", "claimers"), completions);
                    break;
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("admin")) {
            switch (args[1].toLowerCase()) {
                case "clear":
                case "stats":
                case "reset":
                    completions.addAll(getServer().getOnlinePlayers().stream()
                            .map(Player::getName)
                            .collect(Collectors.toList()));
                    break;
            }
        }

        return completions;
    }
}
