/*
 * Gives every game object one shared set of operations with do-nothing defaults, so a caller can
 * invoke any of them on any Actor and a subclass overrides only the ones it serves. Board builds
 * its slot lists on top of it: it overrides refresh(), and during its passes it calls update(),
 * onLateUpdate(), destroy() and getKind() on the listed entities. EntityRef turns update() and
 * release() into abstract methods. Many signatures here repeat those that SubPart and part of
 * GameView declare, so an Actor subclass implementing those interfaces inherits bodies for them.
 * Code calling through an Actor reference must treat zero, false and null as the answer of an
 * object that overrides nothing.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Common base of every entity, board and helper of the game: each member does nothing and returns
 * zero, false or null until a subclass overrides it. Board makes render() and setAutoPlay(boolean)
 * final, so its subclasses cannot replace those two.
 */
public abstract class Actor {
	
	/**
	 * One of three setState overloads, alongside setState(short[]) and setState(int, int). Java
	 * picks among them by the arguments' static types at compile time, so a subclass must override
	 * the exact parameter list its callers use, or the call still lands on an empty default.
	 */
	public void setState(boolean state) {
	}
	
	public void setState(short[] state) {
	}
	
	public void setPair(int a,int b) {
	}
	
	public void setPair(int a,int b, int c) {
	}
	
	public void setPair(boolean state) {
	}
	
	public void setLevel(int level,int a) {
	}
	
	public void setLevel(int level,int a, int b) {
	}
	
	public void setLevel(boolean state) {
	}
	
	public void setLevel(short[] state) {
	}
	
	public void setSlot(int slot, int a) {
	}
	
	public void setSlot(int slot,int a, int b) {
	}

	public void setSlot(boolean state) {
	}
	
	public void setSlot(short[] state) {
	}
	
	public void setBuffer(short[] buf) {
	}
	
	/**
	 * Reports false even for isSameAs(this), so an identity check made through this method fails
	 * on any Actor that does not override it.
	 */
	public boolean isSameAs(Actor other) {
		return false;
	}
	
	/**
	 * Returns 0 for any pair, so wrapValue(5, 3) gives 0. The four-int wrapValue is a separate
	 * void overload, and overriding one leaves the other empty.
	 */
	public int wrapValue(int a,int b) {
		return 0;
	}
	
	public void wrapValue(int a, int b, int c, int d) {
	}
	
	public void applyMask(int a, int b, int c,int d) {
	}
	
	public void setOffset(int a, int b) {
	}
	
	/**
	 * Reports false for every point, so a bounds test routed through an Actor that does not
	 * override it always comes out false.
	 */
	public boolean checkBounds(int a,int b) {
		return false;
	}
	
	public int mixValues(int a, int b) {
		return 0;
	}
	
	/**
	 * Gives 0 whatever the inputs, so clampValue(7, 5) returns 0 rather than 5. clampInt likewise
	 * ignores its range.
	 */
	public int clampValue(int val,int max) {
		return 0;
	}

	public int selectValue(int a,int i) {
		return 0;
	}
	
	public void setLabel(String a) {
	}
	
	public void setText(String a) {
	}
	
	public int scaleValue(int val) {
		return 0;
	}
	
	public int scaleValue(int val,int b) {
		return 0;
	}
	
	/**
	 * The only int-returning draw overload. A call such as draw(1, 2, 3) with int arguments binds
	 * here, because int values are not narrowed to byte in a method call. Reaching draw(byte, int,
	 * byte) therefore needs explicit casts, as in draw((byte) 1, 2, (byte) 3).
	 */
	public int draw(int type,int x,int y) {
		return 0;
	}
	
	public void draw(byte x, byte y, int a, byte z) {
	}
	
	/**
	 * Differs from the next overload only in its third parameter: a byte there selects this one,
	 * and a boolean selects draw(byte, int, boolean).
	 */
	public void draw(byte x, int  y, byte z) {
	}
	
	public void draw(byte x, int  y, boolean z) {
	}
	
	public void draw(int a, int b,int x, int y,int d, int e, int f,int g, int txt) {
	}
	
	public void draw(int a, int b,int x, int y,int d, int e, int f,int g,short[] buf) {
	}
	
	public void draw(int color, int mode,int xPos,int yPos,int width,int[] buf) {
	}
	
	public void draw(int dx, int dy, int dz,boolean mirror,int imgIndex,int x,int y,int sx,int sy,int sw) {
	}
	
	public void draw(int a,int b, int c, byte[] buf) {
	}
	
	public void draw(int a,int x, int y, int[] buf) {
	}
	
	public void draw(int layer,int x, byte[] buf) {
	}
	
	public void draw(int num,int x, byte[] buf,int a,int b,int c,int d, int e) {
	}
	
	public void draw(int a, int[] list) {
	}
	
	public void draw(Actor other) {
	}
	
	public void draw(Actor other,int[] x) {
	}
	
	public void draw(int[] list, byte x,byte y) {
	}
	
	public void draw(int[] list,int x,int y,int z,int w) {
	}
	
	public void draw(int[] a,int[] b,int[] c) {
	}
	
	/**
	 * Together with fromAngleUnit this gives no round trip by default:
	 * fromAngleUnit(toAngleUnit(90)) yields 0, not 90.
	 */
	public int toAngleUnit(int a) {
		return 0;
	}
	
	public int fromAngleUnit(int a) {
		return 0;
	}
	
	public boolean isReady(int a) {
		return false;
	}
	
	/**
	 * The two checkFlag overloads differ in result type as well as parameters. This one yields an
	 * int and the one-argument form a boolean, so only the latter can stand directly in an if
	 * condition.
	 */
	public int checkFlag(int a,int flag) {
		return 0;
	}
	
	public boolean checkFlag(int a) {
		return false;
	}
	
	/**
	 * Reports false even for isZero(0), so it cannot serve as a zero test unless a subclass
	 * overrides it.
	 */
	public boolean isZero(int val) {
		return false;
	}
	
	public void setActiveFlag(int a) {
	}
	
	/**
	 * One of four setTimer overloads, alongside (int, int), (byte, int, boolean) and (int). A call
	 * like setTimer(1, 2, true) does not compile, since the int literal 1 is not narrowed to byte
	 * in a method call, so the byte form needs a cast.
	 */
	public void setTimer(int a,int b, int timer) {
	}
	
	public void setRange(int a, int b, int r) {
	}
	
	/**
	 * SubPart declares the same setMode(int), so this one body, or one override of it, serves an
	 * Actor subclass that implements that interface.
	 */
	public void setMode(int a) {
	}
	
	public void setPhase(int a) {
	}
	
	public void setSpeed(int a) {
	}
	
	public int lookup(int a) {
		return 0;
	}
	
	public int lookup(int a,int b) {
		return 0;
	}
	
	public boolean lookup(String key) {
		return false;
	}

	/**
	 * Returns 0 for any argument, so absValue(-3) gives 0, not 3.
	 */
	public int absValue(int a) {
		return 0;
	}
	
	public int scaleSize(int a) {
		return 0;
	}
	
	public void setPriority(int a, int b) {
	}
	
	public int format(int a) {
		return 0;
	}
	
	public int format(int type, int val) {
		return 0;
	}
	
	public String format(String a) {
		return null;
	}
	
	public int getTag(int a) {
		return 0;
	}
	
	public int getTag(int a, int b) {
		return 0;
	}
	
	public int mulValue(int a, int b) {
		return 0;
	}
	
	public int getIndex(int a) {
		return 0;
	}
	
	public int getSize(int size) {
		return 0;
	}
	
	public int getSequenceLength(int a) {
		return 0;
	}
	
	public int getScale(int a) {
		return 0;
	}
	
	public int getCount(int line) {
		return 0;
	}
	
	public void setTransition(int a) {
	}
	
	public void setTransition(int a,int b,int c) {
	}
	
	public int getStep(int a) {
		return 0;
	}
	
	/**
	 * setPending(int) returns an int, while setPending(String) and setPending(int, int, int)
	 * return nothing. The overload is chosen by argument types, and a null argument can only match
	 * the String form because int cannot hold null.
	 */
	public int setPending(int val) {
		return 0;
	}
	
	public void setPending(String msg) {
	}
	
	public int markDone(int val) {
		return 0;
	}
	
	public void markDone(int pos,int bit) {
	}
	
	public boolean isValid(String ch) {
		return false;
	}
	
	public int divValue(int a, int b) {
		return 0;
	}
	
	public boolean divValue(int flag) {
		return false;
	}
	
	public void setAlpha(int val) {
	}
	
	/**
	 * Yields null, as does the no-argument getBuffer(). Indexing the result from an Actor that
	 * overrides neither throws NullPointerException.
	 */
	public int[] getBuffer(int aniIndex) {
		return null;
	}
	
	public int blit(String a,short[] buf) {
		return 0;
	}
	
	public int blit(byte[] data,int a,int b,int c) {
		return 0;
	}
	
	public void blit(int id,int x,int y,int length,int SpaceW,int j,int k,int l,short[] buf) {
	}
	
	public void blit(int layer, boolean mirror, int dx,int dy) {
	}
	
	public void blit(int a,int[] buf, int c,int d) {
	}
	
	public void blit(Actor other) {
	}
	
	public void blit(Actor other,int sy) {
	}
	
	public void blit(byte[] buf,int row,int col,int size,int ss) {
	}
	
	public void blit(short[] buf,short[] buf2) {
	}
	
	/**
	 * Of the ten blit overloads, only this one returns a boolean and two others return an int; the
	 * other seven are void. Changing which overload a call resolves to can therefore change
	 * whether it has a result to use.
	 */
	public boolean blit(int[] buf,int[] buf2) {
		return false;
	}
	
	public void playSound(int id) {
	}
	
	/**
	 * Returns null. Joined with + to other text it shows as the word null, and calling a String
	 * method on it throws NullPointerException.
	 */
	public String getStringById(int index) {
		return null;
	}
	
	public void setEffectPending(int a) {
	}

	public void setEffectPending(boolean a) {
	}
	
	public void setPendingEffect(int val) {
	}
	
	public void resetTextPack(int a) {
	}
	
	public void setColor(int a) {
	}
	
	public void setScore(int a) {
	}
	
	public void setLives(int a) {
	}
	
	public void setTimeLeft(int a) {
	}
	
	public void setLevelIndex(int a) {
	}
	
	public void setSpeedScale(int a) {
	}
	
	public void setVolume(int val) {
	}
	
	public void setFrame(int i) {
	}
	
	public void setMusic(int a) {
	}
	
	public void setSfx(int a) {
	}
	
	public void setRect(int a,int b, int c) {
	}
	
	public void setPoint(int a,int b, int c) {
	}
	
	public void setColorRgb(int a) {
	}
	
	public void reset(int type) {
	}
	
	public void reset() {
	}
	
	public void setCount(int a) {
	}
	
	public void setWidth(int a) {
	}
	
	public void setHeight(int a) {
	}
	
	public void setX(int a) {
	}
	
	public void setY(int a) {
	}
	
	public void setY(int a, int b) {
	}
	
	public void setDelay(int a) {
	}
	
	public void setRepeat(int a) {
	}
	
	public void setLoop(int a) {
	}
	
	public void setFlag(int a) {
	}
	
	public void setMark(int a) {
	}
	
	public void setTint(int a) {
	}
	
	public void setAnchor(int i) {
	}
	
	public int copy(String a,short[] b) {
		return 0;
	}
	
	public int copy(int[] a) {
		return 0;
	}
	
	public void copy(int i,int i2,int i3,int i4, int i5) {
	}
	
	public void copy(Actor other, int offset) {
	}
	
	/**
	 * copy(Actor) returns a boolean (false here), while copy(Actor, int) is void. An override
	 * meant to report success must use this exact signature.
	 */
	public boolean copy(Actor other) {
		return false;
	}
	
	public boolean copy(int[] a, int[] b) {
		return false;
	}
	
	public void advance(int a,int b) {
	}
	
	public void advance() {
	}
	
	public String getText(int a) {
		return null;
	}
	
	/**
	 * GameView declares the same getText(int, int), so an Actor subclass implementing GameView
	 * inherits this null-returning body. The same holds for getChild(int).
	 */
	public String getText(int key,int fontIndex) {
		return null;
	}
	
	public void rewind() {
	}
	
	public void rewind(int row,int col) {
	}
	
	public void setSize(int a,int b) {
	}
	
	public void pause() {
	}
	
	/**
	 * isDead() and isAlive() both report false by default, so an Actor that overrides neither is
	 * neither dead nor alive. For such an Actor, a test of !isAlive() and a test of isDead() give
	 * opposite answers.
	 */
	public boolean isDead() {
		return false;
	}
	
	public void setColorIndex(int i) {
	}
	
	public byte[] readBytes(int row,int col) {
		return null;
	}
	
	public void render() {
	}
	
	public int getPriority() {
		return 0;
	}
	
	public void flip() {
	}
	
	public boolean isHidden() {
		return false;
	}
	
	public boolean isLocked() {
		return false;
	}
	
	public void setFacing(int i) {
	}
	
	public boolean isBlocked() {
		return false;
	}
	
	public boolean isActive() {
		return false;
	}
	
	public void setAnim(int i) {
	}
	
	public void setFrameIndex(int i) {
	}
	
	public int frameIndex() {
		return 0;
	}
	
	public void setFrameIndex(int i, int j) {
	}
	
	public int getHeight() {
		return 0;
	}
	
	public int rotation() {
		return 0;
	}
	
	public void setRotation(int i) {
	}
	
	public int getLayer() {
		return 0;
	}
	
	public void setLayer(int i) {
	}
	
	/**
	 * Takes an int. EntityRef separately declares an abstract setVisible(boolean), which
	 * Board.disableAll calls with false, so implementing one does not change the other.
	 */
	public void setVisible(int i) {
	}
	
	public int getSpeed() {
		return 0;
	}
	
	public void setOpacity(int i) {
	}
	
	public void setZoom(int i) {
	}
	
	public void setTarget(int i) {
	}
	
	public boolean isAlive() {
		return false;
	}
	
	public boolean isOnScreen() {
		return false;
	}
	
	public void spawn() {
	}
	
	public void dispose() {
	}
	
	public void setPos(int i,int j) {
	}
	
	public int measureHeight(String text,short[] style) {
		return 0;
	}
	
	public void finish() {
	}
	
	public void drawRect(int type, int x, int y, int width) {
	}
	
	public void drawRect(int a, int b, int c, int d, int e) {
	}
	
	public void drawRect(int x, int y, int w, int h, int[] color) {
	}
	
	public void drawRect(int a, int b, int c, int[] d) {
	}
	
	public void attachTo(Actor other) {
	}
	
	public void loadBytes(byte[] buf) {
	}
	
	public void setSound(int i) {
	}
	
	public void setAnimation(int i) {
	}
	
	public boolean isAnimating() {
		return false;
	}
	
	public boolean isWaiting() {
		return false;
	}
	
	public void setStage(int i) {
	}
	
	public void start() {
	}
	
	public void stop() {
	}
	
	public void skip() {
	}
	
	public void next() {
	}
	
	public void prev() {
	}
	
	public void restart() {
	}
	
	public void setSpawn(int i) {
	}
	
	public void setDelayMs(int i) {
	}
	
	public void flush() {
	}
	
	public void flushTo(int i) {
	}
	
	public void setSeed(int i) {
	}
	
	public void setSpeedUp(int i) {
	}
	
	public void setTrail(int i) {
	}
	
	public int getDistance(int i,int j) {
		return 0;
	}
	
	public void fillRect(int offset,int x, int y, int w) {
	}
	
	public void fillRect(int i,int j,int k,int l,int m,int[] n) {
	}
	
	public void fillRect(int i,int j,int k,boolean b) {
	}
	
	public void setPlaying(int i,boolean b,int j) {
	}
	
	public void attachChild(Actor other) {
	}
	
	public void loadAll(byte[] buf) {
	}
	
	public void readInts(int[] a) {
	}
	
	public void initSprites() {
	}
	
	public Actor getSlot() {
		return null;
	}
	
	public int getLevel() {
		return 0;
	}
	
	public boolean isEmpty() {
		return false;
	}
	
	public boolean isFull() {
		return false;
	}
	
	public boolean isMoving() {
		return false;
	}
	
	public boolean isXReady() {
		return false;
	}
	
	public boolean isQReady() {
		return false;
	}
	
	public boolean isQEnabled() {
		return false;
	}
	
	public boolean isSelected() {
		return false;
	}
	
	public boolean isHovered() {
		return false;
	}
	
	public boolean isPressed() {
		return false;
	}
	
	public boolean isDragging() {
		return false;
	}
	
	public boolean isVisibleNow() {
		return false;
	}
	
	public int getHitCount() {
		return 0;
	}
	
	public void resetQ() {
	}
	
	public void continueStage() {
	}
	
	public void clearQ() {
	}
	
	public void flushQ() {
	}
	
	/**
	 * EntityRef redeclares this as abstract, so each concrete EntityRef must supply it.
	 * Board.releaseList calls it on every entity in a slot list during an active refresh(). For
	 * any other Actor it stays empty.
	 */
	public void update() {
	}
	
	public void commit() {
	}
	
	public void rewindAll() {
	}
	
	public void applyValue(int a) {
	}
	
	public void reload() {
	}
	
	public void tick() {
	}
	
	public void fade() {
	}
	
	public void blink() {
	}
	
	public void setEnabledAt(int i,boolean b) {
	}
	
	public void setEnabledAt(int i, boolean j, int k) {
	}
	
	public void attachBelow(Actor other) {
	}
	
	public void showMessage(String a,int b,int c) {
	}
	
	/**
	 * The parameter uses the C-style declarator int point[], which is the same type as int[]. The
	 * result is false for any point.
	 */
	public boolean contains(int point[]) {
		return false;
	}
	
	public int getY() {
		return 0;
	}
	
	public int getWidth() {
		return 0;
	}
	
	public int getDepth() {
		return 0;
	}
	
	public Actor findActor(int i, int j) {
		return null;
	}
	
	public int getLives() {
		return 0;
	}
	
	public Actor getActorAt(int i, int j) {
		return null;
	}
	
	public Actor getStage() {
		return null;
	}
	
	public void setPosition(int i,int j) {
	}
	
	public int getTimer() {
		return 0;
	}

	public void setTimer(int i,int j) {
	}
	
	public int getEnergy() {
		return 0;
	}
	
	public int getBest() {
		return 0;
	}
	
	public boolean isLoaded() {
		return false;
	}
	
	public boolean isBusy() {
		return false;
	}
	
	public void refreshCache() {
	}
	
	public void clearCache() {
	}
	
	public int getCacheSize() {
		return 0;
	}
	
	public int getCacheCount() {
		return 0;
	}
	
	public void updateCache() {
	}
	
	public void reloadCache() {
	}
	
	public void clearMarks() {
	}
	
	public void decreaseHealth() {
	}
	
	public int getMoney() {
		return 0;
	}
	
	public boolean isSpawned() {
		return false;
	}
	
	public void increaseHealth() {
	}
	
	public void decreaseEnergy() {
	}
	
	public void increaseEnergy() {
	}
	
	public int getCombo() {
		return 0;
	}
	
	public void setHealthFull() {
	}
	
	public void setEnergyFull() {
	}
	
	public int getKills() {
		return 0;
	}
	
	public void triggerEffect(int i,boolean b) {
	}
	
	public void setParent(Actor other) {
	}
	
	public void setCommandList(int[] cmds) {
	}
	
	public boolean isInRange(int slot,int cx,int cy) {
		return false;
	}
	
	public void onHit() {
	}
	
	public void onMiss() {
	}
	
	public void onStart() {
	}
	
	public void onEnd() {
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	public void onSelect() {
	}
	
	public void onRelease() {
	}
	
	public void onDrop() {
	}
	
	public void onExpire() {
	}
	
	/**
	 * Protected, as are onPrepare() and onUpdate(). A subclass may override it as protected or
	 * public, but not with narrower access.
	 */
	protected void onSpawn() {
	}
	
	public void onDeath() {
	}
	
	public void onTurn() {
	}
	
	public void onStep() {
	}
	
	public void onRepeat() {
	}
	
	public void onLoop() {
	}
	
	public void onEnter() {
	}
	
	public void onExit() {
	}
	
	public void onTick() {
	}
	
	public void onReset() {
	}
	
	public void onSave() {
	}
	
	public int getAge() {
		return 0;
	}
	
	public int getPhase() {
		return 0;
	}
	
	public int getRank() {
		return 0;
	}
	
	public String getLocaleName() {
		return null;
	}
	
	public int getStepCount() {
		return 0;
	}
	
	public int getCurrentIndex() {
		return 0;
	}
	
	public int getColor() {
		return 0;
	}
	
	public int getTile() {
		return 0;
	}
	
	public void updateLayers() {
	}
	
	public void startFade() {
	}
	
	public void drawTransition() {
	}
	
	public void flushDraw() {
	}
	
	public void drawFrame() {
	}
	
	public void drawCursor() {
	}
	
	public void drawShape(int i,int j,int k,int l, int[] shape) {
	}
	
	public void drawShape(int i,int j,int k, int[] shape) {
	}
	
	public void link(Actor other) {
	}
	
	public void setShape(short[] shape) {
	}
	
	public void setShape(short[] shape,int i) {
	}
	
	public void open() {
	}
	
	public void close() {
	}
	
	public void lock() {
	}
	
	public void unlock() {
	}
	
	public void show() {
	}
	
	public void hide() {
	}
	
	public void enable() {
	}
	
	public void disable() {
	}
	
	public void deselect() {
	}
	
	public void expand() {
	}
	
	public void collapse() {
	}
	
	public void rotateCw() {
	}
	
	public void rotateCcw() {
	}
	
	public void scaleUp() {
	}
	
	public void scaleDown() {
	}
	
	public void fadeIn() {
	}
	
	public void fadeOut() {
	}
	
	public void pulse() {
	}
	
	public void shake() {
	}
	
	public void bounce() {
	}
	
	public void drawArea(int i,int j,int k,int l) {
	}
	
	public void drawArea(int i,int j,int k,int l,int[] nums) {
	}
	
	public void adopt(Actor other) {
	}
	
	public void setFocus(boolean i) {
	}
	
	/**
	 * getHealth() and getMaxHealth() both return 0 by default. A ratio such as getHealth() * 100 /
	 * getMaxHealth() therefore throws ArithmeticException from int division by zero unless a
	 * subclass overrides the maximum. The same holds for getHitPoints() and getMaxHitPoints().
	 */
	public int getHealth() {
		return 0;
	}
	
	public int getMaxHealth() {
		return 0;
	}
	
	public int getMaxEnergy() {
		return 0;
	}
	
	public int getArmor() {
		return 0;
	}
	
	public int[] getCoords() {
		return null;
	}
	
	public int getSpawnX() {
		return 0;
	}
	
	public void clearBitmapCache() {
	}
	
	public void reloadBitmaps() {
	}
	
	public void freeBitmaps() {
	}
	
	public void putRect(int i,int j,int k,int l) {
	}
	
	public void put(Actor other) {
	}
	
	public int getScreenHeight() {
		return 0;
	}
	
	public void recycle() {
	}
	
	public void setBounds(int x,int y,int w,int h) {
	}
	
	public int getRow() {
		return 0;
	}
	
	public int getCol() {
		return 0;
	}
	
	public int getDepthLevel() {
		return 0;
	}
	
	public int getPoints() {
		return 0;
	}
	
	public int getBonus() {
		return 0;
	}
	
	public int getRemain() {
		return 0;
	}
	
	public int getTotal() {
		return 0;
	}
	
	public int getEffect() {
		return 0;
	}
	
	public void drawSprite(int anim,int frame, int x,int y) {
	}
	
	public void setBox(int i,int j,int k,int l) {
	}
	
	public void setAutoPlay(boolean i) {
	}
	
	public int findEdgeIndex(int i,int j, int[] shape) {
		return 0;
	}
	
	public void setAt(int i,int j,int k) {
	}
	
	/**
	 * False even for rectsOverlap(r, r) with the same array, so overlap tests through an Actor
	 * that does not override it find no collisions.
	 */
	public boolean rectsOverlap(int[] a,int[] b) {
		return false;
	}
	
	public void sortAll() {
	}
	
	public boolean isSorted() {
		return false;
	}
	
	public int[] getIds() {
		return null;
	}
	
	public String[] getNames() {
		return null;
	}
	
	public String[] getTags() {
		return null;
	}
	
	public void setHidden(boolean i) {
	}
	
	public void loadData(byte[] buf) {
	}
	
	public int[] getLayoutParams() {
		return null;
	}
	
	public int getCost() {
		return 0;
	}
	
	public int[] getRoute() {
		return null;
	}
	
	public int getIndexOf() {
		return 0;
	}
	
	/**
	 * GameView declares the same Actor getChild(int), so a GameView implementation extending Actor
	 * inherits this null result until it overrides it.
	 */
	public Actor getChild(int i) {
		return null;
	}
	
	public int sumCost(int i) {
		return 0;
	}
	
	public int indexForCost(int i) {
		return 0;
	}

	public void playEffect(int i) {
	}
	
	public Actor getSibling(int i) {
		return null;
	}
	
	public Actor getParent(int i) {
		return null;
	}
	
	public void setDepth(int i) {
	}
	
	public void place(int i,int j) {
	}
	
	public void place(int i,int j,int k) {
	}
	
	public void place(boolean i) {
	}
	
	public int[] getPositions() {
		return null;
	}
	
	public void resetPositions() {
	}
	
	public int[] getSizes() {
		return null;
	}
	
	public void detach(Actor other) {
	}
	
	public boolean owns(Actor other) {
		return false;
	}
	
	public void shift(int i,int j) {
	}
	
	public void shift(int i, int j,int k,int l) {
	}
	
	public void swapWith(Actor other) {
	}
	
	/**
	 * Returns 0 even when 0 lies outside the range, so clampInt(5, 10, 20) gives 0 rather than 10.
	 */
	public int clampInt(int val,int min,int max) {
		return 0;
	}
	
	public void remove(Actor other) {
	}
	
	public void moveTo(int i,int j,int k,int l) {
	}
	
	public void moveTo(Actor other) {
	}
	
	public void setLocked(boolean i) {
	}
	
	public int blendFixed(int a,int t,int scale) {
		return 0;
	}
	
	public void blend(int i,int j,int k,int l) {
	}
	
	public void addChild(Actor other) {
	}
	
	public Actor getFirst() {
		return null;
	}
	
	public short[] getShorts() {
		return null;
	}
	
	public void sort() {
	}
	
	public void compact() {
	}
	
	public void clear() {
	}
	
	public Actor getLast() {
		return null;
	}
	
	/**
	 * False by default, so a loop driven by while (x.hasNext()) runs zero times on an Actor that
	 * does not override it.
	 */
	public boolean hasNext() {
		return false;
	}
	
	public int getSize() {
		return 0;
	}
	
	public int[] getList() {
		return null;
	}
	
	public Actor getHead() {
		return null;
	}
	
	/**
	 * Returns null rather than an empty array, so a for-each over the result throws
	 * NullPointerException. getChildren(), getDeployed(), getAllSlots() and getNames() behave the
	 * same way.
	 */
	public Actor[] getArray() {
		return null;
	}
	
	public void trim() {
	}
	
	public int sumFrames(int i,int j,int k) {
		return 0;
	}
	
	public void insert(Actor other) {
	}
	
	public void setShown(boolean i) {
	}
	
	public Actor getRoot() {
		return null;
	}
	
	public int getBestTimeFirst() {
		return 0;
	}

	public int getBestTimeSecond() {
		return 0;
	}
	
	public int getCountFrames() {
		return 0;
	}
	
	public int getScreenX() {
		return 0;
	}
	
	public int mapErrorCode() {
		return 0;
	}
	
	public int getCoins() {
		return 0;
	}
	
	public void clearNotice() {
	}
	
	public Actor createNewLayer() {
		return null;
	}
	
	public Actor getUiLayer() {
		return null;
	}
	
	public Actor getBackground() {
		return null;
	}
	
	public Actor getForeground() {
		return null;
	}
	
	public int getOrder() {
		return 0;
	}
	
	public Actor getPrevious() {
		return null;
	}
	
	public Actor getNext() {
		return null;
	}
	
	public Actor getOwner() {
		return null;
	}
	
	public int getWave() {
		return 0;
	}
	
	public int getLane() {
		return 0;
	}
	
	public Actor[] getChildren() {
		return null;
	}
	
	public int getLeft() {
		return 0;
	}
	
	public int getRight() {
		return 0;
	}
	
	public int getTop() {
		return 0;
	}
	
	public int getBottom() {
		return 0;
	}
	
	public void reorder() {
	}
	
	public void layoutAll() {
	}
	
	public int[] getBounds() {
		return null;
	}
	
	public int getMaxCount() {
		return 0;
	}
	
	public Actor getWorldLayer() {
		return null;
	}
	
	public void relayout() {
	}
	
	public void rebuild() {
	}
	
	public int getFrameCount() {
		return 0;
	}
	
	public Actor getActive() {
		return null;
	}
	
	public void replace(Actor other) {
	}
	
	public int[] getPath() {
		return null;
	}
	
	public int getStart() {
		return 0;
	}
	
	public int getEnd() {
		return 0;
	}
	
	public short[] getCodes() {
		return null;
	}
	
	public int getWeight() {
		return 0;
	}
	
	public Actor getTarget() {
		return null;
	}
	
	public int getTimeout() {
		return 0;
	}
	
	public int getSlotIndex() {
		return 0;
	}
	
	public int getLimit() {
		return 0;
	}
	
	public int getMinimum() {
		return 0;
	}
	
	public boolean isBlockedAt() {
		return false;
	}
	
	public int getDelay() {
		return 0;
	}
	
	public void pauseAll() {
	}
	
	public void resumeAll() {
	}
	
	public Actor getSource() {
		return null;
	}
	
	public Actor getDestination() {
		return null;
	}

	public void hideAll() {
	}

	public void showAll() {
	}

	public void selectAll() {
	}
	
	public void deselectAll() {
	}
	
	public void clearSelection() {
	}
	
	public void saveState() {
	}
	
	public void loadState() {
	}
	
	public int getHp() {
		return 0;
	}
	
	public int getDamage() {
		return 0;
	}
	
	public int getRange() {
		return 0;
	}
	
	public int getSpeedValue() {
		return 0;
	}
	
	public int[] getRows() {
		return null;
	}

	public int getX() {
		return 0;
	}

	public int getZ() {
		return 0;
	}

	public int getTileAt(int a, int b) {
		return 0;
	}

	public int[] getBottomShape() {
		return null;
	}

	public int[] getLeftShape() {
		return null;
	}

	public void onLink(Actor a) {
	}

	public Actor getNextUnit() {
		return null;
	}

	public boolean canInteract(Actor a) {
		return false;
	}

	public int[] getTopShape() {
		return null;
	}

	public int[] getSideShape() {
		return null;
	}

	public void onAttachedTo(Actor a) {
	}

	public Actor getPrevUnit() {
		return null;
	}

	public Actor getNextSibling() {
		return null;
	}

	public void onActivate() {
	}

	public boolean isActive4() {
		return false;
	}

	public void onDeactivate() {
	}

	public int getFacing() {
		return 0;
	}

	public boolean isFinished() {
		return false;
	}

	public boolean isRunning() {
		return false;
	}

	public void cancel() {
	}

	public void setupHitEffect() {
	}

	public void setupStatusEffect() {
	}

	public void emit(int a, int b, int c, byte d) {
	}

	public void walkTo(int a, int b, int c, boolean d) {
	}

	public void spawnWithDelay(int a, int b, int c, int d) {
	}

	public void teleportTo(int a, int b, int c) {
	}

	public void setHealth(int a) {
	}

	public void activate() {
	}

	public int getActionState() {
		return 0;
	}

	public void startAttackWave(int a) {
	}

	/**
	 * SubPart and SpecialUnit both declare deactivate(), so this single body satisfies both
	 * interfaces for an Actor subclass that implements them.
	 */
	public void deactivate() {
	}

	public void resetAction(int a) {
	}

	public void notifyNeighbors() {
	}

	public int getTargetId() {
		return 0;
	}

	public int getStateCode() {
		return 0;
	}

	public void applySyncFlag() {
	}

	public boolean isInvulnerable() {
		return false;
	}

	public void onBump(Actor a) {
	}

	public void onRefresh() {
	}

	public boolean isStunned() {
		return false;
	}

	public boolean isInteractive() {
		return false;
	}

	public void getCorners(int[] a) {
	}

	public Actor getFirstChild() {
		return null;
	}

	public void linkToNext(Actor a) {
	}

	public boolean isSpecialTypeA() {
		return false;
	}

	public void deactivateChildren() {
	}

	public void applySpawn(short[] a) {
	}

	public void findPath(int a, int b, int c, int d, int e, int f, int g, int h, int i) {
	}

	public void release() {
	}

	public void finishAttack() {
	}

	/**
	 * Board's active field, which decides whether Board.refresh() does anything, is set by
	 * setAutoPlay(boolean). Neither this method nor setActive2 nor setActiveState sets it.
	 */
	public void setActive(boolean a) {
	}

	/**
	 * Board overrides this without final. When its active flag is set, it recomputes timer and
	 * calls update() on the entities of the chosen slots; otherwise it does nothing.
	 */
	public void refresh() {
	}

	public boolean canMove() {
		return false;
	}

	public int getSortKey() {
		return 0;
	}

	public void updateEntities() {
	}

	public boolean isAffordable() {
		return false;
	}

	public void setRootId(int a) {
	}

	public void expandFromRoot() {
	}

	public void onStop() {
	}

	protected void onPrepare() {
	}

	public void setSlotIndex(int a) {
	}

	public void setActive2(boolean a) {
	}

	public int getTileX() {
		return 0;
	}

	public int getType() {
		return 0;
	}

	public void startWalk() {
	}

	public void startDeploy() {
	}

	public void updateActivation() {
	}

	public void resetState() {
	}

	public void playAnimation(int a, boolean b, int c, int d) {
	}

	public void setHitPoints(int a) {
	}

	public Actor spawnProjectile() {
		return null;
	}

	/**
	 * Board's searches (findFirst, findEntry, findAny, findSpecial) compare entities by this
	 * value. Because the default is 0, an EntityRef that does not override it matches every search
	 * for kind 0, so findFirst(0, slot) returns the head of any non-empty slot.
	 */
	public int getKind() {
		return 0;
	}

	public int[] getPushBounds() {
		return null;
	}

	public Actor getHittable() {
		return null;
	}

	public int[] getHitBounds() {
		return null;
	}

	public void onBlocked(Actor a) {
	}

	public boolean isPassable() {
		return false;
	}

	public boolean isRiding() {
		return false;
	}

	public int getPrevX() {
		return 0;
	}

	public int getPrevZ() {
		return 0;
	}

	public int[] getPosition() {
		return null;
	}

	public Actor findById(int a) {
		return null;
	}

	public int getRootId() {
		return 0;
	}

	public int getArg(int a) {
		return 0;
	}

	public void restoreFromData(short[] a) {
	}

	public void startBuild(int a) {
	}

	public int getSlotCount() {
		return 0;
	}

	public void placeAt(int a, int b, int c) {
	}

	/**
	 * spawnAt(int, int, int) is void, while spawnAt(int, int, int, int) returns an int. SubPart
	 * declares the three-argument form.
	 */
	public void spawnAt(int a, int b, int c) {
	}

	public int getOriginX() {
		return 0;
	}

	public void onCleanup() {
	}

	public boolean isRound() {
		return false;
	}

	public int getCenterX() {
		return 0;
	}

	public void setSingleDigit(int a) {
	}

	public void onSelected() {
	}

	public void startAction(int a) {
	}

	public short[] getState() {
		return null;
	}

	public void startRepair(int a, int b) {
	}
	public Actor getView() {
		return null;
	}

	public int[] getViewBounds() {
		return null;
	}

	public void addBox(int[] a, byte b, byte c) {
	}

	public boolean hasGems() {
		return false;
	}

	public int collisionFlags(int[] a) {
		return 0;
	}

	public void onMoveStarted() {
	}

	/**
	 * onDetach is overloaded for GameUnit and for Actor, and the compiler picks by the argument's
	 * declared type, so a GameUnit-typed argument reaches this form. Overriding only one of the
	 * two leaves the other empty.
	 */
	public void onAttackedBy(GameUnit a) {
	}

	public void onDetach(GameUnit a) {
	}

	public Actor getSpawner() {
		return null;
	}

	public void unregister(GameUnit a) {
	}

	public void clearHeld() {
	}

	public SubPart getEntity(int a) {
		return null;
	}

	public void onDetach(Actor a) {
	}

	public void applyToCells(int[] a, byte b, byte c) {
	}

	public Actor getStats() {
		return null;
	}

	public Actor getMapArea() {
		return null;
	}

	public void onTriggered(Actor a) {
	}

	public int[] getMapBounds() {
		return null;
	}

	public int getMapWidth() {
		return 0;
	}

	public int getMapHeight() {
		return 0;
	}

	public void register(GameUnit a) {
	}

	public void clearActor(Actor a) {
	}

	public int getId() {
		return 0;
	}

	public int dismiss() {
		return 0;
	}

	public void prepareSelect() {
	}

	public int spawnAt(int a, int b, int c, int d) {
		return 0;
	}

	public boolean containsSlot(Actor a) {
		return false;
	}

	public void resetJump() {
	}

	public void bindTargets() {
	}

	public void applySpawnDelayed(short[] a, int b) {
	}

	public boolean canInteract2() {
		return false;
	}

	public int collisionFlagsAt(int[] a) {
		return 0;
	}

	public int tileAt(int a, int b) {
		return 0;
	}

	public int getScreenY() {
		return 0;
	}

	public int getDirection() {
		return 0;
	}

	public short[] getCurrentFrame() {
		return null;
	}

	public boolean isAnimDone() {
		return false;
	}

	public int getFrameIndex() {
		return 0;
	}

	/** The lost sprite data placed each frame's markers; every marker stands at the sprite's origin. */
	public int getMarker(int a, int[] b) {
		// b must be non-null and hold at least two elements, otherwise a NullPointerException or
		// ArrayIndexOutOfBoundsException is thrown before the return. Whatever the caller stored
		// in those two cells is overwritten.
		b[0] = 0;
		b[1] = 0;
		return 0;
	}

	public void setTerrainLayer(byte a) {
	}

	public void setLayerIndex(int a) {
	}

	public void launchUnit(int a, int b) {
	}

	public int getAnimationId() {
		return 0;
	}

	public int getFrameDuration() {
		return 0;
	}

	public void setFrameDuration(int a) {
	}

	public void fire(int a, int b, int c, boolean d, int e, int f, int g, int h, int i, byte j) {
	}

	public void resetFrame() {
	}

	public int minDistance(int a) {
		return 0;
	}

	public void clearHighlight() {
	}

	public boolean isBoardable() {
		return false;
	}

	public int getHitPoints() {
		return 0;
	}

	public int getMaxHitPoints() {
		return 0;
	}

	public void notifyKill(Actor a, int b) {
	}

	public int getExperienceValue() {
		return 0;
	}

	public void drawOverlay() {
	}

	public void setSkin(int a) {
	}

	public void showSprite() {
	}

	public int setClimbDirection(int a) {
		return 0;
	}

	public boolean isFrameStep() {
		return false;
	}

	public int getInteractDirection() {
		return 0;
	}

	public int hideSprite() {
		return 0;
	}

	public void onBoarded() {
	}

	public void explode() {
	}

	public int collisionFlagsAt(short[] a) {
		return 0;
	}

	public void placeAt(int a, int b, int c, byte d) {
	}

	public void attach() {
	}

	public void onEnemyAttached() {
	}

	public boolean ignoresKind(short a) {
		return false;
	}

	public void onPlayerHidden() {
	}

	public int heightAt(int a, int b) {
		return 0;
	}

	public int getSavedX() {
		return 0;
	}

	public int getSavedZ() {
		return 0;
	}

	public int getSavedLayer() {
		return 0;
	}

	public void setDrawPosition(int a, int b, int c) {
	}

	public void followOwner() {
	}

	public void storePath(int a, int b, int c, byte[] d) {
	}

	public Actor getEventSink() {
		return null;
	}

	public void triggerAction() {
	}

	public boolean canSpawn() {
		return false;
	}

	public int findFreeSlot() {
		return 0;
	}

	public void spawnUnit(int a, int b, int c, byte d, int e) {
	}

	public Actor getPlayerActor() {
		return null;
	}

	public int getMoveAnimType() {
		return 0;
	}

	public int getMoveSpeed() {
		return 0;
	}

	public boolean canAbsorb(SpawnerActor a) {
		return false;
	}

	public void collect(SpawnerActor a) {
	}

	public int tileToX(short a) {
		return 0;
	}

	public int tileToZ(short a) {
		return 0;
	}

	public int getUnitType() {
		return 0;
	}

	public Actor findNodeAt(int a, int b) {
		return null;
	}

	public Actor getZone() {
		return null;
	}

	public int getZoneId() {
		return 0;
	}

	public byte[] findRoute(int a, int b) {
		return null;
	}

	public Actor getNode(byte a) {
		return null;
	}

	public void setup(int a) {
	}

	public void release(SpawnerActor a) {
	}

	public Actor getNextWaypoint() {
		return null;
	}

	public int getWaitTime() {
		return 0;
	}

	public int getWaitAnimType() {
		return 0;
	}

	public int getTileType(int a, int b) {
		return 0;
	}

	public boolean isLinkedTo(SpawnerActor a) {
		return false;
	}

	public void setLifetime(short a) {
	}

	public int getPushForce() {
		return 0;
	}

	public int getOriginZ() {
		return 0;
	}

	public void reflect() {
	}

	public int getStunTime() {
		return 0;
	}

	public boolean isGhost() {
		return false;
	}

	public int getCenterZ() {
		return 0;
	}

	public boolean isTileBlocked(int a, int b) {
		return false;
	}

	public int tileToWorldX(int a) {
		return 0;
	}

	public int tileToWorldZ(int a) {
		return 0;
	}

	public void detachFollower(ZombieAI a) {
	}

	public void attachFollower(ZombieAI a) {
	}

	public int getMoveAnim() {
		return 0;
	}

	public void claim() {
	}

	public int getActionType() {
		return 0;
	}

	public int getLinkedId() {
		return 0;
	}

	public boolean isActionFinished() {
		return false;
	}

	public void finishAction() {
	}

	public void unclaim() {
	}

	public int getValue() {
		return 0;
	}

	public Actor getEventQueue() {
		return null;
	}

	public int[] getBoxBounds() {
		return null;
	}

	public void setOwner(int a) {
	}

	public void awardReward() {
	}

	public void saveProgress() {
	}

	public int[] getArea() {
		return null;
	}

	public Actor getMap() {
		return null;
	}

	public int[] getRect() {
		return null;
	}

	public Actor getCommander() {
		return null;
	}

	public Actor getTransport() {
		return null;
	}

	public Actor getRallyUnit() {
		return null;
	}

	public void setArmed(int a) {
	}

	public void adjustBox(int a, int[] b) {
	}

	public void beginSecondary(int a) {
	}

	public void offsetBox(int a, int[] b, int c, int d) {
	}

	public void setBits(int a) {
	}

	public void setAnimFrame(int a) {
	}

	/**
	 * Board.tickList calls this on each entity of a ticked slot during Board.render(), reading the
	 * entity's next link first. For an Actor that does not override it, that pass changes nothing.
	 */
	public void onLateUpdate() {
	}

	public boolean isIdle() {
		return false;
	}

	public int getTopEdge() {
		return 0;
	}

	public void beginMoveSimple(int a, boolean b, int c) {
	}

	public int getAnimFrame() {
		return 0;
	}

	public int getWorldX() {
		return 0;
	}

	public int getWorldY() {
		return 0;
	}

	public void setFlippedX(boolean a) {
	}

	public void setSyncEnabled(boolean a) {
	}

	public void setActiveState(boolean a) {
	}

	public void setNeedsSync(boolean a) {
	}

	public void setTile(int a, int b) {
	}

	public void setUpdateEnabled(boolean a) {
	}

	public void setMirrored(boolean a) {
	}

	public Actor getScene() {
		return null;
	}

	public void clearDone() {
	}

	public void setXZ(int a, int b) {
	}

	public void moveTo(int a, int b, int c) {
	}

	public void onChildAttached(Actor a) {
	}

	public void queueAction(int a) {
	}

	public void onDamage(int a) {
	}

	public void setStateCode(int a) {
	}

	public void onStep(int a) {
	}

	public boolean canAttack(int a) {
		return false;
	}

	public void onResetTo(int a) {
	}

	public void onTick(int a) {
	}

	public boolean isAttacking() {
		return false;
	}

	public boolean isCharging() {
		return false;
	}

	public boolean isSpecialTypeB() {
		return false;
	}

	public void checkAutoReset() {
	}

	public void onHurt() {
	}

	public int getMaxAnimStates() {
		return 0;
	}

	public void onPositionChanged(int a, int b) {
	}

	public boolean isSolid() {
		return false;
	}

	public void onHitBox(int a, int b, int c, int d) {
	}

	public void onOffset(int a, int b) {
	}

	public Actor getPartner() {
		return null;
	}

	public void linkToPrevious(Actor a) {
	}

	public void onRestart() {
	}

	public void removeFromGrid() {
	}

	public void clearSlot() {
	}

	public void setStatus(int a) {
	}

	public int getRenderState() {
		return 0;
	}

	public void clearTimer(int a) {
	}

	public void loadState(short[] a) {
	}

	public void spawnIdle(int a, int b, int c) {
	}

	public int updateTargeting(int a) {
		return 0;
	}

	public void applyEffect(int a, boolean b, int c, int d) {
	}

	public void refreshAction(int a) {
	}

	public void setHealthCap(int a) {
	}

	public void initWithSprite(int a, int b, int c, int d) {
	}

	public void setQueueIndex(int a) {
	}

	public void launchAt(int a, int b, int c, int d) {
	}

	public void startDefaultAnimation(int a, boolean b, int c) {
	}

	public void enterRecover() {
	}

	public void refreshVisuals() {
	}

	public void resetSprite() {
	}

	public void updateHitBox() {
	}

	public void clearBox() {
	}

	public void onPlaced() {
	}

	public void clearForceStop() {
	}

	public void applyTimerStart() {
	}

	public int getPlayerBonus() {
		return 0;
	}

	public int getSpawnCost() {
		return 0;
	}

	public void placeAndStart(int a, int b, int c, int d) {
	}

	public int[] getCollisionBox() {
		return null;
	}

	public int getCurrentHealth() {
		return 0;
	}

	public void startAction(int a, int b, int c, int d) {
	}

	public int getCenterY() {
		return 0;
	}

	public short[] getData() {
		return null;
	}

	public int getLevel2() {
		return 0;
	}

	public int getSpawnDelay() {
		return 0;
	}

	public void onIn() {
	}

	public Actor getAttackable() {
		return null;
	}

	public void resetLastEvent() {
	}

	public void startVanish() {
	}

	public void activateChildren() {
	}

	public boolean hasNearAlly(int a, int b) {
		return false;
	}

	public void setPathData(int a, int b, int c, byte[] d) {
	}

	public void replaceTile(int[] a, byte b, byte c) {
	}

	public int getPathCost(int a, int b) {
		return 0;
	}

	public void setPending(int a, int b, int c) {
	}

	public void handleCommand(int a, int b) {
	}

	public int tileCenterX(int a) {
		return 0;
	}

	public int tileCenterY(int a) {
		return 0;
	}

	public void clearList(int a) {
	}

	public void expandArea(int a, int b, int c, int d, int e, int f, int g, int h, short[] i) {
	}

	public void initMap(byte[] a, int b, int c, int d, int e) {
	}

	public void onCommand(int a) {
	}

	public int blockMask(int[] a) {
		return 0;
	}

	public void spawnWaveAt(int a, int b) {
	}

	public byte[] getPathData(int a, int b) {
		return null;
	}

	public int getStageCount() {
		return 0;
	}

	public void setSlotLimit(int a, int b) {
	}

	public void updateWorld() {
	}

	protected void onUpdate() {
	}

	public void loadRecords(byte[] a) {
	}

	public void setSceneLimit(int a) {
	}

	public void setBudget(int a) {
	}

	public void recordDeadId(int a) {
	}

	public int getTileValue(int a, int b) {
		return 0;
	}

	public void setCursorPos(int a, int b, int c, boolean d) {
	}

	public void setPendingData(byte[] a) {
	}

	public Actor getEntityAt(int a, int b) {
		return null;
	}

	public Actor findClosestStation(int a, int b) {
		return null;
	}

	public boolean hasSpecialUnlock() {
		return false;
	}

	public void initView() {
	}

	public int getHeightPx() {
		return 0;
	}

	public int getPendingArg1() {
		return 0;
	}

	public void deactivateScene() {
	}

	public void activateScene() {
	}

	public void pauseSimulation() {
	}

	public void initLevel() {
	}

	public void clearPools() {
	}

	public void refreshSprites() {
	}

	public void resetAll() {
	}

	public void removeEnemies() {
	}

	public void collectDeployed() {
	}

	public void updateMenuTables() {
	}

	public void removeBarriers() {
	}

	public void showHud() {
	}

	public void resetPending() {
	}

	public void incrementHits() {
	}

	public void incrementWaves() {
	}

	public void buildStations() {
	}

	public void buildTileGrid() {
	}

	public void loadLayers() {
	}

	public void enqueue(Actor a) {
	}

	public void deactivateSubPart() {
	}

	public void handleEvent(int a, int b, int c, int d) {
	}

	public void setLevelData(byte[] a) {
	}

	public int countDeployed() {
		return 0;
	}

	public Actor getListHead(int a) {
		return null;
	}

	public Actor createActor(int a) {
		return null;
	}

	public Actor getStation(int a) {
		return null;
	}

	public void dispatchCommand(int a, int b, int c) {
	}

	public void playSoundAt(int a, int b, int c, int d) {
	}

	public void alertNearby(Actor a) {
	}

	public void startDeployNear(Actor a) {
	}

	public Actor getHud() {
		return null;
	}

	public void updateStep() {
	}

	public Actor nextTower() {
		return null;
	}

	public int getStationCount() {
		return 0;
	}

	public int getElapsed() {
		return 0;
	}

	public Actor[] getDeployed() {
		return null;
	}

	public int getWaveCount() {
		return 0;
	}

	public int getBonusCount() {
		return 0;
	}

	public int getPendingValue() {
		return 0;
	}

	public int[] getTypeTable() {
		return null;
	}

	public Actor getSelf() {
		return null;
	}

	public int getPendingArg2() {
		return 0;
	}

	public int getWidthPx() {
		return 0;
	}

	public void setDirection(int a) {
	}

	public void onDeactivateHook() {
	}

	public void startAnimation(int a, boolean b, int c) {
	}

	public void resetBounds(int[] a) {
	}

	public void onCollide(Actor a) {
	}

	public Actor asActor() {
		return null;
	}

	public boolean isEnemy() {
		return false;
	}

	public void restorePosition() {
	}

	public boolean inRange(Actor a) {
		return false;
	}

	public void clampBounds(Actor a, int[] b) {
	}

	public boolean isSolid2() {
		return false;
	}

	public boolean hitTest(int[] a) {
		return false;
	}

	public int getPassMode() {
		return 0;
	}

	public int[] getBoundsAlt() {
		return null;
	}

	public Actor getTarget2() {
		return null;
	}

	public int getHeightOffset() {
		return 0;
	}

	public int getOwnerIndex() {
		return 0;
	}

	public int getStat7() {
		return 0;
	}

	public int getStat8() {
		return 0;
	}

	public int getStat9() {
		return 0;
	}

	public int getStat10() {
		return 0;
	}

	public int[] getBoundsCopy() {
		return null;
	}

	public void moveTo(int a, int b) {
	}

	public void setFlag(boolean a) {
	}

	public void setFocus(int a, int b, int c, int d) {
	}

	public void setLevelDigits(int a) {
	}

	public void setIndexLabel(int a) {
	}

	public void setPositionAndShow(int a, int b) {
	}

	public void handleTouchAt(int a, int b, int c, int d, int e) {
	}

	public void selectGridCell(int a, int b) {
	}

	public void setFraction(int a, int b) {
	}

	public void selectTab(int a, int b) {
	}

	public void setTimeLabel(int a) {
	}

	public void setLocalizedLabel(int a) {
	}

	public void setNumberLabel(int a) {
	}

	public void setHitValue(int a) {
	}

	public void selectMenu(int a) {
	}

	public void setPlainLabel(int a) {
	}

	public void startDashLeft(int a) {
	}

	public void setProgress(int a) {
	}

	public void selectSubMenu(int a) {
	}

	public int getDataId() {
		return 0;
	}

	public void showIfNegative(int a) {
	}

	public void resetCounter(int a) {
	}

	public int getViewX() {
		return 0;
	}

	public int getAnchorY() {
		return 0;
	}

	public int getViewY() {
		return 0;
	}

	public void startAdvance() {
	}

	public void startSlideIn() {
	}

	public void resetAndShow() {
	}

	public int getAnchorX() {
		return 0;
	}

	public void loadData(short[] a) {
	}

	public void highlight() {
	}

	public int getActionId() {
		return 0;
	}

	public short[] getIndices() {
		return null;
	}

	public void setCounterGoal(byte a, byte b, int c, byte d) {
	}

	public void addTarget(byte a, int b, byte c) {
	}

	public void setTimer(byte a, int b, boolean c) {
	}

	public void onReach(Actor a) {
	}

	public void setLinked(Actor a) {
	}

	public void onKilled(Actor a, int b) {
	}

	public void setExtraSlot(int a) {
	}

	public void onScoreChanged(int a) {
	}

	public boolean containsTarget(Actor a) {
		return false;
	}

	public void setHudMode(int a, int b) {
	}

	public void onDied(Actor a) {
	}

	public void onPickup(Actor a) {
	}

	public boolean isStarted() {
		return false;
	}

	public void onLost(Actor a) {
	}

	public void onDestroyed(Actor a) {
	}

	public void onLoaded() {
	}

	public void begin() {
	}

	public void complete() {
	}

	public int getModeType() {
		return 0;
	}

	public int getGoal() {
		return 0;
	}

	public int getStageType() {
		return 0;
	}

	public boolean isSpecialMode() {
		return false;
	}

	public int getStageKind() {
		return 0;
	}

	public int[] getLinkedBounds() {
		return null;
	}

	public Actor getExtraTarget() {
		return null;
	}

	public Actor[] getAllSlots() {
		return null;
	}

	public void startAction(int a, int b) {
	}

	public void spawn(int a, int b, int c, int d) {
	}

	public void startRally() {
	}

	public int[] getBuffer() {
		return null;
	}

	public void toScreen(int a, int b, int c, int[] d) {
	}

	public void addValue(int a, short b) {
	}

	public void postEvent(int a, int b, byte c) {
	}

	public int maxCost(int a, int b) {
		return 0;
	}

	public void postEvent(int a, short b) {
	}

	public void post(int a, short b) {
	}

	public void computeTile(int a, int b, int c, int[] d) {
	}

	public void retreatAt(int a, int b, byte c) {
	}

	public void healAt(int a, int b, byte c) {
	}

	public void attackAt(int a, int b, byte c, int d) {
	}

	/**
	 * From here to setProgress(int, int), the signatures match methods that GameView declares. An
	 * Actor subclass implementing GameView inherits these empty bodies and overrides only the ones
	 * it draws with.
	 */
	public void drawSprite(int a, int b, int c, byte d, int e) {
	}

	public void handleTouch(int a, int b, int c, int d, int e) {
	}

	public void removeEntity(int a) {
	}

	public void showCoins(int a) {
	}

	public void showCritical(int a, int b) {
	}

	public void showPickupHint() {
	}

	public void hidePickupHint() {
	}

	public void showStreak(int a) {
	}

	public void showGun(int a, int b) {
	}

	public void showAmmo(int a) {
	}

	public void showStage(int a) {
	}

	public void showProgress(int a, int b) {
	}

	public void showHealth(int a, int b) {
	}

	public void resetStreak() {
	}

	public void openMissionHud() {
	}

	public void showTimerBar() {
	}

	public void setProgress(int a, int b) {
	}

	/**
	 * From setIcon to the end of the class, the methods match signatures that SubPart declares.
	 * Together with the matching members spread through the rest of this class, this lets an Actor
	 * subclass implementing SubPart compile without writing any of them.
	 */
	public void setIcon(int a) {
	}

	public void initIcon() {
	}

	public void initEffect() {
	}

	public void initShadow() {
	}

	public void startEffect(int a) {
	}

	public void stopEffect() {
	}

	public void onSpecial() {
	}

	public void onStop2() {
	}

	public void onPointerUp(int a, int b, int c) {
	}

	public void onAfterTurn() {
	}

	public void onBeforeTurn() {
	}

	public void startTracking() {
	}

	public void onPointerMove(int a, int b, int c) {
	}

	public void setSpriteRow(short a) {
	}

	public void onDetach2() {
	}

	public void onBeforeTurn2() {
	}

	public void onRelease(int a, int b, int c) {
	}

	public void draw() {
	}

	public void initMarker() {
	}

	public void setCursor(int a, int b, int c) {
	}

	public void onSwitchMode() {
	}

	public void startCooldown(int a) {
	}

	public boolean isSlowed() {
		return false;
	}

	public void showDamage(int a) {
	}

	public void setHealthValue(int a) {
	}

	public void dropAt(int a, int b, int c) {
	}

	public void startEffect() {
	}

	public void intensify() {
	}

	public void discharge() {
	}

	public void initWeaponRing() {
	}

	public void initChargeRing() {
	}

	public void initDamageText() {
	}

	public void initSlowEffect() {
	}

	public void initStruggleEffect() {
	}

	public void initLandingEffect() {
	}

	public void initAimRing() {
	}

	public void initHpRing() {
	}

	public void initCounter() {
	}

	public void initRageEffect() {
	}

	public void initInteractEffect() {
	}

	public void trigger() {
	}

	public void follow() {
	}

	public int[] getLimits() {
		return null;
	}

	public void beginMoveDefault(int steps, boolean dir, int moveIndex) {
	}

	public boolean isReady() {
		return false;
	}

	/**
	 * Both findRoute overloads return null, so a caller walking the returned byte[] throws
	 * NullPointerException unless a subclass supplies a route.
	 */
	public byte[] findRoute(int a, int b, byte c, int[] d) {
		return null;
	}

	public void setPosition(int a, int b, int c) {
	}

	public void playSound(int a, int b, int c, int d) {
	}

	/**
	 * getFrameCount(int, int, int) and getFrameCount() are separate overloads, and both return 0
	 * here.
	 */
	public int getFrameCount(int a, int b, int c) {
		return 0;
	}

	public void setPriority(int a) {
	}

	public void detach() {
	}

	public void setEnabled(boolean a) {
	}

	/**
	 * Board.clearAndDispose calls this on every entity of a slot before dropping the slot head.
	 * With this empty default, an entity that does not override it keeps its own link pointers
	 * afterwards.
	 */
	public void destroy() {
	}

	public void setSelected(boolean a) {
	}

	public void clearState() {
	}

	public void setTimer(int a) {
	}

	/**
	 * Package-private, like onUnitActivated, onScreenEvent, onStateFinished, playMusic, onRebuilt
	 * and resumeMusic. Only classes in this package can override them; a same-named method in a
	 * subclass elsewhere is an unrelated method that Actor-typed calls never reach.
	 */
	void onUnitRemoved(int a) {
	}

	public boolean isInGroup(int a) {
		return false;
	}

	void onUnitActivated(int a) {
	}

	void onScreenEvent(int a, int b, int c) {
	}

	void onStateFinished() {
	}

	public void projectShadow(int a, int[] b, int c, int d) {
	}

	void playMusic(int a) {
	}

	void onRebuilt() {
	}

	void resumeMusic() {
	}

	public void findPath(int a, int b, int c, int d, int e, int f, int g, int h, short[] i) {
	}

	public void setState(int a, int b) {
	}

	public void drawSprite() {
	}

	public boolean canUseSkill() {
		return false;
	}

	public void selectSlot(int a) {
	}

	public void tickAt(int slot) {
	}

	/**
	 * setOffset(int, int, int) and setOffset(int, int) are separate overloads, as are setTint(int,
	 * int, int) and setTint(int). SubPart declares the three-argument forms.
	 */
	public void setOffset(int offX, int offY, int offZ) {
	}

	public void setScale(int scaleX, int scaleY, int scaleZ) {
	}

	public void setTint(int r, int g, int b) {
	}

	public void play() {
	}

	public void snap() {
	}

	public boolean isDone() {
		return false;
	}

	public void loop() {
	}

	public boolean isPlaying() {
		return false;
	}

	public void hold() {
	}

	public void bind() {
	}

	public void unbind() {
	}

	public void grow() {
	}

	public void shrink() {
	}

	public void doAgain() {
	}

	public void spin() {
	}

	public void stopSpin() {
	}

	public void jump() {
	}

	public void land() {
	}

	public void duck() {
	}

	public void climb() {
	}

	public void fall() {
	}

	public void swing() {
	}

	public void hit() {
	}

	public void paint(int layer, int x, int y) {
	}

	public void paintAt(int layer,int x, int y) {
	}

	public void flipAll() {
	}

	public boolean isFlipped() {
		return false;
	}

	public void setHue(int h) {
	}

	public void setSaturation(int s) {
	}

	public void setBrightness(int b) {
	}

	public void wait_() {
	}

	public void resume() {
	}

	public void fire() {
	}

	public void aim() {
	}

	public void shoot() {
	}

	public void retreat() {
	}

	public void advanceTurn() {
	}

	public boolean isDefending() {
		return false;
	}

	public void defend() {
	}

	public void attack() {
	}
}
