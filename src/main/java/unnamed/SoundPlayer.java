/*
 * Keeps one media Player per sound slot, and currentIndex records the slot last started. Callers
 * must set soundData before each load. load builds a prefetched WAV or MIDI player from those
 * bytes and applies the stored volume. play stops the current slot before starting the requested
 * one, and release closes a slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    public Player[] players;
    public VolumeControl[] volumeControls;
    public byte[] soundData = null;
    /**
     * Set to -1 after a stop. It starts at 0, which stop tolerates because it checks for a null
     * player.
     */
    public int currentIndex;
    // volume in steps of 0..10; VolumeControl levels are this value times 10
    public int volume;
    public boolean paused;
    public int count;

    public SoundPlayer(int soundCount ) {
        players = new Player[ soundCount ];
        volumeControls = new VolumeControl[ soundCount ];
        volume = 10;
    }

    public final boolean play(boolean looping, int number) {

        try {
            // A volume of zero counts as muted, so nothing starts and the call returns false.
            if (volume == 0) {
                return false;
            }

            if (players[number] == null) {
                return false;
            }
            stop();
            
            if (looping) {
                // A loop count of -1 repeats indefinitely.
                players[number].setLoopCount(-1);
            } else {
                players[number].setLoopCount(1);
            }

            players[number].start();
            currentIndex = number;

            return true;
        } catch (Exception ex) {
            System.out.println("midiPlay: " + ex);
        }
        return false;
    }

    public final boolean stop() {
        if (currentIndex >= 0 && currentIndex< players.length) {
            try {
                if (players[currentIndex] != null) {
                    players[currentIndex].stop();
                    currentIndex = -1;
                }
            } catch (MediaException ex) {
                // On failure currentIndex is kept, so a later stop retries the same slot.
                return false;
            }
        }
        return true;
    }

    public final void load(int index, boolean wav) {
        try {
            // Wraps the whole soundData array. Errors are only printed, which can leave the slot
            // null or not fully prepared.
            players[index] = Manager.createPlayer(new ByteArrayInputStream(soundData, 0, soundData.length), wav? "audio/x-wav" : "audio/midi");
            players[index].realize();
            players[index].prefetch();

            if (players[index]!= null) {
                volumeControls[index] = (VolumeControl) players[index].getControl("javax.microedition.media.control.VolumeControl");
                if (volumeControls[index]!= null) {
                    volumeControls[index].setLevel(volume * 10);
                }
            }
        } catch (Exception ex) {
            System.out.println("Load MIDI: " + ex);
        }
    }

    public final void setVolume(int volumeLevel) {
        for (int i=0; i<volumeControls.length; i++) {
            if (volumeControls[i] != null) {
                // Takes the 0..100 scale. For example, 55 sets level 55 and stores volume 5
                // through integer division, while 0 mutes every loaded control.
                if (volumeLevel == 0) {
                    volumeControls[i].setMute(true);
                } else if (volumeControls[i].isMuted()) {
                    volumeControls[i].setMute(false);
                }
                volumeControls[i].setLevel(volumeLevel);
            }
        }
        volume = volumeLevel/10;
    }

    public final void release(int number) {

        if (players[number] == null) {
            return;
        }

        // After closing, the slot is null, so play returns false until it is loaded again.
        players[number].close();
        players[number] = null;
    }
}
