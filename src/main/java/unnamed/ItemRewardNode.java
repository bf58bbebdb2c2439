/*
 * Tracks a task step that needs a number of copies of one item, optionally at a minimum level,
 * counting what the hero's bag holds plus one when hasEquip matches. readFields loads the
 * inherited fields before this step's own, activate recounts, posts a progress message to the item
 * queue when the count changes and sets done, and getOptions builds the single progress line shown
 * for the step. Without a parent the step removes itself once the requirement is met.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemRewardNode extends ItemTask
{

    public ItemRewardNode()
    {
    }

    public final void readFields(DataInputStream datainputstream)
    {
        try
        {
            // Stream order is the inherited fields, then item id, required count and level; a read
            // error is printed and the fields not yet read keep their values.
            super.loadSafely(datainputstream);
            itemId = datainputstream.readInt();
            requiredCount = datainputstream.readInt();
            level = datainputstream.readByte();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void deactivate()
    {
        super.deactivate();
    }

    public final void reset()
    {
    }

    public final String[] getOptions()
    {
        // A finished step that has a parent shows the parent's options instead of its own.
        if(done)
        {
            if(parent != null)
            {
                return parent.getOptions();
            }
        }
        EquipItem equipitem = GameContext.itemRegistry.getItem(itemId);
        int count = 0;
        // Here level 0 counts exact copies; any other level counts same-type items at or above
        // that level.
        if(level == 0)
        {
            count = GameContext.gameState.hero.bag.countItem(equipitem);
        } else
        {
            count = GameContext.gameState.hero.bag.countSameTypeAtLeastLevel(equipitem, level);
        }
        // A spare held by the hero counts as one extra copy toward the requirement.
        if(GameContext.gameState.hero.hasEquip(equipitem, level))
        {
            count++;
        }
        String options[] = new String[1];
        // Once met, both numbers show requiredCount, so holding 5 of 3 reads (3/3); below it the
        // real count is shown.
        if(count >= requiredCount)
        {
            if(level != 0)
            {
                options[0] = (new StringBuffer()).append("\u83B7\u5F97").append(level).append("\u7EA7").append(GameContext.itemRegistry.getItem(itemId).getName()).append("(").append(requiredCount).append("/").append(requiredCount).append(")").toString();
            } else
            {
                options[0] = (new StringBuffer()).append("\u83B7\u5F97\u7269\u54C1").append(GameContext.itemRegistry.getItem(itemId).getName()).append("(").append(requiredCount).append("/").append(requiredCount).append(")").toString();
            }
        } else
        {
            options[0] = (new StringBuffer()).append("\u83B7\u5F97\u7269\u54C1").append(GameContext.itemRegistry.getItem(itemId).getName()).append("(").append(count).append("/").append(requiredCount).append(")").toString();
        }
        return options;
    }

    public final void activate()
    {
        // tryComplete runs before counting and again at the end, after done may have changed.
        if(tryComplete())
        {
            return;
        }
        EquipItem equipitem = GameContext.itemRegistry.getItem(itemId);
        int count = 0;
        // Here the shared flag, not level, picks between exact and same-type counting.
        if(!equipitem.shared)
        {
            count = GameContext.gameState.hero.bag.countItem(equipitem);
        } else
        {
            count = GameContext.gameState.hero.bag.countSameTypeAtLeastLevel(equipitem, level);
        }
        if(GameContext.gameState.hero.hasEquip(equipitem, level))
        {
            count++;
        }
        if(count != progress)
        {
            // If progress was already met and the new count still meets it, done is set without a
            // new message and progress keeps its old value.
            if(progress >= requiredCount && count >= requiredCount)
            {
                done = true;
                if(parent == null)
                {
                    removeSelf();
                }
            } else
            {
                // Example: required 3, progress 1, new count 3: progress becomes 3, the queued
                // message ends in 3/3, and done is set.
                progress = (byte)count;
                GameContext.gameState.itemQueue.addMessage((new StringBuffer()).append(GameContext.itemRegistry.getItem(itemId).getName()).append(count).append("/").append(requiredCount).toString());
                if(progress >= requiredCount)
                {
                    done = true;
                    if(parent == null)
                    {
                        removeSelf();
                    }
                } else
                {
                    done = false;
                }
            }
        } else
        if(progress >= requiredCount)
        {
            // Unchanged count: done simply follows whether the stored progress meets the
            // requirement.
            done = true;
            if(parent == null)
            {
                removeSelf();
            }
        } else
        {
            done = false;
        }
        if(tryComplete())
        {
            return;
        } else
        {
            return;
        }
    }

    private int level;
}
