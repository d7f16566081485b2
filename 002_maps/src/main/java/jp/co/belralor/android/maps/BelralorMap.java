/*
 * Tile source in the Web Mercator projection whose constructor blocks the calling thread until it
 * has fetched the latest tile version. That version is then appended to every tile URL and to the
 * map name. Tiles are obtained by URL, and bitmapForTile supplies none.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

public class BelralorMap extends EPSG3857Map {
    
    private String mVersion;
    
    public BelralorMap() {
        super();
        
        // 最新版データのバージョンを取得する
        Thread thr = new Thread() {
            @Override
            public void run(){

                String path = "http://cm01.tileprovider.example/m2/latest/json?usr="+getUser();
                String body = HttpClient.getBody(path);

                if(body != null) {
                    // The two regex replacements strip the JSON wrapper around tileVersion and
                    // leave only its value. If the body is null, mVersion stays null and the text
                    // "null" appears in getName and in tile URLs.
                    mVersion = body.replaceAll("\\{\"status\":\"ok\",\"result\":\\{\"tileVersion\":\"", "");
                    mVersion = mVersion.replaceAll("\"\\}\\}", "");
                }
            }
        };
        thr.start();
        try {
            thr.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public Bitmap bitmapForTile(Tile tileRect) {
    	return null;
    }
    
    /**
     * 最小ズームレベルを返す。
     * 
     * @return ズームレベル
     */
    public float getMinZoom() {
    	return 5.5F;
    }

    /**
     * 最大ズームレベルを返す。
     * 
     * @return ズームレベル
     */
    public float getMaxZoom() {
    	return 19.9F;
    }
    
    public String getName() {
    	return "BelralorMap" + mVersion;
    }

    public String getCopyright() {
    	return "© TileProvider 地図データ © ZENRIN";
    }
    
    public String urlForTile(Tile tileRect) {
        
        // タイル座標に応じてホストを振り分ける
        String host = ((tileRect.x + tileRect.y) % 2 == 0)
            ? "cm01" : "cm02";
        
        return "http://"+host+".tileprovider.example/m2/tile/"
            + tileRect.z + "/"
            + tileRect.x + "/"
            + tileRect.y + "."
            + "png"
            + "?usr="+getUser()
            + "&v=" + mVersion;
    }
    
    protected String getUser() {
        return "YOUR_USER_ID";
    }
}
