/*
 * Holds sprites for drawing in a list of row nodes ordered by ascending index, which is the posY,
 * each node heading a chain of sprites linked through next in ascending posX. add and remove keep
 * that order, paint walks it so rows with smaller posY are drawn first and later rows over them,
 * and update visits the sprites in the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//单位绘制链表
public final class PaintUnitList
{

	/**
	 * First row node, the one with the smallest posY; null when the list is empty.
	 */
	ChainNode head;

    public PaintUnitList()
    {
        head = null;
    }

    public final void clear()
    {
        // Drops only the rows; the sprites' own next links are left as they were.
        head = null;
    }
    
    /**
     * Each node holds one posY; its sprites chain through next, so paint order is by row and
     * then along the chain.
     */
    public final void paint(Graphics g, int offsetX, int offsetY)
    {
    	Sprite sprite;
        for(ChainNode node = head; node != null; node = node.next)
        {
        	sprite = node.value;
            for(; sprite != null; sprite = sprite.next)
            {
                sprite.paint(g, offsetX, offsetY);
            }
        }
    }
    
    public final void update()
    {
    	Sprite tempSprite;
        for(ChainNode node = head; node != null; node = node.next)
	        for(tempSprite = node.value; tempSprite != null;)
	        {
	            // Each sprite's isFinished runs once per update, in the same order as paint.
	            tempSprite.isFinished();
	            tempSprite = tempSprite.next;
	        }
    }

    public final void remove(Sprite sprite)
    {
        if(sprite == null)
        {
            return;
        }
        
        if(head == null)
        {
            return;
        }
        // Rows are sorted, so a posY below the first row cannot be present. The sprite is found by
        // its current posY, so it must not have changed since add or it will not be found.
        if(head.index > sprite.posY)
        {
            return;
        }
        Sprite unit;
        Sprite prevUnit;
        ChainNode currNode;
        ChainNode prevNode;
        prevNode = currNode = head;
        // Stops at the first row whose index reaches posY; overshooting it means no row exists for
        // that posY.
        while(currNode != null)
        {
            if(currNode.index > sprite.posY)
            {
                return;
            }
            if(currNode.index < sprite.posY)
            {
            	prevNode = currNode;
                currNode = currNode.next;
                continue;
            }
            break;
        }
        if(currNode == null)
        {
            return;
        }
        if(currNode.index > sprite.posY)
        {
            return;
        }
        unit = currNode.value;
        if(unit == sprite)
        {
            // Removing the first sprite of a row; if the row is then empty its node is unlinked,
            // moving head on when it was the first row.
            currNode.value = unit.next;
            if(currNode.value == null)
            {
	        	if(currNode == head)
	        		head = currNode.next;
	        	else
	        		prevNode.next = currNode.next;
            }
            // Clearing next detaches the sprite so a later add does not carry the old chain with
            // it.
            sprite.next = null;
            return;
        }
        prevUnit = unit;
        // Otherwise the sprite is unlinked from further along the chain; a sprite not in the chain
        // leaves the list unchanged.
        for(; unit != null; unit = unit.next)
        {
            if(unit == sprite)
            {
                prevUnit.next = unit.next;
                sprite.next = null;
                return;
            }
            prevUnit = unit;
        }
    }

    public final void add(Sprite newSprite)
    {
        if(newSprite == null)
        {
            return;
        }
        
        // Five cases follow: empty list, new first row, new row between two, existing row, and new
        // last row.
        if(head == null)
        {
        	head = new ChainNode();
            head.value = newSprite;
            head.index = newSprite.posY;
            return;
        }
        if(head.index > newSprite.posY)
        {
            ChainNode node1;
        	node1 = new ChainNode();
        	node1.index = newSprite.posY;
            node1.value = newSprite;
            node1.next = head;
	        head = node1;
            return;
        }
        ChainNode currNode;
	    ChainNode prevNode;
	    prevNode = currNode = head;
	    Sprite unit;
	    Sprite prevUnit;
        while(currNode != null)
        {
	        // Passed the place for this posY without finding its row, so a new row is linked in
	        // before the current one.
	        if(currNode.index > newSprite.posY)
	        {
	        	ChainNode node1;
	        	node1 = new ChainNode();
	        	node1.index = newSprite.posY;
	            node1.value = newSprite;
	            node1.next = currNode;
	            prevNode.next = node1;
	            return;
	        }
	        if(currNode.index < newSprite.posY)
	        {
	        	prevNode = currNode;
	            currNode = currNode.next;
	            continue;
	        }
	        unit = currNode.value;
	        // Same row: the sprite goes before the first one with a strictly greater posX, so
	        // equal posX keep insertion order. Example: a row with posX 10 and 30; adding 20 goes
	        // between them, adding 30 goes after the existing 30.
	        if(unit.posX > newSprite.posX)
	        {
	            currNode.value = newSprite;
	            newSprite.next = unit;
	            return;
	        }
	        prevUnit = unit;
	        for(; unit != null; unit = unit.next)
	        {
	            if(unit.posX > newSprite.posX)
	            {
	                prevUnit.next = newSprite;
	                newSprite.next = unit;
	                return;
	            }
	            prevUnit = unit;
	        }
	        // Reaching the end of the chain appends the sprite last.
	        if(unit == null)
	        {
	            prevUnit.next = newSprite;
	            return;
	        }
        }
        // No row had posY at or above the new one, so a new last row is added after prevNode.
        ChainNode node1;
    	node1 = new ChainNode();
    	node1.index = newSprite.posY;
        node1.value = newSprite;
        prevNode.next = node1;
    }
}
