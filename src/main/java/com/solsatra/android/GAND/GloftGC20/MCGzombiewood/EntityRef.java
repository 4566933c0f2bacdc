/*
 * Makes an Actor a node of Board's per-slot lists. Board reads and rewrites its neighbours only
 * through the four abstract link methods, matches tag and getKind() in its searches, and calls
 * update() and setVisible(false).
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public abstract class EntityRef extends Actor {

	/**
	 * Board.findEntry compares this value, and findSpecial looks for 999.
	 */
	public short tag;
	/** Record type the entity was spawned from (the level record's first value). */
	public short entityType;
	protected EntityRef[] links;
	protected EntityRef prevLink;
	protected int[] orderIds;
	protected EntityRef nextLink;
	
	public abstract EntityRef getLinkPrev(int slot);
	
	public abstract EntityRef getLinkNext(int slot);
	
	public abstract void linkNext(EntityRef nextRef, int slot);
	
	public abstract void release();
	
	public abstract void update();

	public abstract void linkPrev(EntityRef prev, int slot );
	
	public abstract void setVisible( boolean isVisible );
	

	int getLinkId() {
		return 0;
	}
}
