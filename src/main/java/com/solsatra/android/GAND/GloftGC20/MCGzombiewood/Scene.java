package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Board of a level: while active, updateWorld updates the lists marked in partFlags once per step
 * (Board.refresh) and, while visible, onUpdate lets the lists marked in enabledFlags draw
 * themselves (Board.render, each entity's onLateUpdate).
 */
public abstract class Scene extends Board {
	/** Slot i of an entity's link pairs serves list i. */
	private static int[] linkOrder;

	@Override
	public int countKinds() {
		return 0;
	}

	@Override
	public int[] activeKinds() {
		return null;
	}

	/** Every entity gets a link pair for each list. */
	@Override
	public int getFirstHeight() {
		return this.slotCount;
	}

	@Override
	public int[] getLinkOrder() {
		if (linkOrder == null) {
			linkOrder = new int[this.slotCount];
			for (int i = 0; i < linkOrder.length; i++) {
				linkOrder[i] = i;
			}
		}
		return linkOrder;
	}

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
