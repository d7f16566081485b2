package jp.co.belralor.android.maps;

public abstract class EPSG3857Map implements Map {
	
	/**
	 * 投影座標から緯度・経度へ変換。
	 * 
	 * @retrun 緯度・経度
	 * @param prjPt 座標
	 */
    public GeoPoint projectedPointToGeo(ProjectedPoint prjPt) {
        
        // WGS84楕円体のa(長半径)
        final double A = 6378137.;
        // 単位
        final double RAD = 180. / Math.PI;
        
        double x = prjPt.x / A;
        double y = prjPt.y / A;
        
        GeoPoint retVal = new GeoPoint();
        
        retVal.lng = x * RAD;
        // Inverse Mercator: y=0 gives 2·atan(1)−π/2 = 0°, and x = π·A gives a longitude of 180°.
        retVal.lat = (2. * Math.atan(Math.exp(y)) - Math.PI/2.) * RAD;
        
        return retVal;
    }
    
    /**
     * 緯度・経度から投影座標へ変換。
     * 
     * @return 座標
     * @param geo 緯度・経度
     */
    public ProjectedPoint geoToProjectedPoint(GeoPoint geo) {
        
        final double RAD = Math.PI / 180.;
        final double LATLIMIT = 85.0511287798D;
        final double EARTH_R = 6378137.D;
        
        // せめて緯度が -LATLIMIT 〜 +LATLIMIT に収まるようにする
        double lat = Math.max(Math.min(LATLIMIT, geo.lat), -LATLIMIT);
        
        double lng = geo.lng;
        
        double x = lng * RAD;
        double y = lat * RAD;
        y = Math.log(Math.tan(Math.PI/4. + y/2.));
        
        return new ProjectedPoint(x * EARTH_R, y * EARTH_R);
    }
    
    /**
     * 最小ズームレベルを返す。
     * 
     * @return ズームレベル
     */
    public float getMinZoom() {
    	return 0f;
    }

    /**
     * 最大ズームレベルを返す。
     * 
     * @return ズームレベル
     */
    public float getMaxZoom() {
    	return 1f;
    }
    
    public int getTileLength() {
    	return 256;
    }
    
    public ProjectedRect getProjectedRect() {
    	
        // 投影座標の全範囲（左下原点と幅・高さ）
    	return new ProjectedRect(-20037508.34, -20037508.34, 40075016.68, 40075016.68);
    }

    public String getName() {
    	return "EPSG3857";
    }

    public String getCopyright() {
    	return "";
    }
}
