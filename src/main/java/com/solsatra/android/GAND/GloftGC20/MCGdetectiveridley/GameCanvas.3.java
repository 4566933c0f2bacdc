package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.CanvasPainter;

import java.io.InputStream;

// Menu and scene handling, level and script loading, text lookup and drawing helpers.
public final class GameCanvas extends engine.ui.display.BaseCanvas implements FrameListener, Runnable {
    public static CanvasPainter graphics = null;
    public static int cameraX;
    public static int cameraY;
	public static SpriteSheet[]	sprites;
	public static GameActor[]	entities;
    public static GameActor     focusActor;
    public static GameActor     cameraEntity;
    public static GameActor     targetEntity;

    public static TileMapRenderer leftSprite;
    public static TileMapRenderer bottomLayer;
    public static TileMapRenderer menuPanel;
    public static TileMapRenderer pausePanel;
    public static TileMapRenderer popup;
    public static TileMapRenderer optionsPanel;
    public static TileMapRenderer healthPanel;
    public static TileMapRenderer cursorPanel;
    public static TileMapRenderer dialogSpriteC;
    public static TileMapRenderer outroPanel;
    public static TileMapRenderer hintPanel;

    public static int selectedMenu;
    public static int actionType;
    
    // language codes
    private static String   charsetName = "UTF-8";
    private static String   localeEN = "EN";
    private static String   localeDE = "DE";
    private static String   localeFR = "FR";
    private static String   localeIT = "IT";
    private static String   localeES = "ES";
    private static String   localeBR = "BR";
    private static String   localePT = "PT";
    private static String   localeJP = "JP";
    private static String   localeCN = "CN";
    private static String   localeKR = "KR";
    private static String   localeRU = "RU";
    private static String   localeTR = "TR";
    private static String   localePL = "PL";
    private static String   localeCZ = "CZ";
    private static String   localeNL = "NL";

    public static int   cursor;

	private static byte[][] levelData;
	private static int[][] scriptOffsets; // start offsets of each text entry, per text group
		
	static byte[] flagTable;
	static byte[] saveData;
	public static short[] animSeqB;
    public static byte[] entryStates; // per-script state flags
	private static byte[] levelBytes;
	
	public static int cameraX2;
	
    private static String[] levelPaths;
            
    public static int currentTrack;
    public static int[] activeMenu;
    
    public static int stepCount;
    public static int hitCount;
	public static int deathCount;

	public static int coinCount;
	public static int checksum;
	public static int ammoCount;
	public static int bossHealth;
	public static int tickCount;
	
    public static int inputLock;
    public static boolean inputEnabled;
    
    public static int enemyCount;
    public static int offsetX3;
    public static int offsetY4;
	
	public static boolean pauseRequested;
	public static boolean fireEnabled;
	
	public static int dragState;
	static boolean editorMode;
	
	public static boolean soundOn;
	
	public static int language;
    public static int dirtyFlag;
	public static boolean  exitPending;
	
	public static boolean  allowSkip;
	public static boolean  hasSave;
	
    public static boolean  endOfLevel;
	
	public static boolean  dragReleased;
	public static boolean  dragLocked;
	
    private static int resourceMode;
    private static int loadCount;
    private static int bytesRead = 0;

	
	public static byte[][][] cinematicData;
    private static int maxX;
    private static int cursorX;
    
    public static boolean isBoss;
	static boolean isFrozen;	
	
    private static InputStream currentStream;
    private static byte[][] resourceBlocks;
    private static String[][] strings; // cached texts per group, when loaded

    private static int inputFlags;
    private static int[][] colorTable;
    private static int fadeStep;
    public static int lastIndex;
    public static int hoverIndex;
    private static int[] defaultOrder;
    public static int[] counters;
    static byte[][] animCodeTable;
    static byte[] levelSpriteIds;
    static int offsetXTiles;
    public static int dispLanguage;

    /**
     * Stops sound channels 0 and 1.
     */
    public static void startThread() {
         TileMapRenderer.stopChannel(0);
         TileMapRenderer.stopChannel(1);
    }

    public static int getIndex() {
        return  offsetX3 + offsetXTiles;

    }

    /**
     * Orders entities from lower to enemyCount - 1 by ascending targetX with an exchange sort.
     * Equal targetX values don't keep their order.
     */
    private static void sortEntities(int lower) {
    	GameActor temp;
    	
        for (int i = lower; i < enemyCount - 1; i++) {
            for (int j = i; j < enemyCount; j++) {
                if (entities[i].targetX > entities[j].targetX) {
                    temp = entities[i];
                    entities[i] = entities[j];
                    entities[j] = temp;
                }
            }
        }
        // Needs enemyCount of at least 1. Example: a largest targetX of 50 with 4 entities gives
        // cameraX 47.
        cameraX = entities[enemyCount - 1].targetX - enemyCount + 1;
    }

	private static void runScript(int index) {
		int i, type, size;
		byte[][] script = cinematicData[index];
		
		animSeqB[index] = 0;
		
		// Bit 0 marks the script as started. Bit 1, checked below, skips the type 3 sprite pass.
		entryStates[index] |= 1;		
		
		allowSkip = true;
		dragState = 1;
		focusActor.cursorIndex = 0;
		
		for (i = 0; i < script.length; i++) {
			size = 4;
			switch (script[i][0]) {
			case 1:
				dragLocked = true;
				break;
			case 2:
				findEntity(readShort(script[i], 2)).flags |= 0x200;
				size = 6;
				break;
			case 3:
				type = readShort(script[i], 2);
				
				if ((entryStates[index] & 2) == 0) {
					if (type >= sprites.length || sprites[type] == null) {
						new StringBuffer("Error, can not find sprite id: ").append(type);
					}										
					writeShort(script[i], 2,  (short)((GameActor) null).targetX);
				}
				size = 6;
				break;
			}			
			// Every command's last two bytes receive its length: 6 for types 2 and 3, and 4 for
			// the rest.
			writeShort(script[i], script[i].length - 2, (short)size);
		}		
	}

	/**
	 * Phase 0 resets the menu, 1 reads input, 2 draws, and 3 stores the cursor in counters[2].
	 */
	private static void handleMenu(int phase) {
        if (phase == 0) {
        	cursor = 0;
            setStageInfo(2,0,false);
            dirtyFlag = 1;
            isBoss = true;    
            saveData = null;
            initState();
        }
        
        if (phase == 3) {
        	counters[2] = cursor;
		}        
        
        if (phase == 1) {
            int key = getKey();
                  
            if (key == 8 || key == 1) {
            	// Adding the length before % keeps the result non-negative, since Java's % keeps
            	// the dividend's sign. With 5 levels, 0 moves to 4. An empty levelPaths throws
            	// ArithmeticException here.
            	cursor = (cursor - 1 + levelPaths.length) % levelPaths.length;
            }
            if (key == 14 || key == 2) {
            	cursor = (cursor+ 1) % levelPaths.length;
            }
            if (key == 18 || key == 11 || key == 5) {
                if (cursor >= 0) {
                    cameraX2 = cursor;
                    cameraY = 101;
                    clearEntities();
                    releaseResources();
                    offsetX3 = 0;
                    offsetY4 = 0;
                    activeMenu = defaultOrder;
                    hitCount = 18;
                    requestState(4);
                }           
            }
            
            if (key == 19) {
                actionType = 4;
                hitCount = 6;           
            }
            
            refreshHud();
        }              
        
        if (phase == 2) {
        	int t1, baseY, i2, groupH;     
        	
            drawBackground(graphics);
            
            setClipArea(0, 0, 240, 320);
            
            sprites[141].drawText(graphics, lookupText(78), 120, 40, 17);

            groupH = 17; baseY = 180;
            // Rows are 35 pixels apart, starting 17 pixels per level above 180. Six levels start
            // at 78.
            t1 = baseY - levelPaths.length * groupH;		
                        
            sprites[141].setFrame(0);

            for (i2 = 0; i2 < levelPaths.length; i2++) {
                if (i2 == cursor) {
                    graphics.setColor(0xFF0000);
                    // The 80-pixel box starts at x 80, so it spans 80 to 160 around the label's x
                    // of 120.
                    graphics.fillRect(80, i2 * 35 + t1, 80, 20);
                }
                String label = new StringBuffer().append(lookupText(46)).append(i2+1).toString().toUpperCase();
                sprites[141].drawText(graphics, label, 120, i2 * 35 + t1, 17);
            }        

            isBoss = false;            
        }
    }

	public static SpriteSheet loadSprite(int id, int layer, boolean palette, boolean track) {
		return loadFrames(id, layer, palette, track);
	}

    private static Object readValue(InputStream in) {
        int n;
        int h;
        int type;
        int extra;
        Object o;

        try {
            // header: low 3 bits give the element kind, bit 3 a 16-bit length, the upper bits the stored width
            h = readVarInt(in);

            type = h >> 4;
            extra = h & 7;
            n = (h & 8) != 0 ? readUnsignedShort(in) : readVarInt(in);

            // The low three bits pick the result: 0 gives byte[], 1 short[], 2 int[], and any
            // other a nested array built by recursion.
            switch (extra) {
            case 2:
                int[] ints = null;
                ints = new int[n];
                o = ints;

                // Width 0 values pass through a byte cast and width 1 through a short cast, so
                // they come back sign-extended. A stored 0xFFFF under width 1 becomes -1.
                if (type == 0) {
                    for (int i = 0; i < n; i++) {
                        ints[i] = (byte)readVarInt(in);
                    }
                } else if (type == 1) {
                    for (int i = 0; i < n; i++) {
                        ints[i] = (short)readUnsignedShort(in);
                    }
                } else {
                    for (int i = 0; i < n; i++) {
                        ints[i] = readInt(in);
                    }
                }
                break;
            case 1:
                short[] shorts = null;
                shorts = new short[n];
                o = shorts;

                if (type == 0) {
                    for (int i = 0; i < n; i++) {
                        shorts[i] = (byte)readVarInt(in);
                    }
                } else {
                    for (int i = 0; i < n; i++) {
                        shorts[i] = (short)readUnsignedShort(in);
                    }
                }
                break;
            case 0:
                byte[] bytes = null;
                bytes = new byte[n];
                o = bytes;

                for (int i = 0; i < n; i++) {
                    bytes[i] = (byte)readVarInt(in);
                }
                break;
            default:
                Object[] objects = null;
                // For nested arrays, extra & 3 picks the leaf type (0 byte, 1 short, 2 or 3 int).
                // Type 2 means two dimensions and anything else three.
                switch (extra & 3) {
                default:
                    objects = (type == 2) ? ((Object[])new int[n][]) : (Object[])new int[n][][];
                    break;
                case 1:
                    objects = (type == 2) ? ((Object[])new short[n][]) : (Object[])new short[n][][];
                    break;
                case 0:
                    objects = (type == 2) ? ((Object[])new byte[n][]) : (Object[])new byte[n][][];
                    break;
                }
                o = objects;

                for (int i = 0; i < n; i++) {
                    // Each element carries its own header. A failure inside an element is caught
                    // by that recursive call and leaves null in its slot, and the outer read goes
                    // on.
                    objects[i] = readValue(in);
                }
            }
        } catch (Exception ex) {
            // Any exception at this level, such as end of stream, makes this whole value null.
            o = null;
        }

        return o;
    }

    /**
     * Decodes one-, two- and three-byte sequences into a buffer of len chars, which is enough
     * since every char takes at least one byte. A stray or truncated sequence makes the whole
     * result "" rather than a partial string.
     */
    private static String decodeUtf8(byte[] bytes, int off, int len) {
        char[] buf = new char[len];
        int i = 0, end = off + len;

        while (off < end) {
            if ((bytes[off] & 0x80) == 0) {
                buf[i] = (char) bytes[off];
                off++;
                i++;
            } else {
                // The three-byte test must come first. A 1110xxxx lead also passes the 0xc0 mask
                // and would be read as two bytes.
                if ((bytes[off] & 0xe0) == 0xe0 && off + 2 < end
                        && (bytes[off + 1] & 0xc0) == 0x80
                        && (bytes[off + 2] & 0xc0) == 0x80) {
                    buf[i] = (char) (((bytes[off] & 0xf) << 12)
                            | ((bytes[off + 1] & 0x3f) << 6) | (bytes[off + 2] & 0x3f));
                    off += 3;
                    i++;
                } else if ((bytes[off] & 0xc0) == 0xc0 && off + 1 < end
                        && (bytes[off + 1] & 0xc0) == 0x80) {
                    // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    buf[i] = (char) (((bytes[off] & 0x1f) << 6) | (bytes[off + 1] & 0x3f));
                    off += 2;
                    i++;
                } else {
                    return "";
                }
            }
        }
        return new String(buf, 0, i);
    }

    static final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public static void sendCommand(int channel, int cmd, boolean loop) {
	    if (soundOn) {
	        try {
	            // While inputLock holds a command from 3 to 7 and channel 0 is still playing, new
	            // commands are dropped.
	            if (inputLock >= 3 && inputLock <= 7) {
	              if (isChannelBusy()) {
	                  return;
	              }
	          }
	
	          // inputLock takes the new command even when channel 1 returns early below.
	          inputLock = cmd;
	
	          // currentTrack records commands 0, 2 and 10 to 14. Any other command on channel 0
	          // sets it to -1.
	          if (cmd != 0 && inputLock != 2 && (inputLock < 10 || inputLock > 14)) {
	              if (channel == 0) {
	                  currentTrack = -1;
	              }              
	          } else {
	              currentTrack = cmd;
	          }
	
	          // Channel 1 never cuts off its own playing sound. Channel 0 waits 10 ms before
	          // queueing.
	          if (channel == 1) {
	              if (TileMapRenderer.isChannelPlaying(channel)) {
	                  return;
	              }
	              TileMapRenderer.stopChannel(channel);
	          } else {
	              Thread.sleep(10);
	          }
	
	          // A looping request passes 0 and a one-shot passes 1.
	          TileMapRenderer.queuePlay(channel, cmd, loop ? 0 : 1);
	        } catch (Exception ign) {
	      }
	    }
    }

	static final void drawLine(CanvasPainter g, int x, int y, int x2, int y2) {
        g.drawLine(x, y, x2, y2);
    }

    private static final void drawRgbPixels(CanvasPainter g, int[] rgbData, int offset, int width,
                                    int x_dst, int y_dst, int anchor, boolean transform) {

        drawTransformedTile(g, rgbData, 0, offset, width, x_dst, y_dst, anchor, transform, true, 0);
    }

    /**
     * Reports false when sound is off or the query throws.
     */
    private static boolean isChannelBusy() {
        boolean result = false;
        if (soundOn) {
            try {
                result = TileMapRenderer.isChannelPlaying(0);
                if (result) {
                  return true;
              }
            } catch (Exception ign) {
            }
         }
        return result;
    }

    private static Object readObjectAt(int offset) {
    	readOffsetY(offset);
		// Zeroed first so that loadCount grows by this value's bytes only.
		bytesRead = 0;
		Object o = readValue(currentStream);
		loadCount += bytesRead;
		return o;
    }    

	static final void closeLoad() {
		closeDataStream();
        // In resource mode 3 the level bytes are dropped once the stream is closed.
        if (resourceMode == 3) {
        	levelBytes = null;
        }                       
    }    

    static String getResourceString(int id) {
        String s = "";

        // An id past the end gives "", and so does a block that can't be decoded.
        if (id >= resourceBlocks.length) {
            return s;
        }

        try {
            s = new String(resourceBlocks[id], "UTF-8");
        } catch (Exception ign) {
        }

        return s;
    }

	static final void resetEmpty() {        
    }
	
    static String lookupText(int index) {
		String v = null;
		// the upper bits select the text group, the low 11 bits the entry in it
		int group = index >> 11;
		int entry = index & 2047;		
		// Cached strings win. A group is decoded on demand only while its cache slot is null.
		if (strings != null && strings[group] != null) {
			v = strings[group][entry];
		} else { // On-Demand text
			try {			
				// An entry's length is the gap to the next offset, so each group's offset table
				// holds one more value than it has texts. A zero gap gives null, and so does any
				// exception.
				int h = scriptOffsets[group][entry + 1] - scriptOffsets[group][entry];
				if (h != 0) {
					if (!charsetName.equals("UTF-8")) {
						v = new String(levelData[group], scriptOffsets[group][entry], h, charsetName);
					} else {
						v = decodeUtf8(levelData[group], scriptOffsets[group][entry], h);						
					}                                          
				}                  			
			} catch (Exception ign) {
			}
		}
		
		return v;
	}

    static final void clearInputFlags() {
        // Clears bits 5 to 8 and 10 to 12. Bit 9 and all other bits stay.
        inputFlags &= ~0x1de0;
    }     

    private static String localeName(int lang) {
        switch (lang) {
            case 0:
                return localeEN;
            case 1:
                return localeDE; 
            case 2:
                return localeFR;
            case 3:
                return localeIT;
            case 4:
                return localeES;
            case 5:
                return localeBR;
            case 6:
                return localePT;
            case 7:
                return localeJP;
            case 8:
                return localeCN;
            case 9:
                return localeKR;
            case 10:
                return localeRU;
            case 11:
                return localeTR;
            case 12:
                return localePL;
            case 13:
                return localeCZ;
            case 14:
                return localeNL;
            default:
                // Values outside 0 to 14 give null.
                return null;
        }
    }

    private static void drawHudText() {
        if (sprites != null && sprites[141] != null) {
            sprites[141].setFrame(0);
            // -1, -2 and -3 mean there is no text for that slot.
            if (lastIndex != -1 && lastIndex != -2 && lastIndex != -3) {
                sprites[141].drawText(graphics, lookupText(lastIndex), 7, 313, 36);
            }
    
            if (hoverIndex != -1 && hoverIndex != -2 && hoverIndex != -3) {
                // hoverIndex 4 is hidden while cameraY is 102.
                if (cameraY != 102 || hoverIndex != 4) {
                    sprites[141].drawText(graphics, lookupText(hoverIndex), 233, 313, 40);
                }
            }
        }
    }

    /**
     * Counts entries among the first 71 that have bit 0 set, so flagTable needs at least 71
     * entries.
     */
    private static int countFlaggedItems() {
        int result = 0;
        int index = 0;

        while (index < 71) {
            if ((flagTable[index] & 1) != 0) {
                index++;
                result++;
            } else {
                index++;
            }
        }

        return result;
    }        

	private static void runSceneCommand() {
		try {
			// activeMenu lists command codes and deathCount is the step being run. A code with no
			// case does nothing, and the step just advances.
			switch (activeMenu[deathCount]) {
            case 0:
            	closeLoad();               
                break;
            case 1:
                loadLevel("/2");
                break;
            case 2:
                loadLevel("/7");
                break;
            case 6:
                loadLevel("/6");
                break;
            case 20:
                resetUnlockedTiles();
                freeAllEntities();
                break;
            case 21:
            	TileMapRenderer.resetLayer(0);
            	TileMapRenderer.resetLayer(1);
            	TileMapRenderer.resetLayer(2);
            	TileMapRenderer.resetLayer(3);
               	sprites[142].release();
               	// The level sprite slot is nulled so that code 41 loads it again.
               	sprites[142] = null;
                break;
            case 22:
            	GameActor.removeAllLayers();            
            	clearEntities();
            	releaseResources();
            	
            	focusActor = null;
            	Scene.activeActor.anim = null;            	
            	Scene.flagOpen = false;
            	Scene.sightRadius = -1;
            	Scene.initialDelay = -1;
                break;
            case 24:
                if (sprites[138] == null) {
                	String data = null;
					switch (language) {
					case 0:
						data = "EN";
						break;
					case 1:
						data = "DE";
						break;
					case 2:
						data = "FR";
						break;
					case 3:
						data = "IT";
						break;
					case 4:
						data = "ES";
						break;
					case 5:
						data = "BR";
						break;
					case 6:
						data = "PT";
						break;
					case 7:
						data = "JP";
						break;
					case 8:
						data = "CN";
						break;
					case 9:
						data = "KR";
						break;
					case 10:
						data = "RU";
						break;
					case 11:
						data = "TR";
						break;
					case 12:
						data = "PL";
						break;
					case 13:
						data = "CZ";
						break;
					case 14:
						data = "NL";
						break;
					default:
						break;
					}
					// Language 1 reads "/MULTIPACK_DE". Sprite 1 of that pack fills slot 138 only
					// while the slot is null, and code 40 clears it.
					String pack = new StringBuffer().append("/MULTIPACK_").append(data).toString();
            		
                    loadLevel(pack);
                    sprites[138] = loadSprite(1, 1, true, false);                                                        
                    closeLoad();
                }                
                break;
            case 30:
            	// Language 2 gives "/FR".
            	String path = new StringBuffer().append("/").append(localeName(language)).toString();            	
            	drawLabel(path, 1);
            	drawLabel(path, 2);
                break;
            case 35:
                if (leftSprite== null) {
                	leftSprite= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (bottomLayer== null) {
                	bottomLayer= new TileMapRenderer(sprites[137], 0, 0);
                }
                bottomLayer.selectFrame(1, -1);
                leftSprite.selectFrame(0, -1);                

                if (cursorPanel== null) {
                	cursorPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (dialogSpriteC== null) {
                	dialogSpriteC= new TileMapRenderer(sprites[137], 0, 0);
                }                
                if (outroPanel== null) {
                	outroPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (hintPanel== null) {
                	hintPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (menuPanel== null) {
                	menuPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (pausePanel== null) {
                	pausePanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                pausePanel.selectFrame(5, -1); 
                menuPanel.selectFrame(4, -1);

                if (popup== null) {
                	popup= new TileMapRenderer(sprites[137], 0, 0);
                }
                if (optionsPanel== null) {
                	optionsPanel= new TileMapRenderer(sprites[137], 0, 0);
                }
                
                if (healthPanel== null) {
                	healthPanel= new TileMapRenderer(sprites[0], 0, 0);
                } 
                break;
            case 36:
                hitCount = 5;           
                break;
            case 37:
                loadLevel("/1");                
				readObjectAt(0);
                readObjectAt(1);
                closeLoad();                

                inputFlags = 0;
                
                // Only palettes 7 and 11 get arrays. The other slots of the 13 stay null.
                colorTable= new int[13][];                
                // Palettes
                colorTable[7] = new int[3];
                setVisual(7);
                colorTable[11] = new int[5];
                setVisual(11);
                fadeStep= 0;
                break;
            case 39:
                loadTileBlocks("/0");
            	TileMapRenderer.init();
                // Marks each of the 71 ids for which hasSound is false. countFlaggedItems counts
                // these marks when code 141 starts.
                for (int i = 0; i < 71; i++) {
                    if (!TileMapRenderer.hasSound(i)) {
                        flagTable[i] = 1;
                    }
                }                
                break;            
            case 40:
                sprites[138] = null;
                for (int i = 0; i < 3; i++) {
                    addItemSlot(i + 2, 1, 0, 24);
                }
                addItemSlot(1, 1, 0, 24);
                for (int i = 0; i < 4; i++) {
                    addItemSlot(i + 40, 1, 0, 24);
                }
                for (int i = 0; i < animCodeTable[cameraX2].length; i++) {
                    if (animCodeTable[cameraX2][i] == 34 && cameraX2 == 2) {
                        addItemSlot(animCodeTable[cameraX2][i], 2, 0, 24);
                    } else if (animCodeTable[cameraX2][i] == 36 && cameraX2 == 4) {
                        addItemSlot(animCodeTable[cameraX2][i], 2, 0, 24);
                    } else if ((cameraX2 == 1 || cameraX2 == 2) && (animCodeTable[cameraX2][i] == 53 || animCodeTable[cameraX2][i] == 50 || animCodeTable[cameraX2][i] == 12)) {
                        addItemSlot(animCodeTable[cameraX2][i], 7, 0, 24);
                    } else if ((cameraX2 == 4 || cameraX2 == 5 || cameraX2 == 0) && (animCodeTable[cameraX2][i] == 49 || animCodeTable[cameraX2][i] == 11)) {                        
                        addItemSlot(animCodeTable[cameraX2][i], 7, 0, 24);
                    } else if ((cameraX2 == 4 || cameraX2 == 5) && (animCodeTable[cameraX2][i] == 61 || animCodeTable[cameraX2][i] == 63 || animCodeTable[cameraX2][i] == 25 || animCodeTable[cameraX2][i] == 24)) {
                        addItemSlot(animCodeTable[cameraX2][i], 3, 0, 24);
                    } else if (cameraX2 == 0 && (animCodeTable[cameraX2][i] == 45 || animCodeTable[cameraX2][i] == 8)) {
                        addItemSlot(animCodeTable[cameraX2][i], 15, 0, 24);
                    } else if (cameraX2 == 3 && animCodeTable[cameraX2][i] == 65) {                        
                            addItemSlot(animCodeTable[cameraX2][i], 3, 0, 24);
                    } else if (cameraX2 == 3 && animCodeTable[cameraX2][i] == 19) {
                        addItemSlot(animCodeTable[cameraX2][i], 7, 0, 24);
                    } else if ((animCodeTable[cameraX2][i] >= 5 && animCodeTable[cameraX2][i] <= 28) ||(animCodeTable[cameraX2][i] >= 42 && animCodeTable[cameraX2][i] <= 66)) {
                        addItemSlot(animCodeTable[cameraX2][i], 1, 0, 24);
                    } else {
                        addItemSlot(animCodeTable[cameraX2][i], 1, 0, 24);
                    }
                }
                
                addItemSlot(0, 1, 0, 88);
                // Languages above 6 shift down by 3 before the slot is picked from 114 on.
                // Language 10 gives slot 121.
                dispLanguage= language > 6 ? language - 3 : language;
                addItemSlot(17, 1, 0, 24);
                addItemSlot(dispLanguage + 114, 1, 0, 24);
                addItemSlot(30, 3, 0, 24);
                addItemSlot(29, 1, 0, 24);          

                addItemSlot(33, 1, 0, 24);                          
                addItemSlot(68, 1, 0, 24);
                addItemSlot(71, 1, 0, 24);
                addItemSlot(32, 1, 0, 24);
                addItemSlot(58, 1, 0, 24);
                if (sprites[74]== null) {
                    addItemSlot(74, 1, 0, 24);
                }
                addItemSlot(75, 1, 0, 24);
                addItemSlot(109, 1, 0, 24);
                addItemSlot(110, 1, 0, 24);
                
                break;
            case 41:
                TileMapRenderer.initArrays();
                sprites[144] = loadSprite(0, 1, false, false);
                int cache = 1;              
                // Levels 2 and 4 load their level sprite with cache mode 2 and draw it from frame
                // 1.
                if (cameraX2 == 2 || cameraX2 == 4) {
                    cache = 2;
                }                
                sprites[142] = loadSprite(levelSpriteIds[cameraX2], cache, true, false);
                if (cameraX2 == 2 || cameraX2== 4) {
                    sprites[142].setFrame(1);
                }
                
                break;
            case 42:
                // Editor mode forces 101, which sends the code down the level-specific screen
                // branch.
                if (editorMode) {
                    cameraY = 101;
                } else {
                    setScreen(105);
                }
                
                if (cameraY == 105) {
                    clearCellIndex();
                    startThread();
                    showScreen(2, true);
                } else {
                	startThread();
                    // Maps level to screen id: levels 0, 1, 2, 3, 4, 5, 6 give 3, 4, 4, 5, 6, 6,
                    // 7.
                    int ta = cameraX2;
                    if (cameraX2 >= 5) {
                        ta -= 2;
                    } else if (cameraX2 >= 2) {
                        ta--;
                    }
                    ta += 3;
                    showScreen(ta, false);
                }

                
                // The layers below use sprites[142] and sprites[144], so code 41 must run before
                // this one.
                loadLevel(levelPaths[cameraX2]);                
                
				// Blocks are read in file order. Blocks 0 and 1 are kept for loadEntities and
				// parseCinematics after the stream closes. Blocks 2 to 4 feed layer 0, 5 to 7
				// layer 1, 8 to 10 layer 2, and 11 and 12 layer 3.
				byte[] trg = readBlock(0);
				byte[] cinematics = readBlock(1);
				
                TileMapRenderer.initLayer(0,
                		readBlock(2),
                		readBlock(3),
                		readBlock(4),
                		sprites[142], 0, 16, 1, 1, true);

               TileMapRenderer.initLayer(1,
            		   readBlock(5),
            		   readBlock(6),
            		   readBlock(7),
            		   sprites[142], 0, 16, 1, 1, false);

               TileMapRenderer.loadLayer(2,
            		   readBlock(8),
            		   readBlock(9),
            		   readBlock(10),
            		   sprites[142]);

               	TileMapRenderer.loadLayer(3,
               			readBlock(11),
               			readBlock(12),
               			null,
               			sprites[144]);     
				
               	GameActor.initMap();
               	
				closeLoad();

				// Scroll limits against a 240 by 320 view. A 960-pixel-wide map gives maxX 720,
				// and a map smaller than the view gives a negative value.
				maxX = TileMapRenderer.getPixelWidth() - 240;
				cursorX = TileMapRenderer.getPixelHeight() - 320;
				
				if (!editorMode) {
                    GameActor.scratchInt = -1;
				} 
				
				Scene.inputLocked = false;
				
                loadEntities(trg);
                parseCinematics(cinematics);

                GameActor.player = null;
				Scene.refresh();

				exitPending = false;

				if (cameraEntity == null) {
                    cameraEntity = new GameActor();
				}

				if (targetEntity == null) {
					targetEntity = new GameActor();
				}	    		
	    		
                cameraEntity.anim = new TileMapRenderer(sprites[30], 120, 120);                
                cameraEntity.anim.selectFrame(3, 1);
                cameraEntity.addFlag(4);
                
                targetEntity.anim = new TileMapRenderer(sprites[0], 120, 120);
                targetEntity.anim.selectFrame(9, 1);
                targetEntity.addFlag(4);
                
                Scene.targetActor.anim = new TileMapRenderer(sprites[1], 120, 120);               

                Scene.prevActor.anim = new TileMapRenderer(sprites[0], 120, 120);
                Scene.prevActor.anim.selectFrame(32, -1);
                
                dragLocked = false;
				endOfLevel = false;
				
				GameActor.soundIndex = 40;		
				editorMode = false;				
				
				hasSave = false;
				
                // advancePhase runs once with dragState 2, then dragState returns to 0.
                if (focusActor != null) {
                    dragState = 2;
                    dragReleased = true;
                    
					advancePhase();                    
					dragState = 0;
				}

                break;
            case 140:
                // The first call counts the pending work. fireEnabled then stays true, so this
                // same step repeats on each call until processSpriteRequests returns false.
                if (!fireEnabled) {
                    fireEnabled = true;
                    ammoCount = countFlaggedTiles();                    
                    new StringBuffer("[0/").append(ammoCount).append("] - EXECUTE SPRITE REQUESTS");
                }

                fireEnabled = processSpriteRequests();                                
                break;
            case 141:
                // Same pattern as code 140. When the last item is done, sound 17 plays and
                // updateAll runs with isFrozen raised.
                if (!fireEnabled) {
                    fireEnabled = true;
                    ammoCount = countFlaggedItems();                    
                    new StringBuffer("[0/").append(ammoCount).append("] - EXECUTE SOUND REQUESTS");
                }

                fireEnabled = checkAllItems();
                
                if (!fireEnabled) {
                	playSound(17);
                	
                	TileMapRenderer.startThread();
                	
                    isFrozen = true;                          
                    
	                TileMapRenderer.updateAll();
	                
	                isFrozen = false;
                }
                break;
            }
        } catch (Exception ign) {
        }

        // The step stays put while a request command is still busy. With the default order, steps
        // 1 and 4 also wait until coinCount passes 130. Once the step reaches checksum,
        // pauseRequested stops all further stepping.
        if (!pauseRequested) {
            if (fireEnabled) {
                bossHealth++;
            } else {
                if (activeMenu != defaultOrder || deathCount != 1 && deathCount != 4 || coinCount > 130) {
                    deathCount++;    
                }
                bossHealth = 0;
                Scene.cellY = 2;
                if (deathCount >= checksum) {
                    pauseRequested = true;
                }                
            }
        }
    }

    private static void freeAllEntities() {
    	int i;
    	
        // Walks from nextIndex(0) until nextIndex returns -1, freeing each index it visits.
        for (i = nextIndex(0); i != -1; i = nextIndex(i)) {
            freeEntity(i);
        }
    }
}
