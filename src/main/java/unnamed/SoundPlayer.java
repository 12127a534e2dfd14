/*
 * Plays one of six audio clips at a time through a single Mobile Media API Player. Callers fill
 * clips and mimeTypes and call initialize first to allocate the per-slot arrays and defaults.
 * After that, play, stop, setVolume and setLoopCount work by slot index. play and stop synchronize
 * on lock and close any previous player before another is created.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
  private boolean enabled = true;
  int currentIndex;
  private Player player;
  byte[][] clips;
  String[] mimeTypes;
  private int[] volumes;
  private int[] loopCounts;
  Object lock;

  public final void initialize(int mode, int flags) {
    this.clips = new byte[6][];
    this.mimeTypes = new String[6];
    this.volumes = new int[6];
    this.loopCounts = new int[6];

    // Each slot starts with a loop count of 1.
    for(int i = 0; i < this.loopCounts.length; this.loopCounts[i++] = 1) {
    }

    for(int i = this.volumes.length - 1; i >= 0; --i) {
      this.setVolume(i, 100);
    }

    // -1 marks that no clip is playing; stop and setVolume test it.
    this.currentIndex = -1;
    this.lock = new Object();
  }

  public final void play(int index, int flags) {
    synchronized(this.lock) {
      if (this.enabled && index >= 0) {
        try {
          // Only one player exists, so starting a clip closes the previous one even while it is
          // still playing.
          if (this.player != null) {
            this.player.deallocate();
            this.player.close();
            this.player = null;
          }

          this.player = Manager.createPlayer(new ByteArrayInputStream(this.clips[index]), this.mimeTypes[index]);
          this.player.realize();
          VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
          control.setMute(false);
          // A negative stored volume falls back to level 100.
          if (this.volumes[index] > -1) {
            control.setLevel(this.volumes[index]);
          } else {
            control.setLevel(100);
          }

          this.player.setLoopCount(this.loopCounts[index]);
          this.player.start();
          // Any exception is swallowed, so currentIndex changes only when start returns normally.
          this.currentIndex = index;
        } catch (Exception e) {
        }

      }
    }
  }

  public final void stop(int index) {
    synchronized(this.lock) {
      // Stopping a slot that is not the current one does nothing.
      if (index >= 0 && index == this.currentIndex && this.player != null) {
        try {
          this.player.deallocate();
          this.player.close();
          this.player = null;
          this.currentIndex = -1;
        } catch (Exception e) {
        }

      }
    }
  }

  public final void stop() {
    this.stop(this.currentIndex);
  }

  public final void setVolume(int index, int level) {
    // Index -1 sets the stored volume of every slot.
    if (index == -1) {
      for(int i = 0; i < this.volumes.length; ++i) {
        this.volumes[i] = level;
      }
    } else {
      this.volumes[index] = level;
    }

    // The live player is adjusted only when the change covers the slot that is playing.
    if (index == -1 || index == this.currentIndex) {
      if (this.currentIndex != -1) {
        try {
          ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception e) {
        }
      }
    }
  }

  public final void setLoopCount(int index, int count) {
    // Negative indexes are ignored; the count takes effect the next time that slot is played.
    if (index >= 0) {
      this.loopCounts[index] = count;
    }
  }
}
