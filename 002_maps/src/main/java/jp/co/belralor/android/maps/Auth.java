/*
 * Decides whether a key is authorized by checking, in order, a fixed literal key, a cached result
 * in the default shared preferences, and finally a network query whose positive answer is cached.
 * One timestamp under KEY_EXPIRES is shared by all keys, so saving any key restarts the 14-day
 * window for every cached key. The network check runs on a worker thread, but isUser waits for it
 * with join, so callers block for the whole request.
 */
package jp.co.belralor.android.maps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Auth {
    private Context mContext;
    private final static String KEY_EXPIRES = "BELRALOR_MAPS3_AUTH_EXPIRES";
    /**
     * 14 days in milliseconds: 1000*60*60*24*14 = 1,209,600,000, which still fits in int
     * arithmetic before being widened to long.
     */
    private final static long MAX = 1000*60*60*24*14; // 2 week

    // ユーザー認証フラグ
    private boolean mUser;

    Auth(Context context) {
        mContext = context;
    }

    /**
     * ユーザーかどうかを判定
     * @param key
     * @return
     */
    boolean isUser(String key) {

    	// 固定キーならOK
    	if (key.equals("YOUR_AUTH_KEY")) {
    		return true;
    	}

        // SharedPreferenceからみる
        if(getUserAuthFromPref(key)) {
            return true;
        }

        // 通信で確認
        Thread thr = new Thread() {
            @Override
            public void run(){
                String path = "http://labs.tileprovider.example/auth/auth?key="+key;
                String body = HttpClient.getBody(path);

                // Only a positive answer is written to preferences; a null or other reply sets
                // mUser to false without caching it, so the next call queries again.
                if (body != null && body.indexOf("<result>ok</result>") > 0) {
                    // SharedPreferenceに保存
                    setUserAuthToPref(key, true);
                    mUser= true;
                } else {
                    mUser = false;
                }
            }
        };
        thr.start();
        try {
            // join makes the worker's write to mUser visible here before it is returned.
            thr.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mUser;
    }

    private boolean getUserAuthFromPref(String key) {
        // SharedPreferenceから認証チェックタイムを取得
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        long expires = settings.getLong(KEY_EXPIRES, 0);
        long range = expires + MAX;
        long now = System.currentTimeMillis();

        // 有効期限内
        if (now <= range) {
            // ユーザー認証を取得
            return settings.getBoolean(key, false);
        }
        return false;
    }

    private void setUserAuthToPref(String key, boolean userAuth) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, userAuth);
        edit.putLong(KEY_EXPIRES, System.currentTimeMillis());
        edit.commit();
    }
}
