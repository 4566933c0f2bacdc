/*
 * Declares the operations of an animated, controllable sub-entity: playback, placement and
 * drawing, colour, combat moves and effect setup. Actor has a public no-op body for each of these
 * signatures, so an Actor subclass implementing SubPart compiles without writing any and overrides
 * only those it uses. The interface itself fixes no call order.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public  interface SubPart {
	
	public void setFrame(int index);
		
	public void setSpeed(int speed);
				
	public void tickAt(int slot);
						
	public void drawSprite(int anim,int frame, int x,int y);
							
	public void setRange(int min, int max, int startIndex);

	public void setOffset(int offX, int offY, int offZ);
	
	public void setScale(int scaleX, int scaleY, int scaleZ);
	
	/**
	 * Three colour components, distinct from Actor's one-argument setTint(int), which an
	 * implementation may leave as it is.
	 */
	public void setTint(int r, int g, int b);;
			
	public void reset();
									
	public void play();
				
	public void pause();
			
	public void stop();
		
	public void rewind();
						
	public void skip();
		
	public void flip();
	
	public void snap();
	
	public boolean isDone();
	
	public void loop();
								
	public boolean isPlaying();
									
	public void hold();
									
	/**
	 * EntityRef makes release() abstract, so a class that extends EntityRef and implements SubPart
	 * must write this one itself.
	 */
	public void release();
				
	public void advance();
					
	public void bind();
					
	public void unbind();
						
	public void enable();
					
	public void disable();
					
	public void show();
					
	public void hide();
						
	public void lock();
					
	public void unlock();
					
	public void grow();
					
	public void shrink();
					
	public void doAgain();
					
	public void spin();
					
	public void stopSpin();
					
	public void jump();
					
	public void land();
					
	public void duck();
					
	public void climb();
					
	public void fall();
					
	public void swing();
					
	public void hit();
																			
	public void paint(int layer, int x, int y);
	
	public void paintAt(int layer,int x, int y);
											
	public void flipAll();
	
	public boolean isFlipped();
	
	public void setHue(int h);
	
	public void setSaturation(int s);
	
	public void setBrightness(int b);
			
	public void place(int x,int y);
					
	/**
	 * The no-argument form, separate from Actor's isReady(int). Only this one satisfies the
	 * interface.
	 */
	public boolean isReady();
						
	public void wait_();
					
	public void resume();
				
	public void fire();
					
	public void reload();
				
	public void aim();
						
	public void shoot();
		
	public void retreat();
					
	public void advanceTurn();
					
	public boolean isAttacking();
						
	public boolean isDefending();
						
	public void defend();
					
	public void attack();

	

	void setIcon(int a);

	void initIcon();

	void initEffect();

	void initShadow();

	void startEffect(int a);

	void stopEffect();

	void onExit();

	void onSpecial();

	void onStop2();

	void onPointerUp(int a, int b, int c);

	void onAfterTurn();

	void onBeforeTurn();

	void startTracking();

	void onPointerMove(int a, int b, int c);

	void resetSprite();

	void setSpriteRow(short a);

	void onDetach2();

	void onBeforeTurn2();

	void onRelease(int a, int b, int c);

	/**
	 * moveTo(int, int) and moveTo(int, int, int) are separate requirements, and each needs its own
	 * override to do anything.
	 */
	void moveTo(int a, int b);

	void draw();

	void initMarker();

	void moveTo(int a, int b, int c);

	void setCursor(int a, int b, int c);

	void onSwitchMode();

	void deactivate();

	boolean isActive();

	void startCooldown(int a);

	void setMode(int a);

	void clear();

	void finish();

	boolean isSlowed();

	void showDamage(int a);

	void setHealthValue(int a);

	void dropAt(int a, int b, int c);

	void startEffect();

	void intensify();

	void spawnAt(int a, int b, int c);

	void start();

	void discharge();

	void initWeaponRing();

	void initChargeRing();

	void initDamageText();

	void initSlowEffect();

	void initStruggleEffect();

	void initLandingEffect();

	void initAimRing();

	void initHpRing();

	void initCounter();

	void initRageEffect();

	void initInteractEffect();

	void trigger();

	void follow();

	boolean isRunning();

	boolean isFinished();

	void cancel();

	void setAnimation(int a);

	void setupHitEffect();

	void setupStatusEffect();

	void emit(int a, int b, int c, byte d);

	void placeAt(int a, int b, int c);
}
