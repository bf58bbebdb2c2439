package unnamed;

import java.io.DataInputStream;

public final class LevelData extends SceneEvent
{
    public ScriptCommand2[] frames;
    
    public final void load(final DataInputStream dataInputStream) {
        try {
            super.name = dataInputStream.readUTF();
            super.description = dataInputStream.readUTF();
            super.target = Requirement.read(dataInputStream);
            super.kind = dataInputStream.readByte();
            super.priority = dataInputStream.readByte();
            // The frame count is a signed byte. A negative count throws, and any failure is
            // swallowed, leaving later fields unset.
            final byte n = dataInputStream.readByte();
            this.frames = new ScriptCommand2[n];
            for (int i = 0; i < n; ++i) {
                this.frames[i] = ScriptCommand2.read(dataInputStream);
            }
        }
        catch (Exception ex) {}
    }
}
