/*
 * Holds the game's sounds, images, texts and coordinates in static arrays and plays sounds by
 * index. Each array is filled once by its load method from resources in the application archive.
 * Other classes index these arrays with the constants declared here, so the load methods must run
 * before getText, playSound or any drawing that reads images. loadTexts in particular must run
 * before the board canvas is built, since its back command reads a text.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class Resources
{

	/**
	 * Six entries indexed by the SOUND_ constants; playSound reads it, so loadSounds must run
	 * first.
	 */
	public static Sound[] sounds;
	/**
	 * Eleven slots indexed by the IMAGE_ constants. Board cells use slots 0 to 2 and clearing
	 * cells use slot 3, while slots 4 and 5 are not loaded and stay null.
	 */
	public static Image[] images;
	/**
	 * Filled by loadTexts in file order; the text constants below are indices into it.
	 */
	public static String[] texts;
	public static int coordinates[];
	public static int EXIT = 0;
	public static int START = 1;
	public static int INFO = 2;
	public static int HELP = 3;
	public static int TEXT_BACK = 4;
	public static int RESUME = 5;
	public static int RESTART = 6;
	public static int ABOUT = 7;
	public static int HIGH_SCORES = 8;
	public static int APPLY = 9;
	public static int SETTINGS = 10;
	public static int SOUND = 11;
	public static int EXTENDED = 12;
	public static int MENU_TITLE = 13;
	public static int NAME = 14;
	public static int VERSION = 15;
	public static int EXTENDED_RULES = 16;
	public static int CLASSIC_RULES = 17;
	public static int TEXT_GAME_OVER = 18;
	public static int RESULT_TITLE = 19;
	public static int TEXT_TOTAL = 20;
	public static int SAVE = 21;
	public static int CLOSE = 22;
	public static int HIGH_SCORE_LABEL = 23;
	public static int SCORE_LABEL = 24;
	public static int TEXT_25 = 25;
	public static int TEXT_26 = 26;
	public static int TEXT_27 = 27;
	public static int TEXT_28 = 28;
	public static int TEXT_29 = 29;
	public static int TEXT_30 = 30;
	public static int TEXT_31 = 31;
	public static int TEXT_32 = 32;
	public static int TEXT_33 = 33;
	public static int TEXT_REMAINING = 34;
	public static int TEXT_TIME_LEFT = 35;
	public static int TEXT_36 = 36;
	public static final int IMAGE_COUNT = 11;
	public static final int IMAGE_BLUE = 0;
	public static final int IMAGE_RED = 1;
	public static final int IMAGE_YELLOW = 2;
	public static final int IMAGE_EXPLOSION = 3;
	public static final int IMAGE_SLOT_4 = 4;
	public static final int IMAGE_SLOT_5 = 5;
	public static final int IMAGE_INTRO = 6;
	public static final int IMAGE_FRAME = 7;
	public static final int IMAGE_BACKGROUND = 8;
	public static final int IMAGE_HELP = 9;
	public static final int IMAGE_SPLASH = 10;
	public static final int COUNT_FOUR = 4;
	public static final int COUNT_THREE = 3;
	public static final int COUNT_SIX = 6;
	public static final byte SOUND_START = 0;
	public static final byte SOUND_SUCCESS = 1;
	public static final byte SOUND_END = 2;
	public static final byte SOUND_BALLS = 3;
	public static final byte SOUND_GAME_START = 4;
	public static final byte SOUND_MOVE = 5;
	/**
	 * Index of the last sound started, or -1 before any; playSound stops it before starting
	 * another.
	 */
	private static byte currentSound = -1;
	public static boolean soundEnabled = true;

	public static void loadSounds()
		throws Exception
	{		
		// getClass on a plain Object is used only to reach getResourceAsStream. Each sound
		// resource is read into a buffer sized to its length and wrapped in a Sound, and this
		// order fixes the indices that the SOUND_ constants name.
		Object testObj = new Object();
		sounds = new Sound[6];
		String filename = "/zacetek.ott";
		InputStream inputStr = testObj.getClass().getResourceAsStream(filename);
		byte soundData[] = new byte[18];
		inputStr.read(soundData);
		inputStr.close();
		sounds[0] = new Sound(soundData, 1);
		filename = "/uspeh.ott";
		inputStr = testObj.getClass().getResourceAsStream(filename);
		soundData = new byte[18];
		inputStr.read(soundData);
		inputStr.close();
		sounds[1] = new Sound(soundData, 1);
		filename = "/konc.ott";
		inputStr = testObj.getClass().getResourceAsStream(filename);
		soundData = new byte[19];
		inputStr.read(soundData);
		inputStr.close();
		sounds[2] = new Sound(soundData, 1);
		filename = "/krogliceizginejo.ott";
		inputStr = testObj.getClass().getResourceAsStream(filename);
		soundData = new byte[32];
		inputStr.read(soundData);
		inputStr.close();
		sounds[3] = new Sound(soundData, 1);
		filename = "/startigre.ott";
		inputStr = testObj.getClass().getResourceAsStream(filename);
		soundData = new byte[30];
		inputStr.read(soundData);
		inputStr.close();
		sounds[4] = new Sound(soundData, 1);
		filename = "/movekursor.ott";
		inputStr = testObj.getClass().getResourceAsStream(filename);
		soundData = new byte[28];
		inputStr.read(soundData);
		inputStr.close();
		sounds[5] = new Sound(soundData, 1);
		inputStr = null;
		soundData = null;
		System.gc();
	}
//end loadSounds()

	public static void loadImages()
		throws IOException
	{		
		// Image.createImage throws when a resource cannot be loaded, so one missing file stops all
		// later loads.
		images = new Image[11];
		images[0] = Image.createImage("/modra.png");
		images[1] = Image.createImage("/rdeca.png");
		images[2] = Image.createImage("/rumena.png");
		images[3] = Image.createImage("/ex.png");
		images[6] = Image.createImage("/intro.png");
		images[7] = Image.createImage("/okvir.png");
		images[8]=Image.createImage("/bg.png");
		images[9]=Image.createImage("/help.png");
		images[10]=Image.createImage("/splash.png");
		
	}
//end loadImages()

	public static void playSound(byte soundId)
	{		
		if(!soundEnabled)
			return;
		// The previous sound is stopped after a 20 ms pause before the new one starts, so two
		// sounds do not overlap.
		if(currentSound > -1)
		{			
			try
			{				
				
				Thread.sleep(20L);
			} catch(Exception e) { }
			sounds[currentSound].stop();
		}//end if
		// Only ids within the array are played.
		if(soundId > -1 && soundId < sounds.length)
		{			
			sounds[soundId].play(1);
		}//end if
		currentSound = soundId;
	}

	public static void loadCoordinates()
		throws Exception
	{		
    Object loader = new Object();
    String path = "/coordResources.en";
		InputStream inputStr = loader.getClass().getResourceAsStream(path);
		DataInputStream dataInputStr = new DataInputStream(inputStr);
		// The resource holds an int count followed by that many ints, read big-endian by
		// DataInputStream.readInt.
		int coordCt = dataInputStr.readInt();
		coordinates = new int[coordCt];
		for(int x = 0; x < coordCt; x++)
		{			
			coordinates[x] = dataInputStr.readInt();
		}
//end for
		dataInputStr.close();
		inputStr = null;
		dataInputStr = null;
	}
//end loadCoordinates()

  /**
  * Loads the text resources for the current locale,
  * falling back to English.
  */
	public static void loadTexts()
		throws Exception
	{		

		// The first two letters of the lower-cased locale pick the file, so a locale of en-US
		// loads /textResources.en; with no locale property English is used.
		String locale = System.getProperty("microedition.locale");
		String language;
		if(locale == null)
			language = "en";
		else
			language = locale.toLowerCase().substring(0, 2);

		Object loader = new Object();
		String path = new StringBuffer().append("/textResources.").append(language).toString();
		InputStream inputStr = loader.getClass().getResourceAsStream(path);
		// A missing locale file falls back to the English one; if that is missing too, an
		// exception is thrown.
		if(inputStr == null)
		{			
			System.out.println("null");
			inputStr = loader.getClass().getResourceAsStream("/textResources.en");
			if(inputStr == null)
			{				
				throw new Exception();
			} else
			{				
				DataInputStream dataInputStr = new DataInputStream(inputStr);
				if(dataInputStr == null)
				{					
					throw new Exception();
				} else
				{					
					 // Each text file holds an int count followed by that many strings in the
					 // modified UTF-8 form that readUTF reads.
					 int textCt = dataInputStr.readInt();
					texts = new String[textCt];
					for(int x = 0; x < textCt; x++)
					{						
						texts[x] = dataInputStr.readUTF();
					}//end for
					dataInputStr.close();
					inputStr = null;
					dataInputStr = null;
					return;
				}//end if
			}//end if
		} else
		{			
			 DataInputStream dataInputStr = new DataInputStream(inputStr);
			if(dataInputStr == null)
			{				
				throw new Exception();
			} else
			{				
				 int textCt = dataInputStr.readInt();
				texts = new String[textCt];
				for(int x = 0; x < textCt; x++)
				{					
					texts[x] = dataInputStr.readUTF();
				}//end for
				dataInputStr.close();
				inputStr = null;
				dataInputStr = null;
				return;
			}//end if
		}//end if
	}
//end loadTexts()

	public static String getText(int textId)
	{		
		// Throws if loadTexts has not run or textId is beyond the loaded count.
		return texts[textId];
	}
//end getText()

}
//end class Resources
