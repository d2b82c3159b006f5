package name.modid;

import name.modid.client.BattleExtrasConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every call checks the config flag, so both helpers can be used anywhere without extra guards;
 * the first call loads or creates the config file.
 */
public class CobblemonBattleInfoClient {
    public static final Logger LOGGER = LoggerFactory.getLogger("cobblemon-battle-extras");

    /** Debug-level message, only emitted when enableDebugLogging is true in config. */
    public static void debug(String message, Object... args) {
        if (BattleExtrasConfig.isDebugLoggingEnabled()) {
            LOGGER.debug(message, args);
        }
    }

    /** Info-level message, only emitted when enableDebugLogging is true in config. */
    public static void trace(String message, Object... args) {
        if (BattleExtrasConfig.isDebugLoggingEnabled()) {
            LOGGER.info(message, args);
        }
    }
}
