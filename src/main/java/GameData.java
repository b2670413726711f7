/*
 * Holds the game's shared static state: a reader for a resource file of length-prefixed blocks
 * that fills level, player and sprite slots on request, a fixed-layout byte array saved as one
 * record in an RMS record store, and per-language text tables. Resources move in three steps:
 * requestResource marks indices, loadQueuedResources walks o.bin once and builds the objects, and
 * unloadResources releases them. Settings and progress are read and written through setByte and
 * setInt on saveData, which loadData must allocate before any accessor, resetGame or saveData
 * runs. Per-mode values are addressed through the game mode byte, and getString and getStrings
 * index by the language byte in the same array.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameData
{
	// Entries of loadRequests[][]:
	// [0] --> resource is requested for loading
	// [1] --> flag handed to the sprite image constructor
	
	public static final String[] resourceNames =
	{
		"W01N01", "W01N02", "W01N03", "W01N04", "W01N05", "W01N06", "W01N07", "W01N08",
		"W01N09", "W01N10", "W01N11", "W01N12", "W01N13", "W01N14", "W01N15", "W01N16",
		"W02N01", "W02N02", "W02N03", "W02N04", "W02N05", "W02N06", "W02N07", "W02N08",
		"W02N09", "W02N10", "W02N11", "W02N12", "W02N13", "W02N14", "W02N15", "W02N16", "W02N17",
		"W03N01", "W03N02", "W03N03", "W03N04", "W03N05", "W03N06", "W03N07", "W03N08",
		"W03N09", "W03N10", "W03N11", "W03N12", "W03N13", "W03N14", "W03N15", "W03N16", "W03N17",
		"Theme", "Monde1", "Monde3", "Monde2", "Intro", "Lang_flags", "Fond2", "Fond3", "Fond1",
		"Menu", "Sprite01", "HBack", "Ergo"
	};
	
	/**
	 * Holds 91 entries falling from 32767 to 0. Index 60 holds 16383, half of index 0, which
	 * matches cosine of whole degrees from 0 to 90 scaled by 32767.
	 */
	public static final short[] cosTable =
	{
		32767, 32762, 32747, 32722, 32687, 32642, 32587, 32522, 32448, 32363, 32269, 32164, 32050,
		31927, 31793, 31650, 31497, 31335, 31163, 30981, 30790, 30590, 30381, 30162, 29934, 29696, 29450, 29195,
		28931, 28658, 28377, 28086, 27787, 27480, 27165, 26841, 26509, 26168, 25820, 25464, 25100, 24729, 24350,
		23964, 23570, 23169, 22761, 22347, 21925, 21497, 21062, 20620, 20173, 19719, 19259, 18794, 18323, 17846,
		17363, 16876, 16383, 15885, 15383, 14875, 14364, 13847, 13327, 12803, 12274, 11742, 11206, 10667, 10125,
		9580, 9031, 8480, 7927, 7370, 6812, 6252, 5689, 5125, 4560, 3993, 3425, 2855, 2285, 1714, 1143, 571, 0
	};
	
	/**
	 * Twice the last index of cosTable: (91 - 1) << 1 = 180.
	 */
	public static final int cosTableLength = ((cosTable.length - 1) << 1);
	
	/**
	 * Byte positions inside saveData, assigned once by the static initializer below.
	 */
	public static short langOffset, soundOffset, vibraOffset, backgroundOffset;
	public static short gameModeOffset, currentLevelOffset, unlockedLevelsOffset, completedFlagOffset, tableOffset;
	public static short recordSize;
	/**
	 * The whole save record, recordSize bytes long; it stays null until loadData allocates it.
	 */
	public static byte[] saveData;
	
	/**
	 * Slots for resource indices 51 to 62, stored at i - 51, which gives the twelve sprite names
	 * starting at "Monde1".
	 */
	public static SpriteSheet[] sprites = new SpriteSheet[12];
	/**
	 * Zero length, so the text index range 50..49 used by loadQueuedResources is empty and no
	 * resource is ever loaded as text.
	 */
	public static String[] texts = new String[0];
	/**
	 * Slots for resource indices 0 to 49, the fifty level names, stored at the same index.
	 */
	public static Level[] levels = new Level[50];
	/**
	 * A single slot for resource index 50, "Theme".
	 */
	public static Player[] players = new Player[1];
	/**
	 * One row per entry of resourceNames (63 rows), so a resource index addresses resourceNames,
	 * loadRequests and the o.bin block order alike.
	 */
	public static boolean[][] loadRequests = new boolean[resourceNames.length][2];
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Set to 1 by Level when a finished level is left; init sets it back to 0.
	public static int levelFinished;
	
	static
	{
		new Random(System.currentTimeMillis());
		
		langOffset = 0; // byte
		soundOffset = (short) (langOffset+1); // byte
		vibraOffset = (short) (soundOffset+1); // byte
		backgroundOffset = (short) (vibraOffset+1); // byte
		gameModeOffset = (short) (backgroundOffset+1); // byte
		currentLevelOffset = (short) (gameModeOffset+1); // byte
		// The per-mode fields each reserve 2 bytes, one per game mode: lang 0, sound 1, vibra 2,
		// background 3, game mode 4, current level 5, unlocked levels 7, completed flag 9, table 11.
		unlockedLevelsOffset = (short) (currentLevelOffset+(1*2)); // byte
		completedFlagOffset = (short) (unlockedLevelsOffset+(1*2)); // byte
		tableOffset = (short) (completedFlagOffset+(1*2)); // int[100]
		// Two blocks of 50 ints, one per game mode, follow the table offset: 11 + 4 * 100 = 411
		// bytes.
		recordSize = (short) (tableOffset + 4*( 50*1 + 50*1 ));
		
		String[] memoryTexts =
		{
			"Free some memory!",
			"Lib\u00e8re de la m\u00e9moire!",
			"Libera un po' di memoria!",
			"Finde Speicherpaltz !",
			"Por favor, libera memor\u00eda en tu celular",
			"Por favor, libere mem\u00f3ria",
		};
	}
	
	/**
	 * Returns the payload of block index in o.bin, or null on any IOException. Each block is a
	 * 4-byte big-endian length followed by that many bytes, so reaching block 2 means reading and
	 * skipping blocks 0 and 1 first.
	 */
	public static final byte[] readResource(int index)
	{
		byte[] data = null;
		
		try
		{
			DataInputStream stream = new DataInputStream(FreeFallCanvas.gameInstance.getClass().getResourceAsStream("o.bin"));
			
			for (int i = 0 ; i < index ; i++)
				stream.skipBytes(stream.readInt());
			
			data = new byte[stream.readInt()];
			stream.readFully(data);
			stream.close();
		}
		catch (IOException e)
		{
		}
		
		return data;
	}
	
	/**
	 * Walks every block of the resource file once, in resourceNames order, and loads only those
	 * requested through requestResource whose slot is still empty. Blocks must be read or skipped
	 * strictly in sequence, because each position depends on all earlier lengths. Any IOException
	 * ends loading silently, leaving later slots empty.
	 */
	public static final void loadQueuedResources()
	{
		try
		{
			// One stream is kept open across the whole walk, so unrequested blocks cost only a
			// length read and a skip.
			DataInputStream stream = new DataInputStream(FreeFallCanvas.gameInstance.getClass().getResourceAsStream("o.bin"));
			
			for (int i = 0 ; i < resourceNames.length ; i++)
			{
				// Skips the block when it was not requested or its slot is already filled. Index
				// ranges map 0..49 to levels, 50 to players[0] and 51..62 to sprites; the text
				// range is empty.
				if ((!loadRequests[i][0]) || !((i < (0+50) && levels[i - 0] == null) || (i >= 50 && i < (50+0) && texts[i - 50] == null) || (i >= (50+0) && i < (50+1) && players[i - (50+0)] == null) || (i >= (50+1) && i < (50+1+12) && sprites[i - (50+1)] == null)))
				{
					// While the stream is closed after a low-memory drop, skipped blocks need no
					// reading, because the reopen below repositions from the start.
					if (stream != null)
						stream.skipBytes(stream.readInt());
				}
				else
				{
					if (stream == null)
					{
						// Reopens and skips the i earlier blocks to land on block i; for i = 55
						// that reads 55 lengths.
						stream = new DataInputStream(FreeFallCanvas.gameInstance.getClass().getResourceAsStream("o.bin"));
						
						for (int j = 0 ; j < i ; j++)
							stream.skipBytes(stream.readInt());
					}
					
					byte[] data = new byte[stream.readInt()];
					stream.readFully(data);
					System.gc();
					
					// Low on memory: drop the stream and reopen it for the next resource
					if (Runtime.getRuntime().freeMemory() < 4 * data.length)
					{
						stream.close();
						stream = null;
						System.gc();
					}
					
					if (loadRequests[i][0])
					{
						if (i - 0 < 50)
						{
							levels[i - 0] = new Level();
						}
						else if (i - 50 < 0)
						{
							char[] chars = new char[data.length];
							
							for (int j = 0 ; j < chars.length ; j++)
								chars[j] = (char) (data[j] & 0xff);
							
							texts[i - 50] = new String(chars, 4, chars.length - 4);
						}
						else if (i - 50 < 1)
						{
							// Byte 0 gives the length of the type string that follows. With
							// data[0] = 9, bytes 1 to 9 are the type and the payload starts at
							// byte 10 with length data.length - 10.
							String type = new String(data, 1, data[0]);
							byte[] payload = new byte[data.length - data[0] - 1];
							
							for (int j = 0 ; j < payload.length ; j++)
								payload[j] = (byte) (data[j + data[0] + 1] & 0xff);
							
							// The player index is i - 50, so "Theme" fills players[0].
							FreeFallCanvas.createPlayer(i - 50, payload, type);
						}
						else
						{
							// The second flag from requestResource is passed through unchanged to the
							// sprite constructor.
							sprites[i - (50+1)] = new SpriteSheet(data, loadRequests[i][1]);
						}
					}
				}
			}
			
			if (stream != null)
				stream.close();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Requests block index for the next loadQueuedResources call; the block is only read if its slot is
	 * empty.
	 */
	public static final void requestResource(int index, boolean keepPixels)
	{
		loadRequests[index][0] = true;
		loadRequests[index][1] = keepPixels;
	}
	
	/**
	 * Releases every loaded sprite, level and player and clears all load requests. The keepPixels
	 * flags are left as they were.
	 */
	public final static void unloadResources()
	{
		// Each sprite is released before its slot is nulled, so a later loadQueuedResources sees
		// the slot as empty and can reload it.
		for (int i = 0 ; i < sprites.length ; i++)
		{
			if (sprites[i] != null)
			{
				sprites[i].release();
				sprites[i] = null;
			}
		}
		
		for (int i = 0 ; i < texts.length ; i++)
			if (texts[i] != null)
				texts[i] = null;
		for (int i = 0 ; i < levels.length ; i++)
		{
			if (levels[i] != null)
			{
				levels[i].release();
				levels[i] = null;
			}
		}
		
		for (int i = 0 ; i < players.length ; i++)
		{
			if (players[i] != null)
			{
				// closePlayer receives the slot index and runs before the slot is cleared.
				FreeFallCanvas.closePlayer(i);
				players[i] = null;
			}
		}
		
		// Only the request flag is cleared, so a later requestResource call must set both flags
		// again.
		for (int i = 0 ; i < resourceNames.length ; i++)
			loadRequests[i][0] = false;
	}

	/**
	 * Requires saveData to be allocated. When full is true, every one of the 50 levels is unlocked
	 * in both modes. When keepOptions is true, the language, sound, vibra and background bytes
	 * keep their values.
	 */
	public final static void resetGame(boolean full, boolean keepOptions)
	{
		if (!keepOptions)
		{
			// The language defaults to the device locale's index in localeNames, or 0 when nothing
			// matches.
			setByte(getLocaleIndex(), langOffset);
			setByte(1, soundOffset);
			setByte(2, vibraOffset);
			setByte(0, backgroundOffset);
		}
		
		// Mode 0 is selected first, so every per-mode accessor after a reset addresses mode 0.
		setGameMode(0);
		
		// Clears both modes: current level at 5 and 6, unlocked count at 7 and 8, completed flag
		// at 9 and 10.
		for (int mode = 0 ; mode < 1+1 ; mode++)
		{
			saveData[currentLevelOffset + (mode * 1)] = 0;
			saveData[unlockedLevelsOffset + (mode * 1)] = (byte) (full ? 50 : 1);
			saveData[completedFlagOffset + (mode * 1)] = 0;
		}
		
		for (int level = 0 ; level < 50 ; level++)
		{
			for (int slot = 0 ; slot < 1 ; slot++)
			{
				// The shift binds after the addition, so with one slot the offset is 11 + 4 *
				// level. Column 0 of parTimes fills the mode 0 block and column 1 fills the mode 1
				// block, which is where getBestTime reads for each mode.
				int offset = tableOffset + (level * 1 + slot << 2);
				// Par times are stored shifted left 10 bits, e.g. 600 becomes 614400. The second value
				// goes 200 bytes further on, i.e. 50 ints later.
				setInt(parTimes[levelOrder[level]][0]<<10, 0+offset);
				// For level 0, levelOrder[0] = 10 and parTimes[10] = {600, 21}, so 614400 lands at
				// offset 11 and 21504 at offset 211.
				setInt(parTimes[levelOrder[level]][1]<<10, 200+offset);
			}
		}
	}

	/**
	 * Allocates saveData if needed, then fills it from record 1 of the "FF records" store,
	 * creating the store when it is absent. RecordStoreException is swallowed and leaves whatever
	 * saveData already held.
	 */
	public final static void loadData()
	{
		try
		{
			if (saveData == null)
				saveData = new byte[recordSize];
			
			RecordStore store = RecordStore.openRecordStore("FF records", true);
			
			// An empty store gets default values in memory only; nothing is written until
			// saveData() adds the first record.
			if (store.getNumRecords() == 0)
			{
				resetGame(false, false);
			}
			else
			{
				byte[] record = store.getRecord(1);
				
				// A record whose length is not 411 is ignored, so saveData keeps its current
				// contents, which are all zeros if it was just allocated.
				if (record != null && record.length == saveData.length)
				{
					for (int i = 0 ; i < saveData.length ; i++)
					{
						saveData[i] = record[i];
					}
				}
			}
			
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
	}

	/**
	 * Writes all of saveData as record 1, adding it when the store is empty. The store is closed
	 * in the finally block even when the write fails, and any store exception is swallowed.
	 */
	public final static void saveData()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("FF records", true);
			try
			{
				// In a new RMS store the first added record gets ID 1, which is the ID that
				// setRecord and loadData use.
				if (store.getNumRecords() == 0)
					store.addRecord(saveData, 0, saveData.length);
				else
					store.setRecord(1, saveData, 0, saveData.length);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (RecordStoreFullException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	public final static void setByte(int value, int offset)
	{
		saveData[offset] = (byte) value;
	}

	public final static byte getByte(int offset)
	{
		return saveData[offset];
	}

	/**
	 * Stores value big-endian in four bytes. 614400 (0x96000) becomes 00 09 60 00.
	 */
	public final static void setInt(int value, int offset)
	{
		// The right shift is signed, but the cast to byte keeps only the low 8 bits, so the top
		// byte still comes out right for negative values.
		saveData[offset + 0] = (byte) ((value & ~0xffffff) >> 24);
		saveData[offset + 1] = (byte) ((value & 0xff0000) >> 16);
		saveData[offset + 2] = (byte) ((value & 0xff00) >> 8);
		saveData[offset + 3] = (byte) (value & 0xff);
	}

	public final static int getInt(int offset)
	{
		// Each byte is masked with 0xff before shifting so sign extension cannot spill into higher
		// bits. It exactly reverses setInt.
		return (saveData[offset + 3] & 0xff) | ((saveData[offset + 2] & 0xff) << 8) | ((saveData[offset + 1] & 0xff) << 16) | ((saveData[offset + 0] & 0xff) << 24);
	}

	public final static byte getGameMode()
	{
		return getByte(gameModeOffset);
	}

	public final static void setGameMode(int value)
	{
		setByte(value, gameModeOffset);
	}

	/**
	 * Per-mode fields are indexed by the game mode byte, so setGameMode must be called before
	 * these accessors.
	 */
	public final static byte getUnlockedLevels()
	{
		// In mode 0 this reads offset 7, and in mode 1 offset 8.
		return getByte(unlockedLevelsOffset + getGameMode() * 1);
	}

	public final static void setUnlockedLevels(int value)
	{
		setByte(value, unlockedLevelsOffset + getGameMode() * 1);
	}

	public final static byte getCurrentLevel()
	{
		return getByte(currentLevelOffset + getGameMode() * 1);
	}

	public final static void setCurrentLevel(int value)
	{
		setByte(value, currentLevelOffset + getGameMode() * 1);
	}

	public final static byte getCompletedFlag()
	{
		return getByte(completedFlagOffset + getGameMode() * 1);
	}

	public final static void setCompletedFlag(int value)
	{
		setByte(value, completedFlagOffset + getGameMode() * 1);
	}

	/**
	 * Reads the int at entry row + slot of the current game mode's block of 50 ints.
	 */
	public final static int getBestTime(int row, int slot)
	{
		// Mode 1, row 3, slot 0 gives 11 + (50 << 2) + (3 << 2) = 11 + 200 + 12 = 223.
		return getInt(tableOffset + (getGameMode() * 50 * 1 << 2) + (row * 1 + slot << 2));
	}

	/**
	 * Compares value with the single stored entry for the current level and mode, and writes it
	 * when that entry is 0 or beaten. With ascending true a smaller value wins. Returns 0 when
	 * value was stored and 1 when it was not.
	 */
	public final static int insertRank(int value, boolean ascending)
	{
		int rank;
		int stored;
		// With one slot this loop runs once. Breaking leaves rank at 0; otherwise rank ends at 1.
		for (rank = 0 ; rank < 0 + 1 ; rank++)
		{
			stored = getBestTime(getCurrentLevel(), rank);
			// Example, ascending: a stored 614400 against a value of 30000 breaks at rank 0, while
			// a value of 700000 leaves rank at 1.
			if ((stored == 0) || (ascending && stored > value) || ((!ascending) && stored < value))
				break;
		}
		
		// The loop starts at j = -1, which is below any rank, so with one slot no entry is shifted
		// down.
		for (int j = (0 + 1 - 2) ; j >= rank ; j--)
			setInt(getBestTime(getCurrentLevel(), j), tableOffset + (getGameMode() * 50 * 1 << 2) + (getCurrentLevel() * 1 + j + 1 << 2));
		
		// Rank 1 means no slot was won, so nothing is written.
		if (rank < 0 + 1)
			setInt(value, tableOffset + (getGameMode() * 50 * 1 << 2) + (getCurrentLevel() * 1 + rank << 2));
		
		return rank;
	}
	
	
	/**
	 * Uses the same order as localeNames, so a language byte also indexes this array.
	 */
	public final static String[] languageCodes =
	{
		"en",
		"fr",
		"it",
		"de",
		"es",
		"pt",
	};
	
	/**
	 * The row index is the value stored at langOffset. Column 1 is the prefix that getLocaleIndex
	 * compares against the device locale.
	 */
	public final static String[][] localeNames =
	{
		{"English", "en"},
		{"French", "fr"},
		{"Italian", "it"},
		{"German", "de"},
		{"Spanish", "es"},
		{"Portuguese", "pt"},
	};
	
	/**
	 * This and each following single-string table holds one entry per language in localeNames
	 * order, read through getString.
	 */
	public final static String[] scoreLabel =
	{
		"Score",
		"Score",
		"Punteggio",
		"Punkte",
		"Puntaje",
		"Pontua\u00e7\u00e3o",
	};
	
	public final static String[] levelLabel =
	{
		"LEVEL",
		"NIVEAU",
		"LIVELLO",
		"LEVEL",
		"NIVEL",
		"Nível",
	};
		
	public final static String[] levelIntroText =
	{
		"PRESS 5 TO START",
		"APPUIE SUR 5",
		"PREMI 5 PER INIZIARE",
		"DRUECKE 5 ZUM STARTEN",
		"PRESIONA 5 PARA COMENZAR",
		"Pressione 5 para iniciar",
	};

	public final static String[] freefallText =
	{
		"FREEFALL",
		"FREEFALL",
		"CADUTA LIBERA",
		"FREIER FALL",
		"CAIDA LIBRE",
		"Ca\u00edda livre",
	};
		
	public final static String[] flatBallText =
	{
		"FLAT BALL",
		"BALLE CREVEE",
		"PALLA PIATTA",
		"GEPLATZT BALL",
		"BOLA PLANA",
		"Bola Plana",
	};

	public final static String[] timeElapsedText =
	{
		"TIME ELAPSED",
		"TEMPS ECOULE",
		"TEMPO TRASCORSO",
		"ABGELAUFENE ZEIT",
		"TIEMPO TRANSCURRIDO",
		"Tempo transcorrido",
	};

	public final static String[] finishTimeLabel =
	{
		"LEVEL COMPLETE",
		"NIVEAU TERMINE",
		"LIVELLO COMPLETO",
		"LEVEL ABGESCHLOSSEN",
		"NIVEL COMPLETADO",
		"Nível completado",
	};

	public final static String[] bestTimeLabel =
	{
		"Best time",
		"Meilleur temps",
		"Miglior Tempo",
		"BESTE ZEIT",
		"Mejor tiempo",
		"Melhor tempo",
	};

	
	/**
	 * Each row is one language in localeNames order, fetched whole through getStrings. The item
	 * order within a row is the same in every language.
	 */
	public final static String[][] mainMenuItems =
	{
		{"Play", "Options", "Help", "Credits", "Quit"},
		{"Jouer", "Options", "Aide", "Cr\u00e9dits", "Quitter"},
		{"Gioca", "Opzioni", "Aiuto", "Crediti", "Esci"},
		{"Spielen", "Optionen", "Hilfe", "Credits", "Beenden"},
		{"Jugar", "Opciones", "Ayuda", "Cr\u00e9ditos", "Salir"},
		{"Jogar", "Opções", "Ajuda", "Creditos", "Sair"},
	};
	
	public final static String[][] modeMenuItems =
	{
		{"Discovery", "Challenge"},
		{"Découverte", "Challenge"},
		{"Scoperta", "Sfida"},
		{"Training", "Herausforderung"},
		{"Descubrimiento", "Desafío"},
		{"descobrir", "Desafio"},
	};
	public final static String[][] optionsItems =
	{
		{"Sound", "Vibra", "Background", "Language", "Reset"},
		{"Son", "Vibreur", "Fond", "Langue", "R\u00e9initialiser"},
		{"Suono", "Vibrazione", "Sfondo", "Linguaggio", "Reset"},
		{"Sound", "Vibration", "Hintergrund", "Sprache", "Rest"},
		{"Sonido", "Vibración", "Fondo", "Lenguaje", "Reiniciar"},
		{"Som", "Vibração", "Fundo", "Idioma", "Reiniciar"},
	};
	public final static String[][] onOffLabels =
	{
		{"on", "off"},
		{"actif", "inactif"},
		{"on", "off"},
		{"an", "aus"},
		{"encendido", "apagado"},
		{"ligado", "apagado"},
	};
	public final static String[][] volumeLabels =
	{
		{"Off", "25%", "50%", "75%", "100%"},
		{"Inactif", "25%", "50%", "75%", "100%"},
		{"Off", "25%", "50%", "75%", "100%"},
		{"Aus", "25%", "50%", "75%", "100%"},
		{"apagado", "25%", "50%", "75%", "100%"},
		{"apagado", "25%", "50%", "75%", "100%"},
	};
	
	public final static String[] exitPrompt =
	{
		"Do you want to quit?",
		"Veux-tu quitter?",
		"Vuoi uscire?",
		"Moechtest Du aufhoeren?",
		"Deseas salir?",
		"Deseja sair?",
	};
	
	public final static String[] resetPrompt =
	{
		"Do you want to reset the game? If you reset the game, your current play will be lost.",
		"Veux-tu r\u00e9initialiser le jeu? Si tu acceptes, ta partie courante sera perdue.",
		"Vuoi resettare il gioco? Se resetti il gioco, la tua partita corrente verrà cancellata.",
		"Alles zurueck auf Anfang? Dein aktuelles Spiel waere geloescht.",
		"Deseas reiniciar el juego? Todos tus avances actuales se perderán",
		"Deseja reiniciar o jogo? Todos seus avanços se perderão",
	};
	
	public final static String[][] pauseMenuItems =
	{
		{"Restart", "Quit"},
		{"Recommencer", "Quitter"},
		{"Ricomincia", "Esci"},
		{"Neustart", "Beenden"},
		{"Reiniciar", "Salir"},
		{"Reiniciar", "Sair"},
	};
	
	/**
	 * Every row keeps the same column order: yes, no, accept, select, cancel, back, pause, leave.
	 */
	public final static String[][] yesNoLabels =
	{
		{"Yes", "No", "Accept", "Select", "Cancel", "Back", "Pause", "Leave"},
		{"Oui", "Non", "Accepter", "Valider", "Annuler", "Retour", "Pause", "Quitter"},
		{"Si", "No", "Accetta", "Seleziona", "Annulla", "Indietro", "Pausa", "Abbandona"},
		{"Ja", "Nein", "Akzeptiere", "Auswahl", "Abbrechen", "Zurueck", "Pause", "Verlassen"},
		{"Sí", "No", "Aceptar", "Seleccionar", "Cancelar", "Atrás", "Pausa", "Salir"},
		{"Sim", "Não", "Aceitar", "Seleccionar", "Cancelar", "Voltar", "Pausa", "Sair"},
	};
	
	public final static String[] loadingText =
	{
		"Loading...", // EN
		"Chargement...", // FR
		"Caricamento...", // IT
		"Laden...", // DE
		"Cargando...", // ES
		"Carregando...", // PT
	};
	
	public final static String[] discoveryCompleteText =
	{
		"Congratulations.\nYou finished the discovery mode. The challenge mode is awaiting you now.",
		"F\u00e9licitations.\nTu as fini le mode d\u00e9couverte. Essaie le mode challenge maintenant.",
		"Congratulazioni.\nHai completato la Modalità Scoperta. La Modalità Sfida ti attende!",
		"Gl\u00fcckwunsch.\nDu hast das Training abgeschlossen. Die Herausforderung erwartet Dich.",
		"Felicitaciones!\nHas terminado el modo Descubrimiento. El modo Desafío está esperando por tí ahora.",
		"Parabéns!\nConseguiu terminar o modo Descobrimento. O modo Desafio te espera.",
	};
	
	public final static String[] challengeCompleteText =
	{
		"Congratulations.\nYou finished the challenge mode. You can try to improve your score now.",
		"F\u00e9licitations.\nTu as fini le mode challenge. Essaie d'am\u00e9liorer ton score maintenant.",
		"Congratulazioni.\nHai completato la Modalità Sfida. Ora puoi provare a migliorare il tuo punteggio!.",
		"Gl\u00fcckwunsch.\nDu hast die Herausforderung bestanden! Versuche jetzt Deine Punktzahl zu verbessern!",
		"Felicitaciones!\nHas terminado el modo Desafío. Ahora puedes intentar mejorar tu puntaje.",
		"Parabéns!\nConseguiu terminar o modo Desafio. Agora pode tentar melhorar sua pontuação.",
	};
	
	public final static String[] helpText =
	{
		"Mode discovery\nTake your time to finish the level.\n\nMode challenge\nYou must finish the level before the time is over. The faster you finish the levels, the biggest is your score.\n\nDirections\nUse the keyboard to control the ball.\n# activates the Pause mode which allows you to see the whole map.\n\nHelp\nIf the game is too slow, disable the background display in the Options menu, and the game will be a little bit faster.",
		"Mode d\u00e9couverte\nPrends ton temps pour finir le niveau.\n\nMode challenge\nFinis le niveau avant que le temps soit \u00e9coul\u00e9. Plus tu finis les niveaux rapidement, plus ton score augmente.\n\nDirections\nUtilise les touches pour diriger la balle.\nLa touche # active le mode Pause qui te permet de visiter le niveau.\n\nAide\nSi le jeu est trop lent, d\u00e9sactive l'affichage du fond dans le menu Options, et le jeu sera un peu plus fluide.",
		"Modalità Scoperta\nPrenditi il tempo necessario a completare il Livello\n\nModalità Sfida\nDevi completare il Livello prima che il tempo finisca. Prima completi i livelli, più alto sarà il tuo punteggio.\n\nDirezioni\nUsa la tastiera per muovere la palla.\n# attiva la modalità Pausa che ti permette di vedere tutta la mappa.\n\nAiuto\nSe il gioco è troppo lento, disabilita lo sfondo nel menu delle opzioni, e il gioco girerà più velocemente.",
		"Trainingsmode\nNimm Dir Zeit den Level zu beenden.\n\nHerausforderung\nDu musst den Level beenden, bevor die Zeit abgelaufen ist. Je schneller, desto mehr Punkte.\n\nRichtungen.\nBenutze die Tastatur um den Ball zu kontrollieren.\n# Mit dem Pausemode kannst Du die Karte sehen.\n\nHilfe\nWenn das Spiel zu langsam ist, desaktiviere die Hintergrundgrafik in Optionen. So wird das Spiel schneller.",
		"Modo Descubrimiento\nTomate tu tiempo para terminar el nivel.\n\nModo Desafío\nDebes terminar el nivel antes que el tiempo se acabe. Mientras antes termines, es mejor el puntaje obtenido.\n\nDirecciones\nUsa el teclado para controlar el balón.\n# activa la pausa que que te permite ver todo el mapa.\n\nAyuda\nSi el juego está muy lento, deshabilita el fondo en el menu de opciones, lo que hará el juego un poquito más rápido.",
		"Modo Descobrimento\nTome seu tempo para terminar esse nível\n\nModo Desafio\nDebe terminar o nível antes do tempo acabar. Quanto mais cedo termine, melhor sua pontuação.\n\nDireções\nUse o teclado para controlar o balão.\n# ative a pausa para poder ver todo o mapa.\n\nAjuda\nSe o jogo está muito lento, desabilite o fundo no menu de opções, que fará com que o jogo fique um pouco mais rápido.",
	};
	
	/**
	 * All six language entries are the same text.
	 */
	public final static String[] aboutText =
	{
		"FreeFall\nBrightfield \u00a92006\n\nGame Design\nPaul Martin\nHenri Dubois\nLouis Bernard\n\nProgramming\nPaul Martin\nHenri Dubois\n\nGraphics\nMarc Girard\nLouis Bernard\n\nMusics&Sounds\nAlan Brooks",
		"FreeFall\nBrightfield \u00a92006\n\nGame Design\nPaul Martin\nHenri Dubois\nLouis Bernard\n\nProgramming\nPaul Martin\nHenri Dubois\n\nGraphics\nMarc Girard\nLouis Bernard\n\nMusics&Sounds\nAlan Brooks",
		"FreeFall\nBrightfield \u00a92006\n\nGame Design\nPaul Martin\nHenri Dubois\nLouis Bernard\n\nProgramming\nPaul Martin\nHenri Dubois\n\nGraphics\nMarc Girard\nLouis Bernard\n\nMusics&Sounds\nAlan Brooks",
		"FreeFall\nBrightfield \u00a92006\n\nGame Design\nPaul Martin\nHenri Dubois\nLouis Bernard\n\nProgramming\nPaul Martin\nHenri Dubois\n\nGraphics\nMarc Girard\nLouis Bernard\n\nMusics&Sounds\nAlan Brooks",
		"FreeFall\nBrightfield \u00a92006\n\nGame Design\nPaul Martin\nHenri Dubois\nLouis Bernard\n\nProgramming\nPaul Martin\nHenri Dubois\n\nGraphics\nMarc Girard\nLouis Bernard\n\nMusics&Sounds\nAlan Brooks",
		"FreeFall\nBrightfield \u00a92006\n\nGame Design\nPaul Martin\nHenri Dubois\nLouis Bernard\n\nProgramming\nPaul Martin\nHenri Dubois\n\nGraphics\nMarc Girard\nLouis Bernard\n\nMusics&Sounds\nAlan Brooks",
	};

	/**
	 * Returns the index of the first localeNames code that matches the start of the
	 * microedition.locale property, or 0 when the property is null or nothing matches.
	 */
	public final static int getLocaleIndex()
	{
		int i;
		String s;
		if ((s = System.getProperty("microedition.locale")) != null)
		{
			for (i = 0 ; i < localeNames.length ; i++)
			{
				// Compares only the first code-length characters of the locale. With "fr-FR", the
				// prefix "fr" matches and index 1 is returned.
				if (localeNames[i][1].compareTo(s.substring(0, localeNames[i][1].length())) == 0)
					break;
			}
			
			if (i < localeNames.length)
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Requires saveData to be loaded. The language byte must lie between 0 and 5 to index the
	 * six-entry tables.
	 */
	public final static String getString(String[] strings)
	{
		return strings[getByte(langOffset)];
	}
	
	/**
	 * Returns the shared row itself, so changing an element changes the table for every caller.
	 */
	public final static String[] getStrings(String[][] rows)
	{
		return rows[getByte(langOffset)];
	}
	
	/**
	 * One row per level index, its par time in seconds for each game mode. levelOrder maps play
	 * order to rows here, and resetGame seeds the table from them.
	 */
	public static int[][] parTimes =
	{
		{600, 45},
		{600, 64},
		{600, 38},
		{600, 95},
		{600, 40},
		{600, 34},
		{600, 58},
		{600, 54},
		{600, 78},
		{600, 55},
		{600, 21},
		{600, 39},
		{600, 45},
		{600, 30},
		{600, 70},
		{600, 80},

		{600, 19},
		{600, 43},
		{600, 50},
		{600, 38},
		{600, 56},
		{600, 55},
		{600, 24},
		{600, 45},
		{600, 125},
		{600, 14},
		{600, 50},
		{600, 65},
		{600, 50},
		{600, 42},
		{600, 36},
		{600, 30},
		{600, 40},
		{600, 30},
		{600, 52},
		{600, 57},
		{600, 27},
		{600, 29},
		{600, 38},
		{600, 59},
		{600, 27},
		{600, 30},
		{600, 70},
		{600, 26},
		{600, 16},
		{600, 48},
		{600, 40},
		{600, 19},
		{600, 58},
		{600, 34},
	};
	
	/**
	 * Each entry is a row of parTimes; within each world the entries form a permutation of that
	 * world's rows.
	 */
	public static byte[] levelOrder =
	{
		10, 4, 7, 6, 11, 9, 13, 8, 12, 3, 14, 1, 2, 15, 5, 0,
		22, 29, 28, 25, 20, 32, 16, 30, 21, 19, 26, 31, 24, 18, 23, 17,
		27, 37, 41, 47, 40, 49, 39, 38, 43, 36, 42, 44, 48, 34, 33, 45, 46, 35,
	};
	
	public static int totalLevels;
}
