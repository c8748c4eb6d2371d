import javax.microedition.lcdui.Graphics;

/**
 * A cursor over a grid of cells. x is derived from row and y from col.
 */
public class Board extends Sprite {

    static final int WALL = 5;

    public static final int NONE        =   0;
    /**
     * Direction bits can be combined. For example, RIGHT|UP is 32|128 = 160.
     */
    public static final int LEFT        = 1<<5;
    public static final int RIGHT       = 1<<6;
    public static final int UP          = 1<<7;
    public static final int DOWN        = 1<<8;
    public static final int SPRINT      = 1<<9;
    
    public int         direction       = NONE;
    public int         nextDirection   = NONE;

    public int    wallTile;
    public int    row, col;
    private int   cellWidth;
    private int   cellHeight;
    private int   rows;
    private int   cols;
    private int   offsetX2;
    private int   offsetY2;
    private int[][] grid;    
    public boolean active = false;
    // Read by the game loop thread while another thread sets it, so each read must see the latest.
    public volatile boolean gameOver;

    public Board(int cellWidth, int cellHeight, int rows, int cols,
                 int offsetX, int offsetY, int[][] grid) {
        // image 7 holds the two board cursor frames
        super(Resources.images[7], 2);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.rows = rows;
        this.cols = cols;
        this.offsetX2 = offsetX;
        this.offsetY2 = offsetY;
        this.grid = grid;
        wallTile = WALL;

        active = true;
        reset();
    }

    public void reset() {

        

        row = 0;
       	col = 0;
   	    x = row*cellWidth+offsetX2;
        y = col*cellHeight+offsetY2;
         
                    

    }
	   /**
	    * Moves right past WALL cells. At the last column it steps back one column and up one row.
	    * An open cell must be reachable, or row goes below 0.
	    */
	   public void skipWalls(){
	     while((grid[row][col]) == WALL){
	     	col++;
            if (col == cols){
                col--;
            	row--;
            }
         }
	       x = row*cellWidth+offsetX2;
          y = col*cellHeight+offsetY2;
 
	   }	                

  /**
   * Leftmost non-wall column in the current row, or cols-1 if every earlier cell is a wall.
   */
  private int firstOpenCol(){
      int i=0;
      while (i<cols-1 && grid[row][i] == WALL){ i++;}
        return (i);
      }
    
  /**
   * Bottom-most non-wall row in the current column, or 0.
   */
  private int lastOpenRow(){
      int i=rows-1;
      while (i>0 && grid[i][col] == WALL) i--;
      return (i);
    
  }      


    public void advanceFrame() {

      if (direction == 0) {
          return;
      }
       
      // Moving right off the grid wraps to the row's first open column. Up wraps to the last open
      // row, and down past it wraps to row 0. A diagonal move left from column 0 keeps it there, so
      // the row wrap reads a column of the grid.
      if ((direction & RIGHT ) > 0){
         col++;
         if (col == cols) col = firstOpenCol();
      }else if ((direction & LEFT) > 0){
         col--;
         if (col < 0 && direction != LEFT) col = 0;
      }    

      if ((direction & UP) > 0){
          
         row--;
         if (row < 0) row = lastOpenRow();
      } else if ((direction & DOWN) > 0){
         row++;
         if (row > lastOpenRow()) row = 0;
      }    

      // Going left past the first open column wraps to the last column only when direction is
      // exactly LEFT. Combined with UP or DOWN, the cursor snaps to the first open column.
      if (col < firstOpenCol()) {
         if (direction == LEFT){
               col = cols-1;
            }
         else col = firstOpenCol();
      }  

      
      x = row*cellWidth+offsetX2;
      y = col*cellHeight+offsetY2;

        frameIndex=0;
 
    }

    /**
     * Animates the cursor in place. advanceFrame moves it and resets to frame 0.
     */
    public void step() {

          super.advanceFrame();
    }

    public void paint(Graphics g) {
		    super.paint(g);
    }
    
}
