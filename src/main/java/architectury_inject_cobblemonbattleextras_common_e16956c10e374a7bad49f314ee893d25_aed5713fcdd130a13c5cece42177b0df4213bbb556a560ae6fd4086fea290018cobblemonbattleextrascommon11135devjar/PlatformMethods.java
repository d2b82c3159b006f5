/*
 * Always answers "fabric" as the loader name, so callers asking for the platform get a fixed
 * value.
 */
package architectury_inject_cobblemonbattleextras_common_e16956c10e374a7bad49f314ee893d25_aed5713fcdd130a13c5cece42177b0df4213bbb556a560ae6fd4086fea290018cobblemonbattleextrascommon11135devjar;

public final class PlatformMethods {
    /**
     * Returns the loader this build targets.
     */
    public static String getCurrentTarget() { return "fabric"; }
}
