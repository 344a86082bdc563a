/*
 * Plugin entry point. It builds the managers, registers commands and listeners, and shares
 * per-player state with other classes. onEnable creates the language manager first, because later
 * steps log through it, then the kits file, the KitManager built on that file, cooldowns and the
 * name-color GUI. Callers register a one-shot callback with requestTextInput; the player's next
 * chat message is cancelled and passed to that callback on the player's scheduler. The scheduling
 * helpers hide the difference between Folia's per-entity schedulers, reached through reflection,
 * and the Bukkit main-thread scheduler. onDisable saves kits and cooldowns and drops the pending
 * in-memory state.
 */
package pelvolio.com;

import pelvolio.com.command.DKKITCommand;
import pelvolio.com.command.KitCommand;
import pelvolio.com.compat.FoliaSchedulerCompat;
import pelvolio.com.gui.KitNameColorGUI;
import pelvolio.com.kit.CooldownManager;
import pelvolio.com.kit.KitManager;
import pelvolio.com.session.KitCreationSession;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class PelvoLio extends JavaPlugin implements Listener {

    /**
     * Set at the start of onEnable; null before the plugin has been enabled.
     */
    private static PelvoLio instance;
    private KitManager kitManager;
    private CooldownManager cooldownManager;
    private LanguageManager languageManager;
    private KitNameColorGUI kitNameColorGUI;
    /**
     * At most one pending callback per player: a new request replaces the old one, and the first
     * chat message that finds it removes it.
     */
    private final Map<UUID, Consumer<String>> pendingTextInputs = new ConcurrentHashMap<>();
    /**
     * One session per player, created on demand and kept until clearCreationSession or onDisable.
     */
    private final Map<UUID, KitCreationSession> creationSessions = new ConcurrentHashMap<>();
    
    /**
     * Both fields are filled by loadKitsConfig, which the getters also call lazily if onEnable has
     * not yet run it.
     */
    private File kitsFile;
    private FileConfiguration kitsConfig;

    public static PelvoLio getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        
        saveDefaultConfig();
        
        // Created before loadKitsConfig because that method logs its file-creation error through
        // getMessage.
        languageManager = new LanguageManager(this);
        languageManager.load();
        
        loadKitsConfig();
        
        // The kits file must exist and be loaded first, since KitManager is built from it.
        kitManager = new KitManager(getKitsConfigFile());
        kitManager.load();
        
        cooldownManager = new CooldownManager(getDataFolder());
        cooldownManager.load();
        
        kitNameColorGUI = new KitNameColorGUI(this);
        
        getCommand("kit").setExecutor(new KitCommand(this));
        
        DKKITCommand adminCommand = new DKKITCommand(this);
        getCommand("dkkit").setExecutor(adminCommand);
        getCommand("dkkit").setTabCompleter(adminCommand);
        
        // Registers the annotated handlers in this class, including the Bukkit chat listener.
        Bukkit.getPluginManager().registerEvents(this, this);
        
        // Paper's Adventure chat event is handled reflectively so the plugin still loads on plain Bukkit
        try {
            final Class<?> asyncChatEventClass = Class.forName("io.papermc.paper.event.player.AsyncChatEvent");
            // The final true argument skips events that are already cancelled, and HIGHEST
            // priority lets earlier handlers decide first.
            Bukkit.getPluginManager().registerEvent(
                asyncChatEventClass,
                this,
                EventPriority.HIGHEST,
                new org.bukkit.plugin.EventExecutor() {
                    @Override
                    public void execute(Listener listener, org.bukkit.event.Event event) {
                        // The executor is called with whatever event is dispatched to it, so
                        // anything that is not an AsyncChatEvent is ignored.
                        if (!asyncChatEventClass.isInstance(event)) {
                            return;
                        }
                        try {
                            java.lang.reflect.Method getPlayerMethod;
                            try {
                                // Two accessor names are tried, getPlayer first and then player.
                                getPlayerMethod = asyncChatEventClass.getMethod("getPlayer");
                            } catch (NoSuchMethodException e) {
                                getPlayerMethod = asyncChatEventClass.getMethod("player");
                            }
                            Player player = (Player) getPlayerMethod.invoke(event);
                            UUID playerId = player.getUniqueId();
                            // The remove is atomic, so when both this handler and onChat see the
                            // same message, whichever runs first takes the callback and the other
                            // finds null and returns.
                            Consumer<String> callback = pendingTextInputs.remove(playerId);
                            if (callback == null) {
                                return;
                            }
                            
                            java.lang.reflect.Method setCancelledMethod = asyncChatEventClass.getMethod("setCancelled", boolean.class);
                            // Cancelling keeps the typed answer from being broadcast as normal
                            // chat.
                            setCancelledMethod.invoke(event, true);
                            
                            Object messageComponent;
                            try {
                                java.lang.reflect.Method getMessageMethod = asyncChatEventClass.getMethod("getMessage");
                                messageComponent = getMessageMethod.invoke(event);
                            } catch (NoSuchMethodException e) {
                                java.lang.reflect.Method getMessageMethod = asyncChatEventClass.getMethod("message");
                                messageComponent = getMessageMethod.invoke(event);
                            }
                            
                            // The message is an Adventure component; serializing it as plain text
                            // gives the callback the typed characters without formatting.
                            Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component");
                            Class<?> serializerClass = Class.forName("net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer");
                            java.lang.reflect.Method plainTextMethod = serializerClass.getMethod("plainText");
                            Object serializer = plainTextMethod.invoke(null);
                            java.lang.reflect.Method serializeMethod = serializerClass.getMethod("serialize", componentClass);
                            String message = (String) serializeMethod.invoke(serializer, messageComponent);
                            
                            // Chat events arrive off the main thread, so the callback is moved
                            // onto the player's scheduler before it runs.
                            runTaskForPlayer(player, () -> {
                                callback.accept(message);
                            });
                        } catch (Throwable e) {
                        }
                    }
                },
                this,
                true
            );
            // Reached only when the Paper event class was found and registration returned
            // normally; otherwise the ClassNotFoundException is caught silently and only onChat
            // handles input.
            getLogger().info(languageManager.getMessage("log.async-chat-enabled"));
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onDisable() {
        // The fields stay null if onEnable stopped before creating them, so each save is guarded.
        if (kitManager != null) {
            kitManager.save();
        }
        if (cooldownManager != null) {
            cooldownManager.save();
        }
        pendingTextInputs.clear();
        creationSessions.clear();
    }

    private void loadKitsConfig() {
        // If kits.yml is missing, the data folder and an empty file are created first; a creation
        // failure is logged, and the file is loaded anyway.
        kitsFile = new File(getDataFolder(), "kits.yml");
        if (!kitsFile.exists()) {
            kitsFile.getParentFile().mkdirs();
            try {
                kitsFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe(languageManager.getMessage("error.create-kits-file", e.getMessage()));
            }
        }
        kitsConfig = YamlConfiguration.loadConfiguration(kitsFile);
    }

    public File getKitsConfigFile() {
        if (kitsFile == null) {
            loadKitsConfig();
        }
        return kitsFile;
    }

    public FileConfiguration getKitsConfig() {
        if (kitsConfig == null) {
            loadKitsConfig();
        }
        return kitsConfig;
    }

    public void saveKitsConfig() {
        // A no-op if the config was never loaded.
        if (kitsConfig == null || kitsFile == null) {
            return;
        }
        try {
            kitsConfig.save(kitsFile);
        } catch (IOException e) {
            getLogger().severe(languageManager.getMessage("error.save-kits", e.getMessage()));
        }
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public KitNameColorGUI getKitNameColorGUI() {
        return kitNameColorGUI;
    }

    public boolean isDebugEnabled() {
        // Read from the config on each call, so a config reload changes it immediately.
        return getConfig().getBoolean("debug", false);
    }

    /**
     * Detects Folia by the presence of its regionized-server class; the probe is repeated on every
     * call.
     */
    public static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * On Folia every path returns inside the branch, so the Bukkit runTask at the end is reached
     * only on other servers. The first attempt goes through FoliaSchedulerCompat with a 1-tick
     * delay. Only a ReflectiveOperationException moves on to the legacy probing below.
     */
    public void runTaskForPlayer(Player player, Runnable task) {
        if (isFolia()) {
            try {
                java.lang.reflect.Method getSchedulerMethod = player.getClass().getMethod("getScheduler");
                Object entityScheduler = getSchedulerMethod.invoke(player);
                // A false result is logged, and the task does not run.
                if (!FoliaSchedulerCompat.execute(entityScheduler, this, task, 1L)) {
                    getLogger().warning("Entity scheduler is retired for player " + player.getName());
                }
                return;
            } catch (ReflectiveOperationException e) {
                if (isDebugEnabled()) {
                    getLogger().warning("Current EntityScheduler API unavailable, trying legacy API: " + e.getMessage());
                }
            }

            // Legacy fallback: probe known EntityScheduler signatures, then any run/execute-like method
            try {
                java.lang.reflect.Method getSchedulerMethod = player.getClass().getMethod("getScheduler");
                Object entityScheduler = getSchedulerMethod.invoke(player);
                
                Class<?> schedulerClass = entityScheduler.getClass();
                java.lang.reflect.Method runMethod = null;
                
                try {
                    // Tried in order: run with a null retired callback and delay 0, the 3- and
                    // 2-argument run, then the 4- and 2-argument execute. Only a missing method
                    // moves on to the next form; an exception thrown by invoke falls to the outer
                    // catch and the global-scheduler fallback.
                    runMethod = schedulerClass.getMethod("run", Plugin.class, Runnable.class, Runnable.class, long.class);
                    runMethod.invoke(entityScheduler, this, task, null, 0L);
                    return;
                } catch (NoSuchMethodException e1) {
                    try {
                        runMethod = schedulerClass.getMethod("run", Plugin.class, Runnable.class, Runnable.class);
                        runMethod.invoke(entityScheduler, this, task, null);
                        return;
                    } catch (NoSuchMethodException e2) {
                        try {
                            runMethod = schedulerClass.getMethod("run", Plugin.class, Runnable.class);
                            runMethod.invoke(entityScheduler, this, task);
                            return;
                        } catch (NoSuchMethodException e3) {
                            try {
                                runMethod = schedulerClass.getMethod("execute", Plugin.class, Runnable.class, Runnable.class, long.class);
                                runMethod.invoke(entityScheduler, this, task, null, 0L);
                                return;
                            } catch (NoSuchMethodException e4) {
                                try {
                                    runMethod = schedulerClass.getMethod("execute", Plugin.class, Runnable.class);
                                    runMethod.invoke(entityScheduler, this, task);
                                    return;
                                } catch (NoSuchMethodException e5) {
                                    // Last resort: the first public method whose name contains
                                    // "run" or "execute", whose first parameter looks like a
                                    // plugin and whose second looks like a task. It is called with
                                    // a null retired callback and 0 delay where the arity needs
                                    // them. Any exception from one candidate moves on to the next.
                                    java.lang.reflect.Method[] methods = schedulerClass.getMethods();
                                    for (java.lang.reflect.Method m : methods) {
                                        String methodName = m.getName();
                                        if (methodName.contains("run") || methodName.contains("execute")) {
                                            Class<?>[] paramTypes = m.getParameterTypes();
                                            if (paramTypes.length >= 2) {
                                                boolean firstParamIsPlugin = paramTypes[0] == JavaPlugin.class || 
                                                    paramTypes[0].isAssignableFrom(JavaPlugin.class) ||
                                                    paramTypes[0].getName().contains("Plugin");
                                                boolean secondParamIsRunnable = Runnable.class.isAssignableFrom(paramTypes[1]) ||
                                                    paramTypes[1].getName().contains("Runnable") ||
                                                    paramTypes[1].getName().contains("Consumer");
                                                
                                                if (firstParamIsPlugin && secondParamIsRunnable) {
                                                    try {
                                                        if (paramTypes.length == 2) {
                                                            m.invoke(entityScheduler, this, task);
                                                            if (isDebugEnabled()) {
                                                                getLogger().info("Successfully used method: " + methodName + " with 2 params");
                                                            }
                                                            return;
                                                        } else if (paramTypes.length == 3) {
                                                            if (paramTypes[2] == Runnable.class || paramTypes[2].getName().contains("Runnable")) {
                                                                m.invoke(entityScheduler, this, task, null);
                                                                if (isDebugEnabled()) {
                                                                    getLogger().info("Successfully used method: " + methodName + " with 3 params");
                                                                }
                                                                return;
                                                            }
                                                        } else if (paramTypes.length == 4) {
                                                            if ((paramTypes[2] == Runnable.class || paramTypes[2].getName().contains("Runnable")) &&
                                                                (paramTypes[3] == long.class || paramTypes[3] == Long.class)) {
                                                                m.invoke(entityScheduler, this, task, null, 0L);
                                                                if (isDebugEnabled()) {
                                                                    getLogger().info("Successfully used method: " + methodName + " with 4 params");
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        continue;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    
                                    // Nothing matched, so the candidate scheduling methods are
                                    // written to the log for diagnosis, and the task is not run.
                                    getLogger().warning("Available methods in EntityScheduler:");
                                    for (java.lang.reflect.Method m : schedulerClass.getMethods()) {
                                        if (m.getName().contains("run") || m.getName().contains("execute") || m.getName().contains("schedule")) {
                                            getLogger().warning("  - " + m.getName() + Arrays.toString(m.getParameterTypes()));
                                        }
                                    }
                                    getLogger().severe("Could not find suitable method in EntityScheduler for player " + player.getName());
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The global region scheduler runs the task outside the player's own region; only
                // run or execute taking (Plugin, Runnable) are tried.
                getLogger().severe("Failed to schedule task for player using EntityScheduler: " + e.getMessage());
                try {
                    Object globalScheduler = Bukkit.getServer().getClass().getMethod("getGlobalRegionScheduler").invoke(Bukkit.getServer());
                    Class<?> schedulerClass = globalScheduler.getClass();
                    
                    try {
                        schedulerClass.getMethod("run", Plugin.class, Runnable.class).invoke(globalScheduler, this, task);
                        return;
                    } catch (NoSuchMethodException e2) {
                        try {
                            schedulerClass.getMethod("execute", Plugin.class, Runnable.class).invoke(globalScheduler, this, task);
                            return;
                        } catch (NoSuchMethodException e3) {
                            getLogger().severe("Could not find suitable method in GlobalRegionScheduler");
                            return;
                        }
                    }
                } catch (Exception ex) {
                    getLogger().severe("Failed to schedule task using GlobalRegionScheduler: " + ex.getMessage());
                    return;
                }
            }
        }
        
        Bukkit.getScheduler().runTask(this, task);
    }

    /**
     * Same layering as runTaskForPlayer, with delay in ticks passed on where the chosen method
     * accepts one.
     */
    public void runTaskLaterForPlayer(Player player, Runnable task, long delay) {
        if (isFolia()) {
            try {
                java.lang.reflect.Method getSchedulerMethod = player.getClass().getMethod("getScheduler");
                Object entityScheduler = getSchedulerMethod.invoke(player);
                if (!FoliaSchedulerCompat.execute(entityScheduler, this, task, delay)) {
                    getLogger().warning("Delayed task was not scheduled because the entity scheduler is retired for player " + player.getName());
                }
                return;
            } catch (ReflectiveOperationException e) {
                if (isDebugEnabled()) {
                    getLogger().warning("Current delayed EntityScheduler API unavailable, trying legacy API: " + e.getMessage());
                }
            }

            try {
                // If this class or any of the lookups below is missing, the exception reaches the
                // outer catch and the global scheduler is tried.
                Class<?> entitySchedulerClass = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
                java.lang.reflect.Method getSchedulerMethod = player.getClass().getMethod("getScheduler");
                Object entityScheduler = getSchedulerMethod.invoke(player);
                
                try {
                    java.lang.reflect.Method runDelayedMethod = entitySchedulerClass.getMethod("run", Plugin.class, Runnable.class, Runnable.class, long.class);
                    runDelayedMethod.invoke(entityScheduler, this, task, null, delay);
                    return;
                } catch (NoSuchMethodException e2) {
                    try {
                        java.lang.reflect.Method runDelayedMethod = entitySchedulerClass.getMethod("runDelayed", Plugin.class, Runnable.class, long.class);
                        runDelayedMethod.invoke(entityScheduler, this, task, delay);
                        return;
                    } catch (NoSuchMethodException e3) {
                        // This form takes no delay, so the task runs without waiting; if it is
                        // missing too, the NoSuchMethodException goes to the outer catch.
                        java.lang.reflect.Method runMethod = entitySchedulerClass.getMethod("run", Plugin.class, Runnable.class);
                        runMethod.invoke(entityScheduler, this, task);
                        return;
                    }
                }
            } catch (Exception e) {
                getLogger().severe("Failed to schedule delayed task for player: " + e.getMessage());
                try {
                    Object globalScheduler = Bukkit.getServer().getClass().getMethod("getGlobalRegionScheduler").invoke(Bukkit.getServer());
                    Class<?> schedulerClass = globalScheduler.getClass();
                    
                    try {
                        java.lang.reflect.Method runDelayedMethod = schedulerClass.getMethod("run", Plugin.class, Runnable.class, long.class);
                        runDelayedMethod.invoke(globalScheduler, this, task, delay);
                        return;
                    } catch (NoSuchMethodException e2) {
                        try {
                            java.lang.reflect.Method runDelayedMethod = schedulerClass.getMethod("runDelayed", Plugin.class, Runnable.class, long.class);
                            runDelayedMethod.invoke(globalScheduler, this, task, delay);
                            return;
                        } catch (NoSuchMethodException e3) {
                            // Final form without a delay parameter, so the delay is not applied.
                            java.lang.reflect.Method runMethod = schedulerClass.getMethod("run", Plugin.class, Runnable.class);
                            runMethod.invoke(globalScheduler, this, task);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    getLogger().severe("Failed to schedule delayed task using GlobalRegionScheduler: " + ex.getMessage());
                    getLogger().warning("Delayed task could not be scheduled for player " + player.getName());
                    return;
                }
            }
        }
        
        Bukkit.getScheduler().runTaskLater(this, task, delay);
    }

    /**
     * On Folia the open is always scheduled, with an online check because the player may leave
     * before it runs. On Bukkit it opens at once on the main thread and is otherwise deferred to
     * it with the same check.
     */
    public void openInventoryForPlayer(Player player, Inventory inventory) {
        if (isFolia()) {
            runTaskForPlayer(player, () -> {
                if (player.isOnline()) {
                    player.openInventory(inventory);
                }
            });
        } else {
            if (Bukkit.isPrimaryThread()) {
                player.openInventory(inventory);
            } else {
                Bukkit.getScheduler().runTask(this, () -> {
                    if (player.isOnline()) {
                        player.openInventory(inventory);
                    }
                });
            }
        }
    }

    public void requestTextInput(UUID playerId, Consumer<String> callback) {
        // Replaces any callback already pending for this player.
        pendingTextInputs.put(playerId, callback);
    }

    public void clearTextInput(UUID playerId) {
        pendingTextInputs.remove(playerId);
    }

    public Map<UUID, Consumer<String>> getPendingTextInputs() {
        // Returns the live map itself, so changes made by callers affect which callbacks the chat
        // handlers find.
        return pendingTextInputs;
    }

    @EventHandler
    public void onChat(org.bukkit.event.player.AsyncPlayerChatEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        Consumer<String> callback = pendingTextInputs.remove(playerId);
        if (callback == null) {
            return;
        }

        String message = event.getMessage();
        Player player = event.getPlayer();
        event.setCancelled(true);

        runTaskForPlayer(player, () -> {
            callback.accept(message);
        });
    }

    @EventHandler
    public void onInventoryClose(org.bukkit.event.inventory.InventoryCloseEvent event) {
    }

    public KitCreationSession getOrCreateCreationSession(UUID playerId) {
        // computeIfAbsent gives the same session on repeated calls until it is cleared, even from
        // several threads.
        return creationSessions.computeIfAbsent(playerId, uuid -> new KitCreationSession());
    }

    public void clearCreationSession(UUID playerId) {
        creationSessions.remove(playerId);
    }
}
