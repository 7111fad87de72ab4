/*
 * Plays a WAV audio ad on its own thread after a two-second pause, switching the owning form to a
 * "Sponsored Ad" screen once the player is ready. As its own player listener, it tells the form to
 * add its end commands when the media finishes. mute and unmute act on the live player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioAdPlayer extends Thread implements PlayerListener
{
  private byte[] audioData;
  private AudioAdForm owner;
  private Player player;

  public AudioAdPlayer(byte[] audioData, AudioAdForm owner)
  {
    this.audioData = audioData;
    this.owner = owner;
  }

  public final void run()
  {
    try
    {
      // The pause runs before any player exists; an interrupt just ends it early.
      Thread.sleep(2000);
    }
    catch (InterruptedException ie)
    {
    }

    //play the sound
    try
    {
      player = Manager.createPlayer( new ByteArrayInputStream(audioData) , "audio/x-wav");
      player.addPlayerListener( this );
      // Realizing and prefetching before the form is cleared means a decode failure reaches the
      // catch before the form's content is replaced.
      player.realize();
      player.prefetch();

      owner.deleteAll();
      owner.append("Sponsored Ad");
      owner.setTitle("Sponsored Ad");
      player.start();
    }
    catch(Throwable t) //NoClassDef, out of memory etc
    {
      // Throwable is caught so that missing media classes or memory errors also close the player
      // and restore the previous screen through the midlet in the registry.
      AppLog.log("Error playing Audio Ad: " + t.toString() );
      if(player != null)
      {
        player.close();
      }
      IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
      midlet.restoreScreen();
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData)
  {
    if(event.equals(PlayerListener.END_OF_MEDIA))
    {
      // Replay builds a new player, so this one gives back its audio resources
      player.deallocate();
      owner.addEndCommands();
    }
  }

  /**
   * Only valid after run has created the player; before that, player is null.
   */
  public final void mute()
  {
  	((VolumeControl)player.getControl("VolumeControl")).setMute(true);
  }

  public final void unmute()
  {
  	((VolumeControl)player.getControl("VolumeControl")).setMute(false);
  }
}
