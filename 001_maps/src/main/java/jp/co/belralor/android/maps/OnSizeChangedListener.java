package jp.co.belralor.android.maps;

/**
 * 画面サイズ変更時の処理をするリスナーです。
 */
public interface OnSizeChangedListener {

    /**
     * ビューの大きさが変わった時に呼ばれます。
     * @param w 新しい幅
     * @param h 新しい高さ
     */
    void changed(int w, int h);
}
