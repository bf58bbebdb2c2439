/*
 * The base type for scene data read from a stream. The static read takes a kind byte, where a
 * negative value means no element, creates subclass 0 or 1, and lets it read its own fields.
 * Subclasses provide per-direction step counts, tile creation and sprite updates.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//关卡构成元素抽象
public abstract class SceneElement {
	public int kind;
	public SceneElement(){
		this.kind = 0;
	}

	abstract void readFrom(DataInputStream dataInputStream) throws IOException;

	abstract void apply(Sprite sprite, int direction, int step);

	abstract Sprite createTile(int direction, int step);

	abstract int stepCount(int direction);

	public boolean isActive() {
		return true;
	}

	//基于流创建场景元素
	public static SceneElement read(DataInputStream stream) throws IOException {
		byte kind = stream.readByte();
		SceneElement element = null;
		if (kind < 0) {
			return null;
		}
		switch (kind){
			case 0 : element = new RouteData();
				break;
			case 1 : element = new SpriteSet();
				break;
			default : break;
		}
		element.readFrom(stream);
		return element;
	}
}
