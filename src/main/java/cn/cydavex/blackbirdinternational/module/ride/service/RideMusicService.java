package cn.cydavex.blackbirdinternational.module.ride.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;

import cn.cydavex.blackbirdinternational.util.LogUtil;

/**
 * Started by RecordService when it is created and stopped when it is destroyed: while a ride may be
 * recorded it plays one second of silence in an endless loop, so the system treats the app as
 * playing media and keeps its process (and the recording) alive in the background.
 */
public class RideMusicService extends Service {

    private static final String TAG = "RideMusicService";

    private static final int SAMPLE_RATE = 8000;

    private AudioTrack audioTrack;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands do nothing, so only one track ever plays.
        if (audioTrack == null) {
            // 16-bit mono: one second is SAMPLE_RATE frames of two bytes, all zero
            byte[] silence = new byte[SAMPLE_RATE * 2];
            // MODE_STATIC: the buffer holds exactly the second written below, 8,000 frames × 2
            // bytes = 16,000 bytes.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    silence.length, AudioTrack.MODE_STATIC);
            audioTrack.write(silence, 0, silence.length);
            // Loop points count frames and need the data written first. 0 to 8,000 covers the
            // whole second, and -1 loops without end.
            audioTrack.setLoopPoints(0, SAMPLE_RATE, -1);
            audioTrack.play();
            LogUtil.i(TAG, "silent loop started");
        }
        // The system restarts the service after a kill. The intent is unused here, so a restart's
        // null intent needs no check.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            LogUtil.i(TAG, "silent loop stopped");
        }
        super.onDestroy();
    }
}
