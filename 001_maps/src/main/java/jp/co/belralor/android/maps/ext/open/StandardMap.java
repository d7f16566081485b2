package jp.co.belralor.android.maps.ext.open;

import jp.co.belralor.android.maps.MMap;

/**
 * 地図Overlay
 *
 */
public class StandardMap extends MMap {

	private String key;

	/**
	 * "belralor" goes to the superclass, and the key is kept here for getKey().
	 */
	public StandardMap(String key) {
		super("belralor");
		this.key = key;
	}

	@Override
	protected String getKey() {
		return key;
	}

}
