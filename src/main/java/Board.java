import javax.microedition.lcdui.Graphics;

/**
 * A cursor over a grid of cells. x is derived from column and y from row.
 */
public class Board extends Sprite {

    static final int EMPTY = 5;

    public static final int NONE        =   0;
    /**
     * Direction bits can be combined. For example, UP|LEFT is 32|128 = 160.
     */
    public static final int UP          = 1<<5;
    public static final int DOWN        = 1<<6;
    public static final int LEFT        = 1<<7;
    public static final int RIGHT       = 1<<8;
    public static final int SPRINT      = 1<<9;
    
    public int         direction       = NONE;
    public int         nextDirection   = NONE;

    public int    emptyTile;
    public int    column, row;
    private int   cellWidth;
    private int   cellHeight;
    private int   columns;
    private int   rows;
    private int   originX;
    private int   originY;
    private int[][] grid;    
    public boolean active = false;
    // Read by the game loop thread while another thread sets it, so each read must see the latest.
    public volatile boolean gameOver;

    public Board(int cellWidth, int cellHeight, int columns, int rows,
                 int offsetX, int offsetY, int[][] grid) {
        // image 7 holds the two board cursor frames
        super(Resources.images[7], 2);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.columns = columns;
        this.rows = rows;
        this.originX = offsetX;
        this.originY = offsetY;
        this.grid = grid;
        emptyTile = EMPTY;

        active = true;
        resetCursor();
    }

    public void resetCursor() {

        

        column = 0;
       	row = 0;
   	    x = column*cellWidth+originX;
        y = row*cellHeight+originY;
         
                    

    }
	   /**
	    * Moves down past EMPTY cells. At the bottom row it steps back one column to the left.
	    * An open cell must be reachable, or column goes below 0.
	    */
	   public void adjustCursor(){
	     while((grid[column][row]) == EMPTY){
	     	row++;
            if (row == rows){
                row--;
            	column--;
            }
         }
	       x = column*cellWidth+originX;
          y = row*cellHeight+originY;
 
	   }	                

  /**
   * Topmost non-empty row in the current column, or rows-1 if every earlier cell is empty.
   */
  private int firstOpenRow(){
      int i=0;
      while (i<rows-1 && grid[column][i] == EMPTY){ i++;}
        return (i);
      }
    
  /**
   * Rightmost non-empty column in the current row, or 0.
   */
  private int lastOpenColumn(){
      int i=columns-1;
      while (i>0 && grid[i][row] == EMPTY) i--;
      return (i);
    
  }      


    public void moveCursor() {

      if (direction == 0) {
          return;
      }
       
      // Moving down off the grid wraps to the column's first open row. Left wraps to the last open
      // column, and right past it wraps to column 0. A diagonal move up from row 0 keeps it there,
      // so the column wrap reads a row of the grid.
      if ((direction & DOWN ) > 0){
         row++;
         if (row == rows) row = firstOpenRow();
      }else if ((direction & UP) > 0){
         row--;
         if (row < 0 && direction != UP) row = 0;
      }    

      if ((direction & LEFT) > 0){
          
         column--;
         if (column < 0) column = lastOpenColumn();
      } else if ((direction & RIGHT) > 0){
         column++;
         if (column > lastOpenColumn()) column = 0;
      }    

      // Going up past the first open row wraps to the last row only when direction is
      // exactly UP. Combined with LEFT or RIGHT, the cursor snaps to the first open row.
      if (row < firstOpenRow()) {
         if (direction == UP){
               row = rows-1;
            }
         else row = firstOpenRow();
      }  

      
      x = column*cellWidth+originX;
      y = row*cellHeight+originY;

        frameIndex=0;
 
    }

    /**
     * Animates the cursor in place. moveCursor moves it and resets to frame 0.
     */
    public void step() {

          super.advanceFrame();
    }

    public void paint(Graphics g) {
		    super.paint(g);
    }
    
}
