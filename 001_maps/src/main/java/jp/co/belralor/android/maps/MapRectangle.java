/*
 * Keeps the map view size, the number of 256-pixel tiles needed each way and a padded area around
 * the view. All of these are static fields shared by every caller. setSize must run before the
 * getters mean anything; until then every value is zero and isSet reports false.
 */
package jp.co.belralor.android.maps;

/**
 * タイルを取得するのに必要な矩形の情報を担当します。
 * */
public class MapRectangle {
	private static int mapWidth = 0;
	private static int mapHeight = 0;
	private static int tileCountX;
	private static int tileCountY;
	private static int minX;
	private static int maxX;
	private static int minY;
	private static int maxY;

	private MapRectangle() {
	};

	/**
	 * Reports false only while all eight values are zero. Even setSize(0, 0) makes both tile
	 * counts 3, so afterwards this returns true.
	 */
	static boolean isSet() {
		if ((mapWidth == 0) && (mapHeight == 0) && (tileCountX == 0)
				&& (tileCountY == 0) && (minX == 0) && (maxX == 0)
				&& (minY == 0) && (maxY == 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * マップ領域の大きさを設定します。
	 * 
	 * @param width
	 *            マップ領域の幅
	 * @param height
	 *            マップ領域の高さ
	 */
	static void setSize(int width, int height) {
		mapWidth = width;
		mapHeight = height;
		// Example: width 480 gives 992 / 256 = 3, plus 1 = 4, which is even and becomes 5.
		tileCountX = (width + 512) / 256 + 1; // 必要な横のタイル数、偶数の場合は＋1する
		if (tileCountX % 2 == 0) {
			tileCountX++;
		}
		tileCountY = (height + 512) / 256 + 1; // 必要な縦のタイル数、偶数の場合は＋1する
		if (tileCountY % 2 == 0) {
			tileCountY++;
		}

		// Padding starts at 20% of the side and is widened until the padded span covers every tile
		// column. Example: width 480 gives padding 96, but 672 < 1280, so padding becomes 400,
		// minX -400 and maxX 880.
		int paddingX = (int) (width * 0.2);
		if (width + paddingX * 2 < 256 * tileCountX) {
			paddingX = (256 * tileCountX - width) / 2;
		}

		int paddingY = (int) (height * 0.2);
		if (height + paddingY * 2 < 256 * tileCountY) {
			paddingY = (256 * tileCountY - height) / 2;
		}

		minX = -paddingX;
		maxX = width + paddingX;
		minY = -paddingY;
		maxY = height + paddingY;

	}

	static int getWidth() {
		return mapWidth;
	}

	static int getHeight() {
		return mapHeight;
	}

	/**
	 * Xの方向に必要なタイル数を返します。
	 * 
	 * @return 横のタイル数
	 */
	static int getTileCountX() {
		return tileCountX;
	}

	/**
	 * Yの方向に必要なタイル数を返します。
	 * 
	 * @return 縦のタイル数
	 */
	static int getTileCountY() {
		return tileCountY;
	}

	static int getMinX() {
		return minX;
	}

	static int getMaxX() {
		return maxX;
	}

	static int getMinY() {
		return minY;
	}

	static int getMaxY() {
		return maxY;
	}

}
