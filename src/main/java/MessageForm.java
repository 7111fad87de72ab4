/*
 * Builds the screen for one message. Type 0 shows text with inline links, type 2 shows an image,
 * and any other type plays audio or video through a MediaPlayerThread, with 1 labelled as voice.
 * The constructor also shows a text ad from AdManager as a ticker. When the text starts with
 * "ad:", it takes the first http link as the url for a Go command. All form commands go to a
 * MessageCommandListener, which reads the public fields, and each inline link gets an
 * ImageLinkListener bound to this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Ticker;

/**
 * This Form class is used for creating a new Message Form 
 *
 */
public final class MessageForm extends Form {
	
	public int type = 0;
	public String text;
	public byte[] data;
	public boolean archived;
	public String url;
	
	/**
	 * Set by the constructor for audio and video, and replaced by the Replay handler. stopMedia
	 * calls through it.
	 */
	public MediaPlayerThread mediaLoader;
	public Command replayCommand,replyCommand,forwardSmsCommand,forwardEmailCommand,deleteCommand,backCommand,mainMenuCommand;
	
	/**
	 * 
	 * @param  text	The text portion of the message
	 * @param  data	The byte data for creating an image/audio
	 * @param  type The type of message i.e text,image,video,audio etc.
	 */
	public MessageForm(String text,
						byte[] data, 
						int type, 
						boolean archived){
		super("Message");
		
		//get text ad
		AdManager adman = new AdManager();
	    AdRecord arec = adman.nextTextAd();
		  if(arec != null){
			  super.setTicker(new Ticker(new String(arec.adData)));
		  }		
		
		this.text = text;
		this.data = data;
		this.type = type;
		this.archived = archived;
					
		//check if the text contains Ad, Make it a link
		if(text.toLowerCase().startsWith("ad:")){
			this.setTitle("Sponsored Ad");

			if(text.indexOf("http://") > -1){
				int urlEnd = text.indexOf(" ", text.indexOf("http://"));
				this.url = text.substring(text.indexOf("http://"), urlEnd == -1 ? text.length() : urlEnd);
				this.addCommand(new Command("Go", Command.OK, 1));
			}
	    }
		
			
		if(type == 0){
			String msgText = new String(data) + " ";
			String search = "http://";
			String msgLower = msgText.toLowerCase();
		    int start = 0;
		    int end = 0;
		      
		    try {
		    while((end = msgLower.indexOf(search, start)) != -1) {
		    	//append preceding text
		    	append(msgText.substring(start, end));
		    	
		        start = end;
		        end = msgText.indexOf(" ", start);
		        String linkUrl = msgText.substring(start, end);
		      
		        //remove full stop at the end of URL if any
		        if(linkUrl.endsWith(".")){
		        	linkUrl = linkUrl.substring(0, (linkUrl.length() - 1));
		        	// Moving start back by one keeps the dropped full stop in the text appended
		        	// next.
		        	start = end - 1;
		        }else{
		        	start = end + 1;
		        }
		       
		        //append the link here
		        ImageItem link = new ImageItem(linkUrl, null, ImageItem.LAYOUT_LEFT, null, Item.HYPERLINK); 
			    link.setDefaultCommand(new Command("Go", Command.BACK, 1));
			    link.setItemCommandListener(new ImageLinkListener(this));
			    append(link);
			    
			    //make sure, Done appending the message
				if(start >= msgText.length()){
					break;
				}
				
			    
		    }
			//append rest
			if(start < msgText.length()){
				append(msgText.substring(start));
			}
			
		    }catch(Throwable t){
		    	AppLog alog = new AppLog();
				alog.log("Error creating URL Message: "+t.toString());
				
				//send this exception to support
			    OutboxLog olog = new OutboxLog();
			    olog.logOutgoing(0, ("Error creating URL Message: "+t.toString()).getBytes(), "support@mail.example");
			    append(msgText);
				
		    }	
			
			
		}else if(type == 2){
			if(this.url != null){  
				this.append("Select Go to get more details...\r\n");
			}
			// The image is decoded from the whole data array. In this branch the Go hint, when
			// there is one, is placed above the image.
			this.append(Image.createImage(this.data, 0, this.data.length));	
		}else{
			//add stop option for audio
			  //Audio Item
			  this.addCommand(new Command("Stop", Command.OK, 1));
			  replayCommand = new Command("Replay", Command.OK, 1);
			  this.addCommand(replayCommand);
		}
		

		//common commands, as these forms are getting reused for showing archived messages
		replyCommand = new Command("Reply", Command.BACK, 1);
		forwardSmsCommand = new Command("Forward:SMS", Command.OK, 1);
		forwardEmailCommand = new Command("Forward:Email", Command.OK, 1);
		deleteCommand = new Command("Delete", Command.OK, 1);
		backCommand = new Command("Back", Command.OK, 1);
		mainMenuCommand = new Command("MainMenu", Command.OK, 1);
		
		this.addCommand(replyCommand);
		this.addCommand(forwardSmsCommand);
		this.addCommand(forwardEmailCommand);
		this.addCommand(deleteCommand);
		this.addCommand(backCommand);
		this.addCommand(mainMenuCommand);
		

		this.setCommandListener(new MessageCommandListener());
		
		//In case, only loading is required
		if(type == 0 || type == 2){
			return;
		}
		
		//Media related stuff
		if(type == 1){
			this.append("Voice Message. Loading...\r\n");
		}else{
			this.append("Video Message. Loading...\r\n");
		}
		
	    if(this.url != null){
			this.append("Select Go to get more details...\r\n");
		}
	    
	    //start loading the media
	    mediaLoader = new MediaPlayerThread(this.data,this.type,this);
	    mediaLoader.start();
				
	}
	
	/**
	 * Used to stop the media in a Inbox message
	 */
	public final void stopMedia(){
		mediaLoader.stopPlayer();
	}
	
	/**
	 * Clears all items from the Screen and repaints the screen
	 */
	public final void refresh(){
		// Removes every item, including media and links, and adds back only a help line for ad
		// messages.
		this.deleteAll();
		
		//check if the text contains Ad, make it a link
		if(this.text.toLowerCase().startsWith("ad:")){
			this.append("Select 'Go' to get more details, 'Replay' to replay the Ad, 'Forward' to forward the Ad...\r\n");
	    }

	}
	
}
