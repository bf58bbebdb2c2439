/*
 * read decodes a type byte, and only types 1 and 4 also read a value; other types keep value 0.
 * isSatisfied checks the hero's state for the type, and describe builds the matching message. That
 * message is empty for type 0 and for unknown types.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A prerequisite check. Type 0 always passes, 1 needs events[value] done, 4 needs a hero level
 * of at least value, and 2 and 3 never pass.
 */
public final class Requirement {
    public int type;
    private int value;

    public static Requirement read(DataInputStream stream) {
        Requirement entry = new Requirement();
        try {
            // Masked to 0-255 so a high byte cannot give a negative type.
            entry.type = stream.readByte() & 0xFF;
            switch (entry.type) {
                case 4: {
                    // Type 4 reads a signed byte and type 1 a signed short. Both land in the same
                    // value field.
                    entry.readByteValue(stream);
                    break;
                }
                case 1: {
                    entry.readShortValue(stream);
                    break;
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        return entry;
    }

    public final boolean isSatisfied() {
        switch (this.type) {
            case 1: {
                // value indexes sceneEvents directly, so it must be a valid index into the hero's
                // array.
                if (GameContext.gameState.hero.sceneEvents[this.value].done) {
                    return true;
                }
                return false;
            }
            case 0: {
                return true;
            }
            case 4: {
                if (GameContext.gameState.hero.level >= this.value) {
                    return true;
                }
                return false;
            }
            case 3:
            case 2: {
                return false;
            }
        }
        // Any type outside 0 to 4 fails the check.
        return false;
    }

    public final String describe() {
        switch (this.type) {
            case 1: {
                return "\u9700\u8981\u5148\u5b66\u4f1a\u6280\u80fd\uff1a" + GameContext.gameState.hero.sceneEvents[this.value].name;
            }
            case 0: {
                return "";
            }
            case 4: {
                return "\u9700\u8981" + this.value + "\u7ea7\u624d\u53ef\u4e60\u5f97";
            }
            case 2: {
                return "\u9700\u8981\u901a\u8fc7\u5267\u60c5\u4e60\u5f97";
            }
            case 3: {
                return "\u9700\u8981\u4f7f\u7528\u7279\u6b8a\u7269\u54c1\u4e60\u5f97";
            }
        }
        return "";
    }

    private void readShortValue(DataInputStream stream) {
        try {
            this.value = stream.readShort();
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    private void readByteValue(DataInputStream stream) {
        try {
            this.value = stream.readByte();
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }
}
