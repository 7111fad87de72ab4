/*
 * Turns a picture into a 3x3 sliding puzzle. The constructor shuffles piece positions, cuts the
 * image into tiles and places each tile in its shuffled cell, leaving the bottom-right piece
 * blank. keyPressed moves a cursor, selects a tile next to the blank and slides it in, and paint
 * draws tiles, numbers and cursor state from the same tiles array. After each non-fire key,
 * checkSolved tests whether every piece is home. If so, it saves the picture under an altered
 * header and opens it in a MessageForm showing the elapsed minutes.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.Sprite;

public final class PuzzleCanvas extends Canvas
{
  /**
   * Several checks below hard-code cells 0 to 8 and the row edges 0, 3, 6 and 2, 5, 8, so they
   * hold only for a size of 3.
   */
  private int gridSize = 3; // 3x3 grid
  public byte[] imageData;
  public String header;
  /**
   * tiles[cell] holds the piece now in that cell, and its count is the cell it was cut from, so
   * the puzzle is solved when tiles[i].count equals i for every i.
   */
  private IconEntry tiles[];
  private int tileWidth, tileHeight;
  /**
   * The cursor and blankIndex are cell indices 0 to 8 in row-major order; for example, cell 5 is
   * row 1, column 2.
   */
  private int cursor;
  private int blankIndex;
  /**
   * Set only while the cursor's tile borders the blank, so the next matching arrow press can slide
   * it.
   */
  private boolean tileSelected = false;
  private boolean locked = false;
  private long startTime;

  private Command helpCommand = new Command( "Help", Command.BACK , 1 );
  private Command giveUpCommand = new Command( "Give Up", Command.OK , 1 );
  private Command mainMenuCommand = new Command( "MainMenu", Command.OK , 1 );

  public PuzzleCanvas(String header, byte[] imageData) throws Exception
  {
// generate puzzle
// ------------------------
    int placement [] =new int[gridSize*gridSize];
    // Start from a reversed layout: for 9 cells placement = {8,7,...,0}. placement[k] is the cell where
    // the piece cut from position k is placed.
    for(int t = 0; t < placement.length; t++)
    {
      placement[t] = placement.length-t-1;
    }
    //more random jumbling. This could be better.

    String randomStr = String.valueOf(System.currentTimeMillis());
    // Each adjacent pair of digits in the current time in millis gives one swap. Swaps keep placement
    // a permutation, so every cell still gets exactly one piece.
    for(int y = 0; y < randomStr.length()-1; y++)
    {
      // Digits above 8 fold by modulo 8, so 9 becomes 1.
      int int1 = Integer.parseInt(randomStr.substring(y,y+1));
      int int2 = Integer.parseInt(randomStr.substring(y+1,y+2));

      //this system cannot support more than 9 numbers - we'll normalise.
      if(int1 > (gridSize * gridSize) -1)
      {
        int1 = int1 % ((gridSize * gridSize) -1);
      }
      if(int2 > (gridSize * gridSize) -1)
      {
        int2 = int2 % ((gridSize * gridSize) -1);
      }
      if(int1 != int2)
      {
        int temp = 0;
        // Odd pairs swap a cell from 5 to 8 with one from 0 to 3. For example, digits 3 and 7 give
        // from = (10 % 4) + 5 = 7 and to = 4 % 4 = 0.
        if(y%2 == 0)
        {
          temp = placement[int1];
          placement[int1] = placement[int2];
          placement[int2] = temp;
        }
        else
        {
          //move to a totally different tile
          int from = (int1 + int2)%4 + 5;
          int to = Math.abs(int1 - int2)%4;
          temp = placement[from];
          placement[from] = placement[to];
          placement[to] = temp;
        }
      }
    }

    // A sliding puzzle can only be solved from an even number of inversions among its pieces
    // (the blank, piece 8, left out); swapping two pieces makes an odd number even.
    int inversions = 0;
    for(int i = 0; i < placement.length-1; i++)
    {
      for(int j = i+1; j < placement.length-1; j++)
      {
        if(placement[i] > placement[j])
        {
          inversions++;
        }
      }
    }
    if(inversions%2 == 1)
    {
      int temp = placement[0];
      placement[0] = placement[1];
      placement[1] = temp;
    }

// prepare GUI
// ------------------------
    this.header = header;
    this.imageData = imageData;
    // Throws if imageData cannot be decoded as an image, and the constructor passes that on to its
    // caller.
    Image fullImage = Image.createImage(imageData, 0, imageData.length);
    int width = fullImage.getWidth(); // will this be wider than screen?
    int height = fullImage.getHeight();// will this be wider than screen?
    // Integer division drops remainder pixels; for example, a 100-pixel-wide image gives 33-pixel
    // tiles and leaves the last pixel column unused.
    this.tileWidth = width/gridSize;
    this.tileHeight = height/gridSize;
    tiles = new IconEntry[gridSize*gridSize];
    int tilex=0;
    int tiley=0;
    int count = 0;
    for(int y = 0; y < gridSize; y++)
    {
      for(int x = 0; x < gridSize; x++)
      {
        Image img = Image.createImage(fullImage,tilex,tiley,tileWidth,tileHeight, Sprite.TRANS_NONE);
        // The piece cut from row y, column x (numbered count) goes to cell placement[count]. Piece
        // 8, the bottom-right corner, becomes the blank, and the cursor starts on it.
        int tileIndex = placement[count];
        tiles[tileIndex] = new IconEntry(img, count);
        if(count == gridSize*gridSize-1)
        {
          this.blankIndex = tileIndex;
          this.cursor = tileIndex;
        }
        count++;
        tilex += tileWidth;
      }
      tilex = 0;
      tiley += tileHeight;
    }

    setTitle("Puzzle SMS");
    this.addCommand(helpCommand);
    this.addCommand(giveUpCommand);
    this.addCommand(mainMenuCommand);

    setCommandListener( new PictureCommandListener() );

    // Timing starts once the puzzle is built, not when it is first shown.
    this.startTime = System.currentTimeMillis();
  }

  public final void paint(Graphics g)
  {
    // The white fill covers any pixels the tiles leave uncovered, such as dropped remainder
    // columns.
    g.setColor(255,255,255);
    g.fillRect(0, 0, getWidth(), getHeight());

    try
    {
    //When cursor is clicked we need to draw rectangle

      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setStrokeStyle(Graphics.DOTTED);

      int tilex=0;
      int tiley=0;
      int count=0;
      for(int y = 0; y < gridSize; y++)
      {
        for(int x = 0; x < gridSize; x++)
        {
          // Non-blank cells draw the image with the piece number in white at the top-left. The
          // border shows state: three nested red rectangles for a selected tile, two red ones for
          // the cursor, and one blue dotted one otherwise.
          if(count != this.blankIndex)
          {
            g.drawImage(tiles[count].image, tilex, tiley, g.TOP | g.LEFT);
            g.setColor(255, 255, 255);
            g.drawString(String.valueOf(tiles[count].count +1), tilex, tiley, g.TOP | g.LEFT);
            if(this.tileSelected && count == this.cursor)
            {
              g.setColor(255, 0, 0);
              g.setStrokeStyle(Graphics.SOLID);
              g.drawRect(tilex, tiley, tileWidth, tileHeight);
              g.drawRect(tilex + 1, tiley + 1, tileWidth - 2, tileHeight - 2);
              g.drawRect(tilex + 2, tiley + 2, tileWidth - 4, tileHeight - 4);
            }
            else if(count != this.cursor)
            {
              g.setColor(0, 0, 255);
              g.setStrokeStyle(Graphics.DOTTED);
              g.drawRect(tilex, tiley, tileWidth, tileHeight);
            }
            else
            {
              //cursor on a tile that is not selected
              g.setColor(255, 0, 0);
              g.setStrokeStyle(Graphics.SOLID);
              g.drawRect(tilex, tiley, tileWidth, tileHeight);
              g.drawRect(tilex+5, tiley+5, tileWidth - 10, tileHeight - 10);
            }
          }
          else
          {
            // The blank cell shows only its number in black near the centre, plus the red cursor
            // outline when the cursor sits on it.
            g.setColor(0,0,0);
            g.drawString(String.valueOf(tiles[count].count +1), tilex + tileWidth/2, tiley + tileHeight/2, g.TOP | g.LEFT);
            if(this.cursor == this.blankIndex)
            {
              g.setColor(255, 0, 0);
              g.setStrokeStyle(Graphics.SOLID);
              g.drawRect(tilex, tiley, tileWidth, tileHeight);
              g.drawRect(tilex+5, tiley+5, tileWidth - 10, tileHeight - 10);
            }
          }

          count++;
          tilex += tileWidth;
        }
        tilex = 0;
        tiley += tileHeight;
      }
    }
    catch(Throwable t)
    {
      AppLog.log("Error displaying Puzzle: " + t.toString() );
    }
  }

  public final void keyPressed(int code)
  {
    super.keyPressed(code);
    // While locked is true, every key is ignored after the superclass call, including the solved
    // check.
    if(locked)
    {
      return;
    }

    if(code == Canvas.UP || getGameAction(code) == Canvas.UP || code == Canvas.KEY_NUM2)
    {
      //are we selecting or just moving
      if(this.tileSelected)
      {
        //can we move?
        if(this.cursor - this.gridSize == this.blankIndex)
        {
          //do the move
          IconEntry temp = this.tiles[this.cursor];
          // The blank must be directly above. The tiles swap, the blank takes the old cursor cell
          // and the cursor follows the moved tile; for example, cursor 4 with blank 1 ends with
          // blank 4 and cursor 1. Otherwise the key does nothing and the tile stays selected.
          this.tiles[this.cursor] = this.tiles[this.cursor - this.gridSize];
          this.tiles[this.cursor - this.gridSize] = temp;
          this.blankIndex = this.cursor;
          this.cursor = this.cursor - this.gridSize;
          this.refresh();
          this.tileSelected = false;
        }
      }
      else
      {
        // Cells 0 to 2 have nothing above, so the cursor stays there.
        if(this.cursor - this.gridSize >= 0 ) //00 01 02
        {
          //move the cursor
          this.cursor = this.cursor - this.gridSize;
        }
        this.refresh();
      }
    }
    if(code == Canvas.DOWN|| getGameAction(code) == Canvas.DOWN || code == Canvas.KEY_NUM8)
    {
      if(this.tileSelected)
      {
        //can we move?
        if(this.cursor + this.gridSize == this.blankIndex)
        {
          //do the move
          IconEntry temp = this.tiles[this.cursor];
          this.tiles[this.cursor] = this.tiles[this.cursor + this.gridSize];
          this.tiles[this.cursor + this.gridSize] = temp;
          this.blankIndex = this.cursor;
          this.cursor = this.cursor + this.gridSize;
          this.refresh();
          this.tileSelected = false;
        }
      }
      else
      {
        if(this.cursor + this.gridSize <= this.gridSize*gridSize - 1 )
        {
          this.cursor = this.cursor + this.gridSize;
        }
        this.refresh();
      }
    }
    if(code == Canvas.LEFT|| getGameAction(code) == Canvas.LEFT || code == Canvas.KEY_NUM4)
    {
      if(this.tileSelected)
      {
        //can we move?
        if(this.cursor - 1 == this.blankIndex)
        {
          //do the move
          IconEntry temp = this.tiles[this.cursor];
          // No row-edge check is needed here, because a tile is selected only when it borders the
          // blank by one of the edge-aware tests under fire.
          this.tiles[this.cursor] = this.tiles[this.cursor - 1];
          this.tiles[this.cursor - 1] = temp;
          this.blankIndex = this.cursor;
          this.cursor = this.cursor - 1;
          this.refresh();
          this.tileSelected = false;
        }
      }
      else
      {
        //if the tile before this is on previous row then don't do this
        if(this.cursor != 0 && this.cursor != 3 && this.cursor != 6)
        {
          // Cells 0, 3 and 6 start a row, so stepping left from them would wrap to the row above;
          // the cursor stays put instead.
          this.cursor = this.cursor - 1;
        }
        this.refresh();
      }
    }
    if(code == Canvas.RIGHT|| getGameAction(code) == Canvas.RIGHT || code == Canvas.KEY_NUM6)
    {
      if(this.tileSelected)
      {
        //can we move?
        if(this.cursor + 1 == this.blankIndex)
        {
          //do the move
          IconEntry temp = this.tiles[this.cursor];
          this.tiles[this.cursor] = this.tiles[this.cursor + 1];
          this.tiles[this.cursor + 1] = temp;
          this.blankIndex = this.cursor;
          this.cursor = this.cursor + 1;
          this.refresh();
          this.tileSelected = false;
        }
      }
      else
      {
        // Cells 2, 5 and 8 end a row, so stepping right from them would wrap to the next row.
        if(this.cursor != 2 && this.cursor != 5 && this.cursor != 8)
        {
          this.cursor = this.cursor + 1;

        }
        this.refresh();
      }
    }



    if(code == Canvas.FIRE || getGameAction(code) == Canvas.FIRE || code == Canvas.KEY_NUM5)
    {
      //see if we can select a square.
      if(this.tileSelected)
      {
        // The flag is cleared and then set again only if the cursor tile is next to the blank. So
        // fire on the blank cell ends a selection, and fire on a non-neighbour returns before
        // repainting.
        this.tileSelected = false;
      }
      if(this.cursor != this.blankIndex)
      {
        boolean cantMove=true;
        // For example, with blank 4, cursor 7 or 1 qualifies vertically and cursor 3 or 5
        // horizontally. Cursor 3 with blank 2 is rejected because 3 starts a row.
        if(this.cursor == this.blankIndex + this.gridSize)
        {
          cantMove=false;
        }
        else if(this.cursor == this.blankIndex - this.gridSize)
        {
          cantMove=false;
        }
        else if(this.cursor != 0 && this.cursor != 3 && this.cursor != 6 && this.cursor - 1 == this.blankIndex)
        {
          cantMove=false;
        }
        else if(this.cursor != 2 && this.cursor != 5 && this.cursor != 8 && this.cursor + 1 == this.blankIndex)
        {
          cantMove=false;
        }
        if(cantMove)
        {
          return;
        }
        this.tileSelected = true;
      }
      this.refresh();
    }
    else
    {
      // Every key other than fire, including ones not handled above, runs the solved check after
      // any move.
      this.checkSolved();
    }
  }

  private void refresh()
  {
    this.repaint();
  }

  private void checkSolved()
  {
    // Solved means each cell holds the piece cut from it, the blank included.
    for(int t = 0; t < tiles.length; t++)
    {
      if(tiles[t].count != t)
      {
        return; //not solved
      }
    }
    //its solved
    long endTime = System.currentTimeMillis();

    // Whole minutes, truncated: 150000 ms gives 2.
    int minutes = (int) ((endTime - startTime)/60000);

    // The text before the first space is the mobile and the text after the second space is the id,
    // so "A B C" becomes "A 2 C". With only one space, pos2 is -1 and the whole header becomes the
    // id; with no space, substring(0, -1) throws.
    int pos1 = header.indexOf(" ");
    int pos2 = header.indexOf(" ", pos1 + 1);
    String mobile = header.substring(0, pos1).trim();
    String id = header.substring(pos2+1).trim();

    String extendedHeader = mobile + " " + 2 + " " + id;
    IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
    try
    {
      SavedMessageStore store = new SavedMessageStore();
      // The picture is saved only if nothing is stored under the extended header yet, so solving
      // the same puzzle twice keeps one copy.
      if(store.readMessage(extendedHeader) == null)
      {
        //not exist so save
        SavedMessageStore.saveMessage(extendedHeader, imageData);
      }
    }
    catch(Exception e)
    {
      // A save error is shown, but the solved screen still opens afterwards.
      Alert alert = new Alert("","Error saving Picture SMS in the Inbox: " + e.toString(),null,AlertType.ERROR);
      midlet.showAlert( alert );
    }

    MessageForm form = new MessageForm(mobile, imageData, 2, false);
    midlet.showScreen( form );
    form.setTitle("Puzzle Solved!");
    form.setTicker(new Ticker("Time taken (minutes): " + minutes));
  }
}
