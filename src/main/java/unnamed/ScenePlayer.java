/*
 * Runs a scene script read from the resource archive. The data starts with a short event count,
 * and each event is a short length, an opcode byte and fields that depend on the opcode. run
 * parses events one at a time into a ScriptCommand, executes it and then advances eventIndex. It
 * returns early when the command has left the player stopped, so pause and resume, gated by a game
 * variable and the opcode, let a command hold the script until it calls back. skipTo jumps forward
 * using the length prefixes, and reset rewinds to the first event.
 */
package unnamed;

public final class ScenePlayer {
  /**
   * Its position is the parse cursor that run, skipTo and reset all move.
   */
  DataReader reader;
  public int eventCount;
  /**
   * Index of the event being run or next to run. It is raised only after an event executes, so
   * during execute it still names that event.
   */
  int eventIndex;
  public String path;
  /**
   * Opcode of the command that is calling back; resume tests this field instead of currentEvent.
   */
  int opcode;
  private ScriptCommand currentEvent;
  boolean ready;
  /**
   * Set by pause and cleared by resume or reset. While it is set, run does nothing and isFinished
   * returns false.
   */
  private boolean stopped;

  /**
   * Rewinds to the first event and reads the count again. A player whose data failed to load keeps
   * a null reader, so reset only clears the stop flag and index.
   */
  public final void reset()
  {
    stopped=false;
    eventIndex=0;
    if (reader != null) {
      reader.position=0;
      eventCount=reader.readShort();
    }  }
  
  
  /**
   * Leaves reader null and eventCount 0, so isFinished is true and run returns at once.
   */
  public ScenePlayer() {
  	this.stopped = false;
    this.eventIndex = 0;
  }

  public ScenePlayer(String path) {
  	this.stopped = false;
    this.eventIndex = 0;
    this.path = path;
    try {
      int index=path.indexOf("/scene/");
      if (index!=-1) {
        path.substring(7);
      }
      // The archive is looked up by the full path as given. Any failure is only printed; if it
      // happens before the count is read, eventCount stays 0 and the player counts as finished.
      byte[] data=FileStore.resourceArchive.getBytes(this.path);
      this.reader=new DataReader();
      this.reader.data=data;
      this.reader.position=0;
      // The first short of the file is the number of events that follow it.
      this.eventCount=this.reader.readShort();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When the named game variable is 1, only a command with opcode 8, 42, 27 or 33 can stop the
   * player; when it is 0, any command can; any other value leaves the player running. run checks
   * the flag after execute, so a stop here makes run return with eventIndex already past this
   * event.
   */
  public final void pause() {
    if ((GameContext.gameState.variables.getValue("\u4e0d\u963b\u6321\u811a\u672c") == 1) && ((this.currentEvent.opcode == 8) || (this.currentEvent.opcode == 42) || (this.currentEvent.opcode == 27) || (this.currentEvent.opcode == 33)))
    {
      this.stopped = true;
      return;
    }if (GameContext.gameState.variables.getValue("\u4e0d\u963b\u6321\u811a\u672c") == 0) {
      this.stopped = true;
    }
  }

  /**
   * Checks the opcode field, not the current event's opcode as pause does; ScriptCommand.onEvent
   * sets that field to the opcode of the command that calls back.
   */
  public final void resume()
  {
    // Mirrors pause: at 1 only those four opcodes unblock the player, and at 0 any caller does.
    // This only clears the flag; the next run call continues parsing from eventIndex and the saved
    // reader position.
    if ((GameContext.gameState.variables.getValue("\u4e0d\u963b\u6321\u811a\u672c") == 1) && ((this.opcode == 8) || (this.opcode == 42) || (this.opcode == 27) || (this.opcode == 33))) {
      this.stopped = false;
      return;
    }if (GameContext.gameState.variables.getValue("\u4e0d\u963b\u6321\u811a\u672c") == 0)
      this.stopped = false;
  }

  public final void run() {
    // After resume, a later call picks up at the event following the one that stopped the player.
    if ((this.stopped) || (isFinished())) {
      return;
    }
    while (this.eventIndex < this.eventCount) {
      int length = 0;
      // If reading the length itself throws, length stays 0 and the catch moves the reader back to
      // this offset.
      int start = this.reader.position;
      try {
        // The length prefix is not needed when every field is parsed; skipTo and a failed event
        // rely on it.
        length = this.reader.readShort();
        // start is the opcode's offset, so the length counts the opcode byte and every field after
        // it; this matches both the catch and skipTo.
        start = this.reader.position;
        int opcode = this.reader.readByte();
        
        int arraySize;

        
        // A fresh command is built for each event, and its runner link below lets it reach this
        // player.
        ScriptCommand event = new ScriptCommand();
        event.opcode = opcode;
        Animation animation;
        // Opcode 8 gets its animation and shared sprite bound before its fields are read, so
        // readDialog below finds them set.
        switch (event.opcode) {
        case 8:
          animation = GameContext.animations.loadAnimation(1, 3);
          ScriptCommand.sharedSprite = new Sprite(animation);
          ScriptCommand.sharedSprite.setListener(event);
          break;
        }

        this.currentEvent = event;
        this.currentEvent.runner = this;
        // Each case reads its opcode's fields in stream order. Opcodes without a case, such as 1,
        // 14 or 52, read no fields, so their events must carry none, because any unread byte would
        // be taken as the next event's length.
        switch (this.currentEvent.opcode) {
        case 2:
          this.currentEvent.elementName = this.reader.readString();

          break;
        case 3:
          this.currentEvent.tagName = this.reader.readString();
          this.currentEvent.elementName = this.reader.readString();
          this.currentEvent.monsterType = this.reader.readByte();

          break;
        case 4:
          this.currentEvent.elementName = this.reader.readString();
          // Masking gives 0 to 255 instead of a negative byte; the same mask is used for the other
          // unsigned byte fields.
          this.currentEvent.facing = (this.reader.readByte() & 0xFF);

          break;
        case 5:
          this.currentEvent.elementName = this.reader.readString();
          this.currentEvent.posX = this.reader.readShort();
          this.currentEvent.posY = this.reader.readShort();
          this.currentEvent.fixed = this.reader.readBoolean();

          break;
        case 6:
          this.currentEvent.elementName = this.reader.readString();
          this.currentEvent.visible = this.reader.readBoolean();

          break;
        case 7:
          this.currentEvent.readPositionTable(this.reader);

          break;
        case 8:
          this.currentEvent.readDialog(this.reader);

          break;
        case 9:
          // Opcodes 9 and 10 share this layout, as do 12 and 13, and 16 and 17; here only the
          // opcode tells them apart.
          this.currentEvent.paused = this.reader.readBoolean();

          break;

        case 10:
          this.currentEvent.paused = this.reader.readBoolean();

          break;
        case 11:
          this.currentEvent.stageName = this.reader.readString();

          break;
        case 12:
          this.currentEvent.condition = new ConditionPair();
          // The condition reads its own fields from the stream first, so the jump index is the
          // short that follows them.
          this.currentEvent.condition.setup(this.reader);
          this.currentEvent.jumpIndex = this.reader.readShort();

          break;
        case 13:
          this.currentEvent.condition = new ConditionPair();
          this.currentEvent.condition.setup(this.reader);
          this.currentEvent.jumpIndex = this.reader.readShort();

          break;
        case 16:
          this.currentEvent.varName = this.reader.readString();
          this.currentEvent.varValue = this.reader.readInt();

          break;
        case 17:
          this.currentEvent.varName = this.reader.readString();
          this.currentEvent.varValue = this.reader.readInt();

          break;
        case 18:
          this.currentEvent.posX = this.reader.readShort();
          this.currentEvent.posY = this.reader.readShort();
          this.currentEvent.skipMode = this.reader.readBoolean();

          break;
        case 19:
          this.currentEvent.elementName = this.reader.readString();
          this.currentEvent.solid = this.reader.readBoolean();

          break;
        case 20:
          this.currentEvent.readActors(this.reader);

          break;
        case 21:
          this.currentEvent.readTileScripts(this.reader);

          break;
        case 22:
          this.currentEvent.elementName = this.reader.readString();
          this.currentEvent.digitValue = (this.reader.readByte() & 0xFF);
          this.currentEvent.resourceName = this.reader.readString();

          break;
        case 24:
          this.currentEvent.spriteName = this.reader.readString();
          this.currentEvent.varKey = this.reader.readString();

          break;
        case 25:
          this.currentEvent.missionId = this.reader.readShort();

          break;
        case 26:
          this.currentEvent.slotIndex = this.reader.readShort();
          this.currentEvent.slotDelta = this.reader.readShort();

          break;
        case 27:
          this.currentEvent.sceneName = this.reader.readString();

          break;
        case 28:
          this.currentEvent.readChoices(this.reader);

          break;
        case 30:
          this.currentEvent.gain = this.reader.readBoolean();
          this.currentEvent.itemId = this.reader.readShort();
          this.currentEvent.slotCount = (this.reader.readByte() & 0xFF);
          // Stored value minus one, so a stored 1 gives 0 and a stored 0 gives -1.
          this.currentEvent.stepValue = (this.reader.readByte() - 1);

          break;
        case 31:
          this.currentEvent.tagName = this.reader.readString();
          this.currentEvent.triggerX = this.reader.readShort();
          this.currentEvent.triggerY = this.reader.readShort();

          break;
        case 32:
          this.currentEvent.readChest(this.reader);

          break;
        case 33:
          this.currentEvent.isSpecial = this.reader.readBoolean();

          break;
        case 34:
          this.currentEvent.readSkillGrant(this.reader);

          break;
        case 35:
          this.currentEvent.levelGain = this.reader.readShort();

          break;
        case 36:
          this.currentEvent.stopAll = this.reader.readBoolean();

          break;
        case 37:
          this.currentEvent.skipMode = this.reader.readBoolean();
          this.currentEvent.musicFile = this.reader.readString();

          // Names containing mp3 are played as audio/mpeg only when they also contain the checked
          // literal, and otherwise go to loadPlayer; other names play as audio/midi. Playback
          // starts here during parsing, before execute runs.
          if (this.currentEvent.musicFile.indexOf("mp3") != -1)
          {
            if (this.currentEvent.musicFile.indexOf("piantou") != -1) {
              MusicPlayer.getInstance().play(this.currentEvent.musicFile, "audio/mpeg", -1);
            }
            else MusicPlayer.getInstance().loadPlayer(this.currentEvent.musicFile);
          }
          else MusicPlayer.getInstance().play(this.currentEvent.musicFile, "audio/midi", -1);

          break;
        case 38:
          this.currentEvent.flashing = this.reader.readBoolean();
          this.currentEvent.flashColor = this.reader.readInt();

          break;
        case 39:
          this.currentEvent.readSpriteNames(this.reader);

          break;
        case 40:
          this.currentEvent.readPath(this.reader);

          break;
        case 41:
          this.currentEvent.elementName = this.reader.readString();
          this.currentEvent.stepSize = this.reader.readShort();
          this.currentEvent.stepCount = this.reader.readShort();
          // The sprite is resolved against the entity table as it stands when the event is read,
          // not when the command later acts.
          this.currentEvent.targetSprite = GameContext.gameState.entities.getObject(this.currentEvent.elementName);

          break;
        case 42:
          this.currentEvent.delayTicks = this.reader.readShort();

          break;
        case 43:
          this.currentEvent.increaseFlag = this.reader.readBoolean();
          this.currentEvent.attrType = this.reader.readShort();
          this.currentEvent.attrAmount = this.reader.readShort();

          break;
        case 44:
          this.currentEvent.refreshFlag = this.reader.readBoolean();

          break;
        case 45:
          this.currentEvent.textMessage = this.reader.readString();
          this.currentEvent.increaseFlag = this.reader.readBoolean();
          // The digit byte is present only when the flag is set, so the event's length depends on
          // the flag.
          if (this.currentEvent.increaseFlag)
            this.currentEvent.digitValue = (this.reader.readByte() & 0xFF);
          break;
        case 46:
          this.currentEvent.heroAction = this.reader.readByte();

          break;
        case 47:
          this.currentEvent.readMoveTargets(this.reader);

          break;
        case 48:
          this.currentEvent.skipMode = this.reader.readBoolean();

          break;
        case 49:
          this.currentEvent.spriteName = this.reader.readString();
          this.currentEvent.selectFlag = this.reader.readBoolean();

          break;
        case 50:
          this.currentEvent.readIndexList(this.reader);

          break;
        case 51:
          this.currentEvent.readCutscene(this.reader);

          break;
        case 53:
          this.currentEvent.readCellNames(this.reader);

          break;
        case 55:
          this.currentEvent.readScrollText(this.reader);

          break;
        case 56:
          this.currentEvent.elementName = this.reader.readString();

          break;
        case 57:
          this.currentEvent.muteFlag = this.reader.readBoolean();

          break;
        case 58:
          this.currentEvent.heroPage = this.reader.readByte();

          break;
        case 59:
          this.currentEvent.stagesEnabled = this.reader.readBoolean();

          break;
        case 60:
          this.currentEvent.frameCount = this.reader.readShort();

          break;
        case 61:
          this.currentEvent.imageIndex = this.reader.readByte();

          break;
        case 63:
          // The string must hold a decimal integer; anything else throws, and the catch skips the
          // event.
          this.currentEvent.textMessage = ("role" + Integer.parseInt(this.reader.readString()) + ".dat");
          // Masked with 0xFF as opcode 64 does, so up to 255 points.
          arraySize = (this.reader.readByte() & 0xFF);
          this.currentEvent.pathX = new int[arraySize];
          this.currentEvent.pathY = new int[arraySize];

          for (int index = 0; index < arraySize; index++) {
            this.currentEvent.pathX[index] = this.reader.readShort();
            this.currentEvent.pathY[index] = this.reader.readShort();
          }

          break;
        case 64:
          this.currentEvent.textMessage = this.reader.readString();
          // Unlike opcode 63, the name is used as given, and a RoleData is built while parsing.
          this.currentEvent.spriteFactory = new RoleData(this.currentEvent.textMessage);
          this.currentEvent.slotCount = (this.reader.readByte() & 0xFF);
          this.currentEvent.pathX = new int[this.currentEvent.slotCount];
          this.currentEvent.pathY = new int[this.currentEvent.slotCount];

          // The loop bound is the array length, which equals slotCount; each point is an x short
          // followed by a y short.
          for (int index = 0; index < this.currentEvent.pathX.length; index++) {
            this.currentEvent.pathX[index] = this.reader.readShort();
            this.currentEvent.pathY[index] = this.reader.readShort();
          }

          break;
        default:
          break;
        } this.currentEvent.execute();
        this.eventIndex += 1;

        // A command that stopped the player ends this call, and the next run starts at the
        // following event.
        if (this.stopped)
          return; 
      } catch (Exception e) {
        e.printStackTrace();
        // A failed event is skipped by its length so the next one is read from its own start.
        this.reader.position = start + length;
        // The failed event still counts, and every pass either raises eventIndex or returns, so
        // the loop always ends.
        this.eventIndex += 1;
      }
    }
  }

  /**
   * Finished means every event ran and the player is not stopped.
   */
  public final boolean isFinished() {
    // run relies on this to stop at the end; a player stopped on its last event is not finished
    // until resume clears the flag.
    return this.eventIndex >= this.eventCount && !this.stopped;
  }

  /**
   * Moves forward so that run's increment after execute lands on event index. The reader must sit
   * just past the current event's fields, with eventIndex still on that event, as while execute
   * runs. For example, at event 3 with index 6, eventIndex becomes 4; events 4 and 5 are skipped
   * by their lengths; it ends at 5, and run raises it to 6 with the reader at event 6's length
   * prefix. An index at or before the current event is never matched, so all remaining events are
   * skipped.
   */
  public final void skipTo(int index)
  {
    this.eventIndex += 1;
    // each event is prefixed by its length, so skipping just advances past it
    while ((this.eventIndex != index) && (this.eventIndex < this.eventCount)) {
      short count=this.reader.readShort();
      this.reader.position += count;
      this.eventIndex += 1;
    }
    // Undoes the leading increment, because run adds one after execute returns.
    this.eventIndex -= 1;
  }

  
}
