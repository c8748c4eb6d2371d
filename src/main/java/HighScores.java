/*
 * Keeps a score table as "name=score" strings in a static Vector mirrored in a named record store,
 * and also acts as a form that either asks for a name to save a score or shows the table.
 * configure has to run before the static queries, because it picks the store, the size limit and
 * the sort direction and loads the Vector in comparator order. isHighScore, addScore and
 * formatScores then read or change that Vector. addScore also writes the new record and deletes a
 * trimmed one, opening and closing the store on each call. The comparator orders records by the
 * same parsed score the Vector uses, so a reload gives the same score order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Manages a high score table using the record management system.
 * Includes methods to test whether the player has attained a high
 * score (based on the number of entries allowed in the table), and
 * to get and set the scores.
 */

public class HighScores extends Form implements CommandListener {

    private Game game;
    private Form previousForm;
    private Command saveCommand   = new Command(Resources.getText(Resources.SAVE), Command.SCREEN, 12);
 	 private Command cancelCommand = new Command(Resources.getText(Resources.TEXT_BACK), Command.BACK, 13);
	 private Command closeCommand  = new Command(Resources.getText(Resources.CLOSE), Command.BACK, 14);
    private TextField nameField;
    private int score = 0;

    public static final byte MODE_ENTRY = 1;
    public static final byte MODE_VIEW = 2;
    /**
     * Opened and closed within each call, so no handle stays open between calls.
     */
    private static RecordStore store;
    private static int maxEntries;
    private static String storeName;
    private static byte sortOrder;
    private static byte sortDirection;
    /**
     * Kept in table order, best first for direction 2. configure replaces it with a new Vector, so
     * the static methods that read it need configure to have run first.
     */
    private static Vector entries;
    /**
     * Prefills the name field with the name last passed to addScore. It is shared by every form
     * instance.
     */
    private static String lastName = "";

    // sort direction 1 puts lower scores first, any other value higher scores first
    static RecordComparator scoreComparator = new RecordComparator() {
        // The score is the text after the last '=', and unparsable text counts as 0. For example,
        // "x=42" compares as 42.
        public int compare(byte[] rec1, byte[] rec2) {
            String val1, val2;
            int intval1 = 0, intval2 = 0;
            int pos;
            
            // If the record has no '=', pos ends at -1 and the whole record is parsed, so a record
            // "17" compares as 17.
            for (pos = rec1.length - 1; pos >= 0; pos--) {
                if (rec1[pos] == '=') {
                    break;
                }
            }
            
            val1 = new String(rec1, pos + 1, rec1.length - pos - 1);
            try {
                intval1 = Integer.parseInt(val1);
            } catch (NumberFormatException e) {
            } 

            for (pos = rec2.length - 1; pos >= 0; pos--) {
                if (rec2[pos] == '=') {
                    break;
                }
            }
            
            val2 = new String(rec2, pos + 1, rec2.length - pos - 1);        
            try {
                intval2 = Integer.parseInt(val2);
            } catch (NumberFormatException e) {
            }

            if (intval1 == intval2) {
                return RecordComparator.EQUIVALENT;
            }
            else if (intval1 > intval2) {
                return sortDirection == 1 ?
                    RecordComparator.FOLLOWS : RecordComparator.PRECEDES;
            }
            else {
                return sortDirection == 1 ?
                    RecordComparator.PRECEDES : RecordComparator.FOLLOWS;
            }
        }
    };

    /**
     * Mode 0 leaves exactly two items, the label and the name field, and the save branch of
     * commandAction deletes them by index. Any mode other than 0 or 1 gives a form with only a
     * title and a listener.
     */
    public HighScores(Game game, Form prevForm, String title, int formMode, int score) {

        super(title);

        this.game = game;
        this.previousForm = prevForm;
        String scoreName = "";

        this.score = score;

        // form mode 0 asks for the player's name, mode 1 shows the table
        if (formMode == 0) {
            append(Resources.getText(Resources.HIGH_SCORE_LABEL) + this.score);
            nameField = new TextField(Resources.getText(Resources.NAME), lastName, 10, TextField.ANY);
            append(nameField);
            addCommand(saveCommand);
            addCommand(cancelCommand);            
        }
        else if (formMode == 1) {
            append(Resources.getText(Resources.SCORE_LABEL) + " " + this.score + "\n\r");
            append(formatScores());
            addCommand(closeCommand);
        }

        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            String name = nameField.getString();
            if (name.length() >= 11) name = name.substring(0,11);
            try {
                addScore(name, score);
            } catch (RecordStoreFullException e) {
                Alert alert = new Alert("Error", "Out of storage space", null, null);
                game.display.setCurrent(alert);
            }
            
            removeCommand(saveCommand);
            removeCommand(cancelCommand);
            addCommand(closeCommand);
            // Index 1 is deleted before index 0, because deleting 0 first would shift the name
            // field down and leave no item 1.
            delete(1);
            delete(0);
            setTitle(Resources.getText(Resources.HIGH_SCORES));
            append(formatScores());
        }
        else if (c == cancelCommand) {
	         game.display.setCurrent(previousForm);            
        }
        else if (c == closeCommand) {
	         game.display.setCurrent(previousForm);            
        }
    }

    /**
     * Each call starts from an empty Vector sized to max and reloads from the named store, so
     * switching stores never mixes the two tables.
     */
    public static void configure(String store, int max, byte direction ) {
        storeName = store;
        maxEntries = max;
        sortDirection = direction;
        entries = new Vector(max);
        loadEntries();
    }

    public static boolean isHighScore(int score) {
        int entryScore, i;
        String scoreStr;

        // A table with free slots takes any score.
        if (entries.size() < maxEntries) {
            return true;
        }

        for (i = 0; i < entries.size(); i++) {
            scoreStr = (String)entries.elementAt(i);
            scoreStr = scoreStr.substring(scoreStr.lastIndexOf('=') + 1, scoreStr.length());
            entryScore = 0;
            try {
                entryScore = Integer.parseInt(scoreStr);
            } catch (NumberFormatException e) {
            }
            
            // With direction 2, a score must tie or beat some entry to qualify. For example, with
            // ten entries whose lowest is 5, a score of 5 qualifies and 4 does not.
            if (sortDirection == 1 ?
                score <= entryScore : score >= entryScore) {
                 break;
            }
        }
        
        if (i >= entries.size()) return false;
        return true;
    }
    
    public static void addScore(String name, int score)
        throws RecordStoreFullException { 

        int i;
        String value;
        int entryScore;
        String scoreStr;

        // Any exception but a full store is swallowed, so the in-memory table and the store can
        // drift apart.
        try {
            i = 0;
            lastName = name;
            // The score is read after the last '=', so a name that holds '=' still parses: "a=b=7"
            // gives the name "a=b" and the score 7.
            value = (name == null ? "player" : name) + "=" + score;
            if (entries.size() != 0) {
                for (i = 0; i < entries.size(); i++) {
                    scoreStr = (String)entries.elementAt(i);
                    scoreStr = scoreStr.substring(scoreStr.lastIndexOf('=') + 1, scoreStr.length());
                    entryScore = 0;
                    try {
                        entryScore = Integer.parseInt(scoreStr);
                    } catch (NumberFormatException e) {
                    }
                    
                    // The new score is inserted before the first entry it ties or beats, which
                    // puts it ahead of equal scores. With 50, 30, 30, 10 a new 30 goes to index 1.
                    if (sortDirection == 1 ?
                        score <= entryScore : score >= entryScore) {
                        entries.insertElementAt(value, i);
                        break;
                    }
                }

                // No entry was tied or beaten, so the score goes last.
                if (i == entries.size()) {
                    entries.addElement(value);
                }
            }
            else {
                entries.addElement(value);
            }

            store = RecordStore.openRecordStore(storeName, true);

            // When an insert pushes the table past maxEntries, the last entry is dropped from the
            // Vector. The first record in the store whose text equals that entry is then deleted,
            // so only one of several identical records goes.
            if (entries.size() > maxEntries) {
            	String lowestEntry;
                lowestEntry = (String)entries.elementAt(entries.size() - 1);
                entries.removeElementAt(entries.size() - 1);

                RecordEnumeration records = store.enumerateRecords(
                    null, scoreComparator, false);

                while (records.hasNextElement()) {
                    i = records.nextRecordId();
                    if (new String(store.getRecord(i)).equals(lowestEntry)) {
                        store.deleteRecord(i);
                        break;
                    }
                }
            }

            // The record is written with the platform's default encoding, which loadEntries also
            // uses to decode it.
            byte[] record = value.getBytes();
            store.addRecord(record, 0, record.length);

            store.closeRecordStore(); 

        } catch (RecordStoreFullException e) {
            throw e;
        } catch (Exception e) {}
    }

    private static void loadEntries() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // With no filter and the score comparator, records come back in table order. An
            // exception leaves whatever was read so far.
            RecordEnumeration records = store.enumerateRecords(null, scoreComparator, false);
            while (records.hasNextElement()) {
                entries.addElement(new String(records.nextRecord()));
            }

            store.closeRecordStore();
        } catch (Exception e) {}
    }
    
    public static String formatScores() {
        int pos;
        String entry;
        StringBuffer outBuf = new StringBuffer();

        for (int i = 0; i < entries.size(); i++) {
            entry = (String)entries.elementAt(i);
            // Each entry renders as rank, name and score: "ann=42" in first place gives "1. ann
            // ... 42".
            outBuf.append((i+1) + ". ");
            outBuf.append(entry.substring(0, entry.lastIndexOf('=')));
            outBuf.append(" ... ");
            outBuf.append(entry.substring(entry.lastIndexOf('=') + 1, entry.length()));
            outBuf.append('\n');
        }
        
        return outBuf.toString();
    }

}
