import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds one player and remembers its source, so playing the same resource again restarts it
 * instead of reloading it.
 */
public class MusicPlayer
{
    private Player player;
    private String currentSource;
    /**
     * Shared across instances, in the range 0..10. It is scaled by 10 to fit VolumeControl's
     * 0..100 level range.
     */
    public static int volume = 4;
    private VolumeControl volumeControl;
    
    public void volumeUp()
    {
        if (volume + 1 <= 10) {
            volume++;
            applyVolume();
        }
    }
    
    public void volumeDown()
    {
        // From 1, the next step down sets 0 and stops playback. play then does nothing until the
        // volume is raised.
        if (volume - 1 > 0) {
            volume--;
            applyVolume();
        } else {
            volume = 0;
            stopPlayer();
        }
    }
    
    private void stopPlayer()
    {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }
    
    private void applyVolume()
    {
        if (player != null) {
            try {
                volumeControl.setLevel(volume * 10);
                player.start();
            } catch (MediaException e) {
            }
        }
    }
    
    public void play(String resource, int times)
    {
        if (volume <= 0) {
            return;
        }
        String normalized = normalizePath(resource);
        if (normalized.equals(currentSource)) {
            startPlayback(times, normalized);
        } else {
            switchTrack(normalized, times, true);
        }
    }
    
    private void switchTrack(String resource, int times, boolean newTrack)
    {
        // A different track never interrupts one that is playing.
        if (player != null && player.getState() == Player.STARTED) {
            return;
        }
        closePlayer();
        player = createPlayer(resource);
        startPlayback(times, resource);
    }
    
    private Player createPlayer(String resource)
    {
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            if (in == null) {
                return null;
            }
            Player p = Manager.createPlayer(in, getMimeType(resource));
            p.realize();
            p.prefetch();
            volumeControl = (VolumeControl) p.getControl("VolumeControl");
            return p;
        } catch (Exception e) {
            return null;
        }
    }
    
    private void startPlayback(int loopCount, String resource)
    {
        if (player != null) {
            try {
                // Only positive counts or -1, which loops forever, are passed on, because
                // setLoopCount rejects 0. Other values keep the player's current loop count.
                if (loopCount >= 1 || loopCount == -1) {
                    player.setLoopCount(loopCount);
                }
                volumeControl.setLevel(volume * 10);
                player.start();
                currentSource = resource;
            } catch (Exception e) {
            }
        }
    }
    
    public void closePlayer()
    {
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (MediaException e) {
            }
        }
        currentSource = null;
    }
    
    /**
     * Adds a leading slash and a default extension, so "bgm" becomes "/bgm.mid".
     */
    private String normalizePath(String resource)
    {
        String path = resource;
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.indexOf(".") == -1) {
            path = path + ".mid";
        }
        return path;
    }
    
    private String getMimeType(String resource)
    {
        String mime;
        // Only .wav is treated as wave audio; every other resource is played as MIDI.
        if (resource.endsWith(".wav")) {
            mime = "audio/x-wav";
        } else {
            mime = "audio/midi";
        }
        return mime;
    }
}
