/*
 * A script action that spawns copies of monster roles around its target. readParams reads role ids
 * and offsets and builds one template Monster per role. apply creates fresh Monsters at the
 * target's position plus each offset, copies the target's multiplier, and adds them to the game
 * entities. reset releases each template's animation layer and cached frame images and resets its
 * states.
 */
package unnamed;

import java.io.DataInputStream;

public final class RoleSpawner extends ScriptAction {
	private int spawned;
	private int[] roleIds;
	// 角色初始位置，相对目标点的偏移
	private int[] offsetX;
	private int[] offsetY;
	private Monster[] roles;

	public final void readParams(DataInputStream in) {
		try {
			byte i, n = in.readByte();
			roleIds = new int[n];
			offsetX = new int[n];
			offsetY = new int[n];
			for (i = 0; i < n; i++) {
				// id从0开始而文件名是从1
				roleIds[i] = in.readShort() + 1;
				offsetX[i] = in.readShort();
				offsetY[i] = in.readShort();
			}
			roles = new Monster[n];
			for (i = 0; i < roleIds.length; i++) {
				roles[i] = new Monster("role" + roleIds[i] + ".dat");
			}
		} catch (Exception e) {
		}
	}

	public final void apply() {
		// 生成角色
		for (int i = 0; i < roleIds.length; i++) {
			Monster monster = new Monster("role" + roleIds[i] + ".dat");
			monster.multiplier = target.multiplier;
			monster.applyLevelStats();
			// The random prefix plus the running spawned count give each spawn from this spawner a
			// distinct name across repeated apply calls.
			monster.setName(GameContext.gameState.random(0, 1000000) + "分身"
					+ spawned);
			monster.setPosition(target.x + offsetX[i], target.y + offsetY[i]);
			// The home point is the spawn point, narrowed to short.
			monster.homeX = (short) (target.x + offsetX[i]);
			monster.homeY = (short) (target.y + offsetY[i]);
			monster.active = monster.moving = true;
			GameContext.gameState.entities.addObject(monster);
			spawned++;
		}
	}

	public final void reset() {
		// 释放图片
		for (int i = 0; i < roles.length; i++) {
			short[] keys = roles[i].sprite.getAnimation().layer.frameIds;
			GameContext.animations
					.releaseLayer(roles[i].sprite.getAnimation().layer);
			GameContext.imageCache.evictAll(keys);
			roles[i].resetStates();
		}
	}
}
