/*
 * Loads every mission from /m.mission when constructed and maps mission ids to array slots. The
 * stream holds a count, then for each mission a type short that TaskFactory turns into an object,
 * followed by that object's own fields.
 */
package unnamed;

import java.io.DataInputStream;

// 任务表
public final class MissionTable
{

	public Stage[] missions;
	private short[] indexById;

	public final Stage getMission(int id)
	{
		// An id that was never loaded maps to slot 0, since indexById starts zeroed, so it returns
		// the first mission rather than failing.
		return missions[indexById[id]];
	}
	
	public MissionTable()
	{
		// Mission ids must be below 500 to fit this table.
		indexById = new short[500];
        // Any read error ends loading silently, leaving the remaining slots null.
        try
        {
	    	DataInputStream datainputstream;
        	short count;
	        datainputstream = GameContext.resourceLoader.openDataStream("/m.mission");
            count = datainputstream.readShort();
            missions = new Stage[count];
	        for(int i = 0; i < count; i++)
	        {
	            short type;
	            type = datainputstream.readShort();
            	Stage task;
                task = TaskFactory.create(type);
                task.readFields(datainputstream);
                missions[i] = task;
	            // The id comes from the mission's own data read by readFields, not from its
	            // position in the file.
	            indexById[task.index] = (short)i;
	        }
	        datainputstream.close();
        }
        catch(Exception e){}
    }
}
