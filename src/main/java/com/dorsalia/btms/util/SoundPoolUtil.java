/*
 * Plays short spoken breathing-test prompts through one shared SoundPool that loads eight raw
 * clips when the instance is first requested.
 */
package com.dorsalia.btms.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorsalia.btms.R;

public class SoundPoolUtil {

    private SoundPool soundPool;

    private static SoundPoolUtil soundPoolUtil;

    private SoundPoolUtil(Context context) {
        // Allows up to 20 clips to play at once on the system audio stream.
        soundPool = new SoundPool(20, AudioManager.STREAM_SYSTEM, 0);
        soundPool.load(context, R.raw.audio_take_a_deep_breath, 1);//1
        soundPool.load(context, R.raw.audio_exhale_now, 2);//2
        soundPool.load(context, R.raw.audio_keep_going, 3);//3
        soundPool.load(context, R.raw.audio_try_test_again, 4);//4
        soundPool.load(context, R.raw.audio_good_effort, 5);//5
        soundPool.load(context, R.raw.audio_exhale_forceful, 6);//6
        soundPool.load(context, R.raw.audio_exhale_longer, 7);//7
        soundPool.load(context, R.raw.audio_exhale_too_soon, 8);//8
    }

    /**
     * Only the first caller's Context is used for loading. Later calls return the existing
     * instance and ignore their argument.
     */
    public static SoundPoolUtil getInstance(Context context) {
        if (soundPoolUtil == null) {
            soundPoolUtil = new SoundPoolUtil(context);
        }
        return soundPoolUtil;
    }

    /**
     * Plays at full left and right volume with no looping and normal speed. The id is a sound ID
     * returned by load, not a raw resource ID.
     */
    public void play(int id) {
        soundPool.play(id, 1, 1, 0, 0, 1);
    }
}
