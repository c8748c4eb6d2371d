/**
 * Layout constants: text positions, cell sizes, the board origin
 * and the key codes.
 */
public class BoardLayout  {

  /*
  * Text.
  */
  
  /**
  * The x position of the points of the current selection.
  */ 
  public static final int SCORE_TEXT_X = 37;

  /**
  * The y position of the score line.
  */
  public static final int TEXT_Y = 115;

  /**
  * The x position of the total score.
  */
  public static final int LEVEL_TEXT_X = 66;

  /**
  * The y position of the score line.
  */
  public static final int STATUS_Y = 115;
  
  /**
   * CELL_SIZE_A and CELL_SIZE_B give the clip for an animated cell. CELL_SIZE_C and CELL_SIZE_F
   * give the clip for a static one.
   */
  public static final int CELL_SIZE_A = 10;

  /**
  * The y position of the first message line.
  */  
  public static final int MARGIN_A = 30;  
  
  public static final int CELL_SIZE_B = 10;

  /**
  * The y position of the second message line.
  */  
  public static final int MARGIN_B = 40;

  public static final int CELL_SIZE_C = 10;

  /**
  * The y position of the third message line.
  */  
  public static final int MARGIN_C = 50;

  /**
   * Vertical step between the cells of a column. It is also used to centre the board horizontally.
   */
  public static final int CELL_SIZE_D = 10;

  /**
   * Horizontal step between columns.
   */
  public static final int CELL_SIZE_E = 10;  
  
  /**
  * Offset added to the board origin.
  */
  public static final int ORIGIN = 0;

  public static final int CELL_SIZE_F = 10;

  public static int boardX;
  public static int boardY;
  /**
   * Grid dimensions, used as [columns][rows]. The first index is the horizontal one.
   */
  public static int columns = 11;
  public static int rows = 11;
  /**
   * When set, the two score numbers are drawn in separate colours.
   */
  public static boolean highlight = true;
  
  /**
   * Raw key codes for the device's soft key and navigation keys.
   */
  public static final int KEY_RIGHT_SOFT = -7;  
  public static final int KEY_FIRE = -5;
  public static final int KEY_LEFT = -3;
  public static final int KEY_RIGHT = -4;
  public static final int KEY_DOWN = -2;
  public static final int KEY_UP = -1;
  
}
