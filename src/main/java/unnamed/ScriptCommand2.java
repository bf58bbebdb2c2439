/*
 * Holds one command decoded from a script stream. read takes the opcode byte and then only the
 * fields that opcode uses, and execute applies it to the hero, either by copying a stored value
 * into a hero field or by patching one slot of the hero's animation layer. Opcodes with no case in
 * read, such as 3 or 8, consume nothing after the opcode byte. Several opcodes are read but change
 * nothing in execute.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptCommand2
{
    public static final int OP_SET_EXTRA_MP = 0;
    public static final int OP_INSTANTIATE_ROLE = 1;
    public static final int OP_REGEN_HP = 2;
    public static final int OP_REGEN_ENERGY = 4;
    public static final int OP_EXTERNAL_CONDITION = 5;
    public static final int OP_SET_EVADE_BONUS = 6;
    public static final int OP_SET_RAGE_REGEN = 7;
    public static final int OP_SET_ATTACK_PERCENT = 9;
    public static final int OP_SET_BOOST_PERCENT = 10;
    public static final int OP_SET_DAMAGE_REDUCTION = 11;
    public static final int OP_CHECK_INVENTORY = 12;
    public static final int OP_SET_CRIT_BONUS = 13;
    public static final int OP_ADJUST_LAYER = 14;
    public int opcode;
    /**
     * param holds the unsigned value for OP_SET_EXTRA_MP, while operand holds the signed value for
     * the opcodes that read a single short.
     */
    private int param;
    public int operand;
    public int counter = 0;
    /**
     * slot indexes both the image array and the frame id array of the hero's animation layer, and
     * slotValue is the new frame id for that slot.
     */
    private int slot;
    private int slotValue;
    /**
     * roleIndex is stored one higher than the stream value and picks the role file.
     */
    private int roleIndex;

    int roleCount;
    RoleData roleData;
    boolean spawned;

    public void execute()
    {
        switch (opcode)
        {
        case OP_SET_EXTRA_MP:
            GameContext.gameState.hero.extraMp = param;
            break;

        case OP_ADJUST_LAYER:
            // Both arrays are indexed by slot, and no check is made here, so an out-of-range slot
            // throws out of execute.
            GameContext.gameState.hero.sprite.getAnimation().layer.images[slot] = null;
            GameContext.gameState.hero.sprite.getAnimation().layer.frameIds[slot] = (short) slotValue;
            break;

        case OP_REGEN_HP:
            break;

        case OP_REGEN_ENERGY:
            break;

        case OP_EXTERNAL_CONDITION:
            break;

        case OP_SET_EVADE_BONUS:
            GameContext.gameState.hero.hitBonusExtra = operand;
            break;

        case OP_SET_RAGE_REGEN:
            GameContext.gameState.hero.rageRegen = operand;
            break;

        case OP_SET_ATTACK_PERCENT:
            GameContext.gameState.hero.triggerAttackPercent = operand;
            break;

        case OP_SET_BOOST_PERCENT:
            break;

        case OP_SET_CRIT_BONUS:
            GameContext.gameState.hero.evadeBonus = operand;
            break;

        case OP_CHECK_INVENTORY:
            break;

        case OP_INSTANTIATE_ROLE:
            // For OP_INSTANTIATE_ROLE, execute only clears spawned; roleData and roleCount stay as
            // read.
            spawned = false;
            break;

        default:
            break;
        }
    }

    public static ScriptCommand2 read(DataInputStream input) throws IOException
    {
        ScriptCommand2 instance = new ScriptCommand2();

        // The opcode byte is read outside any try, so an end of stream here reaches the caller as
        // an IOException. Later read failures are printed, and the partly filled instance is still
        // returned.
        instance.opcode = input.readByte() & 0xff;
        switch (instance.opcode)
        {
            case OP_SET_EXTRA_MP:
                try
                {
                    // The parameter is read as an unsigned 16-bit value, from 0 to 65535.
                    instance.param = input.readShort() & 0xffff;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return instance;

            case OP_SET_CRIT_BONUS:
            case OP_REGEN_ENERGY:
            case OP_REGEN_HP:
            case OP_SET_EVADE_BONUS:
            case OP_SET_RAGE_REGEN:
            case OP_EXTERNAL_CONDITION:
            case OP_SET_BOOST_PERCENT:
            case OP_SET_ATTACK_PERCENT:
            // OP_SET_DAMAGE_REDUCTION and OP_CHECK_INVENTORY read an operand here, even though execute does
            // nothing with them.
            case OP_SET_DAMAGE_REDUCTION:
            case OP_CHECK_INVENTORY:
                try
                {
                    // This is a signed short, so operands run from -32768 to 32767, unlike the
                    // unsigned OP_SET_EXTRA_MP parameter.
                    instance.operand = input.readShort();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return instance;

            case OP_INSTANTIATE_ROLE:
                try
                {
                    instance.roleIndex = input.readShort();
                    // A stored 0 loads /role/role1.dat.
                    instance.roleIndex++;

                    // roleCount is a signed byte, so stored values above 127 come back negative.
                    instance.roleCount = input.readByte();
                    instance.roleData = new RoleData("/role/role" + instance.roleIndex + ".dat");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case OP_ADJUST_LAYER:
                try
                {
                    instance.slot = input.readShort();
                    instance.slotValue = input.readShort();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return instance;
        }

        return instance;
    }
}
