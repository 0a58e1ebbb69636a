/*
 * A static slot for the activity class shown after cooling; it stays null until the app assigns
 * it.
 */
package dotc.function.cpucool;

public class CoolIntents {

    /**
     * The page CpuCoolActivity opens when cooling ends. The app sets it at start.
     */
    public static Class resultActivityClass;
}
