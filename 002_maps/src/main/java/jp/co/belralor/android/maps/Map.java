package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

public interface Map {

    /**
     * 投影座標から緯度・経度へ変換。
     * 
     * @retrun 緯度・経度
     * @param prjPt 座標
     */
    public GeoPoint projectedPointToGeo(ProjectedPoint prjPt);
    
    /**
     * 緯度・経度から投影座標へ変換。
     * 
     * @return 座標
     * @param geo 緯度・経度
     */
    public ProjectedPoint geoToProjectedPoint(GeoPoint geo);
    
    /**
     * 最小ズームレベルを返す。
     * 
     * @return ズームレベル
     */
    public float getMinZoom();
    
    /**
     * 最大ズームレベルを返す。
     * 
     * @return ズームレベル
     */
    public float getMaxZoom();
    
    /**
     * 地図タイルの1辺のピクセル数を返す。
     * 
     * @return ピクセル数
     */
    public int getTileLength();
    
    public ProjectedRect getProjectedRect();
    
    public String urlForTile(Tile tile);
    
    public Bitmap bitmapForTile(Tile tile);

    public String getName();

    public String getCopyright();
}
