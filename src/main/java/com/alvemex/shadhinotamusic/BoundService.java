/*
 * Keeps no state and does no work of its own; onBind answers null, so it gives no binder to any
 * client.
 */
package com.alvemex.shadhinotamusic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the music plays: SectionOne starts it with startService when a track starts and
 * ends it with stopService when playback pauses or stops. Nothing binds to it.
 */
public class BoundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
