/*
 * Holds the shared resource pack and creates a ScenePlayer for a named resource.
 */
package unnamed;

public final class FileStore {
	public static ResourcePack resourceArchive = new ResourcePack("/out.idx",
			"/out.pkg");

	public static ScenePlayer openResource(String resourceName) {
		return new ScenePlayer(resourceName);
	}
}
