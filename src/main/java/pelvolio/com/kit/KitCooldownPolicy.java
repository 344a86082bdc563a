/*
 * Decides whether a player may claim a kit, using CooldownManager for the timing, and records the
 * regular cooldown after a claim succeeds. Both methods save cooldowns to disk right after
 * changing them.
 */
package pelvolio.com.kit;

import java.util.UUID;

/** Shared cooldown decisions for kit claims. */
public final class KitCooldownPolicy {

    private final CooldownManager cooldowns;

    public KitCooldownPolicy(CooldownManager cooldowns) {
        this.cooldowns = cooldowns;
    }

    /**
     * Order matters: an active cooldown gives WAITING; otherwise a first-use delay may start;
     * otherwise READY. Example: a 60-second kit with firstUseDelay that the player never claimed
     * sets the next claim to now plus 60 s and returns FIRST_USE_DELAY_STARTED with 60, so a call
     * within that minute returns WAITING.
     */
    public Result beforeClaim(Kit kit, UUID playerId) {
        long remaining = cooldowns.getRemainingSeconds(kit.getName(), playerId);

        if (remaining > 0) {
            return Result.waiting(remaining);
        }

        int seconds = kit.getCooldownSeconds();

        if (kit.isFirstUseDelay() && seconds > 0
                && cooldowns.startFirstUseDelayIfNeeded(kit.getName(), playerId, seconds)) {
            cooldowns.save();
            return Result.firstUseDelay(seconds);
        }

        return Result.ready();
    }

    public void afterSuccessfulClaim(Kit kit, UUID playerId) {
        int seconds = kit.getCooldownSeconds();

        // Kits without a cooldown leave no entry and skip the save.
        if (seconds <= 0) {
            return;
        }

        cooldowns.setOnCooldown(kit.getName(), playerId, seconds);
        cooldowns.save();
    }

    /**
     * Pairs a status with seconds; seconds is 0 for READY.
     */
    public static final class Result {
        private final Status status;
        private final long seconds;

        public enum Status {
            READY,
            WAITING,
            FIRST_USE_DELAY_STARTED
        }

        private Result(Status status, long seconds) {
            this.status = status;
            this.seconds = seconds;
        }

        public static Result ready() {
            return new Result(Status.READY, 0);
        }

        public static Result waiting(long seconds) {
            return new Result(Status.WAITING, seconds);
        }

        public static Result firstUseDelay(long seconds) {
            return new Result(Status.FIRST_USE_DELAY_STARTED, seconds);
        }

        public Status getStatus() {
            return status;
        }

        public long getSeconds() {
            return seconds;
        }
    }
}
