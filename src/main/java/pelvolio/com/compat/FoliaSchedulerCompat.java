package pelvolio.com.compat;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

/**
 * Calls Folia's entity scheduler by reflection, so the plugin compiles and loads without the Folia
 * API on the classpath.
 */
public final class FoliaSchedulerCompat {

    private FoliaSchedulerCompat() {
    }

    /**
     * Runs the task through the scheduler's execute(Plugin, Runnable, Runnable, long) with no
     * retired callback. The delay is raised to at least one tick. Returns false when the entity is
     * retired; reflection failures are thrown so the caller can fall back.
     */
    public static boolean execute(Object entityScheduler, Plugin plugin, Runnable task, long delay)
            throws ReflectiveOperationException {
        // The method is looked up on the scheduler's runtime class; the primitive long.class is
        // needed for the signature to match.
        Method executeMethod = entityScheduler.getClass().getMethod("execute",
                Plugin.class, Runnable.class, Runnable.class, long.class);
        Object result = executeMethod.invoke(entityScheduler, plugin, task, null, Math.max(1L, delay));
        // The reflected call hands back a boxed Boolean, which is unboxed here.
        return (Boolean) result;
    }
}
