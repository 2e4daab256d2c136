/*
 * Loads the sounds named by setSounds as prefetched players keyed by name, then plays the names
 * handed to queueSound one at a time on the thread that start launches. The queue Vector is both
 * the lock and the wake-up signal shared by the callers and that thread, and it also guards the
 * playing field. Call setSounds, then loadSounds, before queuing, because run looks each player up
 * by name. setVolume does nothing until enableVolumeControl has been called.
 */
package net.ixtalio.api;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class BasicSoundManager implements Runnable
{

  /* Plays queued sounds one after another on its own thread, so that the
     game's threads never wait on audio */

  private String folder;
  private String mimeType;
  private String extension;
  private String[] names = new String[0];
  /**
   * Maps each loaded name to its player; a name that failed to load has no entry.
   */
  private Hashtable players = new Hashtable();
  /**
   * Names waiting to play, oldest first; also the monitor that run waits on.
   */
  private Vector queue = new Vector();
  /**
   * The player run last took, set under the queue lock so that stopSounds can stop it.
   */
  private Player playing = null;
  private boolean volumeControl = false;

  public BasicSoundManager(String folder, String mimeType, String extension)
  {
    this.folder = folder;
    this.mimeType = mimeType;
    this.extension = extension;
  }

  public void setSounds(String[] names)
  {
    this.names = names;
  }

  public void loadSounds()
  {
    for (int index = 0; index < names.length; index++)
    {
      // For example folder "sfx", name "jump" and extension "wav" give "sfx/jump.wav".
      String resource = folder + "/" + names[index] + "." + extension;
      try
      {
        Player player = Manager.createPlayer(getClass().getResourceAsStream(resource), mimeType);
        // Realizing and prefetching here lets the later start in run begin with less latency.
        player.realize();
        player.prefetch();
        players.put(names[index], player);
      } catch (Exception exception)
      {
        // A failure skips only this name; the remaining names still load.
        System.out.println("WARNING: Unable to load sound: " + resource);
      }
    }
  }

  public void start()
  {
    // Each call starts another thread running the same loop over one shared queue.
    new Thread(this).start();
  }

  public void run()
  {
    while (true)
    {
      String name;
      synchronized (queue)
      {
        // A loop rather than an if, so that the queue is checked again after every wake-up and
        // after an interrupt, which is ignored.
        while (queue.isEmpty())
        {
          try
          {
            queue.wait();
          } catch (InterruptedException exception)
          {
          }
        }
        name = (String) queue.elementAt(0);
        queue.removeElementAt(0);
        // A name with no loaded player gives null here; the calls below then throw, and the catch
        // prints the warning.
        playing = (Player) players.get(name);
      }
      try
      {
        // Rewinds, so that a sound played before starts again from its beginning.
        playing.setMediaTime(0);
        playing.start();
        // let the sound finish before the next one starts
        while (playing.getState() == Player.STARTED)
        {
          // Polls every 20 ms; a stop from stopSounds ends the STARTED state and so ends this wait
          // early.
          Thread.sleep(20);
        }
      } catch (Exception exception)
      {
        System.out.println("WARNING: Unable to play sound: " + name);
      }
    }
  }

  public void queueSound(String name)
  {
    synchronized (queue)
    {
      queue.addElement(name);
      // Wakes the thread waiting in run.
      queue.notify();
    }
  }

  public void stopSounds()
  {
    synchronized (queue)
    {
      // Drops the pending names; only the sound already playing is stopped.
      queue.removeAllElements();
      try
      {
        if (playing != null)
        {
          playing.stop();
        }
      } catch (Exception exception)
      {
      }
    }
  }

  public void enableVolumeControl()
  {
    volumeControl = true;
  }

  public void setVolume(int level)
  {
    if (!volumeControl)
    {
      return;
    }
    // Goes through the names rather than the map, skipping names that never loaded.
    for (int index = 0; index < names.length; index++)
    {
      Player player = (Player) players.get(names[index]);
      if (player != null)
      {
        ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
      }
    }
  }
}
