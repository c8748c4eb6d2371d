/*
 * Runs the board screen of a same-colour group clearing game. The canvas holds the shared grid,
 * draws it, turns key presses into cursor moves and selections, and removes cleared groups. The
 * nested GameLoop thread drives animation, removal and round endings at a fixed frame delay.
 * Moving the cursor flood-fills the group under it by adding 10 to its cells, and the fire key
 * scores that group and sets clearing. The loop then animates the group for four steps, empties
 * its cells, lets columns fall and close up, and checks whether any move remains. Both threads
 * change the same fields, and loop is set only by startLoop, so pauseLoop, resumeGame and
 * hideNotify need startLoop to have run first.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas for a same-colour group clearing board. The grid is indexed
 * grid[column][row]: the first index runs across the screen and the second runs down it, with the
 * bottom cell at index rows - 1.
 */
public class BoardCanvas extends FullCanvas
{

	/**
	 * Rounds left in the non-extended mode. restart sets it to 3, and each ended round subtracts
	 * the cells left, or adds 2 when none remain; below zero the game ends.
	 */
	public int timeLeft;
	/**
	 * Set by the loop after a round ends with time left, so the next key press deals a new board
	 * instead of acting as a move.
	 */
	public boolean restarting;
	/**
	 * When set, paint draws the remaining cells, the total and the game-over text on the board.
	 */
	private boolean showSummary;
	/**
	 * True while the splash is shown; paint then draws only the splash, and key presses are
	 * ignored.
	 */
	public boolean showingSplash;
	public boolean stopped = false;
	/**
	 * One-shot flag: paint draws the between-round statistics once and then clears it.
	 */
	private boolean showStats;
	/**
	 * Cells left at the end of a round, filled by countRemaining and shown in both summaries.
	 */
	int cellCount;
	public static final int FRAME_DELAY = 50;
	public static boolean enabled = false;
	public static int screenWidth, screenHeight;
	// Cell values: 0-2 are colours, 5 is an empty cell, 10 is added while a cell belongs to the selected group.
	public static int[][] grid;
	public static final boolean ENABLE_FEATURE = true;
	public static final boolean DISABLED_FEATURE = false;
	private Image cachedImage;
	private Graphics cachedGraphics;
	/**
	 * Built in a field initializer, so Resources.loadTexts must have run before any BoardCanvas is
	 * constructed, or getText has no array to index.
	 */
	Command menuCommand = new Command(Resources.getText(Resources.TEXT_BACK), Command.BACK, 15);
	public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Game game;
	Form returnForm;
	private BoardCanvas.GameLoop loop;
	/**
	 * When set, the next paint redraws the background and every cell. Otherwise only cells of the
	 * selected group are redrawn, over what the last frame left.
	 */
	private boolean dirty;
	/**
	 * True from the fire key until the loop has removed the selected group; key presses do not
	 * move the cursor meanwhile.
	 */
	private boolean clearing;
	/**
	 * Upward shift in pixels for drawing selected cells. It starts at 0 and steps by 10, which
	 * keeps the loop's check for exactly 40 reachable.
	 */
	private int scrollOffset;
	public static Board board;
	public int keyAction;
	/**
	 * Total shown in the summaries; the loop adds the round's whole score to it each time a round
	 * ends.
	 */
	public int turns;
	public int score;
	/**
	 * Points the group under the cursor would give, as computed by scoreAt.
	 */
	public int currentPoints;
	public boolean sceneDirty = false;
	/**
	 * Counts splash frames: the start sound plays on frame 0, and the menu is shown once the count
	 * passes 45.
	 */
	int billardFrames = 0;

	public BoardCanvas(Game gameInstance, Form backForm)
	{
		game = gameInstance;
		returnForm = backForm;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Centres the board horizontally. With a 128-pixel-wide screen and 11 columns of 10
		// pixels, boardX is (128 - 110) / 2 = 9.
		BoardLayout.boardX = (screenWidth - BoardLayout.columns*BoardLayout.CELL_SIZE_D)/2;
		BoardLayout.boardY = 0;
		grid = new int[BoardLayout.columns][BoardLayout.rows];
		// The Board gets the same grid array, so its cursor logic sees the cells changed here. It
		// must exist before restart, which calls board.resetCursor.
		board = new Board(BoardLayout.CELL_SIZE_E, BoardLayout.CELL_SIZE_F, BoardLayout.columns, BoardLayout.rows, BoardLayout.boardX, BoardLayout.boardY, grid);
		restart();
		scrollOffset = 0;
		restarting = false;

	}
//end BoardCanvas()

	public void randomizeBoard() {		
		Random random = new Random();
		for(int i = 0; i < BoardLayout.columns; ++i) {
			for(int j = 0; j < BoardLayout.rows; ++j) {
				// nextInt can be negative, so the remainder lies in -2..2 and the sign is dropped
				// below; for example -7 % 3 is -1, stored as 1. Every cell gets a colour, so a new
				// board has no empty cells.
				grid[i][j] = random.nextInt() % 3;
				if(grid[i][j] < 0)
					grid[i][j] = -grid[i][j];
			}
//end for
		}
//end for
		random = null;
		// Forces a full redraw, since the whole grid changed.
		dirty = true;
		board.gameOver = false;
		clearing = false;
		score = 0;
		currentPoints = 0;
		restarting = false;
		showSummary = false;
	}
//end randomizeBoard()

	public void restart() {		
		randomizeBoard();
		timeLeft = 3;
		showSummary = false;
		showStats = false;
		turns = 0;
		board.resetCursor();
	}
//end restart()

	public void initCommands() {
		board.resetCursor();
		addCommand(menuCommand);
	}
//end initCommands()

	public void startLoop() {		
		loop = new BoardCanvas.GameLoop(this);
		loop.paused = false;
		loop.start();
		dirty = true;
		// Marks the group under the starting cursor position so its points show on the first
		// frame.
		currentPoints = scoreAt(board.column, board.row, false);
	}
//end startLoop()

	public void pauseLoop() {		
		loop.suspendLoop();
	}
//end pauseLoop()

	public void resumeGame() {		
		// Resuming after a finished game deals a new board first.
		if(board.gameOver)
		   restart();
		sceneDirty = true;
		Resources.playSound(Resources.SOUND_GAME_START);
		currentPoints = scoreAt(board.column, board.row, false);
		loop.resumeLoop();
				
	}
//end resumeGame()

	public void onIdle() {
		
	}
//end onIdle()

	public void paint(Graphics graph) {		
		if(showingSplash) {
			if(billardFrames == 0)
			   Resources.playSound(Resources.SOUND_START);
			graph.drawImage(Resources.images[Resources.IMAGE_SPLASH], 0, 0, graph.TOP|graph.LEFT);
			// The menu is shown on the 47th splash paint, when the counter has passed 45.
			if(billardFrames > 45)
			   game.display.setCurrent(game.menuForm);
			++billardFrames;
			return;
		} else {
			// The background is drawn only on full redraws; otherwise cells painted in earlier
			// frames stay under the new drawing.
			if(dirty)
				graph.drawImage(Resources.images[Resources.IMAGE_BACKGROUND], 0, 0, graph.TOP|graph.LEFT);
			graph.setFont(font);
			// With highlight set, the selection points are drawn grey and the total near-white;
			// otherwise both use the colour already set on the Graphics.
			if(BoardLayout.highlight) {
				graph.setColor(192, 192, 192);
				graph.drawString(Integer.toString(currentPoints), BoardLayout.SCORE_TEXT_X, 115, graph.TOP|graph.LEFT);
				graph.setColor(255, 255, 250);
				graph.drawString(Integer.toString(score), BoardLayout.LEVEL_TEXT_X, 115, graph.TOP|graph.LEFT);
			} else {
				graph.drawString(Integer.toString(currentPoints), BoardLayout.SCORE_TEXT_X, 115, graph.TOP|graph.LEFT);
				graph.drawString(Integer.toString(score), BoardLayout.LEVEL_TEXT_X, 115, graph.TOP|graph.LEFT);
			}//end if
			// The clip size is saved so it can be restored after the per-cell clips below.
			int oldClipW = graph.getClipWidth();
			int oldClipH = graph.getClipHeight();
			int x = BoardLayout.boardX + BoardLayout.ORIGIN;
			// Drawing starts at the bottom-left cell: y is the top of row rows - 1, so with 11
			// rows of 10 pixels it is boardY + 100.
			int y = BoardLayout.boardY + BoardLayout.ORIGIN + (BoardLayout.rows - 1)*BoardLayout.CELL_SIZE_D;
			int startY = y;
			int offset = scrollOffset;
			int i = 0;
			do {
				// Columns are packed to the left, so the first column whose bottom cell is empty
				// ends the board; the frame then finishes with the overlays and the cursor.
				if(i >= BoardLayout.columns || grid[i][BoardLayout.rows - 1] == Board.EMPTY) {
					if(dirty)
						dirty = false;
					
					i = 0;
					if(showSummary) {
						graph.drawString(Resources.getText(Resources.TEXT_REMAINING) + cellCount, 10, BoardLayout.MARGIN_A, graph.TOP|graph.LEFT);
						graph.drawString(Resources.getText(Resources.TEXT_TOTAL) + " " + Integer.toString(turns), 10, BoardLayout.MARGIN_B, graph.TOP|graph.LEFT);
						graph.drawString(Resources.getText(Resources.TEXT_GAME_OVER), 10, BoardLayout.MARGIN_C, graph.TOP|graph.LEFT);
					}//end if
					if(showStats) {
						showStats = false;
						graph.drawString(Resources.getText(Resources.TEXT_REMAINING) + cellCount, 10, BoardLayout.MARGIN_A, graph.TOP|graph.LEFT);
						graph.drawString(Resources.getText(Resources.TEXT_TIME_LEFT) + timeLeft, 10, BoardLayout.MARGIN_B, graph.TOP|graph.LEFT);
						graph.drawString(Resources.getText(Resources.TEXT_TOTAL) + " " + Integer.toString(turns), 10, BoardLayout.MARGIN_C, graph.TOP|graph.LEFT);
					}//end if
					// The clip is reset to its full size before the cursor is drawn, or board.paint
					// would stay clipped to the last cell.
					graph.setClip(0, 0, oldClipW, oldClipH);
					board.paint(graph);
					return;
				}//end if
				// Each column is drawn from its bottom cell upward and stops at the first empty
				// cell, since cells have fallen and nothing sits above a gap.
				int j = BoardLayout.rows - 1;
				do {
					if(j < 0 || grid[i][j] == Board.EMPTY)
						break;
					if(grid[i][j] > 9) {
						// Cells of the selected group are drawn shifted by the animation offset
						graph.setClip(x, y, BoardLayout.CELL_SIZE_A, BoardLayout.CELL_SIZE_B);
						// The clip limits the shifted image to its own cell. The value mod 10
						// picks the image, so a value of 13 set for clearing draws image 3.
						graph.drawImage(Resources.images[grid[i][j] % 10], x, y - offset, graph.TOP|graph.LEFT);
					} else {						
						// Unselected cells do not change between frames, so they are drawn only on
						// full redraws.
						if(dirty) {
						   graph.setClip(x, y, BoardLayout.CELL_SIZE_C, BoardLayout.CELL_SIZE_F);
						   graph.drawImage(Resources.images[grid[i][j]], x, y, graph.TOP|graph.LEFT);
						}//end if
					}//end if
					--j;
					y -= BoardLayout.CELL_SIZE_D;
				} while(true);
//end do..while()
				y = startY;
				// y returns to the bottom row, and x moves one cell right for the next column.
				x += BoardLayout.CELL_SIZE_E;
				++i;
			} while(true);
//end do..while()
		}
	}
//end paint()

	private void markRemovedCells()
	{		
		// Empties every cell still marked with 10 or more, scanning the occupied columns
		// bottom-up, then lets the rest settle. The loop calls this when the clearing animation
		// ends.
		for(int i = 0; i < BoardLayout.columns; ++i)
		{			
			if(grid[i][BoardLayout.rows - 1] == Board.EMPTY)
				break;
			for(int j = BoardLayout.rows - 1; j >= 0; --j)
			{				
				if(grid[i][j] == Board.EMPTY)
					break;
				if(grid[i][j] >= 10)
					grid[i][j] = Board.EMPTY;
			}
//end for
		}
//end for
		settleBoard();
		return;
	}
//end markRemovedCells()

	private void setHighlight(boolean highlight)
	{		
		// With true, every marked cell becomes 13, which draws image 3 whatever its colour, and
		// the clearing animation starts from offset 0. With false, marks are removed by taking the
		// value mod 10, so 12 goes back to 2.
		int i = 0;
		do
		{			
			if(i >= BoardLayout.columns)
				break;
			for(int j = 0; j < BoardLayout.rows; ++j)
				if(highlight)
				{					
					if(grid[i][j] >= 10)
						grid[i][j] = 13;
				} else
				if(grid[i][j] >= 10)
					grid[i][j] %= 10;

			++i;
		} while(true);
//end do..while()
		if(highlight)
		{			
			scrollOffset = 0;
			clearing = true;
		}
	}
//end setHighlight()

	private void dropCells()
	{		
		// For each column, repeats bottom-up passes that move a colour down into an empty cell
		// below it until a pass moves nothing. For example, bottom-up a column of empty, 1, 2
		// becomes 1, 2, empty in one pass, and a second pass confirms it.
		for(int i = 0; i < BoardLayout.columns; ++i)
		{			
			boolean movedAny;
			do
			{
				movedAny = false;
				int j = BoardLayout.rows - 1;
				while(j > 0)
				{					
					if(grid[i][j] == Board.EMPTY && grid[i][j - 1] != Board.EMPTY)
					{						
						grid[i][j] = grid[i][j - 1];
						grid[i][j - 1] = Board.EMPTY;
						movedAny = true;
					}//end if
					--j;
				}
//end while
				if(movedAny)
					continue;
				// dirty is set as each column settles, so the next paint redraws the board.
				dirty = true;
				break;
			} while(true);
		}
//end for
	}
//end dropCells()

	private void removeColumn(int c)
	{		
		// Shifts every column right of c one place left, overwriting column c; the last column
		// ends up empty because each source is cleared after copying.
		for(int i = c; i < BoardLayout.columns - 1; ++i)
		{			
			for(int j = 0; j < BoardLayout.rows; ++j)
			{				
				grid[i][j] = grid[i + 1][j];
				grid[i + 1][j] = Board.EMPTY;
			}
//end for
		}
//end for
	}
//end removeColumn()

	private void shiftColumns()
	{		
		// Scans right to left, closing each gap where an empty column stands left of an occupied
		// one. For example, A, empty, empty, B becomes A, B, empty, empty after two shifts.
		for(int i = BoardLayout.columns - 1; i > 0; --i)
			if(grid[i - 1][BoardLayout.rows - 1] == Board.EMPTY && grid[i][BoardLayout.rows - 1] != Board.EMPTY)
				removeColumn(i - 1);

	}
//end shiftColumns()

	private void settleBoard()
	{		
		// Falling must come first: a column's bottom cell is then empty only when the whole column
		// is, which shiftColumns relies on.
		dropCells();
		shiftColumns();
	}
//end settleBoard()

	private int markGroup(int i, int j, boolean checkOnly)
	{		
		// Flood fill: adds 10 to the cell and recurses into each left, right, up and down
		// neighbour whose value equals this cell's colour. Marked cells hold 10 or more and never
		// match, so none is counted twice. It returns the group size, or 2 as soon as a matching
		// neighbour appears when checkOnly is set, leaving the marks made so far in place.
		int count = 0;
		if(grid[i][j] < 10)
		{			
			grid[i][j] += 10;
			count = 1;
			if(i > 0 && grid[i - 1][j] == grid[i][j] % 10)
			{				
				if(checkOnly)
					return 2;
				count += markGroup(i - 1, j, checkOnly);
			}//end if
			if(i < BoardLayout.columns - 1 && grid[i + 1][j] == grid[i][j] % 10)
			{				
				if(checkOnly)
					return 2;
				count += markGroup(i + 1, j, checkOnly);
			}//end if
			if(j > 0 && grid[i][j - 1] == grid[i][j] % 10)
			{				
				if(checkOnly)
					return 2;
				count += markGroup(i, j - 1, checkOnly);
			}//end if
			if(j < BoardLayout.rows - 1 && grid[i][j + 1] == grid[i][j] % 10)
			{				
				if(checkOnly)
					return 2;
				count += markGroup(i, j + 1, checkOnly);
			}//end if
		}//end if
		return count;
	}
//end markGroup()

	private int scoreAt(int i, int j, boolean checkOnly)
	{		
		// A cell already in the selection keeps the points computed for it.
		if(grid[i][j] >= 10)
			return currentPoints;
		if(grid[i][j] != Board.EMPTY)
		{			
			// A lone cell is unmarked and scores 0. A group of n cells scores n * n / 4 in integer
			// division, so 2 cells give 1 and 5 cells give 6. With checkOnly a group reports size
			// 2 and so 1 point.
			int size = markGroup(i, j, checkOnly);
			if(size == 1)
			{				
				grid[i][j] %= 10;
				return 0;
			} else
			{				
				return (size * size) / 4;
			}//end if
		} else
		{			
			return 0;
		}//end if
	}
//end scoreAt()

	private int checkGameEnd()
	{		
		// Columns are packed left, so an empty bottom-left cell means the board is clear. The
		// bonus is then 1000 when Game.gameType is true and 100 otherwise.
		if(grid[0][BoardLayout.rows - 1] == Board.EMPTY)
		{			
			Resources.playSound(Resources.SOUND_SUCCESS);
			return Game.gameType != ENABLE_FEATURE ? 100 : 1000;
		}//end if
		// Looks for any cell with a same-colour neighbour. scoreAt with checkOnly leaves marks, so
		// they are cleared before returning 0 to keep playing.
		int i = 0;
		do
		{			
			if(i >= BoardLayout.columns || grid[i][BoardLayout.rows - 1] == Board.EMPTY)
				break;
			for(int j = BoardLayout.rows - 1; j >= 0; --j)
			{				
				if(grid[i][j] == Board.EMPTY)
					break;
				if(scoreAt(i, j, true) > 0)
				{					
					setHighlight(false);
					return 0;
				}//end if
			}
//end for

			++i;
		} while(true);
//end do..while()
		Resources.playSound(Resources.SOUND_END);
		// 1 means no move remains; the loop adds it to the score and ends the round.
		return 1;
	}
//end checkGameEnd()

	protected void keyPressed(int key)
	{		
		try
		{			
			if(showingSplash)
			   return;
			// game.endGame is called on a finished game, and the press is still handled below.
			if(board.gameOver)
			   game.endGame();
			// Between rounds any key deals the next board and resumes the loop instead of moving.
			if(restarting)
			{				
				randomizeBoard();
				currentPoints = scoreAt(board.column, board.row, false);
				restarting = false;
				repaint();
				serviceRepaints();
				loop.resumeLoop();
				return;
			}
			// Both the navigation codes and the number keys map to a keyAction, and 1, 3, 7 and 9
			// give the diagonal values. Any other key leaves keyAction as it was, which
			// keyReleased has reset to 0.
			switch(key)
			{
			case -1: // '\uFFFF'
			case 50: // '2'
				keyAction = 1;
				break;

			case 49: // '1'
				keyAction = 160;
				break;

			case -4: // '\uFFFC'
			case 54: // '6'
				keyAction = 5;
				break;

			case -3: // '\uFFFD'
			case 52: // '4'
				keyAction = 2;
				break;

			case 57: // '9'
				keyAction = 320;
				break;

			case -2: // '\uFFFE'
			case 56: // '8'
				keyAction = 6;
				break;

			case 55: // '7'
				keyAction = 192;
				break;

			case 51: // '3'
				keyAction = 288;
				break;

			case -5: // '\uFFFB'
			case 53: // '5'
				keyAction = 8;
				break;

			case -7: // '\uFFF9'
				game.pause();
				return;
			}
			// keyAction becomes a board direction: up is 32, down 64, left 128 and right 256. Each
			// diagonal value is already the sum of two, as 160 = 128 + 32 for key 1, so fire (8)
			// and 0 pass through unchanged.
			switch(keyAction)
			{
			case 2: // '\002'
				board.direction = 128;
				break;

			case 6: // '\006'
				board.direction = 64;
				break;

			case 1: // '\001'
				board.direction = 32;
				break;

			case 5: // '\005'
				board.direction = 256;
				break;

			default:
				board.direction = keyAction;
				break;
			}
			// Input is ignored while a group is being cleared.
			if(!clearing)
			{				
				if(keyAction != 8)
				{					
					board.moveCursor();
					// Moving within the selected group keeps it; landing on any other cell clears
					// the old marks and marks the new group.
					if(grid[board.column][board.row] < 10)
					{						
						setHighlight(false);
						currentPoints = scoreAt(board.column, board.row, false);
					}//end if
					if(keyAction != -7)
					    Resources.playSound(Resources.SOUND_MOVE);
					dirty = true;
				} else
				if(currentPoints > 0)
				{					
					// Fire acts only on a group worth points. The points are banked, and the group
					// is turned into clearing cells for the loop to animate and remove.
					score += currentPoints;
					currentPoints = 0;
					setHighlight(true);
				}//end if
			}//end if
		} 
		catch(Exception ex) { }
		
	}
//end keyPressed()

	protected void keyReleased(int key)
	{		
			// Stops the cursor once the key is let go.
			board.direction = 0;
			keyAction = 0;
	}
//end keyReleased()

	protected void hideNotify() {
		// The loop is suspended whenever the canvas is hidden. Hiding during the splash only ends
		// the splash, while hiding mid-game also pauses the game.
		loop.suspendLoop();
		if(showingSplash)
		{
			showingSplash = false;
			return;
		} else
		{		
			if(!board.gameOver)
				game.pause();
		}
	}
//end hideNotify()

	public int countRemaining()
	{		
		// Counts occupied cells by the same packed-layout rule as paint: each column bottom-up
		// until its first empty cell.
		int count = 0;
		// Counts every column up to the first empty one.
		for(int i = 0; i < BoardLayout.columns && grid[i][BoardLayout.rows - 1] != Board.EMPTY; i++)
		{			
			for(int j = BoardLayout.rows - 1; j >= 0 && grid[i][j] != Board.EMPTY; --j)
				count++;
//end for
		}
//end for
		return count;
	}
//end countRemaining()
	public static class GameLoop extends Thread
	{
		/**
		 * Read by run at the top of each tick; resumeLoop clears it and wakes the thread.
		 */
		boolean paused;
		/**
		 * Makes the clearing sound play once per cleared group.
		 */
		boolean penaltyApplied;
		/**
		 * Set when a round ends, so the outcome is handled once after the inner loop exits.
		 */
		boolean checkOutcome;
		/**
		 * Counts ticks, so an idle selection animates every third tick while clearing advances
		 * every tick.
		 */
		int tickCounter;
		private final BoardCanvas boardCanvas;

		public GameLoop(BoardCanvas canvas)
		{			
			boardCanvas = canvas;			
			penaltyApplied = false;
			tickCounter = 0;			
		}
	//end BoardCanvas.GameLoop()

		public void run()
		{			
			// The loop first sets showingSplash and paints the splash. paint switches to the menu after
			// 45 more frames.
			boardCanvas.showingSplash = true;
			boardCanvas.repaint();
			boardCanvas.serviceRepaints();
			checkOutcome = false;
			while(!boardCanvas.stopped)
			{
				while(!BoardCanvas.board.gameOver)
				{
					// wait needs the monitor, so the pause check sits in a synchronized block
					// matching the notify in resumeLoop.
					synchronized(this)
					{					
						while(paused)
						{
							try
							{						
								wait();
							} catch(InterruptedException e) { }
						}
//end while
					}
//end synchronized
					tickCounter++;
					// The offset goes 10, 20, 30, 40 and back to 0, so clearing takes four ticks.
					if(tickCounter > 2 || boardCanvas.clearing)
					{					
						tickCounter = 0;
						boardCanvas.scrollOffset += 10;
						if(boardCanvas.clearing && !penaltyApplied)
						{						
							penaltyApplied = true;
							Resources.playSound(Resources.SOUND_BALLS);
						}//end if
						if(boardCanvas.scrollOffset == 40)
						{						
							boardCanvas.scrollOffset = 0;
							if(boardCanvas.clearing)
							  {							
								boardCanvas.markRemovedCells();
								// After removal, a result of 1 or more ends the round and is added
								// to the score. 0 means moves remain, so the cursor is adjusted
								// and the group under it rescored.
								int result = boardCanvas.checkGameEnd();
								if(result >= 1)
								{								  
									boardCanvas.score += result;
									// score is reset with each new board, so turns sums the final
									// scores of all rounds.
									boardCanvas.turns += boardCanvas.score;
									BoardCanvas.board.gameOver = true;
									checkOutcome = true;
									boardCanvas.cellCount = boardCanvas.countRemaining();
								} else
								{
									BoardCanvas.board.adjustCursor();
									boardCanvas.currentPoints = boardCanvas.scoreAt(BoardCanvas.board.column, BoardCanvas.board.row, false);
								}//end if
								boardCanvas.dirty = true;
								boardCanvas.clearing = false;
								penaltyApplied = false;
							  }
//end if
						}//end if
						BoardCanvas.board.step();
					}//end if
					boardCanvas.repaint();
					boardCanvas.serviceRepaints();
					try
					{					
						Thread.sleep(FRAME_DELAY);
					} catch(Exception ex)
					{					
						ex.printStackTrace();
					}
				}
//end while
				// A round has ended: decide whether the game goes on
				if(checkOutcome)
				{						
					checkOutcome = false;
					// With Game.gameType true, one round ends the game with the summary; otherwise
					// timeLeft decides. For example, starting from 3, a round leaving 2 cells
					// gives 1, a cleared round gives 3, and one leaving 5 cells gives -2 and ends
					// the game.
					if(Game.gameType)
					{							
						boardCanvas.showSummary = true;
						boardCanvas.sceneDirty = false;
					} else
					{
						if(boardCanvas.cellCount > 0)
							boardCanvas.timeLeft -= boardCanvas.cellCount;
						else
							boardCanvas.timeLeft += 2;
						if(boardCanvas.timeLeft < 0)
						{								
							BoardCanvas.board.gameOver = true;
							boardCanvas.restarting = false;
							boardCanvas.showSummary = true;
							boardCanvas.sceneDirty = false;
						} else
						{								
							// gameOver is cleared so the inner loop runs again, and restarting
							// makes the next key press deal a new board.
							BoardCanvas.board.gameOver = false;
							boardCanvas.restarting = true;
							boardCanvas.showStats = true;
						}//end if
					}//end if
					boardCanvas.repaint();
					boardCanvas.serviceRepaints();
				}//end if
			}
//end while
		}
	//end run()

		public synchronized void resumeLoop()
		{			
			// Synchronized because notify needs the monitor; dirty forces a full redraw when play
			// resumes.
			boardCanvas.dirty = true;
			paused = false;
			notify();			
		}
	//end resumeLoop()

		public void suspendLoop()
		{			
			// Takes effect at the start of the next tick, when run checks paused.
			paused = true;
		}
//end suspendLoop()
	}
//end class BoardCanvas.GameLoop
}
//end class BoardCanvas
