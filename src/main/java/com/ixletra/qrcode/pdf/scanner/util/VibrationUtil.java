/*
 * Plays one short vibration through the system vibrator and returns that vibrator, or null when
 * the service is unavailable.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.ixletra.qrcode.pdf.scanner.MainApplication;

public class VibrationUtil {

    /**
     *
     * @return 返回震动服务对象
     */
    public static Vibrator vibrate() {
        // Entries alternate off and on times in milliseconds: no delay, 100 ms on, 100 ms off;
        // repeat index -1 plays the pattern once.
        long[] pattern = new long[] {0, 100, 100};
        Vibrator vibrator = (Vibrator) MainApplication.getAppContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the waveform is played with alarm-stream audio attributes.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1),
                    new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_ALARM).build());
        } else {
            vibrator.vibrate(pattern, -1);
        }
        return vibrator;
    }

}
