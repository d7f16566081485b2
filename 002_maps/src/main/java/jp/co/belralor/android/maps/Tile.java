package jp.co.belralor.android.maps;

/**
 * タイル
 *
 */
public class Tile {

	/**
	 * タイルのX番号
	 */
	public int x;

	/**
	 * タイルのY番号(北から数える)
	 */
	public int y;

	/**
	 * タイルのズームレベル
	 */
	public int z;

	/**
	 * コンストラクター
	 * @param x X番号
	 * @param y Y番号
	 * @param z ズームレベル
	 */
	public Tile(int x, int y, int z) {

		this.x = x;

		this.y = y;

		this.z = z;

	}

}
