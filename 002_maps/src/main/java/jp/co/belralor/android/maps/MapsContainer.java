package jp.co.belralor.android.maps;

import java.util.ArrayList;

public class MapsContainer {

	/**
	 * 地図
	 */
	private ArrayList<Map> mMaps = new ArrayList<Map>();

	/**
	 * 最小ズーム
	 */

	private float mMinZoom;

	/**
	 * 最大ズーム
	 */

	private float mMaxZoom;
	
	/**
	 * タイルの幅
	 */
	private int mTileLength;
	
	/**
	 * 地図が投影された直角座標上の最大矩形
	 */
	private ProjectedRect mProjectedRect;
	
	private float mTileCoe;


	/**
	 * @return the maps
	 */

	public ArrayList<Map> getMaps() {

		return mMaps;

	}

	/**
	 * @param maps
	 *            the maps to set
	 */

	public void setMaps(ArrayList<Map> maps) {

		mMaps = maps;

	}

	/**
	 * マップを追加
	 * @param index インデックス
	 * @param map 地図
	 */
	public void addMap(int index, Map map) {

		// All maps here must share one tile length and one projected rectangle. The first map
		// added sets both values, and a later mismatch throws.
		if ((mMaps.size() > 0) && 
			(mTileLength != map.getTileLength() || !mProjectedRect.equals(map.getProjectedRect()))) {
			
			throw new RuntimeException("タイルの仕様が違います。");
			
		}
		
		mMaps.add(index, map);
		
		mTileLength = map.getTileLength();
		
		mProjectedRect = map.getProjectedRect();
		
	}

	/**
	 * マップを末尾に追加
	 * 
	 * @param map
	 *            マップ
	 */

	public void addMap(Map map) {

		addMap(mMaps.size(), map);

	}

	/**
	 * マップを全て削除してから、マップを追加
	 * 
	 * @param map
	 *            マップ
	 */

	public void setMap(Map map) {

		// まず全て削除

		removeAllMaps();

		// 追加

		addMap(map);

		// 最大最小の更新

		mMinZoom = map.getMinZoom();

		mMaxZoom = map.getMaxZoom();

	}

	/**
	 * マップを削除
	 * 
	 * @param map
	 *            マップ
	 */

	public void removeMap(Map map) {

		mMaps.remove(map);

	}

	/**
	 * マップを削除
	 * 
	 * @param index
	 *            インデックス
	 */

	public void removeMap(int index) {

		mMaps.remove(index);

	}

	/**
	 * マップを全て削除
	 */

	public void removeAllMaps() {

		mMaps.clear();

		// Zoom limits are set again only by setMap; addMap alone leaves them at 0.
		mMinZoom = 0.0F;

		mMaxZoom = 0.0F;
		
		mTileLength = 256;

	}

	/**
	 * 最小ズーム
	 * 
	 * @return 最小ズーム
	 */

	public float getMinZoom() {
		
		// Both limits are shifted by the tile coefficient. With mMaxZoom 16.9 and mTileCoe 0.5
		// this returns 16.4; with the default coefficient 0, both limits drop by a full 1.
		return mMinZoom - (1F - mTileCoe);

	}

	/**
	 * 最大ズーム
	 * 
	 * @return 最大ズーム
	 */

	public float getMaxZoom() {

		return mMaxZoom - (1F - mTileCoe);

	}


	/**
	 * 
	 * @return タイルの幅
	 */
	
	public int getTileLength() {

		return mTileLength;
		
	}

	/**
	 * @return 地図が投影された直角座標上の最大矩形
	 */
	public ProjectedRect getProjectedRect() {

		return mProjectedRect;
		
	}

	/**
	 * 投影された直角座標をGeoPointに変換
	 * @param projectedPoint 投影された直角座標
	 * @return GeoPoint
	 */
	
	public GeoPoint projectedPointToGeo(ProjectedPoint projectedPoint) {
		
		// Conversions use the first map only, since addMap enforces a common projection. An empty
		// container throws IndexOutOfBoundsException.
		return mMaps.get(0).projectedPointToGeo(projectedPoint); 
		
	}
	
	/**
	 * GeoPointを投影された直角座標に変換
	 * @param geo GeoPoint
	 * @return 投影された直角座標
	 */
	public ProjectedPoint geoToProjectedPoint(GeoPoint geo) {
		
		return mMaps.get(0).geoToProjectedPoint(geo);
		
	}

	/**
	 * コピーライト文字列
	 * @return コピーライト文字列
	 */
	public String getCopyright() {

		StringBuilder builder = new StringBuilder();
		
		builder.append(mMaps.get(0).getCopyright());

		for (int i = 1; i < mMaps.size(); i++) {
			
			builder.append(' ');
			builder.append(mMaps.get(i).getCopyright());
			
		}
		
		return builder.toString();
		
	}
	
	/**
	 * ズーム範囲の補正に使うタイル係数をセット
	 * @param tileCoe タイル係数
	 */
	public void setTileCoe(float tileCoe) {

		mTileCoe = tileCoe;
		
	}

}
