/*
 * Holds the shared game objects that other classes reach through GameContext.gameState: view, map,
 * sprite layers, hero, variables, keys, popup, save manager, item queue and a cache. It also
 * carries fixed text tables and small helpers for random numbers, rectangle hit tests,
 * elapsed-time text and place-name lookup. Only itemQueue and cache exist once the object is
 * built, and the other references stay null until something assigns them. The random generator
 * keeps its seed in the instance, so each call advances one sequence.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GameState {
    public GameView gameView = null;
    public EntityList entities = null;
    public TileMap map = null;
    public Vector groundSprites = null;
    public PaintUnitList lowerSprites = null;
    public PaintUnitList upperSprites = null;
    /**
     * Read by EnhanceMenu for equipSlots and by Stage for tasks without a null check, so it must
     * be set before those screens run.
     */
    public Player2 hero = null;
    public IntMap variables = null;
    public FrameKeys keys = null;
    /**
     * EnhanceMenu checks this for null and for its visible flag before painting it or handing it
     * keys.
     */
    public DialogManager popup = null;
    /**
     * Created with the state object, unlike the references above, so it can be used before the
     * rest is assigned.
     */
    public ItemQueue itemQueue = new ItemQueue();
    public SaveManager saveManager = null;
    public Hashtable cache = new Hashtable();

    public static int initialCount = 12;
    /**
     * Seeded from the clock, so each run produces a different sequence; after the first call the
     * seed is below 2^31, and times 10807 it stays below 2^45, well inside a long.
     */
    private long randomSeed = System.currentTimeMillis();
    /**
     * Each row is a group of one to five alternative lines.
     */
    public static final String[][] dialogueLines = {new String[]{"\u5431\u5431\u2026\u2026"}, new String[]{"\u5636\u5636\u2026\u2026"},
            new String[]{"\u568e\u2014\u2014\uff01\uff01\uff01"}, new String[]{"\u560e\u560e\u2026\u2026 ", "\u5495\u5495\u2026\u2026"},
            new String[]{"\u6211\u8981\u628a\u4f60\u5c04\u6210\u523a\u732c\uff01\uff01",
            "\u4f60\u4ee5\u4e3a\u4f60\u8dd1\u6765\u8dd1\u53bb\u7684\u5c31\u7ba1\u7528\u5417\uff01"},
            new String[]{"\u4f60\u662f\u5728\u7ed9\u6211\u6320\u75d2\u75d2\u5417\uff1f",
            "\u4f60\u771f\u662f\u592a\u9f8c\u9f8a\u5566\uff01\uff01\uff01"},
            new String[]{"\u6765\u4e2a\u900f\u5fc3\u51c9\u600e\u4e48\u6837\uff1f", "\u7ec3\u7ec3\u518d\u6765\u5427\uff01"},
            new String[]{"\u4f60\u9003\u4e0d\u6389\u7684\uff01",
            "\u4f60\u6ca1\u770b\u5230\u4f60\u8eab\u540e\u7684\u654c\u4eba\u5417\u2026\u2026\u54fc\u54fc"},
            new String[]{"\u522b\u6d6a\u8d39\u65f6\u95f4\u4e86\uff01", "\u4f60\u5728\u770b\u54ea\u513f\uff1f",
            "\u6211\u8981\u628a\u4f60\u7684\u5200\u732e\u7ed9\u674e\u7531\u5927\u4eba\uff01"},
            new String[]{"\u4f60\u4f1a\u50cf\u4f60\u54e5\u54e5\u4e00\u6837\uff01\uff01", "\u8fd9\u5c31\u5b8c\u4e86\uff1f\uff1f",
            "\u6587\u5bb6\u4eca\u5929\u5c31\u7edd\u540e\u4e86\uff01"},
            new String[]{"\u6709\u4e24\u4e0b\u5b50\u561b\uff01\uff01", "\u4e0d\u75db\u4e0d\u75db\u2026\u2026",
            "\u4e0d\u8bb8\u6253\u6211\u8138\uff01"},
            new String[]{"\u76f8\u516c\u5230\u54ea\u53bb\u4e86\u2026\u2026",
            "\u76f8\u516c\u600e\u4e48\u8fd8\u4e0d\u56de\u6765\u2026\u2026",
            "\u8fd9\u6b7b\u9b3c\u2026\u2026\u518d\u4e0d\u56de\u6765\u770b\u6211\u4e0d\u62d4\u4e86\u4f60\u7684\u76ae\uff01\uff01",
            "\u545c\u545c\u2026\u2026\u76f8\u516c\u4f60\u4e0d\u8981\u6211\u4e86\u5417\u2026\u2026",
            "\u76f8\u516c\u2014\u2014\u8d76\u5feb\u56de\u5bb6\u5403\u996d\u554a\uff01"},
            new String[]{"\u4e0a\u554a\uff01\uff01\u6253\u554a\uff01\uff01",
            "\u6211\u770b\u624e\u8fab\u5b50\u90a3\u5c0f\u5b50\u5f88\u4e0d\u9519\u3002",
            "\u771f\u662f\u770b\u4e0d\u4e0b\u53bb\u4e86\uff01\u8fd8\u662f\u8ba9\u6211\u6765\u5427\uff01"},
            new String[]{"\u9700\u8981\u4ec0\u4e48\u5417\uff1f",
            "\u8d70\u8fc7\u8def\u8fc7\uff0c\u5343\u4e07\u4e0d\u8981\u9519\u8fc7\u554a\uff01",
            "\u4fdd\u51c6\u6709\u4f60\u6ca1\u89c1\u8fc7\u7684\u3002",
            "\u8fdb\u6765\u770b\u770b\u561b\uff0c\u4e0d\u8981\u4e5f\u6ca1\u5173\u7cfb\u554a\u3002"},
            new String[]{"\u5c0f\u98de\u54e5\u8bf4\u6709\u4e00\u79cd\u5b9d\u77f3\u80fd\u591f\u5f3a\u5316\u6b66\u5668\u3002",
            "\u5c0f\u98de\u54e5\u8bf4\u53ea\u6709\u771f\u6b63\u7684\u5927\u82f1\u96c4\u624d\u80fd\u8fdb\u5165\u7ade\u6280\u573a\u3002"},
            new String[]{"\u60f3\u5f53\u5e74\u6211\u4e5f\u662f\u5c06\u519b\u7684\u5de6\u8180\u53f3\u81c2\u554a\u2026\u2026",
            "\u6211\u7684\u5b59\u5b50\u662f\u4e0d\u662f\u4e5f\u50cf\u5f53\u5e74\u7684\u6211\u4e00\u6837\u5462\u2026\u2026"},
            new String[]{"\u662f\u6587\u5927\u4fa0\u554a\uff01", "\u6587\u5927\u4fa0\u6765\u4e86\uff01"},
            new String[]{"\u6bd4\u4f20\u95fb\u4e2d\u66f4\u82f1\u4fca\u554a\u2026\u2026"},
            new String[]{"\u7ade\u6280\u573a\u662f\u6700\u597d\u7684\u7ec3\u7ea7\u573a\u6240\uff01",
            "\u7ade\u6280\u573a\u80fd\u5f97\u5230\u597d\u7684\u88c5\u5907\uff01",
            "\u4e00\u5b9a\u8981\u53bb\u7ade\u6280\u573a\u8bd5\u4e00\u8bd5\uff01"}};
    /**
     * Each row is one hint text followed by six integers stored as strings and a final "true" or
     * "false".
     */
    public static final String[][] skillTips = {new String[]{"\u6211\u4eec\u53ef\u770b\u5230\u5b66\u4e60\u6b64\u6280\u80fd\u9700\u8981\u7684\u6280\u91d1\u94b1\u548c\u4f60\u5269\u4f59\u91d1\u94b1\u3002\u4f60\u5fc5\u987b\u6709\u8db3\u591f\u7684\u91d1\u94b1\u624d\u53ef\u4ee5\u5b66\u4e60\u65b0\u6280\u80fd",
            "33", "147", "170", "28", "34", "236", "true"},
            new String[]{"\u627e\u5230\u83dc\u5355\u4e2d\u7684\u6280\u80fd\u680f\u540e\uff0c\u9009\u62e9\u56fe\u6807\u201c\u5fa1\u96f7\u771f\u7ecf\u201d\u6309\u786e\u5b9a\u952e",
            "118", "82", "25", "25", "24", "131", "false"}};
    /**
     * Same row layout as skillTips; several neighbouring rows repeat the same values.
     */
    public static final String[][] inlayHints = {new String[]{"\u70b9\u51fb\u786e\u5b9a\u6253\u5f00\u9009\u9879\u83dc\u5355", "56", "118",
            "21", "21", "48", "180", "false"},
            new String[]{"\u9009\u62e9\u9576\u5d4c\u8fdb\u5165\u9576\u5d4c\u754c\u9762", "48", "143", "44", "13", "55", "230",
            "false"},
            new String[]{"\u9009\u62e9\u9576\u5d4c\u8fdb\u5165\u9576\u5d4c\u754c\u9762", "48", "144", "44", "13", "55", "230",
            "false"},
            new String[]{"\u9009\u62e9\u4e00\u4e2a\u9576\u5d4c\u7684\u69fd", "38", "108", "21", "21", "32", "180", "false"},
            new String[]{"\u9009\u62e9\u4e00\u4e2a\u9576\u5d4c\u7684\u69fd", "38", "108", "21", "21", "32", "180", "false"},
            new String[]{"\u9009\u62e9\u77f3\u5934", "45", "80", "27", "27", "32", "120", "false"},
            new String[]{"\u9009\u62e9\u77f3\u5934", "45", "80", "27", "27", "32", "120", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u9576\u5d4c", "81", "153", "75", "13", "90", "217", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u9576\u5d4c", "81", "153", "75", "13", "90", "217", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u9576\u5d4c", "81", "153", "75", "13", "90", "217", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u9576\u5d4c", "81", "153", "75", "13", "90", "217", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u9576\u5d4c", "81", "153", "75", "13", "90", "217", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u9576\u5d4c", "81", "153", "75", "13", "90", "217", "false"},
            new String[]{"\u8fd9\u5c31\u662f\u9576\u5d4c\u4e4b\u540e\u83b7\u5f97\u65b0\u6548\u679c", "123", "99", "79", "74", "90",
            "183", "false"}};
    /**
     * Same layout again, with eight rows.
     */
    public static final String[][] upgradeHints = {new String[]{"\u70b9\u51fb\u786e\u5b9a\u6253\u5f00\u9009\u9879\u83dc\u5355", "56", "119",
            "21", "21", "48", "180", "false"},
            new String[]{"\u9009\u62e9\u5f3a\u5316\u8fdb\u5165\u5f3a\u5316\u754c\u9762", "48", "117", "44", "13", "55", "180",
            "false"},
            new String[]{"\u754c\u9762\u4e0a\u65b9\u663e\u793a\u7684\u662f\u5347\u7ea7\u524d\u540e\u7684\u7269\u54c1\u5c5e\u6027\u6bd4\u8f83\uff0c\u4ee5\u53ca\u5347\u7ea7\u53ef\u4ee5\u4f7f\u7528\u7684\u6750\u6599\u4ee5\u53ca\u6210\u529f\u7387",
            "46", "201", "150", "47", "32", "120", "false"},
            new String[]{"\u754c\u9762\u4e0a\u65b9\u663e\u793a\u7684\u662f\u5347\u7ea7\u524d\u540e\u7684\u7269\u54c1\u5c5e\u6027\u6bd4\u8f83\uff0c\u4ee5\u53ca\u5347\u7ea7\u53ef\u4ee5\u4f7f\u7528\u7684\u6750\u6599\u4ee5\u53ca\u6210\u529f\u7387",
            "46", "201", "150", "47", "32", "120", "true"},
            new String[]{"\u4ece\u6750\u6599\u4e2d\u9009\u62e9\u7cbe\u94c1\u8fdb\u884c\u5347\u7ea7", "50", "217", "138", "15", "32",
            "120", "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u7269\u54c1\u7684\u5347\u7ea7", "81", "153", "75", "13", "90", "217",
            "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u7269\u54c1\u7684\u5347\u7ea7", "81", "153", "75", "13", "90", "217",
            "false"},
            new String[]{"\u9009\u62e9\u662f\uff0c\u8fdb\u884c\u7269\u54c1\u7684\u5347\u7ea7", "81", "153", "75", "13", "90", "217",
            "false"}};

    /**
     * Reached by getPlaceName with id minus 200, so ids 200 to 204 map to these five names.
     */
    private static String[] extraPlaceNames = {"\u526f\u672c\uff1a\u51b0\u4e4b\u795e\u6bbf",
            "\u526f\u672c\uff1a\u706b\u4e4b\u795e\u6bbf", "\u526f\u672c\uff1a\u5e7d\u9ab8\u4e4b\u6e0a",
            "\u526f\u672c\uff1a\u8840\u9b42\u795e\u6bbf", "\u526f\u672c\uff1a\u8f6e\u56de\u4e4b\u5dc5"};

    /**
     * Indexed directly by place id from 0 up to placeNames.length - 1.
     */
    private static String[] placeNames = {"\u54b8\u9633\u6811\u6797", "\u9675\u5893\u5165\u53e3", "\u54b8\u9633\u90ca\u5916",
            "\u54b8\u9633", "\u82cf\u5e9c", "\u5730\u5bab\u4e00\u5c42", "\u51b0\u4e4b\u5bab\u4e00\u5c42",
            "\u51b0\u4e4b\u5bab\u4e8c\u5c42", "\u51b0\u4e4b\u5bab\u4e09\u5c42", "\u51b0\u4e4b\u795e\u6bbf",
            "\u706b\u4e4b\u6bbf\u4e00\u5c42", "\u706b\u4e4b\u6bbf\u4e8c\u5c42", "\u706b\u4e4b\u6bbf\u4e09\u5c42",
            "\u706b\u4e4b\u795e\u6bbf", "\u5e7d\u9ab8\u5bab\u4e00\u5c42", "\u5e7d\u9ab8\u5bab\u4e8c\u5c42",
            "\u5e7d\u9ab8\u5bab\u4e09\u5c42", "\u5e7d\u9ab8\u4e4b\u6e0a", "\u8840\u9b42\u6bbf\u4e00\u5c42",
            "\u8840\u9b42\u6bbf\u4e8c\u5c42", "\u8840\u9b42\u6bbf\u4e09\u5c42", "\u8840\u9b42\u6bbf\u56db\u5c42",
            "\u8840\u9b42\u795e\u6bbf", "\u8f6e\u56de\u5bab\u4e00\u5c42", "\u8f6e\u56de\u5bab\u4e8c\u5c42",
            "\u8f6e\u56de\u5bab\u4e09\u5c42", "\u8f6e\u56de\u5bab\u56db\u5c42", "\u8f6e\u56de\u5bab\u4e94\u5c42",
            "\u8f6e\u56de\u4e4b\u5dc5"};

    // Linear congruential generator; returns a value between min and max inclusive
    public final int random(int min, int max) {
        // The remainder by the prime 2^31 - 1 keeps the seed within 31 bits, so it never goes
        // negative and the int cast below stays non-negative; unlike a mask it lets the low bits
        // change, so an even range does not give the same value on every call.
        this.randomSeed = this.randomSeed * 10807L % 0x7fffffffL;
        // The cast binds before the remainder, and the seed is non-negative, so the result lies in
        // min to max; with seed 20, random(1, 6) gives 20 % 6 + 1 = 3. When max equals min it
        // always returns min, and when max is min - 1 the range is zero and the remainder throws
        // ArithmeticException.
        return (int) this.randomSeed % ((max - min) + 1) + min;
    }

    public static boolean inRect(int x, int y, int left, int top, int width, int height) {
        // All comparisons are strict, so points on the border miss: with left 10 and width 20 only
        // x from 11 to 29 hits.
        return x > left && x < left + width && y > top && y < top + height;
    }

    // Seconds as hours:minutes:seconds with two-digit minutes and seconds; 3725 gives "1:02:05"
    public static final String formatTime(long seconds) {
        // Hours are not wrapped at 24: 90061 seconds gives "25:01:01".
        long minutes = seconds / 60 % 60;
        long rest = seconds % 60;
        return new StringBuffer().append(seconds / 3600).append(minutes < 10 ? ":0" : ":").append(minutes)
                .append(rest < 10 ? ":0" : ":").append(rest).toString();
    }

    // Ids from 200 on are instance dungeons, 1000 is an unknown place
    public static final String getPlaceName(int id) {
        if (id < placeNames.length) {
            return placeNames[id];
        }
        // Subtracting first keeps ids below 200 out of this table, and ids 200 to 204 land on
        // indices 0 to 4.
        if (id - 200 >= 0 && id - 200 < extraPlaceNames.length) {
            return extraPlaceNames[id - 200];
        }
        if (id == 1000) {
            return "???";
        }
        // Any other id, such as 500, falls back to the same string as placeNames[3].
        return "\u54b8\u9633";
    }
}
