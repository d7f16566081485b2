package jp.co.belralor.android.maps;

public class BelralorMap3D extends BelralorMap {

	@Override
	public float getMaxZoom() {
		return 16.9F;
	}
	
	@Override
	protected String getUser() {
		return "mapihd3d";
	}

	@Override
	public String getCopyright() {
		return "© Belralor © ZENRIN © Hokkaido-Chizu";
	}
	
	@Override
	public String getName(){
		// The suffix keeps the 3D map's name distinct from the base map's name.
		return super.getName() + "_3D";
	}

}
