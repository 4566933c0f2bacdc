package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Board of a level: while active, updateWorld releases the lists marked in partFlags once per
 * step (Board.refresh) and onUpdate lets the lists marked in enabledFlags render (Board.render).
 */
public abstract class Scene extends Board {
	boolean active;
	boolean visible;

	@Override
	public void updateWorld() {
		refresh();
	}

	@Override
	public void onUpdate() {
		render();
	}

	@Override
	public void updateStep() {
	}

	@Override
	public void reset() {
		clearAll();
	}

	@Override
	public void clearList(int listId) {
		clearSlot(listId);
	}
}
