/**
 * Holds per-game map state and loads a level's map data as byte arrays from the resource path
 * "map/" followed by the level index, through the loader created in the constructor.
 */
public final class GameMap {

	boolean enabled;
	public ResourceLoader resourceLoader;
	TangramGame game;
	public boolean complete;
	public int[] tiles;
	public int levelIndex;
	public int[][] grid;

	public GameMap(TangramGame game) {
		this.enabled = true;
		this.game = game;
		if (this.resourceLoader == null) {
			this.resourceLoader = new ResourceLoader(this);
		}
	}

	public byte[][] loadMap(int levelIndex) {
		return this.resourceLoader.loadByteArrays(new StringBuffer().append("map/").append(levelIndex).toString());
	}
}
