package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Builds a level's entities from records in LevelScene's format and hands back the entities of one
 * of its lists.
 */
final class LayerFactory {
	/** Height in pixels of the bottom bar that slides over the view. */
	static int kind = 48;
	static int layerIndex;

	static Actor[] createLayers(byte[] data, LevelScene scene, int listId) {
		if (data != null) {
			scene.loadRecords(data);
		}
		int count = 0;
		for (EntityRef ref = scene.slots[listId]; ref != null; ref = ref.getLinkNext(listId)) {
			count++;
		}
		Actor[] layers = new Actor[count];
		count = 0;
		for (EntityRef ref = scene.slots[listId]; ref != null; ref = ref.getLinkNext(listId)) {
			layers[count++] = ref;
		}
		return layers;
	}
}
