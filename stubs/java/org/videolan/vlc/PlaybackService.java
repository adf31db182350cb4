// Stand-in for VLC's playback service: a bindable Service with no media engine behind it.
package org.videolan.vlc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class PlaybackService extends Service {

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Binds a context to the service and reports the connection to its callback.
     */
    public static class Client {

        public interface Callback {
            void onConnected(PlaybackService service);

            void onDisconnected();
        }

        private final Context mContext;
        private final Callback mCallback;
        private boolean mBound = false;

        private final ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mBound && service instanceof LocalBinder)
                    mCallback.onConnected(((LocalBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCallback.onDisconnected();
            }
        };

        public Client(Context context, Callback callback) {
            mContext = context;
            mCallback = callback;
        }

        public void connect() {
            if (mBound)
                return;
            // This only binds; VLC's own client also starts the service first, so here the service
            // lives only while bound.
            mBound = mContext.bindService(new Intent(mContext, PlaybackService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        public void disconnect() {
            if (!mBound)
                return;
            mBound = false;
            mContext.unbindService(mServiceConnection);
            mCallback.onDisconnected();
        }
    }
}
