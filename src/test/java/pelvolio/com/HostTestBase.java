package pelvolio.com;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Starts the plug-in on the stand-in host in a temporary run folder and drives it with the same
 * console lines a server owner types.
 */
public abstract class HostTestBase {
    @TempDir
    protected File runFolder;
    protected ConsoleServer server;

    @BeforeEach
    void startHost() {
        // Host console output is discarded; tests read only what line() returns.
        server = ConsoleServer.start(runFolder, new PrintStream(OutputStream.nullOutputStream()));
    }

    @AfterEach
    void stopHost() {
        // Each test gets a fresh host. restart() reuses the folder, so the data files carry over.
        server.stop();
    }

    /** Stops the plug-in and starts it again on the same folder. */
    protected void restart() {
        server.stop();
        startHost();
    }

    /** Runs console lines in order and returns everything they printed. */
    protected List<String> run(String... lines) {
        List<String> output = new ArrayList<>();
        for (String line : lines) {
            output.addAll(server.line(line));
        }
        return output;
    }

    protected File dataFile(String name) {
        return new File(runFolder, "plugins/PelvoLio/" + name);
    }

    protected YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(dataFile(name));
    }

    /** Creates a kit without a permission through the wizard, holding the admin's inventory. */
    protected List<String> createKit(String admin, String name) {
        // The clicks follow the wizard's fixed slot layout; moving any of those buttons breaks
        // every test that calls this.
        return run(admin + ": /dkkit create", admin + ": " + name,
                "click " + admin + " 15", "click " + admin + " 53", "click " + admin + " 49",
                "click " + admin + " 11");
    }

    /** Stops the plug-in, writes one of its files (e.g. kits.yml), and starts it again. */
    protected void restartWith(String name, String content) {
        server.stop();
        try {
            // Written while the plug-in is stopped; it writes kits.yml itself on disable and would
            // overwrite the file.
            Files.writeString(dataFile(name).toPath(), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        startHost();
    }

    /** Sets a value in config.yml on disk; the plug-in reads it on its next start or reload. */
    protected void setConfig(String path, Object value) {
        // Edits the file on disk only; the running plug-in sees it after a reload or restart.
        YamlConfiguration config = yaml("config.yml");
        config.set(path, value);
        try {
            config.save(dataFile("config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The slots of the last window or inventory printed: slot -> "MATERIAL xN "name" | lore". */
    protected static Map<Integer, String> slots(List<String> output) {
        // TreeMap keeps slots ascending, which kitNames relies on for order.
        Map<Integer, String> slots = new TreeMap<>();
        for (String line : output) {
            // Each window or inventory header clears earlier slots, so only the last printout
            // remains.
            if (line.matches("\\[.*] (sees \".*|inventory:)")) {
                slots.clear();
            } else if (line.matches("  \\d+ .*")) {
                // Splits at the first space: "  12 CHEST x1 ..." gives 12 and "CHEST x1 ...".
                String[] parts = line.trim().split(" ", 2);
                slots.put(Integer.parseInt(parts[0]), parts[1]);
            }
        }
        return slots;
    }
}
