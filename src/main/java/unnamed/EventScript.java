/*
 * Holds one scripted event: its actions, its conditions and the owning monster, all null until
 * assigned. The static factory turns a numeric condition code read from data into a fresh
 * Condition2 instance of the matching kind.
 */
package unnamed;

public final class EventScript {
  public ScriptAction[] actions = null;
  public Condition2[] conditions = null;
  public Monster owner = null;

  
  /**
   * Each call builds a new object, so instances never share parameter state; the caller then reads
   * its parameters.
   */
  public static Condition2 createCondition(int type) {
	    switch (type) {
	    case 10: 
	      return new NullCheckNode();
	    case 9: 
	      return new FlagRule();
	    case 3: 
	      return new AnyCondition();
	    case 4: 
	      return new ItemCondition();
	    case 8: 
	      return new AlwaysFalseCondition();

	    case 5: 
	      return new PassiveCondition();
	    case 12:
	      return new QuestStateCondition();
	    case 11: 
	      return new SpawnCondition();
	    case 7: 
	      return new RandomCondition();
	    case 6: 
	      return new SaveSlotCheck();
	    case 13: 
	      return new DirectionRule();
	    case 0: 
	      return new DistanceCondition();
	    case 2: 
	      return new HealthThresholdCondition();
	    case 14: 
	      return new CooldownTimer();
	    case 15: 
	      return new OneShotTask();
	    case 16: 
	      return new TriggerZone();
	    }
	    // Reached for code 1 and for any code outside 0 to 16, so callers get null rather than an
	    // exception.
	    return null;
	  }
}
