/*
 * Builds scene scripts in memory and checks how ConditionPair compares two values and how
 * ScenePlayer follows jumps and skips events. Script lays out the bytes. evaluate parses one pair
 * and checks that every byte was consumed. play hands a script to a fresh ScenePlayer in the
 * running game and waits for it to end. Variables written by opcodes 16 and 17 show which events
 * ran, and eventIndex shows where the player stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

/** Scene script rules: condition pairs, jumps (12/13/75) and events that fail to parse. */
public class ScriptTest {
    /** A script: short count, then per event short length (opcode included), opcode, fields. */
    private static final class Script {
        /**
         * Finished events collect in all; the event being written is buffered in bytes through e
         * until the next add or end closes it.
         */
        final ByteArrayOutputStream all = new ByteArrayOutputStream();
        int count;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(bytes);

        /**
         * The previous event is closed first, so all of an event's fields must be written before
         * the next add.
         */
        DataOutputStream add(int opcode) throws IOException {
            end();
            count++;
            e.writeByte(opcode);
            return e;
        }

        /**
         * The length prefix counts the opcode byte too: an opcode 16 event with the name J3a (2 +
         * 3 bytes) and an int is 1 + 5 + 4 = 10 bytes. An empty buffer writes nothing, so calling
         * end twice adds no empty event.
         */
        void end() throws IOException {
            if (bytes.size() > 0) {
                new DataOutputStream(all).writeShort(bytes.size());
                bytes.writeTo(all);
                bytes.reset();
            }
        }

        /**
         * The event count is written ahead of the events, so the count must be final when this
         * runs.
         */
        byte[] toBytes() throws IOException {
            end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DataOutputStream(out).writeShort(count);
            all.writeTo(out);
            return out.toByteArray();
        }
    }

    /** Pair kind 0 (int a), op, kind 0 (int b). */
    private static void intPair(DataOutputStream o, int a, int op, int b) throws IOException {
        // Kind 0 marks a literal int operand; each pair takes 1 + 4 + 1 + 1 + 4 = 11 bytes.
        o.writeByte(0);
        o.writeInt(a);
        o.writeByte(op);
        o.writeByte(0);
        o.writeInt(b);
    }

    private static int evaluate(int a, int op, int b) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        intPair(new DataOutputStream(bytes), a, op, b);
        DataReader reader = new DataReader();
        reader.data = bytes.toByteArray();
        ConditionPair pair = new ConditionPair();
        pair.setup(reader);
        // The reader position must equal 11, proving setup read the whole pair and no more.
        assertEquals(reader.data.length, reader.position);
        return pair.evaluate();
    }

    @Test
    public void conditionPairOps() throws Exception {
        // Each row is a, op, b and the expected result; for example, op 2 gives 1 for 3,5 but 0
        // for 5,5, and op 8 gives 0 even for equal operands.
        int[][] cases = { // a, op, b, expected
            {3, 0, 3, 1}, {3, 0, 5, 0}, {3, 1, 5, 1}, {3, 2, 5, 1}, {5, 2, 5, 0}, {5, 3, 5, 1}, {6, 3, 5, 0},
            {6, 4, 5, 1}, {5, 4, 5, 0}, {5, 5, 5, 1}, {4, 5, 5, 0}, {1, 6, 2, 1}, {1, 6, 0, 0}, {0, 7, 2, 1},
            {0, 7, -1, 0}, {3, 8, 3, 0}};
        for (int[] c : cases) {
            assertEquals(c[0] + " op " + c[1] + " " + c[2], c[3], evaluate(c[0], c[1], c[2]));
        }
    }

    /** Plays the script as the running scene and waits for its end. */
    private static Object play(GameDriver game, byte[] script, String path) throws Exception {
        // Reader and player are made through the game's own class loader, so they are of the
        // classes the running game uses and setScene accepts them.
        ClassLoader loader = game.gameState().getClass().getClassLoader();
        Object reader = loader.loadClass("unnamed.DataReader").getDeclaredConstructor().newInstance();
        game.set(reader, "data", script);
        Object player = loader.loadClass("unnamed.ScenePlayer").getDeclaredConstructor().newInstance();
        game.set(player, "reader", reader);
        game.set(player, "path", path);
        // reset runs before setScene so the player starts from its first event; the scene path
        // turning null then marks the end of the script.
        game.call(player, "reset");
        game.call(game.get(game.gameState(), "gameView"), "setScene", player);
        game.waitFor("the script to end", () -> game.scenePath() == null, 5000);
        return player;
    }

    @Test
    public void jumpsSkipEvents() throws Exception {
        Script s = new Script();
        s.add(16).writeUTF("J3a");                         // 0: J3a = 7
        s.e.writeInt(7);
        // Opcode 12 holds a single pair: kind 1 with the variable name J3a, op 5, then kind 0 with
        // the literal 8, followed by the target event 3. The jump is taken when the pair yields 0.
        DataOutputStream o = s.add(12);                    // 1: J3a >= 8 is 0 -> jump to 3
        o.writeByte(1);
        o.writeUTF("J3a");
        o.writeByte(5);
        o.writeByte(0);
        o.writeInt(8);
        o.writeShort(3);
        s.add(16).writeUTF("J3b");                         // 2: skipped
        s.e.writeInt(1);
        s.add(75).writeShort(5);                           // 3: jump to 5
        s.add(16).writeUTF("J3b");                         // 4: skipped
        s.e.writeInt(2);
        // Opcode 13 holds a longer expression, the pair 1 op 6 1, then op 7 with the literal 0,
        // and target event 7. Since the result is 1, no jump happens and event 6 runs.
        o = s.add(13);                                     // 5: (1 AND 1) OR 0 is 1 -> no jump
        o.writeByte(2);
        intPair(o, 1, 6, 1);
        o.writeByte(7);
        o.writeByte(0);
        o.writeInt(0);
        o.writeShort(7);
        s.add(17).writeUTF("J3a");                         // 6: J3a += 1
        s.e.writeInt(1);
        s.add(16).writeUTF("J3c");                         // 7: J3c = 3
        s.e.writeInt(3);
        byte[] script = s.toBytes();

        GameDriver game = GameDriver.startNewGame();
        Object player = play(game, script, "J3.dat");
        Hashtable<?, ?> vars = (Hashtable<?, ?>) game.get(game.gameState(), "variables.values");
        // Trace: J3a is set to 7; 7 >= 8 fails, so the player jumps to 3, then on to 5, and 6
        // raises J3a to 8. J3b is never set, and eventIndex ends at 8, one past the last event.
        assertEquals(8, ((Number) vars.get("J3a")).intValue());
        assertNull(vars.get("J3b"));
        assertEquals(3, ((Number) vars.get("J3c")).intValue());
        assertEquals(8, game.getInt(player, "eventIndex"));
    }

    /** An event that fails to parse (opcode 63 with a role number that is no number) is skipped; the next one runs. */
    @Test
    public void aFailedEventIsSkippedByItsLength() throws Exception {
        Script s = new Script();
        // Opcode 63 gets a role name string, a byte and two shorts; its length prefix still lets
        // the player reach event 1, so F1 becomes 5 and eventIndex ends at 2.
        DataOutputStream o = s.add(63);                    // 0: "x" is no role number
        o.writeUTF("x");
        o.writeByte(1);
        o.writeShort(40);
        o.writeShort(40);
        s.add(16).writeUTF("F1");                          // 1: F1 = 5
        s.e.writeInt(5);
        byte[] script = s.toBytes();

        GameDriver game = GameDriver.startNewGame();
        Object player = play(game, script, "F1.dat");
        assertEquals(5, ((Number) ((Hashtable<?, ?>) game.get(game.gameState(), "variables.values")).get("F1")).intValue());
        assertEquals(2, game.getInt(player, "eventIndex"));
    }
}
