/*
 * Loads a 3GPP video from memory into a Player and shows it full screen on a VideoAdForm. run
 * waits two seconds after a garbage collection hint, then realizes, prefetches and starts the
 * player. On any failure it closes the player and asks the IMMidlet to restore the earlier screen.
 * As its own PlayerListener, the thread frees the player at end of media and has the form add its
 * end commands. mute and unmute act on that same player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * This Thread class is used to load and Play a Video Ad
 *
 */
public final class VideoAdThread extends Thread implements PlayerListener {

	private byte[] videoData;
	private VideoAdForm adScreen;
	private Player player;

	
	public VideoAdThread(byte[] videoData,VideoAdForm adScreen){
		
		this.videoData = videoData;
		this.adScreen = adScreen;
		
	}
	
	public final void run(){
				
		System.gc();
		
		try{
			Thread.sleep(2 * 1000);
		}catch(InterruptedException ie){}
		
		
		try{
		player = Manager.createPlayer(new ByteArrayInputStream(videoData), "video/3gpp");
	    player.addPlayerListener(this);
		player.realize();
		player.prefetch();
		
		//Delete Loading... Text Item on the screen
		adScreen.deleteAll();
		adScreen.setTitle("Sponsored Ad");
		  
		VideoControl videoControl = (VideoControl)player.getControl("VideoControl");
		
		VolumeControl vol = (VolumeControl)player.getControl("VolumeControl");
		vol.setMute(false);
		// USE_GUI_PRIMITIVE with a null class yields an Item for use on a Form, which is why the
		// result is cast and appended.
		adScreen.append((Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
			
		videoControl.setDisplayFullScreen(true);
		videoControl.setVisible(true);
		  
	    player.start();  
		
		}catch(Throwable t){
			AppLog.log("Error playing Video Ad: "+t.toString());
			if(player != null){
				player.close();
			}
			IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
			midlet.restoreScreen();
		}
	}
	
	public final void playerUpdate(Player player,java.lang.String event, java.lang.Object eventData){
		if(event.equals(PlayerListener.END_OF_MEDIA)){
			// Replay builds a new player, so this one gives back its resources
			player.deallocate();
			adScreen.addEndCommands();
		}
	}
	
	/**
	 * mute and unmute read the player field, so run must have created the player before either is
	 * called.
	 */
	public final void mute(){
		VolumeControl vol = (VolumeControl)player.getControl("VolumeControl");
		vol.setMute(true);
	}
	
	public final void unmute(){
		VolumeControl vol = (VolumeControl)player.getControl("VolumeControl");
		vol.setMute(false);
	}
	
}
