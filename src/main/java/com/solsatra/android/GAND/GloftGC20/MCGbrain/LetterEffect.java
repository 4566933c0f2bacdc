package com.solsatra.android.GAND.GloftGC20.MCGbrain;

/**
 * Letters of a scrambled word laid out in a row: each added letter gets its slot, and draw shows
 * them in the sprite font with the given palette, centred on x 120.
 */
final class LetterEffect {
    private final int palette;
    private final char[] letters;
    private final int[] slots;
    private final int y;
    private int count;

    LetterEffect(int palette, int length, int y) {
        this.palette = palette;
        this.letters = new char[length];
        this.slots = new int[length];
        this.y = y;
    }

    final void addLetter(char letter, int spacing, int slot, int length) {
        this.letters[this.count] = letter;
        // Slots are spacing pixels apart, the row centred on x 120.
        this.slots[this.count] = 120 - (length - 1) * spacing / 2 + slot * spacing;
        this.count++;
    }

    final void draw() {
        for (int i = 0; i < this.count; i++) {
            GameEngine.measureText(String.valueOf(this.letters[i]), this.slots[i], this.y + GameLayout.listTop, this.palette | 4112);
        }
    }
}
