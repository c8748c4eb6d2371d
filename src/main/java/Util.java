/**
 * Static label, enabled flag and level, with reset, init, load and save methods whose bodies are
 * empty.
 */
public class Util {

    public static String label;
    public static boolean enabled = false;
    public static int level = 1;

    public static void reset() {
    
    }

    public static void init(){
    
    }

    public static void load(int score) throws Exception {
    
    }

    public static void save() {
 
    }
}
