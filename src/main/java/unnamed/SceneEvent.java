/*
 * Scripted task with text, cost, priority, a requirement and a list of ScriptCommand2 steps.
 * readTask picks the subclass from a leading byte, then load fills the fields in stream order.
 * updateSteps executes every step, while runSteps zeroes the hero field matching each step's
 * opcode and recomputes stats, and spawns the roles of each role step once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SceneEvent {
	public String name;
	public String description;
	public int cost;
	public boolean done;
	public Requirement requirement;
	private ScriptCommand2[] steps;
	public int cooldown;
	public int priority;

	public void updateSteps() {
		for (int i = 0; i < this.steps.length; ++i) {
			this.steps[i].execute();
		}
	}

	public final void runSteps() {
		for (int i = 0; i < this.steps.length; ++i) {
			final ScriptCommand2 step = this.steps[i];
			switch (step.opcode) {
				case ScriptCommand2.OP_SET_EXTRA_MP: {
					GameContext.gameState.hero.extraMp = 0;
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
				case ScriptCommand2.OP_SET_EVADE_BONUS: {
					GameContext.gameState.hero.hitBonusExtra = 0;
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
				case ScriptCommand2.OP_SET_RAGE_REGEN: {
					GameContext.gameState.hero.rageRegen = 0;
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
				case ScriptCommand2.OP_SET_ATTACK_PERCENT: {
					GameContext.gameState.hero.triggerAttackPercent = 0;
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
				case ScriptCommand2.OP_SET_CRIT_BONUS: {
					GameContext.gameState.hero.evadeBonus = 0;
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
				case ScriptCommand2.OP_EXTERNAL_CONDITION:
				case ScriptCommand2.OP_CHECK_INVENTORY: {
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
				case ScriptCommand2.OP_INSTANTIATE_ROLE: {
					// spawn the roles only once, stacked below the player
					if (!step.spawned) {
						for (int j = 0; j < step.roleCount; ++j) {
							final RoleData role = step.roleData.spawnCopy();
							// Role attack is taken as a percent of the hero's total attack, e.g.
							// 50 with a total of 120 gives 60.
							role.attack = GameContext.gameState.hero.calcAttackTotal() * role.attack / 100;
							role.setDirection(GameContext.gameState.hero.state);
							role.resetState();
							role.setPosition(GameContext.gameState.hero.x, GameContext.gameState.hero.y + j * role.getSprite().getHeight());
							GameContext.gameState.entities.addObject(role);
						}
						// Setting spawned keeps later runs from spawning the roles again.
						step.spawned = true;
					}
					GameContext.gameState.hero.recomputeStats();
					continue;
				}
			}
		}
	}

	public void load(final DataInputStream dataInputStream) {
		// Read errors are swallowed, leaving fields read so far set and the rest at their previous
		// values.
		try {
			this.name = dataInputStream.readUTF();
			this.description = dataInputStream.readUTF();
			// cost is read unsigned, 0 to 255, while priority keeps the byte's sign.
			this.cost = (dataInputStream.readByte() & 0xFF);
			this.priority = dataInputStream.readByte();
			this.requirement = Requirement.read(dataInputStream);
			this.steps = new ScriptCommand2[dataInputStream.readByte()];
			for (int i = 0; i < this.steps.length; ++i) {
				this.steps[i] = ScriptCommand2.read(dataInputStream);
			}
			// One short is read and dropped before cooldown.
			dataInputStream.readShort();
			this.cooldown = dataInputStream.readShort();
		} catch (Exception ex) {
		}
	}

	public static SceneEvent readTask(final DataInputStream dataInputStream) throws IOException {
		Object o = null;
		// Byte 1 builds LevelData and 0 StageEvent; any other value leaves o null, so the load
		// call throws NullPointerException.
		switch (dataInputStream.readByte() & 0xFF) {
			case 1: {
				o = new LevelData();
				break;
			}
			case 0: {
				o = new StageEvent();
			}
		}
		((SceneEvent)o).load(dataInputStream);
		return (SceneEvent)o;
	}
}
