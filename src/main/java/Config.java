public final class Config {

    /**
     * Seconds for each of challenge mode's 10 stages: 5 minutes a level.
     */
    public static final int[] stageTimes = { 300, 300, 300, 300, 300, 300, 300, 300, 300, 300 };

    /**
     * The animation each effect plays: 0 lifting, 1 placing, 2 turning, 3 the panel that comes
     * down before a level, 4 the panel that goes up after one.
     */
    public static final int[] effectIds = { 0, 1, 2, 3, 4 };

    /**
     * Frame count of each animation. Animation i is the image "effect/effect" + i, its frames side
     * by side.
     */
    public static final int[] tileData = { 4, 4, 4, 1, 1 };
}
