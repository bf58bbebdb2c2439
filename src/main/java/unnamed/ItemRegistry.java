/*
 * Loads two item tables, items.dat and missionItems.dat. Each file holds a short count and then
 * one record per item: a short type code, which picks the class built by createItem, followed by
 * data read by that item's load. After each item loads, its id is mapped to its array position in
 * a 200-slot index, so getItem and getMissionItem find an item by id. buildBuff makes a Buff of a
 * given kind for an item.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemRegistry {

    public EquipItem[] items;
    public EquipItem[] missionItems;
    private int[] itemIndex = null;
    private int[] missionIndex = null;

    public ItemRegistry() {
        // The index arrays must exist before the loaders run, because each loaded item writes its
        // position into them.
        this.itemIndex = new int[200];
        this.missionIndex = new int[200];
        this.loadItems();
        this.loadMissionItems();
    }

    private void loadMissionItems() {
        try {
            DataInputStream input = GameContext.resourceLoader.openDataStream("/missionItems.dat");
            short count = input.readShort();
            this.missionItems = new EquipItem[count];
            for (int i = 0; i < this.missionItems.length; ++i) {
                short typeId = input.readShort();
                EquipItem item = createItem(typeId);
                // load must consume exactly one record, because the next loop pass reads the next
                // type code straight from the stream.
                item.load(input);
                this.missionItems[i] = item;
                // Item ids must be below 200 to fit the index arrays.
                this.missionIndex[item.id] = i;
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadItems() {
        try {
            DataInputStream input = GameContext.resourceLoader.openDataStream("/items.dat");
            short count = input.readShort();
            this.items = new EquipItem[count];
            for (int i = 0; i < this.items.length; ++i) {
                short typeId = input.readShort();
                EquipItem item = createItem(typeId);
                item.load(input);
                this.items[i] = item;
                this.itemIndex[item.id] = i;
            }
            input.close();
        } catch (Exception e) {
            // On failure the stack trace is printed; slots not yet filled stay null and the loaded
            // ones stay in place.
            e.printStackTrace();
        }
    }

    public final EquipItem getItem(int id) {
        // id must lie from 0 to 199 and belong to a loaded item.
        int index = this.itemIndex[id];
        return this.items[index];
    }

    public final EquipItem getMissionItem(int id) {
        int index = this.missionIndex[id];
        return this.missionItems[index];
    }

    /**
     * Maps the type codes 0 to 8 to their item classes; any other code gives null.
     */
    private static EquipItem createItem(int type) {
        switch (type) {
            case 0:
                return new DefaultTask();
            case 1:
                return new Mode();
            case 2:
                return new TwoPhaseState();
            case 3:
                return new BaseItem();
            case 4:
                return new FixedFourLayout();
            case 5:
                return new ItemKindFive();
            case 6:
                return new SpecialItem();
            case 7:
                return new DefaultWeapon();
            case 8:
                return new ItemEight();
            default:
                return null;
        }
    }

    public static Buff buildBuff(EquipItem target, int buffKind) {
        Buff buff = new Buff();
        switch (buffKind) {
        case 15:
            // Kind 15 gets a Timeline and every other kind a plain Buff; the type and target are
            // set after the choice, so both cases carry them.
            buff = new Timeline();
            break;
        }

        buff.type = buffKind;
        buff.setTarget(target);
        return buff;
    }
}
