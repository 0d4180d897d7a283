/*
 * Turns a command word into a media key code and sends one whole key press through the
 * AudioManager.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/** Sends playback commands to the active player as media key events. */
public class MediaControl {

    /** command is one of "previous", "play", "pause" and "next"; any other is ignored. */
    public static void sendCommand(Context context, String command) {
        int keyCode;
        // The constants go first in equals, so a null command is ignored like any unknown word
        // rather than throwing.
        if ("previous".equals(command)) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if ("play".equals(command)) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if ("pause".equals(command)) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else if ("next".equals(command)) {
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A down followed by an up makes one complete press, as a hardware key would send.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
