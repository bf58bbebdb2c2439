/*
 * Keeps the latest 20 items or text messages in a circular buffer, with parallel arrays for each
 * entry's frame counter and its measured name width. head marks the oldest entry and size the
 * count; once full, each new entry overwrites the oldest and moves head on.
 */
package unnamed;

// 物品队列
public final class ItemQueue
{

    public ItemQueue()
    {
        size = 0;
        head = 0;
        entries = new EquipItem[20];
        shownFrames = new byte[entries.length];
        textWidths = new int[entries.length];
        // Nine offsets falling by 5 from 20 down to 0.
        slideOffsets = (new int[] {
    		20, 15, 10, 5, 0, 0, 0, 0, 0
    	});
    }

    public final void enqueue(EquipItem equipitem)
    {
        if(size <= 19)
        {
            size++;
            // With room left the entry goes just past the newest one; e.g. head 5, size 3 becomes
            // size 4 and writes slot (5+4-1)%20 = 8.
            entries[(head + size - 1) % entries.length] = equipitem;
            shownFrames[(head + size - 1) % entries.length] = 0;
            // The name's width is measured once here, when the entry is stored.
            textWidths[(head + size - 1) % entries.length] = GameContext.font.measureString(equipitem.getName());
        } else
        {
            // Full: the oldest slot at head is reused and head advances, wrapping from 19 to 0, so
            // size stays 20.
            entries[head] = equipitem;
            shownFrames[head] = 0;
            textWidths[head] = GameContext.font.measureString(equipitem.getName());
            head++;
            if(head >= entries.length)
            {
                head = 0;
            }
        }
    }

    public final void addMessage(String s)
    {
    	// The text is wrapped in a TextLabel so it can sit in the same item buffer.
    	enqueue(new TextLabel(this, s));
    }

    EquipItem[] entries;
    byte[] shownFrames;
    int[] textWidths;
    int head;
    int size;
    final int[] slideOffsets;

}
