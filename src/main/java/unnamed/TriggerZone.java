/*
 * Condition that holds when the target is within a quarter tile of the point (x,y) on both axes;
 * the point is read from the script stream.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 触发区域
 *	参数:
 *	0 short	x
 *	1 short	y
 */
public final class TriggerZone extends Condition2{
	private int x, y;
	/**
	 * 从字节流加载触发条件
	 * @param in
	 */
	public final void readParams(DataInputStream in){
		try{
			x = in.readShort();
			y = in.readShort();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final boolean evaluate(){
		//判断与目标触发点距离
		if(Math.abs(target.x - x) < GameContext.gameState.map.tileSize >> 2
				&&
		   Math.abs(target.y - y) < GameContext.gameState.map.tileSize >> 2){
			return true;
		}
		return false;
	}
}
