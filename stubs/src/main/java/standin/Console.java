// Stand-in for the Paper server's console (no registry serves the server here): loads the plug-in jars
// from plugins/ under the folder it runs in and lets a person act as players, a line at a time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Reads stdin on a daemon thread into a queue, so the main loop never blocks on input and ends
 * with a stop line when input runs out. Each loop runs one server tick, then takes at most one
 * queued line and hands it to run. A wait line makes the loop skip taking lines for that many
 * ticks, so "wait 20" holds input for about a second at 50 ms a tick. Stop disables the plug-ins
 * and exits.
 */
public final class Console {
    private static final String HELP = String.join("\n",
            "Lines: join <name> [op] | quit <name> | kill <victim> <killer> | console <command line> | wait <ticks> | stop",
            "       <name> /<command line> | <name> tab /<command line> | <name> click <slot> | <name> close | <name> inv | <name> look",
            "       <name> put <slot> <MATERIAL> [amount] [enchantment:level ...] | <name> playtime <hours>");

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(".").getAbsoluteFile();
        Server server = new Server(folder, System.out::println);
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        server.enablePlugins();
        System.out.println(HELP);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception e) {
                System.out.println("Console input failed: " + e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        // A tick every 50 ms; after its tasks, the tick takes at most one console line.
        long idleTicks = 0;
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            server.tick(1);
            if (idleTicks > 0) {
                idleTicks--;
            } else {
                String line = lines.poll();
                if (line != null && line.trim().equals("stop")) break;
                if (line != null && !line.isBlank()) {
                    try {
                        // Only the leading blanks go: a tab line's trailing space asks for the next word.
                        idleTicks = run(server, line.stripLeading());
                    } catch (RuntimeException e) {
                        System.out.println("Cannot run '" + line + "': " + e);
                    }
                }
            }
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        server.disablePlugins();
        System.exit(0);
    }

    /** Runs one console line; returns the ticks to wait before the next. */
    private static long run(Server server, String line) {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(server, w[1]));
            case "kill" -> server.kill(player(server, w[1]), player(server, w[2]));
            case "console" -> server.dispatchCommand(server.getConsoleSender(), line.substring("console".length()).trim());
            case "wait" -> {
                return Long.parseLong(w[1]);
            }
            default -> {
                Player p = player(server, w[0]);
                String action = w.length > 1 ? w[1] : "";
                if (action.startsWith("/")) {
                    p.performCommand(line.substring(w[0].length()).trim());
                } else if (action.equals("tab")) {
                    System.out.println("[tab] " + server.tabComplete(p, line.substring(line.indexOf('/'))));
                } else if (action.equals("click")) {
                    server.click(p, Integer.parseInt(w[2]), null);
                } else if (action.equals("put")) {
                    ItemStack item = new ItemStack(Material.valueOf(w[3].toUpperCase()), w.length > 4 && !w[4].contains(":") ? Integer.parseInt(w[4]) : 1);
                    Arrays.stream(w, 4, w.length).filter(e -> e.contains(":")).forEach(e -> {
                        Enchantment enchantment = Enchantment.byKey(e.substring(0, e.indexOf(':')));
                        if (enchantment == null) throw new IllegalArgumentException("unknown enchantment " + e);
                        item.addUnsafeEnchantment(enchantment, Integer.parseInt(e.substring(e.indexOf(':') + 1)));
                    });
                    server.click(p, Integer.parseInt(w[2]), item);
                } else if (action.equals("close")) {
                    p.closeInventory();
                } else if (action.equals("inv")) {
                    server.printWindow(p.getName() + "'s own", p.getInventory());
                } else if (action.equals("look")) {
                    if (p.getOpenWindow() != null) server.printWindow(p.getName() + " sees", p.getOpenWindow());
                } else if (action.equals("playtime")) {
                    p.setStatistic(Statistic.PLAY_ONE_MINUTE, Integer.parseInt(w[2]) * 72000);
                } else {
                    System.out.println(HELP);
                }
            }
        }
        return 0;
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }
}
