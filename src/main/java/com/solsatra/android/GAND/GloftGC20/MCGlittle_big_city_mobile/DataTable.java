/*
 * Reads one entry of a packed resource into a rectangular int grid. A header gives the width and
 * the height as shorts at byte offsets 4 and 6. Then come one type byte per column, a marker
 * character, and the cell values in row order, each as wide as its column's type says. loadFile
 * returns the same table, so a caller can create and load it in one expression.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

public final class DataTable
{
    /**
     * Indexed [row][column]; replaced on each loadFile call.
     */
    public int cells[][];
    public int height;
    public int width;

    /**
     * Byte width of the cell just read, set in the switch and used to move the read offset
     * forward.
     */
    private int cellSize;

    public final DataTable loadFile(String name, int i)
    {
        GameEngine.openPack(name);
        byte data[] = GameEngine.readPackEntry(i);
        byte columnTypes[] = null;
        int offset = 4;
        width = GameEngine.readShort(data, offset);
        int heightOffset = 6;
        height = GameEngine.readShort(data, heightOffset);
        offset = 8;
        // Allocated before the height check, so a zero height still leaves a non-null, empty grid.
        cells = new int[height][width];
        if(height > 0)
        {
            columnTypes = new byte[width];
            for(int j = 0; j < width; j++)
            {
                columnTypes[j] = data[offset];
                offset++;
            }
            char c = (char)data[offset];
            offset++;
            // Cells are read only after an 'H' marker; with any other marker every cell stays 0
            // from the new array.
            if(c == 'H')
            {
                for(int row = 0; row < height; row++)
                {
                    for(int col = 0; col < width; col++)
                    {
                        // column type: 1 and 8 one byte, 2 and 16 a short, 4 and 32 an int
                        switch(columnTypes[col])
                        {
                        default:
                        	cells[row][col] = -1;
                            break;

                        case 1:
                            cellSize = 1;
                            cells[row][col] = data[offset];
                            break;

                        case 8:
                            cellSize = 1;
                            // Unsigned: byte -1 becomes 255 here, while type 1 keeps -1.
                            cells[row][col] = data[offset] & 0xFF;
                            break;

                        case 2:
                        	case 16:
                            cellSize = 2;
                            cells[row][col] = GameEngine.readShort(data, offset);
                            break;

                        case 4:
                        case 32:
                            cellSize = 4;
                            cells[row][col] = GameEngine.readInt(data, offset);
                            break;
                        }
                        // For example, columns typed 1, 2 and 4 take 1 + 2 + 4 = 7 bytes per row.
                        offset += cellSize;
                    }

                }
            }
        }
        return this;
    }
}
