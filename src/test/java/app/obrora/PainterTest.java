package app.obrora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterTest {
    private static int pixel(BitmapWrapper img, int x, int y) {
        int[] p = new int[1];
        img.readPixels(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void cropTakesTheRegionAtXY() {
        BitmapWrapper img = BitmapWrapper.createFromPixels(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF }, 2, 2, false);
        BitmapWrapper c = BitmapWrapper.crop(img, 1, 1, 1, 1);
        assertEquals(0xFFFFFFFF, pixel(c, 0, 0));
    }

    // Arc angles run counter-clockwise from 3 o'clock: 90..180 is the upper-left quarter.
    @Test
    public void fillArcAndFillRoundRectFill() {
        BitmapWrapper img = BitmapWrapper.createEmpty(20, 10);
        CanvasPainter g = img.getCanvas();
        g.setColor(0xFF0000);
        g.fillArc(0, 0, 10, 10, 90, 90);
        g.fillRoundRect(10, 0, 10, 10, 2, 2);
        assertEquals(0xFFFF0000, pixel(img, 2, 2));
        assertEquals(0, pixel(img, 7, 2));
        assertEquals(0xFFFF0000, pixel(img, 15, 5));
    }

    // An ARGB colour set through GraphicsEx blends shapes with what is beneath.
    @Test
    public void argbColourDrawsTranslucent() {
        BitmapWrapper img = BitmapWrapper.createEmpty(1, 1);
        CanvasPainter g = img.getCanvas();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 1, 1);
        GraphicsEx.from(g).setArgbColor(0x80000000);
        g.fillRect(0, 0, 1, 1);
        int red = (pixel(img, 0, 0) >> 16) & 0xFF;
        assertEquals(0x7F, red, 1);
    }

    // A clip set before a translate still holds after it, and a translate back returns the
    // origin: here it ends at x=1, inside the clip 0..2.
    @Test
    public void clipStaysInPlaceAcrossTranslates() {
        BitmapWrapper img = BitmapWrapper.createEmpty(4, 1);
        CanvasPainter g = img.getCanvas();
        g.setClipRegion(0, 0, 2, 1);
        g.translate(3, 0);
        g.translate(-2, 0);
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 3, 1);
        assertEquals(0, pixel(img, 0, 0));
        assertEquals(0xFFFF0000, pixel(img, 1, 0));
        assertEquals(0, pixel(img, 2, 0));
    }
}
