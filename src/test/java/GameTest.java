/*
 * Drives the game MIDlet end to end through Phone, which starts it headless and reaches its fields
 * and static methods by reflection. Each test gets a fresh Phone in start, which waits until the
 * menu is shown and caches the menu form and game canvas, and close in stop sets the flags that
 * end the game loop. The helpers lay out boards with deal, press keys and give commands, then read
 * state back: cursor, grid cells, points, flags, tunes and score tables. The tests above the
 * marker each cover one job of the game, and those below it the board and scoring rules those jobs
 * rest on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One test a job, then the rules that they rest on, each on a MIDlet started as the host starts it. */
public class GameTest {

    /**
     * Raw key codes handed to the canvas's keyPressed. The wrap test also passes -3 and -4 inline,
     * which move the cursor left and right, and digit keys are sent as their characters.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_RIGHT = -7;

    Phone phone;
    Form menu;
    /**
     * Held as Object because its class is loaded by the MIDlet's class loader, so its fields are
     * read only through Phone.get.
     */
    Object canvas;

    @Before
    public void start() throws Exception {
        // The constructor returns only once the splash has given way to the menu, so every test
        // starts from the menu.
        phone = new Phone();
        menu = (Form) phone.get("menuForm");
        canvas = phone.get("gameScreen");
    }

    @After
    public void stop() throws Exception {
        // Sets stopped and gameOver so this test's game loop stops ticking while the next test's
        // MIDlet runs.
        phone.close();
    }

    private Object image(int index) throws Exception {
        // images is a static array of the game's Resources class. The tests compare entries 6 and
        // 9 with the menu's ImageItem.
        return ((Object[]) Phone.get(phone.type("Resources"), "images"))[index];
    }

    /**
     * The cast needs an int field, boxed by reflection. Any other type throws ClassCastException.
     */
    private int number(Object target, String field) {
        return (Integer) Phone.get(target, field);
    }

    /**
     * Reads the byte of the last tune the game asked for. 0 means none yet.
     */
    private byte lastSound() throws Exception {
        return (Byte) Phone.get(phone.type("Resources"), "currentSound");
    }

    private List<String> labels(String... indexes) throws Exception {
        String[] labels = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            labels[i] = phone.text(indexes[i]);
        }
        return Arrays.asList(labels);
    }

    private void assertCommands(Object screen, String... indexes) throws Exception {
        // Compared as sets, so neither the order in which the game adds commands nor repeated
        // labels affect the result.
        assertEquals(new HashSet<>(labels(indexes)), new HashSet<>(Phone.commands((Form) screen)));
    }

    private String alertText() {
        // Throws ClassCastException unless the screen on show is an Alert, so call it only right
        // after a command that raises one.
        return ((Alert) phone.display.getCurrent()).getString();
    }

    /** Waits until the canvas's flag has the value given. */
    private void waitFor(String flag, boolean value) throws Exception {
        // Polls every 20 ms for up to ten seconds, because clearing and round ends are run by the
        // game loop, not by the event queue that Phone.settle waits on.
        Phone.waitFor(() -> (Boolean) Phone.get(canvas, flag) == value);
    }

    /**
     * Starts a game on the board given, clears the pair at its bottom left, and waits until the
     * canvas's flag that tells how the round ended is set.
     */
    private void playRound(String flag, String... columns) throws Exception {
        phone.deal(columns);
        phone.command("startCommand");
        // From row 0, DOWN moves to the top ball of column 0. On these boards that is the single
        // ball in the bottom row.
        phone.key(DOWN);
        phone.key(FIRE);
        waitFor(flag, true);
    }

    /** Ends a Classic round: the pair at the bottom left goes, and two lone balls stay. */
    private void endRound() throws Exception {
        // Columns 0 and 1 each hold a colour-0 ball, side by side in the bottom row. Once they go,
        // the columns close up and leave a 1 and a 2, which have no same-colour neighbour, so no
        // move is left.
        playRound("showSummary", "0", "0", "1", "2");
    }

    private void assertCursor(int column, int row) throws Exception {
        assertEquals(column, Phone.get(phone.board(), "column"));
        assertEquals(row, Phone.get(phone.board(), "row"));
    }

    /** A column's cells from its top ball down, colours only. */
    private String column(int i) throws Exception {
        StringBuilder cells = new StringBuilder();
        for (int cell : phone.grid()[i]) {
            // Empty cells hold 5, as deal writes them. The leading 5s are skipped, and a 5 below
            // the first ball would still be kept.
            if (cells.length() > 0 || cell != 5) {
                // Cells of the group under the cursor carry an extra ten, as the 11 and 12
                // expected in other tests show, so % 10 leaves only the colour.
                cells.append(cell % 10);
            }
        }
        return cells.toString();
    }

    private void settings(boolean sound, boolean extended) throws Exception {
        phone.command("settingsCommand");
        ChoiceGroup modes = (ChoiceGroup) phone.get("modeGroup");
        // The first flag is sound and the second the extended mode, in the order the settings test
        // reads them from the group.
        modes.setSelectedFlags(new boolean[] {sound, extended});
        phone.command("applyCommand");
    }

    @Test
    public void startShowsTheSplashThenTheMenuWithLogoAndCommands() throws Exception {
        // A count of more than 45 splash frames shows the splash ran before the menu came up.
        assertTrue(number(canvas, "billardFrames") > 45);
        assertEquals(phone.text("MENU_TITLE"), menu.getTitle());
        assertSame(image(6), ((ImageItem) menu.get(0)).getImage());
        assertCommands(menu, "START", "HELP", "INFO", "ABOUT", "HIGH_SCORES", "EXIT", "SETTINGS");
        assertEquals(0, lastSound());
        // Pausing and restarting the MIDlet must keep the same canvas and leave the menu on show.
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.game);
        access.pauseApp();
        access.startApp();
        assertSame(canvas, phone.get("gameScreen"));
        assertSame(menu, phone.display.getCurrent());
    }

    @Test
    public void startDealsARandomBoardOfThreeColoursAndSwapsStartForResumeAndRestart() throws Exception {
        phone.command("startCommand");
        assertSame(canvas, phone.display.getCurrent());
        // While a game is under way, RESUME and RESTART replace START on the menu.
        assertCommands(menu, "RESUME", "RESTART", "HELP", "INFO", "ABOUT", "HIGH_SCORES", "EXIT", "SETTINGS");
        int[] counts = new int[3];
        for (int[] column : phone.grid()) {
            assertEquals(11, column.length);
            for (int cell : column) {
                // counts has three slots, so an empty cell (5) or any colour above 2 would throw.
                // This proves a fresh board is full.
                counts[cell % 10]++;
            }
        }
        assertEquals(11, phone.grid().length);
        assertTrue(Arrays.toString(counts), counts[0] > 0 && counts[1] > 0 && counts[2] > 0);
        assertEquals(0, Phone.get(phone.board(), "column"));
        assertEquals(0, Phone.get(phone.board(), "row"));
    }

    @Test
    public void movingTheCursorSelectsTheGroupUnderItAndShowsItsPoints() throws Exception {
        phone.deal("00000000000", "11122222222", "12222222222");
        phone.command("startCommand");
        // The points the test expects fit n*n/4 rounded down for a group of n balls: 11 gives 30,
        // 4 gives 4, 18 gives 81, 3 gives 2 and 2 gives 1.
        assertEquals(30, number(canvas, "currentPoints"));
        // The digit keys move like a keypad: 6 goes right, 9 down-right, 1 up-left and 3 up-right.
        phone.key('6');
        assertCursor(1, 0);
        assertEquals(4, number(canvas, "currentPoints"));
        // Moving away from a group takes the extra ten off its cells, and the new group's cells
        // gain it. Here the ball at the top of column 2 joins the colour-1 group, which spans
        // columns 1 and 2.
        assertEquals(0, phone.grid()[0][0]);
        assertEquals(11, phone.grid()[2][0]);
        phone.key(DOWN);
        assertCursor(1, 1);
        assertEquals(4, number(canvas, "currentPoints"));
        phone.key('9');
        assertCursor(2, 2);
        assertEquals(81, number(canvas, "currentPoints"));
        assertEquals(1, phone.grid()[1][0]);
        phone.key('1');
        assertCursor(1, 1);
        assertEquals(4, number(canvas, "currentPoints"));
        // The second press from column 0 wraps to the last column.
        phone.key('1');
        phone.key('1');
        assertCursor(2, 0);
        phone.key('3');
        assertCursor(0, 0);
    }

    @Test
    public void clearingAGroupScoresItDropsTheBallsAboveAndSelectsTheNextGroup() throws Exception {
        // Column 0 holds 2,0,0,1 in rows 7 to 10. DOWN lands on the 2 in row 7, 8 moves down onto
        // the pair of 0s, and 5 fires like FIRE.
        phone.deal("2001", "22", "1");
        phone.command("startCommand");
        phone.key(DOWN);
        phone.key('8');
        assertEquals(1, number(canvas, "currentPoints"));
        phone.key('5');
        assertEquals(1, number(canvas, "score"));
        waitFor("clearing", false);
        int[][] grid = phone.grid();
        // With the pair gone, the 2 falls to row 9 and row 8 is empty. The 2 joins the two 2s of
        // column 1, a group of three worth 2, and the cursor follows it to row 9.
        assertEquals(5, grid[0][8]);
        assertEquals(12, grid[0][9]);
        assertEquals(1, grid[0][10]);
        assertEquals(9, Phone.get(phone.board(), "row"));
        assertEquals(2, number(canvas, "currentPoints"));
    }

    @Test
    public void aClassicRoundWithNoMoveLeftShowsTheSummaryAndTheNextKeyTheScoreForm() throws Exception {
        endRound();
        // cellCount holds the balls left. turns holds the total that the score form later saves, 2
        // here, as the name test shows.
        assertEquals(2, number(canvas, "cellCount"));
        assertEquals(2, number(canvas, "turns"));
        assertEquals(2, lastSound());
        // Any key after the summary brings up the score form.
        phone.key('0');
        Form scores = (Form) phone.display.getCurrent();
        assertEquals(phone.text("HIGH_SCORES"), scores.getTitle());
        phone.command("cancelCommand");
        assertSame(menu, phone.display.getCurrent());
        assertCommands(menu, "START", "HELP", "INFO", "ABOUT", "HIGH_SCORES", "EXIT", "SETTINGS");
    }

    @Test
    public void extendedRoundsCostTimeForBallsLeftUntilItRunsOut() throws Exception {
        settings(true, true);
        // In the extended mode, a round that leaves balls while time remains sets restarting
        // instead of showing the summary.
        playRound("restarting", "0", "0", "1", "2");
        // The expected values fit one unit of time per ball left: 1 after the first round here and
        // -1 after the second, each leaving two balls.
        assertEquals(1, number(canvas, "timeLeft"));
        // The key starts the next board with the score reset. The test then lays that board out
        // itself.
        phone.key('0');
        assertFalse((Boolean) Phone.get(canvas, "restarting"));
        assertEquals(0, number(canvas, "score"));
        phone.deal("0", "0", "1", "2");
        phone.key('0');
        phone.key(FIRE);
        waitFor("showSummary", true);
        assertEquals(-1, number(canvas, "timeLeft"));
        assertEquals(4, number(canvas, "turns"));
        phone.key('0');
        phone.command("cancelCommand");
        // The round is over, so applying the settings now switches back to Classic, and the score
        // store follows the mode.
        settings(true, false);
        assertEquals(true, Phone.get(phone.type("Game"), "gameType"));
        assertEquals("Classic", Phone.get(phone.type("HighScores"), "storeName"));
    }

    @Test
    public void aTotalThatMakesTheTableAsksForANameAndSavesIt() throws Exception {
        endRound();
        phone.key('0');
        Form form = (Form) phone.display.getCurrent();
        ((TextField) form.get(1)).setString("\u017Dan");
        phone.command("saveCommand");
        assertCommands(form, "CLOSE");
        assertEquals("1. \u017Dan ... 2\n", ((StringItem) form.get(0)).getText());
        RecordStore store = RecordStore.openRecordStore("Classic", false);
        // Each record holds name=total as bytes, in a record store named after the mode.
        assertEquals("\u017Dan=2", new String(store.enumerateRecords(null, null, false).nextRecord()));
        store.closeRecordStore();
        phone.command("closeCommand");
        assertSame(menu, phone.display.getCurrent());
    }

    @Test
    public void aTotalThatDoesNotMakeTheTableShowsTheResultAndTheTable() throws Exception {
        // Ten totals of 50 fill the table, so the round's total of 2 misses it.
        for (int i = 0; i < 10; i++) {
            phone.call("HighScores", "addScore", "Bob", 50);
        }
        endRound();
        phone.key('0');
        Form form = (Form) phone.display.getCurrent();
        assertEquals(phone.text("RESULT_TITLE"), form.getTitle());
        // The result text ends with \n\r exactly, unlike the table's lines.
        assertEquals(phone.text("SCORE_LABEL") + " 2\n\r", ((StringItem) form.get(0)).getText());
        assertTrue(((StringItem) form.get(1)).getText().startsWith("1. Bob ... 50\n"));
        assertCommands(form, "CLOSE");
        phone.command("closeCommand");
        assertSame(menu, phone.display.getCurrent());
    }

    @Test
    public void highScoresShowsTheTableOrNoScores() throws Exception {
        phone.command("scoresCommand");
        assertEquals("no scores", alertText());
        // Phone.command reads its command from the screen on show, so the alert must go before the
        // menu's next command can be given.
        phone.dismiss();
        phone.call("HighScores", "addScore", "Ann", 42);
        phone.command("scoresCommand");
        assertEquals("1. Ann ... 42\n", alertText());
    }

    @Test
    public void theSoftKeyPausesResumeGoesBackToTheSameBoardAndRestartDealsANewOne() throws Exception {
        phone.deal("00000000000", "11");
        phone.command("startCommand");
        phone.key(FIRE);
        waitFor("clearing", false);
        assertEquals(30, number(canvas, "score"));
        // The rows are cloned too, because the game writes into the same row arrays; a shallow
        // copy would change along with the board.
        int[][] before = phone.grid().clone();
        for (int i = 0; i < before.length; i++) {
            before[i] = before[i].clone();
        }
        phone.key(SOFT_RIGHT);
        assertSame(menu, phone.display.getCurrent());
        assertTrue(Phone.commands(menu).contains(phone.text("RESUME")));
        phone.command("resumeCommand");
        assertSame(canvas, phone.display.getCurrent());
        assertArrayEquals(before, phone.grid());
        phone.key(SOFT_RIGHT);
        phone.command("restartCommand");
        assertSame(canvas, phone.display.getCurrent());
        assertEquals(0, number(canvas, "score"));
        assertFalse(Arrays.deepEquals(before, phone.grid()));
    }

    @Test
    public void settingsApplySetsSoundAndTheModeOnlyWhenNoGameIsUnderWay() throws Exception {
        phone.command("settingsCommand");
        ChoiceGroup modes = (ChoiceGroup) phone.get("modeGroup");
        // Settings reuse the menu form: its only item becomes the choice group and APPLY is its
        // one command.
        assertSame(modes, menu.get(0));
        assertTrue(modes.isSelected(0));
        assertFalse(modes.isSelected(1));
        assertCommands(menu, "APPLY");
        modes.setSelectedFlags(new boolean[] {false, true});
        phone.command("applyCommand");
        assertEquals(false, Phone.get(phone.type("Resources"), "soundEnabled"));
        // No game is under way, so both flags apply. false in gameType goes with the Extended
        // store.
        assertEquals(false, Phone.get(phone.type("Game"), "gameType"));
        assertEquals("Extended", Phone.get(phone.type("HighScores"), "storeName"));
        assertSame(image(6), ((ImageItem) menu.get(0)).getImage());
        assertEquals(1, menu.size());
        assertCommands(menu, "START", "HELP", "INFO", "ABOUT", "HIGH_SCORES", "EXIT", "SETTINGS");

        phone.command("startCommand");
        phone.key(SOFT_RIGHT);
        settings(true, false);
        assertEquals(true, Phone.get(phone.type("Resources"), "soundEnabled"));
        // During a paused game the sound flag still changes but the mode stays Extended, and the
        // menu keeps RESUME and RESTART.
        assertEquals(false, Phone.get(phone.type("Game"), "gameType"));
        assertCommands(menu, "RESUME", "RESTART", "HELP", "INFO", "ABOUT", "HIGH_SCORES", "EXIT", "SETTINGS");
    }

    @Test
    public void helpShowsTheHelpImageUntilTheNextCommand() throws Exception {
        phone.command("helpCommand");
        // Help swaps the logo for another image. The next command, about here, puts the logo back
        // and leaves the menu with one item.
        assertSame(image(9), ((ImageItem) menu.get(0)).getImage());
        phone.command("aboutCommand");
        assertSame(image(6), ((ImageItem) menu.get(0)).getImage());
        assertEquals(1, menu.size());
    }

    @Test
    public void infoShowsTheRulesOfTheModeInPlay() throws Exception {
        phone.command("infoCommand");
        assertEquals(phone.text("CLASSIC_RULES"), alertText());
        phone.dismiss();
        settings(true, true);
        phone.command("infoCommand");
        assertEquals(phone.text("EXTENDED_RULES"), alertText());
    }

    @Test
    public void aboutShowsTheNameVersionAndStudio() throws Exception {
        phone.command("aboutCommand");
        assertEquals(phone.text("NAME") + "\nver:" + phone.text("VERSION")
                + "\n(c)2002 Example Studio d.o.o.\nwww.\nexamplestudio.example\n", alertText());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        ((CommandListener) phone.game).commandAction((Command) phone.get("exitCommand"), menu);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.game);
        assertEquals(true, Phone.get(canvas, "stopped"));
    }

    @Test
    public void eachEventPlaysItsTuneWhileSoundIsOnAndNoneWhileItIsOff() throws Exception {
        phone.deal("00000000000", "11");
        phone.command("startCommand");
        // Tune numbers by event, as asserted: 4 on start, 3 after a clear, 5 on a cursor move, 2
        // for a Classic round with balls left and 1 for a cleared board.
        assertEquals(4, lastSound());
        phone.key(FIRE);
        waitFor("clearing", false);
        assertEquals(3, lastSound());
        phone.key(DOWN);
        assertEquals(5, lastSound());
        phone.key(SOFT_RIGHT);
        settings(false, false);
        phone.command("resumeCommand");
        phone.key(FIRE);
        waitFor("showSummary", true);
        // With sound off, the round end plays nothing, so the last tune stays that of the move
        // before the pause.
        assertEquals(5, lastSound());
    }

    // The rules that the jobs rest on.

    @Test
    public void aLoneBallScoresNothingAndFireLeavesIt() throws Exception {
        // A single ball is a group worth 0, and FIRE on it neither scores nor starts a clear.
        phone.deal("0", "1");
        phone.command("startCommand");
        phone.key(DOWN);
        assertEquals(0, number(canvas, "currentPoints"));
        assertEquals(0, phone.grid()[0][10]);
        phone.key(FIRE);
        assertEquals(0, number(canvas, "score"));
        assertFalse((Boolean) Phone.get(canvas, "clearing"));
    }

    @Test
    public void ballsDropIntoTheGapAndAnEmptiedColumnClosesUp() throws Exception {
        // The cursor starts on the lone 1 in column 0. Key 6 moves onto the 0s of columns 1 and 2,
        // three balls worth 2. Clearing them empties column 1, which closes up, and the 2 above
        // drops onto the 1.
        phone.deal("1", "00", "201", "2");
        phone.command("startCommand");
        phone.key(DOWN);
        phone.key('6');
        assertEquals(2, number(canvas, "currentPoints"));
        phone.key(FIRE);
        waitFor("clearing", false);
        assertEquals("1", column(0));
        assertEquals("21", column(1));
        assertEquals("2", column(2));
        assertEquals("", column(3));
        assertEquals(1, number(canvas, "currentPoints"));
    }

    @Test
    public void theCursorWrapsAtTheEdgesOfTheBalls() throws Exception {
        phone.deal("000", "1", "22");
        phone.command("startCommand");
        phone.key(DOWN);
        // From row 0, DOWN goes to the top ball of a three-ball column, row 8. Down past row 10
        // wraps back to 8, and up from 8 wraps to 10.
        assertCursor(0, 8);
        phone.key(DOWN);
        phone.key(DOWN);
        phone.key(DOWN);
        assertCursor(0, 8);
        phone.key(UP);
        assertCursor(0, 10);
        // Left from column 0 wraps to column 2, the last one holding balls, and right from column
        // 2 wraps back to 0.
        phone.key(-3);
        assertCursor(2, 10);
        phone.key(-4);
        assertCursor(0, 10);
        // Column 1 has a ball only in row 10, so the diagonal keeps the row rather than stopping
        // on an empty cell.
        phone.key('3');
        assertCursor(1, 10);
    }

    @Test
    public void aRoundEndsWithTheBonusForAClearedBoardOrCountsEveryBallLeft() throws Exception {
        playRound("showSummary", "0", "0");
        // A cleared Classic board gives 1001 for a pair worth 1, and the cleared extended board
        // below gives 101.
        assertEquals(1001, number(canvas, "turns"));
        assertEquals(1, lastSound());
        phone.key('0');
        phone.command("cancelCommand");

        settings(true, true);
        phone.command("startCommand");
        phone.deal("0", "0");
        phone.key(DOWN);
        phone.key(FIRE);
        waitFor("restarting", true);
        assertEquals(101, number(canvas, "turns"));
        assertEquals(5, number(canvas, "timeLeft"));

        phone.key('0');
        // Only the two 0s at the top of column 0 touch each other. After they go, eleven lone
        // balls are left, and 5 - 11 leaves the time at -6, which ends the game with the summary.
        phone.deal("001", "2", "1", "2", "1", "2", "1", "2", "1", "2", "1");
        phone.key(UP);
        phone.key(FIRE);
        waitFor("showSummary", true);
        assertEquals(11, number(canvas, "cellCount"));
        assertEquals(-6, number(canvas, "timeLeft"));
    }

    @Test
    public void theScoreTableKeepsTheTenBestHighestFirst() throws Exception {
        for (int score = 10; score <= 100; score += 10) {
            phone.call("HighScores", "addScore", "p" + score, score);
        }
        // With the table full, a total equal to the lowest still qualifies, and one below it does
        // not.
        assertEquals(true, phone.call("HighScores", "isHighScore", 10));
        assertEquals(false, phone.call("HighScores", "isHighScore", 9));
        phone.call("HighScores", "addScore", "new", 50);
        String table = (String) phone.call("HighScores", "formatScores");
        // A new total ties with p50 but is listed above it, and p10 drops off the bottom.
        assertTrue(table, table.contains("6. new ... 50\n7. p50 ... 50\n"));
        assertTrue(table, table.endsWith("10. p20 ... 20\n"));
        // Configuring the store the game already uses keeps the table as it was.
        phone.call("HighScores", "configure", "Classic", 10, (byte) 2);
        table = (String) phone.call("HighScores", "formatScores");
        assertTrue(table, table.startsWith("1. p100 ... 100\n2. p90 ... 90\n"));
        assertTrue(table, table.endsWith("10. p20 ... 20\n"));
    }
}
