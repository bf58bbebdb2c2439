package unnamed;

import java.io.DataInputStream;

public final class LevelData extends SceneEvent
{
    public ScriptCommand2[] steps;
    
    public final void load(final DataInputStream dataInputStream) {
        try {
            super.name = dataInputStream.readUTF();
            super.description = dataInputStream.readUTF();
            super.requirement = Requirement.read(dataInputStream);
            super.cost = dataInputStream.readByte();
            super.priority = dataInputStream.readByte();
            // The step count is a signed byte. A negative count throws, and any failure is
            // swallowed, leaving later fields unset.
            final byte count = dataInputStream.readByte();
            this.steps = new ScriptCommand2[count];
            for (int i = 0; i < count; ++i) {
                this.steps[i] = ScriptCommand2.read(dataInputStream);
            }
        }
        catch (Exception ex) {}
    }
}
