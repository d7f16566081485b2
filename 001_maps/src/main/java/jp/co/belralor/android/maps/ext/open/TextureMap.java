package jp.co.belralor.android.maps.ext.open;

import jp.co.belralor.android.maps.HttpClient;
import jp.co.belralor.android.maps.MMap;

/**
 * 3D空撮Overlay
 *
 */
public class TextureMap extends MMap {

	/** ズームレベルごとの1ピクセルあたりの長さ[m] */
	private static final double[] UPP = {
			0,
			2751.66518076747,
			529.166380916821,
			317.499828550093,
			105.833276183364,
			52.9166380916821,
			26.4583190458411,
			7.40832933283549,
			2.82222069822305
			};

	private String key;

	public TextureMap(String key) {
		super("texture");
		this.key = key;
	}

	@Override
	protected void setup() {
		// The bitmap returned by getBitmap is passed straight to setCopyright.
		setCopyright(
				HttpClient.getBitmap("http://labs.maps.example/blog/author/copyright_3d.png"));
	}

	@Override
	protected double[] getUPP() {
		return UPP;
	}

	@Override
	protected String getKey() {
		return key;
	}

}
