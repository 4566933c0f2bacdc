package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Every member is implicitly public and abstract. Board implements this as an abstract class and
 * makes render() and setAutoPlay(boolean) final, so its subclasses supply the rest but cannot
 * replace those two.
 */
public interface Actor {
	
	/**
	 * A one-argument null call resolves to the short[] overload, here and for setLevel and
	 * setSlot, because null cannot convert to boolean.
	 */
	public void setState(boolean state);
	
	public void setState(short[] state);
	
	public void setPair(int a,int b);
	
	public void setPair(int a,int b, int c);
	
	public void setPair(boolean state);
	
	public void setLevel(int level,int a);
	
	public void setLevel(int level,int a, int b);
	
	public void setLevel(boolean state);
	
	public void setLevel(short[] state);
	
	public void setSlot(int slot, int a);
	
	public void setSlot(int slot,int a, int b);

	public void setSlot(boolean state);
	
	public void setSlot(short[] state);
	
	public void setBuffer(short[] buf);
	
	public boolean isSameAs(Actor other);
	
	public int wrapValue(int a,int b);
	
	public void wrapValue(int a, int b, int c, int d);
	
	public void applyMask(int a, int b, int c,int d);
	
	public void setOffset(int a, int b);
	
	public boolean checkBounds(int a,int b);
	
	public int mixValues(int a, int b);
	
	public int clampValue(int val,int max);

	public int selectValue(int a,int i);
	
	public void setLabel(String a);
	
	public void setText(String a);
	
	public int scaleValue(int val);
	
	public int scaleValue(int val,int b);
	
	/**
	 * Three int arguments select this overload, the only draw that returns a value; the byte and
	 * array overloads never match three plain ints.
	 */
	public int draw(int type,int x,int y);
	
	/**
	 * Byte parameters take no int literal in a call: draw(1, 2, 3, 4) does not compile, while
	 * draw((byte) 1, (byte) 2, 3, (byte) 4) does.
	 */
	public void draw(byte x, byte y, int a, byte z);
	
	/**
	 * This and the next overload differ only in the last parameter, byte versus boolean; an int
	 * third argument matches neither and has to be cast.
	 */
	public void draw(byte x, int  y, byte z);
	
	public void draw(byte x, int  y, boolean z);
	
	public void draw(int a, int b,int x, int y,int d, int e, int f,int g, int txt);
	
	public void draw(int a, int b,int x, int y,int d, int e, int f,int g,short[] buf);
	
	public void draw(int color, int mode,int xPos,int yPos,int width,int[] buf);
	
	public void draw(int dx, int dy, int dz,boolean mirror,int imgIndex,int x,int y,int sx,int sy,int sw);
	
	/**
	 * With a null last argument this overload and draw(int, int, int, int[]) are equally specific,
	 * so draw(a, b, c, null) does not compile until the null is cast to the wanted array type.
	 */
	public void draw(int a,int b, int c, byte[] buf);
	
	public void draw(int a,int x, int y, int[] buf);
	
	public void draw(int layer,int x, byte[] buf);
	
	public void draw(int num,int x, byte[] buf,int a,int b,int c,int d, int e);
	
	public void draw(int a, int[] list);
	
	public void draw(Actor other);
	
	public void draw(Actor other,int[] x);
	
	public void draw(int[] list, byte x,byte y);
	
	public void draw(int[] list,int x,int y,int z,int w);
	
	public void draw(int[] a,int[] b,int[] c);
	
	public int toAngleUnit(int a);
	
	public int fromAngleUnit(int a);
	
	public boolean isReady(int a);
	
	public int checkFlag(int a,int flag);
	
	public boolean checkFlag(int a);
	
	public boolean isZero(int val);
	
	public void setActiveFlag(int a);
	
	public void setTimer(int a,int b, int timer);
	
	public void setRange(int a, int b, int r);
	
	/**
	 * Shares its signature with GameView.setMode(int); a class implementing both interfaces has
	 * one method serving the two.
	 */
	public void setMode(int a);
	
	public void setPhase(int a);
	
	public void setSpeed(int a);
	
	public int lookup(int a);
	
	public int lookup(int a,int b);
	
	/**
	 * lookup(null) resolves here and yields a boolean, while the int overloads return ints.
	 */
	public boolean lookup(String key);

	public int absValue(int a);
	
	public int scaleSize(int a);
	
	public void setPriority(int a, int b);
	
	public int format(int a);
	
	public int format(int type, int val);
	
	/**
	 * A null argument resolves to this overload, which returns a String rather than an int.
	 */
	public String format(String a);
	
	public int getTag(int a);
	
	public int getTag(int a, int b);
	
	public int mulValue(int a, int b);
	
	public int getIndex(int a);
	
	public int getSize(int size);
	
	public int getSequenceLength(int a);
	
	public int getScale(int a);
	
	public int getCount(int line);
	
	public void setTransition(int a);
	
	public void setTransition(int a,int b,int c);
	
	public int getStep(int a);
	
	public int setPending(int val);
	
	public void setPending(String msg);
	
	public int markDone(int val);
	
	public void markDone(int pos,int bit);
	
	public boolean isValid(String ch);
	
	public int divValue(int a, int b);
	
	public boolean divValue(int flag);
	
	public void setAlpha(int val);
	
	public int[] getBuffer(int aniIndex);
	
	public int blit(String a,short[] buf);
	
	public int blit(byte[] data,int a,int b,int c);
	
	public void blit(int id,int x,int y,int length,int SpaceW,int j,int k,int l,short[] buf);
	
	public void blit(int layer, boolean mirror, int dx,int dy);
	
	public void blit(int a,int[] buf, int c,int d);
	
	public void blit(Actor other);
	
	public void blit(Actor other,int sy);
	
	public void blit(byte[] buf,int row,int col,int size,int ss);
	
	/**
	 * blit(null, null) is ambiguous between this and blit(int[], int[]); each null needs a cast to
	 * pick one.
	 */
	public void blit(short[] buf,short[] buf2);
	
	public boolean blit(int[] buf,int[] buf2);
	
	public void playSound(int id);
	
	public String getStringById(int index);
	
	public void setEffectPending(int a);
	
	public void setPendingEffect(int val);
	
	public void resetTextPack(int a);
	
	public void setColor(int a);
	
	public void setScore(int a);
	
	public void setLives(int a);
	
	public void setTimeLeft(int a);
	
	public void setLevelIndex(int a);
	
	public void setSpeedScale(int a);
	
	public void setVolume(int val);
	
	public void setFrame(int i);
	
	public void setMusic(int a);
	
	public void setSfx(int a);
	
	public void setRect(int a,int b, int c);
	
	public void setPoint(int a,int b, int c);
	
	public void setColorRgb(int a);
	
	public void reset(int type);
	
	public void reset();
	
	public void setCount(int a);
	
	public void setWidth(int a);
	
	public void setHeight(int a);
	
	public void setX(int a);
	
	public void setY(int a);
	
	public void setY(int a, int b);
	
	public void setDelay(int a);
	
	public void setRepeat(int a);
	
	public void setLoop(int a);
	
	public void setFlag(int a);
	
	public void setMark(int a);
	
	public void setTint(int a);
	
	public void setAnchor(int i);
	
	public int copy(String a,short[] b);
	
	public int copy(int[] a);
	
	public void copy(int i,int i2,int i3,int i4, int i5);
	
	public void copy(Actor other, int offset);
	
	public boolean copy(Actor other);
	
	/**
	 * copy(null, null) is ambiguous between this and copy(String, short[]), so a pair of nulls
	 * needs a cast.
	 */
	public boolean copy(int[] a, int[] b);
	
	public void advance(int a,int b);
	
	/**
	 * Returns boolean while SubPart.advance() returns void with the same empty parameter list, so
	 * no single class can implement both Actor and SubPart.
	 */
	public boolean advance();
	
	public String getText(int a);
	
	public void getText(int key,int fontIndex);
	
	public void rewind();
	
	public void rewind(int row,int col);
	
	public void setSize(int a,int b);
	
	public void pause();
	
	public boolean isDead();
	
	public void setColorIndex(int i);
	
	public byte[] readBytes(int row,int col);
	
	public void render();
	
	public int getPriority();
	
	public void flip();
	
	public boolean isHidden();
	
	public boolean isLocked();
	
	public void setFacing(int i);
	
	public boolean isBlocked();
	
	public boolean isActive();
	
	public void setAnim(int i);
	
	public void setFrameIndex(int i);
	
	public int frameIndex();
	
	public void setFrameIndex(int i, int j);
	
	public int getHeight();
	
	public int rotation();
	
	public void setRotation(int i);
	
	public int getLayer();
	
	public void setLayer(int i);
	
	public void setVisible(int i);
	
	public int getSpeed();
	
	public void setOpacity(int i);
	
	public void setZoom(int i);
	
	public void setTarget(int i);
	
	public boolean isAlive();
	
	public boolean isOnScreen();
	
	public void spawn();
	
	public void dispose();
	
	public void setPos(int i,int j);
	
	public int measureHeight(String text,short[] style);
	
	public void finish();
	
	/**
	 * Same signature as GameView.drawRect(int, int, int, int) though its parameters read x, y,
	 * width, height; a class implementing both interfaces provides one method that answers both
	 * calls.
	 */
	public void drawRect(int type, int x, int y, int width);
	
	public void drawRect(int a, int b, int c, int d, int e);
	
	public void drawRect(int x, int y, int w, int h, int[] color);
	
	public void drawRect(int a, int b, int c, int[] d);
	
	public void attachTo(Actor other);
	
	public void loadBytes(byte[] buf);
	
	public void setSound(int i);
	
	public void setAnimation(int i);
	
	public boolean isAnimating();
	
	public boolean isWaiting();
	
	public void setStage(int i);
	
	public void start();
	
	public void stop();
	
	public void skip();
	
	public void next();
	
	public void prev();
	
	public void restart();
	
	public void setSpawn(int i);
	
	public void setDelayMs(int i);
	
	public void flush();
	
	public void flushTo(int i);
	
	public void setSeed(int i);
	
	public void setSpeedUp(int i);
	
	public void setTrail(int i);
	
	public int getDistance(int i,int j);
	
	/**
	 * Same signature as GameView.fillRect(int, int, int, int), whose parameters read x, y, width,
	 * height; one method in a class implementing both serves the two.
	 */
	public void fillRect(int offset,int x, int y, int w);
	
	public void fillRect(int i,int j,int k,int l,int m,int[] n);
	
	public void fillRect(int i,int j,int k,boolean b);
	
	public void setPlaying(int i,boolean b,int j);
	
	public void attachChild(Actor other);
	
	public void loadAll(byte[] buf);
	
	public void readInts(int[] a);
	
	public void initSprites();
	
	public int getSlot();
	
	public int getLevel();
	
	public boolean isEmpty();
	
	public boolean isFull();
	
	public boolean isMoving();
	
	public boolean isXReady();
	
	public boolean isQReady();
	
	public boolean isQEnabled();
	
	public boolean isSelected();
	
	public boolean isHovered();
	
	public boolean isPressed();
	
	public boolean isDragging();
	
	public boolean isVisibleNow();
	
	public int getHitCount();
	
	public void resetQ();
	
	public void continueStage();
	
	public void clearQ();
	
	public void flushQ();
	
	public void update();
	
	public void commit();
	
	public void rewindAll();
	
	public void applyValue(int a);
	
	public void reload();
	
	public void tick();
	
	public void fade();
	
	public void blink();
	
	public void setEnabledAt(int i,boolean b);
	
	public void setEnabledAt(int i, boolean j, int k);
	
	public void attachBelow(Actor other);
	
	public void showMessage(String a,int b,int c);
	
	/**
	 * int point[] declares the same int[] parameter type as int[] point.
	 */
	public boolean contains(int point[]);
	
	public int getY();
	
	public int getWidth();
	
	public int getDepth();
	
	public Actor findActor(int i, int j);
	
	public int getLives();
	
	public Actor getActorAt(int i, int j);
	
	public int getStage();
	
	/**
	 * Shares its signature with GameView.setPosition(int, int), whose parameters are named dx and
	 * dy; one implementation serves both interfaces.
	 */
	public void setPosition(int i,int j);
	
	public int getTimer();

	public void setTimer(int i,int j);
	
	public int getEnergy();
	
	public int getBest();
	
	public boolean isLoaded();
	
	public boolean isBusy();
	
	public void refreshCache();
	
	public void clearCache();
	
	public int getCacheSize();
	
	public int getCacheCount();
	
	public void updateCache();
	
	public void reloadCache();
	
	public void clearMarks();
	
	public void decreaseHealth();
	
	public int getMoney();
	
	public boolean isSpawned();
	
	public void increaseHealth();
	
	public void decreaseEnergy();
	
	public void increaseEnergy();
	
	public int getCombo();
	
	public void setHealthFull();
	
	public void setEnergyFull();
	
	public int getKills();
	
	public void triggerEffect(int i,boolean b);
	
	public void setParent(Actor other);
	
	public void setCommandList(int[] cmds);
	
	public boolean isInRange(int slot,int cx,int cy);
	
	public void onHit();
	
	public void onMiss();
	
	public void onStart();
	
	public void onEnd();
	
	public void onPause();
	
	public void onResume();
	
	public void onSelect();
	
	public void onRelease();
	
	public void onDrop();
	
	public void onExpire();
	
	public void onSpawn();
	
	public void onDeath();
	
	public void onTurn();
	
	public void onStep();
	
	public void onRepeat();
	
	public void onLoop();
	
	public void onEnter();
	
	public void onExit();
	
	public void onTick();
	
	public void onReset();
	
	public void onSave();
	
	public int getAge();
	
	public int getPhase();
	
	public int getRank();
	
	public String getLocaleName();
	
	public int getStepCount();
	
	public int getCurrentIndex();
	
	public int getColor();
	
	public int getTile();
	
	public void updateLayers();
	
	public void startFade();
	
	public void drawTransition();
	
	public void flushDraw();
	
	public void drawFrame();
	
	public void drawCursor();
	
	public void drawShape(int i,int j,int k,int l, int[] shape);
	
	public void drawShape(int i,int j,int k, int[] shape);
	
	public void link(Actor other);
	
	public void setShape(short[] shape);
	
	public void setShape(short[] shape,int i);
	
	public void open();
	
	public void close();
	
	public void lock();
	
	public void unlock();
	
	public void show();
	
	public void hide();
	
	public void enable();
	
	public void disable();
	
	public void deselect();
	
	public void expand();
	
	public void collapse();
	
	public void rotateCw();
	
	public void rotateCcw();
	
	public void scaleUp();
	
	public void scaleDown();
	
	public void fadeIn();
	
	public void fadeOut();
	
	public void pulse();
	
	public void shake();
	
	public void bounce();
	
	public void drawArea(int i,int j,int k,int l);
	
	public void drawArea(int i,int j,int k,int l,int[] nums);
	
	public void adopt(Actor other);
	
	public void setFocus(boolean i);
	
	public int getHealth();
	
	public int getMaxHealth();
	
	public int getMaxEnergy();
	
	public int getArmor();
	
	public int[] getCoords();
	
	public int getSpawnX();
	
	public void clearBitmapCache();
	
	public void reloadBitmaps();
	
	public void freeBitmaps();
	
	public void putRect(int i,int j,int k,int l);
	
	public void put(Actor other);
	
	public int getScreenHeight();
	
	public void recycle();
	
	public void setBounds(int x,int y,int w,int h);
	
	public int getRow();
	
	public int getCol();
	
	public int getDepthLevel();
	
	public int getPoints();
	
	public int getBonus();
	
	public int getRemain();
	
	public int getTotal();
	
	public int getEffect();
	
	public void drawSprite(int anim,int frame, int x,int y);
	
	public void setBox(int i,int j,int k,int l);
	
	public void setAutoPlay(boolean i);
	
	public int findEdgeIndex(int i,int j, int[] shape);
	
	public void setAt(int i,int j,int k);
	
	public boolean rectsOverlap(int[] a,int[] b);
	
	public void sortAll();
	
	public boolean isSorted();
	
	public int[] getIds();
	
	public String[] getNames();
	
	public String[] getTags();
	
	public void setHidden(boolean i);
	
	public void loadData(byte[] buf);
	
	public int[] getLayoutParams();
	
	public int getCost();
	
	public int[] getRoute();
	
	public int getIndexOf();
	
	public Actor getChild(int i);
	
	public int sumCost(int i);
	
	public int indexForCost(int i);

	public void playEffect(int i);
	
	public Actor getSibling(int i);
	
	public Actor getParent(int i);
	
	public void setDepth(int i);
	
	public void place(int i,int j);
	
	public void place(int i,int j,int k);
	
	public void place(boolean i);
	
	public int[] getPositions();
	
	public void resetPositions();
	
	public int[] getSizes();
	
	public void detach(Actor other);
	
	public boolean owns(Actor other);
	
	public void shift(int i,int j);
	
	public void shift(int i, int j,int k,int l);
	
	public void swapWith(Actor other);
	
	public int clampInt(int val,int min,int max);
	
	public void remove(Actor other);
	
	public void moveTo(int i,int j,int k,int l);
	
	public void moveTo(Actor other);
	
	public void setLocked(boolean i);
	
	public int blendFixed(int a,int t,int scale);
	
	public void blend(int i,int j,int k,int l);
	
	public void addChild(Actor other);
	
	public Actor getFirst();
	
	public short[] getShorts();
	
	public void sort();
	
	public void compact();
	
	public void clear();
	
	public Actor getLast();
	
	public boolean hasNext();
	
	public int getSize();
	
	public int[] getList();
	
	public Actor getHead();
	
	public Actor[] getArray();
	
	public void trim();
	
	public int sumFrames(int i,int j,int k);
	
	public void insert(Actor other);
	
	public void setShown(boolean i);
	
	public Actor getRoot();
	
	public int getBestTimeFirst();

	public int getBestTimeSecond();
	
	public int getCountFrames();
	
	public int getScreenX();
	
	public int mapErrorCode();
	
	public int getCoins();
	
	public void clearNotice();
	
	public Actor createNewLayer();
	
	public Actor getUiLayer();
	
	public Actor getBackground();
	
	public Actor getForeground();
	
	public int getOrder();
	
	public Actor getPrevious();
	
	public Actor getNext();
	
	public Actor getOwner();
	
	public int getWave();
	
	public int getLane();
	
	public Actor[] getChildren();
	
	public int getLeft();
	
	public int getRight();
	
	public int getTop();
	
	public int getBottom();
	
	public void reorder();
	
	public void layoutAll();
	
	public int[] getBounds();
	
	public int getMaxCount();
	
	public Actor getWorldLayer();
	
	public void relayout();
	
	public void rebuild();
	
	public int getFrameCount();
	
	public Actor getActive();
	
	public void replace(Actor other);
	
	public int[] getPath();
	
	public int getStart();
	
	public int getEnd();
	
	public short[] getCodes();
	
	public int getWeight();
	
	public int getOffsetX();
	
	public int getOffsetY();
	
	public Actor getTarget();
	
	public int getTimeout();
	
	public int getSlotIndex();
	
	public int getLimit();
	
	public int getMinimum();
	
	public boolean isBlockedAt();
	
	public int getDelay();
	
	public void pauseAll();
	
	public void resumeAll();
	
	public void stopAll();
	
	public Actor getSource();
	
	public Actor getDestination();

	public void hideAll();

	public void showAll();

	public void selectAll();
	
	public void deselectAll();
	
	public void clearSelection();
	
	public void saveState();
	
	public void loadState();
	
	public int getHp();
	
	public int getDamage();
	
	public int getRange();
	
	public int getSpeedValue();
	
	public int[] getRows();
}
