/*
 * Monster is an enemy that moves by scripted states. loadConfig reads its animations, hit box,
 * rewards, flags, drop steps, states and stats from a binary resource, and applyLevelStats then
 * sets hp, attack, defense and experience from a level row and the multiplier. Each frame, update
 * detects death and pays out rewards. chooseMoveState starts the first state whose conditions all
 * pass, or advances the current task. The state objects it uses live in activeTask and
 * actionSequence, and handleAction moves them on when an animation ends. takeDamage turns an
 * encoded attack value into damage and pushes it into a ring queue, which drawDamageNumbers shows
 * as rising numbers. save writes a record that load reads back after its leading short.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Much of the state used here comes from MovingEntity: hp, state (the facing), actionKind,
 * currentAnim, activeTask, actionSequence, the sprite and the damage-number queue fields.
 */
public class Monster extends MovingEntity {

	/** 状态列表，每个状态由条件集和执行集组成 */
	private EventScript[] states = null;
	/** 击败后奖励的经验基数 */
	private int expReward;
	/** 掉落概率(百分比) */
	private int moneyChance;
	/** 掉落数量 */
	private int moneyDrop;
	/** 敌方掉落 */
	private ActionStep[] drops;
	/** 是否有特殊攻击 */
	private boolean hasSpecial;
	/**
	 * Selects the row used by applyLevelStats. Any value outside 0 to 9 falls back to the default
	 * row.
	 */
	private int level = 0;
	/**
	 * 0 means the monster never talks. Any other value is a 1-based index into
	 * GameState.dialogueLines.
	 */
	private int speechSet;
	/**
	 * When a boss dies it writes BOSSX and BOSSY to the world variables and gets the extra item
	 * rolls.
	 */
	public boolean isBoss;
	
	/** 技能页 */
	protected ScenePlayer[] skills = new ScenePlayer[5];
	
	/** 暂停状态 */
	boolean paused;
	/**
	 * Whatever readStats stores here is replaced by applyLevelStats, which loadConfig calls
	 * afterwards.
	 */
	public int attack = 0;
	/**
	 * 0 turns off the weapon check in takeDamage. Any other value must equal the id of the hero's
	 * first equipment slot, or damage is cut.
	 */
	private int elementType = 0;
	/** 站立动画 */
	private SceneElement standAnim = null;
	/** 移动动画 */
	private SceneElement walkAnim;
	/** 受伤动画 */
	private SceneElement hurtAnim;
	/** 攻击动画 */
	private SceneElement attackAnim;
	/** 特殊攻击动画 */
	private SceneElement specialAnim;
	/** 死亡动画 */
	private SceneElement deathAnim;
	
	/** 是否无敌 */
	public boolean invincible;
	/**
	 * The hit box used by containsPoint, read from the config as four shorts.
	 */
	private int hitX;
	private int hitY;
	private int hitW;
	private int hitH;
	/** 关卡比例 */
	public int multiplier = 1;
	
	/** 气泡计时器 */
	private int bubbleTimer;
	/**
	 * handleAction sets this when the death animation ends. The next update then pays out the
	 * rewards and removes the monster.
	 */
	private boolean deathAnimDone;
	/**
	 * Created only for inactive monsters. update re-adds it to the upper layer each frame while
	 * the conditions there hold.
	 */
	public Sprite headSprite;
	private Element overlay;
	/**
	 * Set by playAttack. If true, attackTarget puts the hero into action 5 instead of applying the
	 * hit effect.
	 */
	private boolean attacksOnHit;
	/**
	 * Percentage added to attack by getAttackValue. For example, attack 50 with 20 gives 60.
	 */
	private int attackPercent;
	
	/** 漂浮数字每帧的纵向偏移 */
	private static int[] yOffsets = {-5, -10, -15, -20, -25, -30};
	/**
	 * Indexed by an entry's age (its queueFlags value). The value minus 1 picks the digit image in
	 * gameView.images for normal hits.
	 */
	private static int[] normalFrames = {3, 4, 4, 4, 4, 4};
	/**
	 * The same lookup as normalFrames, used for entries whose value is negative, which means
	 * critical hits.
	 */
	private static int[] critFrames = {5, 2, 3, 3, 3, 3};
	
	/** 出生点 */
	public short homeX;
	/**
	 * homeX and homeY are where respawn puts the monster. They are set by setSkills for index 2
	 * and by load.
	 */
	public short homeY;
	
	
	/**
	 * No config is read here. load can fill the monster in from a saved record, since that record
	 * names the config file.
	 */
	public Monster() {
		super(null);
	}
	
	/**
	 * loadConfig runs before super.initialize, so the animations, flags and stats are already set
	 * when it runs.
	 */
	public Monster(String name) {
		super(name);
		loadConfig(name);
		super.initialize();
	}
	
	public final void initialize() {
		super.initialize();
	}
	
	/** 按关卡等级计算基本数值 */
	public final void applyLevelStats() {
		int[] stats = new int[]{500, 1200, 12, 3, 18, 3, 20, 7, 8};
		switch(level){
			case 0:
				stats = new int[]{5000, 1, 40, 1, 30, 1, 500, 0};break;
			case 1:
				stats = new int[]{40000, 20000, 200, 100, 100, 50, 4000, 0};break;
			case 2:
				stats = new int[]{200000, 1, 400, 1, 200, 1, 7000, 0};break;
			case 3:
				stats = new int[]{200000, 1, 500, 1, 300, 1, 10000, 0};break;
			case 4:
				stats = new int[]{500000, 1, 500, 1, 400, 1, 20000, 0};break;
			case 5:
				stats = new int[]{180, 100, 20, 15, 10, 1, 17, 3};break;
			case 6:
				stats = new int[]{160, 150, 22, 12, 10, 1, 17, 3};break;
			case 7:
				stats = new int[]{150, 120, 18, 18, 10, 1, 17, 3};break;
			case 8:
				stats = new int[]{200, 65, 0, 0, 10, 1, 17, 3};break;
			case 9:
				stats = new int[]{10000, 0, 200, 0, 50, 1, 7, 10};break;
		}
		
		// Setting hp together with maxHp also fully heals the monster.
		maxHp = hp = stats[0] + multiplier * stats[1];
		attack = stats[2] + multiplier * stats[3];
		defense = stats[4] + multiplier * stats[5];
		expReward = stats[6] + multiplier * stats[7];
	}
	
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
	}
	
	/**
	 * Switches to the animation for a kind: 1 stand, 2 walk, 3 special, 4 hurt, 5 attack, 7 death.
	 * Asking for the current kind again does nothing while an animation is set.
	 */
	public void setAction(int kind) {
		if(actionKind == kind && currentAnim != null) {
			return;
		}
		// The sprite is stopped before the check, so even a rejected request stops it.
		if(sprite != null) sprite.stop();
		SceneElement[] anim = new SceneElement[]{
				null, standAnim, walkAnim, 
				specialAnim, hurtAnim, 
				attackAnim
		};
		boolean accepted = true;
		// Kind 0 is always rejected because its slot is null. Kinds from 6 up are accepted without
		// any check, so kind 7 is taken even when deathAnim is null.
		if(kind < anim.length) {
			if(anim[kind] == null) {
				accepted = false;
			}else if(anim[kind] != null && anim[kind].isActive() == false) {
				accepted = false;
			} else {
				accepted = true;
			}
		} else {
			accepted = true;
		}
		if(accepted == false) {
			return;
		}
		
		frameIndex = 0;
		actionKind = kind;
		switch(kind) {
			case 1:
				currentAnim = standAnim;
				break;
			case 2:
				currentAnim = walkAnim;
			    break;
			case 3: 
				currentAnim = specialAnim;
				break;
			case 4: 
				currentAnim = hurtAnim;
			    break;
			case 5:
				// 攻击前先转向玩家
				int horizontalDir = 10;
				int verticalDir = 10;
				int offsetX = x - GameContext.gameState.hero.x;
				int offsetY = y - GameContext.gameState.hero.y;
				if(offsetX < 0) horizontalDir = 3;
				if(offsetX > 0) horizontalDir = 2;
				if(offsetY < 0) verticalDir = 1;
				if(offsetY > 0) verticalDir = 0;
				// For example, an offset of (-30, 10) gives dx 30 greater than dy 10, so the
				// monster takes horizontal code 3.
				int dx = offsetX > 0 ? offsetX : -offsetX;
				int dy = offsetY > 0 ? offsetY : -offsetY;
				if(dx == dy) {
					setDirection(horizontalDir);
				} else if(dx > dy) {
					setDirection(horizontalDir);
				} else if(dx < dy) {
					setDirection(verticalDir);
				}
				currentAnim = attackAnim;
			    break;
			case 7:
				currentAnim = deathAnim;
			    break;
		}
		refreshSprite();
	}

    /**
     * A finished task is cleared on one call. A new task is applied only on later calls.
     */
    protected final void runActiveTask() {
        if(activeTask == null) {
            return;
        }
        else
        if(activeTask.isDone()) {
            activeTask = null;
        } else {
            activeTask.apply();
        }
    }
	
	/**
	 * Unlike respawn, this keeps the current position and damage queue. It puts the sprite back
	 * into the layer that matches usesPartner.
	 */
	public final void revive() {
		deathAnimDone = false;
		hp			= maxHp;
		dead 		= false;
		setAction(2);
		GameContext.gameState.entities.addObject(this);
		if(super.usesPartner) {
			GameContext.gameState.upperSprites.add(sprite);
		} else {
			GameContext.gameState.lowerSprites.add(sprite);
		}
	}

	/**
	 * time is compared with deathTime, which update takes from gameView.updateCount. A monster
	 * that died at 1000 returns false for 1599 and true for 1600.
	 */
	public final boolean respawn(int time) {
	    if (time - deathTime < 600) {
            return false;
        }
        // Fresh arrays drop any damage numbers still waiting to be shown.
        queueValues = new int[this.queueSize];
        queueFlags = new int[this.queueSize];
        queueHead = 0;
        queued = 0;
        overlay = null;
        deathAnimDone = false;
        hp = maxHp;
        dead = false;
        setAction(2);
        GameContext.gameState.entities.addObject(this);
        // The monster goes back to its home point. Unlike revive, this adds no sprite to a layer.
        super.setPosition(
                homeX,
                homeY);
		return true;
		
	}
	
	public final int getHp() {
		return hp;
	}
	
	public final int getMaxHp() {
		return maxHp;
	}
	
	public final void show() {
		hidden 	= false;
		GameContext.gameState.upperSprites.remove(headSprite);
	}
	
	/**
	 * Counts onEnter calls. At 300 a random line is chosen and the count restarts at a random 0 to
	 * 300, so the next line comes 0 to 300 calls later.
	 */
	private int talkTimer;
	public final void onEnter() {
		// The length check keeps a speechSet larger than the table from indexing past it.
		if(speechSet != 0 && speechSet - 1 < GameState.dialogueLines.length) {
			int lineSet = speechSet - 1;
			talkTimer++;
			if(talkTimer >= 300) {
				// Resetting bubbleTimer gives the new line its full display time in draw.
				bubbleTimer = 0;
				speech = GameState.dialogueLines[lineSet][GameContext.gameState.random(0,
				        GameState.dialogueLines[lineSet].length-1)];
				talkTimer = GameContext.gameState.random(0,300);
			}
		}
		return ;
	}
	
	/**
	 * Draws only the speech bubble. The box is the text width plus 6 wide and 19 high, centred on
	 * x and placed above the sprite's animation height.
	 */
	public final void draw(Graphics g) {
		if(hidden) {
			return;
		}
		if(speech != null) {
			int textWidth = GameContext.font.measureString(speech);
			bubbleTimer++;
			g.setColor(0xD7D1C0);
			g.fillRect(x - GameContext.gameState.gameView.cameraX - (textWidth >> 1) - 3, 
					y - sprite.getAnimation().getHeight() - GameContext.gameState.gameView.cameraY - 13 - 3 , textWidth+6, 19);
			g.setColor(0x000000);
			g.drawRect(x - GameContext.gameState.gameView.cameraX - (textWidth >> 1) - 3, 
					y - sprite.getAnimation().getHeight() - GameContext.gameState.gameView.cameraY - 13 - 3 , textWidth+6, 19);
			g.setColor(0x55524E);
			GameContext.font.drawAligned(g,speech, x - GameContext.gameState.gameView.cameraX, 
						y - sprite.getAnimation().getHeight() - GameContext.gameState.gameView.cameraY, 33);
		}
		// bubbleTimer only grows while a line is shown, so a line lasts 10 draws before it is
		// cleared.
		if(bubbleTimer >= 10) {
			speech = null;
		}
		return;
	}
	

	public void update() {
		// Animated monsters skip all of update, including death handling.
		if(animated) return;
		if(headSprite != null) {
			// The head sprite is taken out every frame and put back only when the conditions below
			// still hold, so it is never added twice.
			GameContext.gameState.upperSprites.remove(headSprite);
			// While a scene is playing the monster is forced visible, and no head sprite is shown.
			if(GameContext.gameState.gameView.scene != null 
				&& GameContext.gameState.gameView.scene.isFinished() == false) {
				hidden = false;
			} else {
				if(hidden
						&& solid == false
						&& flyer == false
						&& canMove == false) {
					headSprite.setPosition(
							x, 
							y - sprite.getAnimation().getHeight());
					GameContext.gameState.upperSprites.add(headSprite);
				}
			}
		}
		
		// Detects death on the first update after hp reaches zero; the death animation then plays
		// until handleAction sets deathAnimDone.
		if(dead == false && hp <= 0) {	
			// 死亡
			actionSequence = null;
			activeTask = null;
			dead  		= true;
			setAction(7);
			return;
		}
		
		if(dead) {
			if(deathAnimDone == false) {
				/**
				 * 死亡动画
				 */
				super.update();
				return;
			}else {
				/*** 死去的精灵相关增益 */
				if(isBoss) {
					// Boss死去，更新世界地图变量
					GameContext.gameState.variables.setValue("BOSSX", x);
					GameContext.gameState.variables.setValue("BOSSY", y);
					GameContext.gameState.entities.releaseInactive();
				}
				// Experience and money are scaled by the static factors on Player2.
				GameContext.gameState.hero.gainExp(expReward * Player2.initialFlagA);
				// Drops are allowed only while the player's level is at most 3 * multiplier + 3;
				// with multiplier 2, the level must be 9 or less.
				boolean canDrop = 3 * multiplier + 3 - GameContext.gameState.hero.level >= 0;
				// 按掉落概率发放
				if(GameContext.gameState.random(0,100) < moneyChance && canDrop) {
					GameContext.gameState.hero.addMoney(moneyDrop * Player2.initialFlagB);
					GameContext.gameState.itemQueue.enqueue(new MoneyPopup(GameContext.gameState.itemQueue, moneyDrop * Player2.initialFlagB));
				}
				// The bones roll happens only when the iron roll fails. Both need canDrop and
				// mission 3 done.
				if(GameContext.gameState.random(0,100) < 6 && canDrop && GameContext.missionTable.getMission(3).done) {
					GameContext.gameState.hero.addRefinedIron(1);
					GameContext.gameState.itemQueue.addMessage("精铁1个");
				}else{
				    if(GameContext.gameState.random(0,100) < 3 && canDrop && GameContext.missionTable.getMission(3).done) {
	                      GameContext.gameState.hero.dragonBones++;
	                      GameContext.gameState.itemQueue.addMessage("龙骨1个");
	                  }
			    }
				/**
				 *  Boss额外掉落物品
				 */
				int bossDrops[] = new int[]{95, 97, 99, 101, 103};
				// random includes its upper bound, so the last index is length - 1.
				int roll = GameContext.gameState.random(0, bossDrops.length - 1);
				if(isBoss && GameContext.gameState.random(0,100) < 3 && canDrop) {
					GameContext.gameState.hero.bag.addItem(GameContext.itemRegistry.getItem(bossDrops[roll]).copy(), 1);
					GameContext.gameState.itemQueue.addMessage(GameContext.itemRegistry.getItem(bossDrops[roll])
							.getName() + "1个");
				} else if(isBoss && GameContext.gameState.random(0,100) < 1 && canDrop) {
					GameContext.gameState.hero.bag.addItem(GameContext.itemRegistry.getItem(bossDrops[roll]+1).copy(), 1);
					GameContext.gameState.itemQueue.addMessage(GameContext.itemRegistry.getItem(bossDrops[roll]+1).getName() + "1个");
				}
				
				/**
				 * 掉落 
				 */
				for(int i=0; i<drops.length; i++) {
					ActionStep drop = drops[i];
					drop.apply(new Position(sprite.posX, sprite.posY));
				}
				
				GameContext.gameState.entities.removeObject(name);
				if(super.usesPartner) {
					scene.upperSprites.remove(sprite);
				} else {
					scene.lowerSprites.remove(sprite);
				}
				// A monster that is not fixed is kept in the cache with its death time, so respawn
				// can bring it back. A fixed one releases its animation layer and evicts its frame
				// images.
				if(super.fixed == false) {
					deathTime = GameContext.gameState.gameView.updateCount;
					GameContext.gameState.cache.put(name, this);
				} else {
					short[] frames = sprite.getAnimation().layer.frameIds;
					GameContext.animations.releaseLayer(sprite.getAnimation().layer);
					GameContext.imageCache.evictAll(frames);
				}
				/** 执行死亡技能页 */
				if(skills[1] != null) {
					// The death page is run once and reset. If it then reports unfinished, it
					// becomes the view's scene to continue.
					skills[1].run();
					skills[1].reset();
					if(skills[1].isFinished() == false) {
						GameContext.gameState.gameView.scene = skills[1];
					}
				}
				return;
			}
		}
		// Only living monsters reach the normal movement update and the overlay attach.
		super.update();
		
		if(overlay != null && overlay.visible) {
			overlay.onAttach(this);
		}
	}
	
	/** AI hook, run by MovingEntity.update before the walking step. */
	protected void chooseMoveState() {
		if(dead) {
			return;
		}
		
		/**
		 * 等待招式放完 
		 */
		if(currentAnim == null) {
			return;
		}
		// While hurt or attacking, no new state is chosen and no task runs until handleAction returns
		// the monster to walking.
		if(currentAnim.kind == 4
			|| currentAnim.kind == 5) {
			return;
		}
		
		if(actionSequence == null || (actionSequence != null 
				&& actionSequence.isDone())) {
			if(activeTask == null && busy == false) {
				chooseState();
				return;
			}
		}
		if(busy == false && GameContext.gameState.gameView.frozen == false) {
			runTask();
		}
	}
	

	/**
	 * Removing first means the sprite is never in a layer twice. A locked monster is only removed,
	 * not re-added.
	 */
	public void addToLayers() { // 重新放入所在层
		if(sprite == null) {
            return;
        }
		if(!sprite.active) {
            sprite.active = true;
        }
		if (super.usesPartner)
			scene.upperSprites.remove(sprite);
		else
			scene.lowerSprites.remove(sprite);
		sprite.setPosition(x, y);
		if (!locked) {
		    if (super.usesPartner)
                scene.upperSprites.add(sprite);
            else
                scene.lowerSprites.add(sprite);
		}
	}

	public final void removeFromLayers() {
		if(sprite == null) {
            return;
        }
		if(super.usesPartner)
			scene.upperSprites.remove(sprite);
		else
			scene.lowerSprites.remove(sprite);
	}
	
	/**
	 * 判断x,y坐标与Monster宽高数据是否某区域相交
	 * @param x
	 * @param y
	 * @return
	 */
	public final boolean containsPoint(int x, int y) {
	    // A box with both width and height 0 matches every point.
	    if(hitW == hitH && hitW == 0) {
            return true;
        }
        if(x >= hitX && x <= hitX +hitW) {
            if(y >= hitY && y <= hitY + hitH) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * 读取精灵
	 * @param file精灵路径
	 */
	void loadConfig(String file) {
		this.configFile = file;
		DataInputStream in = null;
		try {
			in = EntityList.openResource(file);
			spawnId 	= in.readShort();
			// A string is read here only to skip it.
			in.readUTF();
			standAnim 	= SceneElement.read(in);
			walkAnim 	= SceneElement.read(in);
			hurtAnim 	= SceneElement.read(in);
			attackAnim  = SceneElement.read(in);
			deathAnim 	= SceneElement.read(in);
			// These kind codes match the ones setAction switches on. chooseMoveState and
			// handleAction test kinds 4 and 5.
			if(standAnim != null) standAnim.kind = 1;
			if(hurtAnim != null) hurtAnim.kind = 4;
			if(attackAnim != null) attackAnim.kind = 5;
			if(walkAnim != null) walkAnim.kind = 2;
			if(deathAnim != null) deathAnim.kind = 7;
			// If this block fails, the hit box fields keep their current values, which are 0 for a
			// new monster. In that case containsPoint matches any point.
			try {
                hitX = in.readShort();
                hitY = in.readShort();
                hitW = in.readShort();
                hitH = in.readShort();
            } catch(Exception e) {
                e.printStackTrace();
            }
            try {
                expReward = in.readShort();
                moneyChance = in.read();
                moneyDrop = in.readShort();

                // One byte and one short are read and dropped.
                in.read();
                in.readShort();
                level = in.readByte();
                speechSet = in.readByte();
                waiting = in.readBoolean();
                isBoss = in.readBoolean();
                ignoreBlocking = in.readBoolean();
                active = in.readBoolean();
                usesPartner = in.readBoolean();
                hasSpecial  = in.readBoolean();
                // specialAnim exists only when hasSpecial is set. hasSpecial also makes
                // drawDamageNumbers draw at the monster's y instead of above the sprite.
                if(hasSpecial) {
                    specialAnim = SceneElement.read(in);
                    if(specialAnim != null) specialAnim.kind = 3;
                }
                short count = in.readShort();
                drops = new ActionStep[count];
                for(int i=0; i<count; i++) {
                    drops[i] = new ActionStep();
                    drops[i].read(in);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
			//////////////////  状态 ////////////////
			/** 行为数量 */
			short count = in.readShort();
			states = new EventScript[count];
			for(int i=0; i<count; i++) {
				EventScript script = new EventScript();
				script.owner = this;
				// read returns -1 at the end of the stream. That makes the array size negative,
				// and the outer catch ends loading.
				int conditionCount = in.read();
				script.conditions = new Condition2[conditionCount];
				for(int j=0; j<conditionCount; j++) {
					int kind = in.read();
					Condition2 condition = EventScript.createCondition(kind);
					condition.target = script.owner;
					condition.readParams(in);
					script.conditions[j] = condition;
				}
				int action_count = in.read();
				ScriptAction[] actions = new ScriptAction[action_count];
				script.actions = actions;
				for(int j=0; j<action_count; j++) {
					int kind = in.read();
					// 构建执行策略，并解析参数
					ScriptAction action = null;
					switch(kind) {
						case 0: action = new ResetOnlyLoader();break;
						case 1: action = new CdTaskLoader();break;
						case 6: action = new SkillAction();break;
						case 9: action = new RandomSpawnAction();break;
						case 8: action = new SavedValue();break;
						case 22: action = new NpcHideAction();break;
						case 10: action = new SetModeAction();break;
						case 11: action = new RoleTable();break;
						case 12: action = new RoleSpawner();break;
						case 14: action = new CloseSceneAction();break;
						case 25: action = new PageLoader();break;
						case 17: action = new AutoMoveAction();break;
						case 18: action = new LinkAction();break;
						case 19: action = new ObjectInitializer();break;
						case 20: action = new MoveAction();break;
                        case 21: action = new NavigateStep();break;
						case 23: action = new PositionEffect();break;
						case 24: action = new MusicTrack();break;
						case 26: action = new SetFlagAction();break;
					}
					// The owner is set before readParams, so parameter reading can already refer
					// to the monster.
					action.target = script.owner;
					action.readParams(in);
					script.actions[j] = action;
				}
				states[i] = script;
			}
			// 读取本精灵基本数值
			readStats(in);
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
			try {
				// If opening failed, in is still null. This close then throws, and the empty catch
				// takes it.
				in.close();
			} catch(Exception ex) {
			}
		}
		
		if(active == false) {
			headSprite = new Sprite(GameContext.animations.loadAnimation(1, 3));
		}
		// The random start count spreads out the first speech lines of monsters that load
		// together.
		talkTimer = GameContext.gameState.random(0, 299);
		applyLevelStats();
	}
	
	/**
	 * The stats block is a count followed by kind and value pairs. Kind 3 is read and ignored.
	 */
	private void readStats(DataInputStream in) throws IOException {
		short count = in.readShort();
		for(int i=0; i<count; i++) {
			short kind = in.readShort();
			switch(kind) {
				case 0: maxHp = hp = in.readShort();break;
				case 1: defense = in.readShort();break;
				case 2: attack = in.readShort();break;
				case 3: in.readShort();break;
				case 4: elementType = in.readShort();break;
			}
		}
	}
	
	/**
	 * 根据条件状态，选择执行状态。
	 */
	private void chooseState() {
		// Inactive monsters never start a state.
		if(active == false) return;
		/**
		 * 当前任务未完成时不重新选择。
		 */
		if(activeTask != null) {
			if(activeTask.finished == false) {
				return;
			}
		}
		// States are tried in order and the first whose conditions all pass wins, so earlier
		// states take priority; a state with no conditions always matches. A config that failed
		// in the state block leaves the states after the last whole one null; they end the list.
		for(int s=0; s<states.length && states[s] != null; s++) {
			EventScript state = states[s];
			boolean match = true;
			for(int i=0; i<state.conditions.length; i++) {
				Condition2 condition = state.conditions[i];
				// 判断条件是否符合
				if(condition.evaluate() == false) {
					match = false;
					break;
				}
			}
			if(match == false)
				continue;
			// 当全部条件满足时，执行该行动
			actionSequence = new StepSequence(state.actions);
			// Starting a new sequence stops the current sprite animation.
			sprite.stop();
			return;
		}
	}
	
	/**
	 * Each of these movers replaces any current task with a Ghost bound to this monster. It sets
	 * the stand animation and applies the task once at once. The hero's position is captured only
	 * at call time.
	 */
	public final void chasePlayer() {
		Ghost ghost = new Ghost(GameContext.gameState.hero.x, GameContext.gameState.hero.y);
		activeTask = ghost;
		ghost.target = this;
		setAction(1);
		refreshSprite();
		activeTask.apply();
	}
	
	public final void setTarget(int x, int y) {
		Ghost ghost = new Ghost(x, y);
		activeTask = ghost;
		ghost.target = this;
		setAction(1);
		refreshSprite();
		activeTask.apply();
	}
	
	public final void moveInDirection(boolean pos, int dir) {
		Ghost ghost = new Ghost(pos, dir);
		activeTask = ghost;
		ghost.target = this;
		setAction(1);
		refreshSprite();
		activeTask.apply();
	}
	
	public final void moveTo(int x,int y, int rate) {
		Ghost ghost = new Ghost(x,y, -1);
		activeTask = ghost;
		ghost.target = this;
		setAction(1);
		refreshSprite();
		activeTask.apply();
	}
	
	/**
	 * Unlike the movers above, this neither changes the animation nor applies the task.
	 */
	public final void startStay(int t) {
		StayAt stayAt = new StayAt(t);
		activeTask = stayAt;
		stayAt.target = this;
	}
	
	/**
	 * 设置附加在Monster身上的效果，已有可见效果时不替换
	 * @param element
	 */
	public final void setOverlay(Element element) {
		if(element != null
				&& (overlay == null
					|| overlay.visible == false)) {
			overlay = element;
		}
	}
	
	public final void drawOverlay(Graphics g) {
		if(overlay != null
				&& overlay.visible) {
			overlay.paint(g, this);
		}
	}
	
	/**
	 * Sets currentAnim directly, so unlike setAction it skips the active check and the frameIndex
	 * reset. Facing ties go to the vertical code. A monster at (100,50) with the hero at (60,40)
	 * has dx 40 greater than dy 10, so it faces 2.
	 */
	public final void playAttack(SceneElement anim, Element hitEffect, boolean attacksPlayer, int attackPercent, int time) {
		this.attackPercent = attackPercent;
		attacksOnHit = attacksPlayer;
		sprite.stop();
		effect = hitEffect;
		actionKind = anim.kind;
		currentAnim = anim;
		TimeoutState state = new TimeoutState(time);
		activeTask = state;
		state.target = this;
		// 朝向玩家
		int xx 		= state.target.x;
		int yy 		= state.target.y;
		int px = GameContext.gameState.hero.x;
		int py = GameContext.gameState.hero.y;
		int dirX = xx > px ? 2 : 3;
		int dirY = yy > py ? 0 : 1;
		int facing 	= dirY;
		if(Math.abs(xx - px) > Math.abs(yy - py)) {
			facing = dirX;
		}
		state.target.setDirection(facing);
		refreshSprite();
	}
	
	/**
	 * Returns false while the death animation is being closed, while animated, or while frames
	 * remain. Otherwise it returns true and, if there is a task, sends it event 1.
	 */
	public final boolean handleAction() {
		// Marking the death animation done lets the next update pay out the rewards and remove the
		// monster.
		if(hp <= 0 && actionKind == 7) {
			deathAnimDone = true;
			return false;
		}
		if(animated) {
			if(listener != null) {
				listener.onEvent(expReward,state,this);
			}
			sprite.start();
			return false;
		}
		// Hurt and attack animations end by going back to walking and dropping the task.
		if(currentAnim.kind == 4
				|| currentAnim.kind == 5) {
			setAction(2);
			activeTask = null;
		}
		// Kind 0 animations are stepped through one frame per call, using stepCount for the
		// current facing.
		if(currentAnim.kind == 0) {
			int count 	= currentAnim.stepCount(state);
			/**
			 * 还可以执行动画。
			 */
			if(frameIndex+1 < count) {
				frameIndex++;
				refreshSprite();
				return false;
			}
			if(activeTask != null) {
				activeTask.onEvent(1, 0, null);
				return true;
			}
		}
		if(activeTask != null) {
			activeTask.onEvent(1, 0, null);
			return true;
		}
		return true;
	}
	
	public final void setPaused(boolean flag) {
		this.paused = flag;
	}
	
	public final boolean isLocked() {
		return locked;
	}
	
	/**
	 * Only the lower layer is touched. A locked monster is taken out of it, and addToLayers then
	 * keeps it out.
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
		// Unlocking removes before adding so the sprite is never in the layer twice.
		if(locked) {
			GameContext.gameState.lowerSprites.remove(sprite);
		} else {
			GameContext.gameState.lowerSprites.remove(sprite);
			GameContext.gameState.lowerSprites.add(sprite);
		}
	}
	
	/**
	 * Stops at the first null state, the same way chooseState does.
	 */
	public final void resetStates() {
		for(int i=0;i<states.length && states[i] != null;i++){
			EventScript state = states[i];
			ScriptAction actions[] = state.actions;
			for(int j=0;j<actions.length;j++){
				actions[j].reset();
			}
		}
	}
	
	public final void takeDamage(final GameObject other) {
		if(active == false) {
			return;
		}
		if(paused) {
			return;
		}
		// The combo count grows while hits land within 2500 ms of each other and resets to 0 after
		// a longer gap; the first hit sets lastHitTime and counts once.
		if(lastHitTime == 0L) {
			lastHitTime = System.currentTimeMillis();
			hitCount++;

			GameContext.gameState.hero.comboCount++;
		} else {
			if(System.currentTimeMillis() - lastHitTime < 2500L) {
				lastHitTime = System.currentTimeMillis();
				GameContext.gameState.hero.comboCount++;
			} else {
				// 超出最小的连击时间 - 连击清空
				lastHitTime = System.currentTimeMillis();
				GameContext.gameState.hero.comboCount = 0;
			}
		}
		if(invincible == false) {
			super.takeDamage(other);
		}
		// Bit 31 of the attack value flags a critical hit, and the low 24 bits hold the attack.
		int attackValue = other.getAttackValue();
		if(attackValue == 0) {
			pushValue(0);
			return;
		}
		// 是否暴击
		boolean critical = ((attackValue << 1) >>> 1) != attackValue;
		/** 真实攻击力 */
		int rawAttack = attackValue & 0xffffff;
		// 基本伤害
		int atk = rawAttack - (defense>>1);
		atk += atk * GameContext.gameState.random(-50, 50) / 500;
		// A negative result becomes 1, but a result of exactly 0 is kept and shows as the
		// zero-damage image in drawDamageNumbers.
		if(atk < 0) atk = 1;
		/** 武器属性不符时伤害降为3/10 */
        // The hero's weapon counts for his summons too, so the attacker is not cast to the hero.
        if(elementType != 0 && GameContext.gameState.hero.equipSlots[0] != null && GameContext.gameState.hero.equipSlots[0].id != elementType) {
            // For example, 50 damage becomes 15.
            atk = atk * 3 / 10;
        }
		if(critical) {
            // A critical hit adds half the damage plus the hero's crit percent of it. 40 with crit
            // 20 gives 40+20+8=68.
            atk = atk + (atk >> 1) + atk * GameContext.gameState.hero.calcCritValue() / 100;
            // The pushed value keeps bit 31 set so drawDamageNumbers picks the critical frame table, since any
            // negative value counts as critical there.
            pushValue(atk | -1 << 31);
        }
		else {
            pushValue(atk);
        }
		// hp can go below zero. Death is then handled below, or by the next update.
		hp -= atk;
		// Only ordinary monsters are interrupted into the hurt animation; invulnerable ones or
		// ones on the upper sprite layer keep their current task unless killed.
		if(invincible == false && usesPartner == false) {
			activeTask 	= null;
			actionSequence = null;
			if(hp <= 0) {
				dead = true;
				setAction(7);
                return;
			}
			// If the attacker's attackTarget reports true, the hurt animation is not started.
			if(other.attackTarget(this)) {
				return;
			}
			if(actionKind == 5) {
				setAction(5);
			}
			setAction(4);
		} else {
			if(hp <= 0) {
				actionSequence = null;
				activeTask 	= null;
				dead = true;
				setAction(7);
                return;
			}
		}
	}

	/**
	 * boostPercent raises the step with integer division. A step of 4 with 50 percent gives 6, and
	 * with 25 percent gives 5.
	 */
	public final int getStepY() {
		if(boostPercent == 0) {
			return super.getStepY();
		}
		return super.getStepY() + super.getStepY() * boostPercent/100;
	}

	public final int getStepX() {
		if(boostPercent == 0) {
			return super.getStepX();
		}		
		return super.getStepX() + super.getStepX() * boostPercent/100;
	}

	/**
	 * Only the hero is affected. The copied effect is applied unless it is a NullEffect.
	 */
	public final boolean attackTarget(GameObject other) {
		if(other != GameContext.gameState.hero) {
			return false;
		}
		if(attacksOnHit) {
			((Player2)other).setAction(5);
			return true;
		} else {
			if(effect != null
					&& effect instanceof NullEffect == false) {
				((Player2)other).useItem(effect.copy());
			}
		}
		return false;
	}

	/**
	 * @param idx 技能索引
	 * @return 技能页 */
	public ScenePlayer getSkill(int idx) {
		return skills[idx];
	}

	/**
	 * The queue is a ring that holds queued entries from queueHead. Each draw adds one to an
	 * entry's age, which lifts it by 5 pixels per age through yOffsets. The anchor 17 is
	 * TOP|HCENTER.
	 */
	public final void drawDamageNumbers(Graphics g) {
		if(dead) {
			return;
		}
		for(int i=queueHead; i<queueHead+queued; i++) {
			/** 漂浮数字 */
			int v = queueValues[i%queueSize];
			// queueFlags indexes the frame tables, so every age must stay below 6 while drawn; the
			// while loop below pops entries once their age reaches yOffsets.length.
			int frame = v < 0 ? critFrames[queueFlags[i%queueSize]] - 1 : normalFrames[queueFlags[i%queueSize]] - 1;
			int ht = sprite.getAnimation().getHeight();
			if(hasSpecial) ht = 0;
			/** 伤害为0时显示图片 */
			if(v == 0) {
				Image image = GameContext.imageCache.getImageById(280);
				g.drawImage(image, x - GameContext.gameState.gameView.cameraX, y - ht + yOffsets[queueFlags[i%queueSize]] - GameContext.gameState.gameView.cameraY, 17);
				queueFlags[i%queueSize] ++;
				continue;
			}
			/** 显示数字 */
			Image image = GameContext.gameState.gameView.images[frame];
			// Only the low 16 bits are shown. A critical 68 with bit 31 set shows 68, and 70000
			// would show 4464.
			int value = v & -1>>>16;
			Gfx.drawNumber(g, image, value, x - GameContext.gameState.gameView.cameraX, y - ht + yOffsets[queueFlags[i%queueSize]] - GameContext.gameState.gameView.cameraY, 17);
			queueFlags[i%queueSize] ++;
		}
		// Pops expired entries from the head; this relies on popValue advancing queueHead and on
		// queueFlags[queueHead] staying readable when the queue is empty.
		while(queueFlags[queueHead] >= yOffsets.length) {
			popValue();
		}
	}

	/**
	 * There is no bounds check on idx. Setting index 2 also takes the current position as the home
	 * point and resets that page.
	 */
	public final void setSkills(ScenePlayer skill, int idx) {
		skills[idx] = skill;
		/** 索引2的技能页记录当前位置为出生点 */
		if(idx == 2) {
			homeX = (short)x;
			homeY = (short)y;
			skills[idx].reset();
		}
	}
		
	/** 存储精灵状态  */
	public void save(DataOutputStream out) {
	    try {
            out.writeShort(1);
            out.writeBoolean(super.fixed);
            out.writeBoolean(super.solid);
            out.writeBoolean(super.flyer);
            out.writeUTF(configFile);
            out.writeByte(skills.length);
            for(int i=0; i<skills.length; i++) {
                if(skills[i] != null) {
                    out.writeUTF(skills[i].path);
                }
                else {
                    out.writeUTF("");
                }
            }
            out.writeByte(drops.length);
            for(int i=0; i<drops.length; i++) {
                ActionStep drop = drops[i];
                try
                {
                    // A drop that fails to write is skipped, but the count written above still
                    // includes it.
                    out.writeShort(drop.itemId);
                    out.writeShort(drop.count);
                    out.writeShort(drop.chance);
                }
                catch(Exception exception) { }
            }
            out.writeUTF(name);
            // An inactive monster with no index-2 page saves where it stands now. Any other
            // monster saves its home point.
            if(!active && skills[2] == null) {
                out.writeShort(x);
                out.writeShort(y);
            } else {
                out.writeShort(homeX);
                out.writeShort(homeY);
            }
            out.write(state);
            out.writeByte(multiplier);
            out.writeByte(level);
            out.writeByte(speechSet);
            out.writeBoolean(isBoss);
            out.writeBoolean(super.animated);
            if(super.animated) {
                out.writeShort(sprite.getAnimation().layer.fileId);
                out.writeShort(sprite.getAnimation().action);
            }
        }
	    catch(Exception e) {
            e.printStackTrace();
        }
	}
	

	public final void setName(String name) {
		super.setName(name);
	}
	
	/**
	 * Reads the record written by save, starting after its leading short. loadConfig runs first,
	 * and the saved fields then replace what it set. applyLevelStats runs only after the saved
	 * multiplier and level are back, so hp ends full.
	 */
	public void load(DataInputStream in) {
		try {
            super.fixed  = in.readBoolean();
            super.solid = in.readBoolean();
            super.flyer   = in.readBoolean();
            configFile = in.readUTF();
            loadConfig(configFile);
            initialize();
            byte skillCount  = in.readByte();
            skills   = new ScenePlayer[skillCount];
            for(int i=0; i<skills.length; i++) {
                String skillName = in.readUTF();
                if(skillName.length() > 0) {
                    skills[i]  = new ScenePlayer(skillName);
                }
            }
            drops  = new ActionStep[in.read()];
            for(int i = 0; i < drops.length; i++) {
                drops[i]  = new ActionStep();
                drops[i].read(in);
            }
            name = in.readUTF();
            x  = in.readShort();
            y  = in.readShort();
            // The saved position becomes the new home point.
            homeX = (short)x;
            homeY = (short)y;
            setDirection(in.read() & 0xff);
            multiplier = in.readByte();
            level  = in.readByte();
            speechSet  = in.readByte();
            isBoss = in.readBoolean();
            setAction(2);
            super.animated = in.readBoolean();
            if(super.animated) {
                // The normal sprite and animation are kept so the saved fixed animation can be shown
                // in their place.
                backupSprite = sprite;
                backupAnim = currentAnim;
                short fileId = in.readShort();
                short action = in.readShort();
                Animation anim = GameContext.animations.loadAnimation(fileId, action);
                Sprite sprite = new Sprite(anim);
                anim.owner = sprite;
                this.sprite = sprite;
            }
            super.setPosition(x, y);
            applyLevelStats();
            super.setName(name);
        } catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	
	
	public int getAttackValue() {
		// random never returns below 0 here, so this branch always returns the uncritical
		// value.
		if(GameContext.gameState.random(0, 100) >= 0) {
			// For example, attack 50 with attackPercent 20 returns 50+10=60.
			return attack + attack * attackPercent / 100;
		}
		return (attack + attack * attackPercent / 100) | (1 << 31);
	}

	/**
	 * -1 means no direction is saved. pushDirection saves only once, and further pushes are
	 * ignored until popDirection clears the saved values.
	 */
	private int backupDir = -1;
	private int backupKind = -1;
	
	/**
	 * The saved facing and kind are restored by popDirection. Direction codes are paired 0 with 1
	 * and 2 with 3, and the monster takes the other code of the hero's pair.
	 */
	public void pushDirection() {
		if(backupDir >= 0) return;
		backupDir 	= state;
		backupKind 	= actionKind;
		setAction(2);
		if(GameContext.gameState.hero.state == 1 
				|| GameContext.gameState.hero.state == 3) {
			setDirection(GameContext.gameState.hero.state - 1);
		} else {
			setDirection(GameContext.gameState.hero.state + 1);
		}
	}
	
	public void popDirection() {
		if(backupDir < 0) return;
		// The kind is restored before the direction, so the saved direction is what remains set
		// afterwards.
		setAction(backupKind);
		setDirection(backupDir);
		backupDir 	= -1;
		backupKind 	= -1;
	}
}
