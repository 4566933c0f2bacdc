/*
 * Paints animation frames. Frames of kind 0 go to the sub-animation chosen for their layer by
 * layerIndex, with that layer's flags applied and the frame index shifted back by its offset.
 * Other kinds paint as normal.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

final class SwitchLayer extends Animation2 {
    int layerCount;
    Animation2[][] layers;
    int[] layerIndex;
    int[] layerFlags;
    int[] layerOffsets;

    // Frames of kind 0 are delegated to the currently selected animation of their layer.
    @Override
    public final void paintFrame(CanvasPainter g, int idx, int x, int y, int anchor) {
        if (frameKind(idx) != 0) {
            super.paintFrame(g, idx, x, y, anchor);
            return;
        }
        byte layer = frameLayers[idx];
        // An out-of-range layer, a negative selection or a null entry paints nothing.
        if (layer >= layerCount) return;
        int subIdx = layerIndex[layer];
        if (subIdx < 0) return;
        Animation2 anim = layers[layer][subIdx];
        if (anim != null) {
            // With an offset of 10, frame 13 becomes frame 3.
            int fixedIdx = idx - layerOffsets[layer];
            anim.setFlags(layerFlags[layer]);
            anim.paintFrame(g, fixedIdx, x, y, anchor);
        }
    }

}
