/*
 * Static helpers for the game: a byte buffer with one cursor shared by the write and read methods,
 * counted reads from the static input stream, number and time formatting, a linear congruential
 * random source, and a sprite rotation rasterizer. setBuffer must come before any buffer access,
 * because it installs the array and resets the cursor. drawTo turns clipping on and lets rasterize
 * sample a frame into GameData.pixelBuffer, recording its size and offset in static fields.
 * drawSprite then reads those fields, so it is valid only right after a successful rasterize.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

//游戏辅助方法
//一堆方法，刚体，字，图片处理
public final class GameUtil
{

    /**
     * Size and screen offset of the last rasterized image, written by rasterize and read by
     * drawSprite.
     */
    private static int spriteW;
    private static int spriteH;
    private static int drawOffsetX;
    private static int drawOffsetY;
    /**
     * Scratch pixels for frames without cached pixels; reused across calls and replaced only when
     * too small.
     */
    private static int[] pixelBuf;
    /**
     * True only during drawTo, which makes rasterize clip to a 240x320 area.
     */
    private static boolean clipEnabled;
    /**
     * The seed starts at 0, so the first nextRandom call sets it to 177148.
     */
    private static long randomSeed = 0L;
    public static final int angleUnit;
    public static InputStream input;
    /** Smallest step the HUD needle moves by. */
    static int minStep = 1;
    /**
     * writePos is also the read cursor for readByteBuf, so writes and reads advance the same
     * position.
     */
    public static byte buffer[];
    private static int readCount;
    private static int writePos;

    static
    {
        // Computed once at class load from GameData.angleScale.
        angleUnit = GameData.angleScale / 90;
        Random random = new Random();
        int x = GameData.angleScale;
        int y = GameData.angleScale;
    }


    //写一个大端整数(高字节在前)
    public static void writeInt(int value)
    {
        // Writes the bytes high first: 0x01020304 is written as 1, 2, 3, 4.
        writeByte((byte)(value >> 24));
        writeByte((byte)(value >> 16));
        writeByte((byte)(value >> 8));
        writeByte((byte)value);
    }

    public static int scaleAngle(int angle)
    {
        return GameData.scaleAngle(angle);
    }

    //角度转到值 1/256 就是一个单位
    public static int degreesToFixed(int degrees)
    {
        // 360 degrees maps to 256 and 90 maps to 64; the integer division truncates.
        return (degrees << 8) / 360;
    }

    /**
     * Steps value toward dest by |step| without passing it: value 10, step -3, dest 15 gives 13,
     * then 15 on the next call because 16 would overshoot.
     */
    static int clampStep(int value, int step, int dest)
    {
        if (value != dest)
        {
            boolean plus = value < dest;
            int newVal = value + (plus ? Math.abs(step) : -Math.abs(step));
            if (plus && newVal >= dest || !plus && newVal <= dest)
                value = dest;
            else
                value = newVal;
        }
        return value;
    }

    //算中值，不过还乘上了一个比率
    public static int lerp(long t, long range, int start, int end)
    {
        // The product is taken in long: t 1 and range 4 from 0 to 100 gives 25. A range of 0
        // throws ArithmeticException.
        return (int)((long)start + (long)(end - start) * t / range);
    }

    //在short数组中查找下标
    public static int indexOf(short arr[], int val)
    {
        int i = 0;
        for (int j = arr.length; i < j; i++)
            if (arr[i] == val)
                return i;

        // Returns the first match, or -1 when val is absent.
        return -1;
    }

    public static void writeByte(byte value)
    {
        buffer[writePos++] = value;
    }

    public static void removeElement(int dst, int src, Object arr)
    {
        // Shifts entries dst+1 through src-1 down by one, overwriting dst; dst 2 and src 5 copy
        // indices 3 and 4 into 2 and 3.
        System.arraycopy(arr, dst + 1, arr, dst, src - dst - 1);
    }

    //画一个sprite
    public static void drawSprite(CanvasPainter g, int x, int y)
    {
        g.drawRgb(GameData.pixelBuffer, 0, spriteW, x + drawOffsetX, y + drawOffsetY, spriteW, spriteH, true);
    }

    public static void drawAt(Sprite sprite, int animIndex, int scaleX, int scaleY)
    {
        // Rasterizes without clipping or drawing, leaving the result in GameData.pixelBuffer.
        rasterize(sprite, animIndex, sprite.paletteIndex, 0, 0, scaleX, scaleY, 8);
    }

    public static void drawTo(Sprite sprite, int frameIndex, CanvasPainter g, int x, int y, int scaleX, int scaleY)
    {
        int frameW = sprite.paletteIndex;
        // Clipping is switched on only around this call and switched off again afterwards.
        clipEnabled = true;
        if (rasterize(sprite, frameIndex, frameW, x, y, scaleX, scaleY, 8))
            drawSprite(g, x, y);
        clipEnabled = false;
    }

    //把帧按旋转参数采样到 GameData.pixelBuffer，返回是否有可见部分
    private static boolean rasterize(Sprite sprite, int frameIndex, int frameW, int x, int y, int scaleX, int scaleY, int shift)
    {
        // Pixel source order: the frame's own pixels, then its bitmap copied into pixelBuf, then a
        // decode into pixelBuf.
        int pixels[] = sprite.getFramePixels(frameIndex, frameW);
        if(pixels == null)
        {
            BitmapWrapper img = sprite.getFrameImage(frameIndex, frameW);
            if(img == null)
            {
                pixelBuf = sprite.decodeFramePixels(frameIndex, frameW, pixelBuf);
            } else
            {
                int len = img.getWidth() * img.getHeight();
                if(pixelBuf == null || pixelBuf.length < len)
                    pixelBuf = new int[len];
                GameData.drawRgbImage(img, pixelBuf, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            }
            pixels = pixelBuf;
        }
        int x0 = sprite.getFrameX(frameIndex);
        int y0 = sprite.getFrameY(frameIndex);
        int w = sprite.getFrameWidth(frameIndex);
        int h = sprite.getFrameHeight(frameIndex);
        int x1 = x0 + w;
        int y1 = y0 + h;
        // scaleX and scaleY act as Q8 rotation coefficients: scaleY 256 with scaleX 0 maps each
        // frame pixel to itself, and the buffer becomes w+1 by h+1.
        int u = scaleX >= 0 ? scaleX : -scaleX;
        int v = scaleY >= 0 ? scaleY : -scaleY;
        int buf_w = 1 + (w * v + h * u >> 8);
        int buf_h = 1 + (v * h + u * w >> 8);
        // The smallest transformed coordinate over the four frame corners gives the top-left
        // corner of the rotated bounding box.
        int minX = min4((scaleY * x0) + (scaleX * y0), (scaleY * x1) + (scaleX * y0), (scaleY * x0) + (scaleX * y1), (scaleY * x1) + (scaleX * y1));
        int minY = min4((-scaleX * x0) + (scaleY * y0), (-scaleX * x1) + (scaleY * y0), (-scaleX * x0) + (scaleY * y1), (-scaleX * x1) + (scaleY * y1));
        int offsetX = roundShift(minX, 8);
        int offsetY = roundShift(minY, 8);
        int destX = x + offsetX;
        int destY = y + offsetY;
        if(clipEnabled)
        {
            // A box entirely off the 240x320 area returns false and draws nothing. Otherwise the
            // box is trimmed at each edge, and the sampling offset shifts by the amount cut from
            // the left or top.
            if(destX >= 240 || destX + buf_w <= 0 || destY >= 320 || destY + buf_h <= 0)
                return false;
            if(destX < 0)
            {
                offsetX -= destX;
                buf_w += destX;
                destX = 0;
            }
            if(destX + buf_w > 240)
                buf_w = 240 - destX;
            if(destY < 0)
            {
                offsetY -= destY;
                buf_h += destY;
                destY = 0;
            }
            if(destY + buf_h > 320)
                buf_h = 320 - destY;
        }
        // When the shared buffer is too small, it grows with half again as much room, so slightly
        // larger sprites reuse it.
        if(GameData.pixelBuffer == null || GameData.pixelBuffer.length < buf_w * buf_h)
            GameData.pixelBuffer = new int[(buf_w * buf_h * 3) / 2];
        int buf[] = GameData.pixelBuffer;
        int idx = 0;;
        for(int row = 0; row < buf_h; row++)
        {
            for(int col = 0; col < buf_w; col++)
            {
                int u2 = col + offsetX;
                int v2 = row + offsetY;
                // Each destination pixel is mapped back through the inverse rotation. Points
                // outside the frame become 0.
                int fx = roundShift((scaleY * u2) - (scaleX * v2), 8) - x0;
                int fy = roundShift((scaleX * u2) + (scaleY * v2), 8) - y0;
                if(fx < 0 || fx >= w || fy < 0 || fy >= h)
                    buf[idx] = 0;
                else
                    buf[idx] = pixels[(fy * w) + fx];
                idx++;
            }
        }
        // Offsets are stored relative to x and y, so drawSprite can add them to the same
        // coordinates.
        drawOffsetX = destX - x;
        drawOffsetY = destY - y;
        spriteW = buf_w;
        spriteH = buf_h;
        return true;
    }

    //线性同余伪随机数
    public static int nextRandom(int min, int max)
    {
        if(min > max)
            min = max;
        // The seed stays in 0..14348906. nextRandom(0, 9) on the first call returns 177148 % 10 =
        // 8, and min > max collapses to max.
        randomSeed = (59050L * randomSeed + 177148L) % 14348907L;
        return (int)randomSeed % (max - min + 1) + min;
    }
    //返回code对应的文本
    public static String getText(int code, int rangeType)
    {
        // A negative code is shown as its magnitude with text 1133, and zero uses text 1131.
        // Positive codes keep the caller's rangeType.
        if(code < 0)
        {
            code = -code;
            rangeType = 1133;
        } else
        if(code == 0)
            rangeType = 1131;
        GameData.setMessage(GameData.formatThousands(code));
        String s = GameData.expandTokens(GameData.getString(rangeType));
        GameData.finished = false;
        return s;
    }

    public static void copyShorts(short src[], short dest[])
    {
        System.arraycopy(src, 0, dest, 0, src.length);
    }

    public static String getNumberText(int a)
    {
        return GameData.formatThousands(a);
    }

    static int readStreamInt() throws IOException
    {
        // Big-endian read from input. An end of stream makes that byte read as 0xff.
        return ((readStreamByte() & 0xff) << 24) | ((readStreamByte() & 0xff) << 16) | ((readStreamByte() & 0xff) << 8) | (readStreamByte() & 0xff);
    }

    public static String getLabel(int index)
    {
        return getText(index, 1131);
    }

    private static int readStreamByte() throws IOException
    {
        int value = input.read();
        // Only real bytes are counted; end of stream leaves readCount unchanged.
        if(value >= 0)
            readCount++;
        return value;
    }

    public static int readByteBuf()
    {
        return buffer[writePos++];
    }

    public static int readShortBuf()
    {
        // Big-endian and sign-extended: bytes 0xFF, 0xFE give -2.
        return (short)(((readByteBuf() & 0xff) << 8) + (readByteBuf() & 0xff));
    }

    public static int readIntBuf()
    {
        return ((readByteBuf() & 0xff) << 24) + ((readByteBuf() & 0xff) << 16) + ((readByteBuf() & 0xff) << 8) + (readByteBuf() & 0xff);
    }

    //读取小端short
    public static int readShortLEBuf()
    {
        // Low byte first and sign-extended: bytes 0x34, 0x12 give 0x1234.
        return (short)((readByteBuf() & 0xff) + ((readByteBuf() & 0xff) << 8));
    }

    static void closeInput() throws IOException
    {
        if(input != null)
        {
            input.close();
            input = null;
        }
    }

    public static void setBuffer(byte buf[])
    {
        buffer = buf;
        writePos = 0;
    }

    public static String formatLapTime(long time)
    {
        // time is in milliseconds and printed as mm:ss.hh, so 83456 gives "01:23.45". Minutes past
        // 99 add extra leading digits.
        return (new StringBuffer()).append(time / 600000L).append(time % 600000L / 60000L).append(':').append(time % 60000L / 10000L).append(time % 10000L / 1000L).append('.').append(time % 1000L / 100L).append(time % 100L / 10L).toString();
    }

    private static int roundShift(int value, int shift)
    {
        // Rounds half away from zero: with shift 8, 128 gives 1, -128 gives -1 and 127 gives 0.
        return value < 0 ? -((-value + (1 << shift - 1)) >> shift) : value + (1 << shift - 1) >> shift;
    }

    public static boolean isBufferEnd()
    {
        return writePos >= buffer.length;
    }

    private static int min4(int a, int b, int c, int d)
    {
        if(a >= b)
            a = b;
        if(c >= d)
            c = d;
        if(a >= c)
            a = c;
        return a;
    }

    public static int readIntBE(byte buf[], int off)
    {
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
    }

    public static String formatSplit(long time)
    {
        // Seconds and hundredths from milliseconds: 12345 gives "12.34".
        return (new StringBuffer()).append(time / 10000L).append(time % 10000L / 1000L).append('.').append(time % 1000L / 100L).append(time % 100L / 10L).toString();
    }

    public static short[] resizeShorts(short src[], int len)
    {
        short dest[] = new short[len];
        // Copies the shared prefix, so growing pads with zeros and shrinking truncates.
        System.arraycopy(src, 0, dest, 0, Math.min(len, src.length));
        return dest;
    }

    public static String formatTimeShort(long time)
    {
        StringBuffer sb = new StringBuffer();
        // The tens digit appears only from 10 seconds up, so 5678 gives "5.67".
        if(time >= 10000L)
        {
            sb.append(time / 10000L);
            time %= 10000L;
        }
        sb.append(time / 1000L);
        time %= 1000L;
        sb.append('.').append(time / 100L);
        time %= 100L;
        sb.append(time / 10L);
        return sb.toString();
    }

    public static int readIntLE(byte buf[], int off)
    {
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8) | ((buf[off + 2] & 0xff) << 16) | ((buf[off + 3] & 0xff) << 24);
    }

    public static String padThree(int i)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(i);
        // Pads with leading zeros to three characters: 7 gives "007".
        for(; sb.length() < 3; sb.insert(0, '0'));
        return sb.toString();
    }

    static int readStream(byte buf[]) throws IOException
    {
        int i = input.read(buf);
        readCount += i;
        return i;
    }

    public static void writeHeader()
    {
        // Writes 0 then 11 at the current cursor.
        writeByte((byte)0);
        writeByte((byte)11);
    }

    public static int readShortLE(byte buf[], int off)
    {
        // Unsigned result in 0..65535, unlike readShortLEBuf, which sign-extends.
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8);
    }
}
