package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.CanvasPainter;

/**
 * Stands in for the lost case screen (screen 102). It keeps the members the canvas calls: start
 * sets the case up, updateMenu moves the selection over the scene's actors (layer 1) on the
 * left and right keys, and paintMenu draws a plain panel with the case's name, its score and
 * the selected actor in readable text, the actors as grey boxes and the selected one in yellow.
 */
final class CaseMenu {
    static int caseIndex;
    static int score;
    static GameActor selectedEntity;

    static void start(int caseId, Object unusedA, Object unusedB) {
        caseIndex = caseId;
        score = 0;
        selectedEntity = null;
    }

    static void updateMenu() {
        int key = GameCanvas.getPressedKey();
        GameActor first = GameActor.layers[1];
        if (first == null) {
            selectedEntity = null;
        } else if (selectedEntity == null || GameCanvas.isRightPressed()) {
            selectedEntity = selectedEntity == null || selectedEntity.next == null ? first : selectedEntity.next;
        } else if (GameCanvas.isLeftPressed()) {
            GameActor last = first;
            while (last.next != null && last.next != selectedEntity) {
                last = last.next;
            }
            selectedEntity = last;
        }
        if (key == 11 || key == 5) {
            GameCanvas.showingMessage = true;
        }
    }

    static void paintMenu() {
        CanvasPainter g = GameCanvas.graphics;
        g.setColor(0x203040);
        g.fillRect(0, 0, 240, 320);
        for (GameActor actor = GameActor.layers[1]; actor != null; actor = actor.next) {
            g.setColor(actor == selectedEntity ? 0xF0D020 : 0x909090);
            g.fillRect(GameCanvas.toPixels(actor.posX) - GameCanvas.offsetX3 - 8,
                    GameCanvas.toPixels(actor.posY) - GameCanvas.offsetY4 - 16, 16, 16);
        }
        g.setColor(0xFFFFFF);
        g.drawString("Case " + caseIndex + ": " + GameCanvas.lookupText(caseIndex + 287), 120, 8, 17);
        g.drawString("Score " + score, 120, 28, 17);
        g.drawString(selectedEntity == null ? "Nothing selected" : "Selected: actor type " + selectedEntity.type,
                120, 300, 17);
    }
}
