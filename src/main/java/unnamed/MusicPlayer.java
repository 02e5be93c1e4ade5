/*
 * Loads two looping MIDI tracks into fixed slots 0 and 1 and starts, stops and sets the volume of
 * each slot by index, logging or swallowing media errors so a bad slot never stops the caller.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    private Player[] players;
    boolean[] playing;
    private VolumeControl[] volumeControls;
    private int maxVolume;
    int volume;

    public MusicPlayer() {
        players = new Player[2];
        playing = new boolean[2];
        volumeControls = new VolumeControl[2];
        maxVolume = 80;
        volume = 80;
        // c records the last load step reached, so the log shows where slot 0 failed.
        int c = 0;
        try {
            if (players[0] == null) {
                c = 1;
                players[0] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/game1.mid"), "audio/midi");
                c = 2;
                players[0].realize();
                volumeControls[0] = (VolumeControl) players[0].getControl("VolumeControl");
                players[0].prefetch();
                c = 3;
                // A loop count of -1 repeats the track until it is stopped.
                players[0].setLoopCount(-1);
            }
        } catch (Exception e) {
            System.out.println("load music = " + e + c);
        }
        // The second track loads even when the first failed.
        try {
            if (players[1] == null) {
                players[1] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/game2.mid"), "audio/midi");
                players[1].realize();
                volumeControls[1] = (VolumeControl) players[1].getControl("VolumeControl");
                players[1].prefetch();
                players[1].setLoopCount(-1);
            }
        } catch (Exception e) {
            // This log reuses the step counter from slot 0, which this slot does not update.
            System.out.println("load music = " + e + c);
        }
    }

    /**
     * A slot that failed to load has a null player; the error is logged and playing stays false.
     */
    public final void play(int index) {
        try {
            players[index].prefetch();
            players[index].start();
            playing[index] = true;
        } catch (Exception e) {
            System.err.println("music err: " + e + " " + index);
        }
    }

    /**
     * Errors are swallowed, and playing stays as it was when stop fails.
     */
    public final void stop(int index) {
        try {
            players[index].stop();
            playing[index] = false;
        } catch (Exception e) {
        }
    }

    public final void setVolume(int which, int vol) {
        // Volume is clamped to 0 through maxVolume (80), so 120 becomes 80 and -5 becomes 0.
        if (vol <= 0) {
            vol = 0;
        } else if (vol >= maxVolume) {
            vol = maxVolume;
        }
        try {
            if (volumeControls[which] != null) {
                volumeControls[which].setLevel(vol);
                // volume changes only when the slot has a volume control.
                volume = vol;
            }
        } catch (Exception e) {
            System.out.println("setVolume " + e);
        }
    }
}
