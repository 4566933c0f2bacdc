/*
 * Combines two structures. One is a doubly linked list of node indexes kept in ascending order of
 * key + size; its link, key and size arrays are static and shared by all instances, while head
 * belongs to each instance. The other is a grid of short cell numbers that getColumn and getRow
 * decode by width, growing values on demand. insert and remove only relink nodes and assume the
 * static arrays are already allocated and large enough for any node index.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

final class SortedIndexList
{

    public SortedIndexList()
    {
    }

    // Links the node in front of the first node whose key + size is larger.
    void insert(int node)
    {
        // An empty list makes the node the head; the node's own links are left as they are, so
        // they must already be -1, as remove leaves them.
        if (head != -1)
        {
            short key = keys[node];
            int end = key + sizes[node];
            for (int cur = head; cur != -1; cur = nextLinks[cur])
            {
                // The strict comparison places a node after existing nodes with an equal end, so
                // equal entries keep insertion order; with ends 10 and 20 in the list, a new end
                // of 20 goes to the tail.
                if (end < keys[cur] + sizes[cur])
                {
                    if (prevLinks[cur] == -1)
                    {
                        head = node;
                    } else
                    {
                        short prevNode = prevLinks[cur];
                        nextLinks[prevNode] = (short)node;
                    }
                    prevLinks[node] = prevLinks[cur];
                    nextLinks[node] = (short)cur;
                    prevLinks[cur] = (short)node;
                    return;
                }
                if (nextLinks[cur] == -1)
                {
                    nextLinks[cur] = (short)node;
                    prevLinks[node] = (short)cur;
                    return;
                }
            }

        } else
        {
            head = node;
        }
    }

    public final int getColumn(int index)
    {
        // An index past the end grows values to index + growMargin entries, zero-filled, so the
        // read that follows is in range.
        if (index >= values.length)
        {
            ensureCapacity(growMargin + index);
        }
        // With width 20, value 47 gives column 7 here and row 2 in getRow; indexOf(7, 2) gives 47
        // back.
        return values[index] % width;
    }

    public final int getRow(int index)
    {
        if (index >= values.length)
        {
            ensureCapacity(growMargin + index);
        }
        return values[index] / width;
    }

    void remove(int index)
    {
        // Out-of-range indexes are ignored; a node not in the list is left unchanged apart from
        // its links being set to -1.
        if (index < 0 || index >= nextLinks.length)
        {
            return;
        }
        if (nextLinks[index] != -1)
        {
            short next = nextLinks[index];
            prevLinks[next] = prevLinks[index];
        }
        if (head == index)
        {
            head = nextLinks[index];
        } else
        if (prevLinks[index] != -1)
        {
            short prev = prevLinks[index];
            nextLinks[prev] = nextLinks[index];
        }
        prevLinks[index] = -1;
        nextLinks[index] = -1;
    }

    void ensureCapacity(int size)
    {
        // size must be at least values.length, since every old entry is copied into the new array.
        short src[] = new short[size];
        for (int j = 0; j < values.length; j++)
        {
            src[j] = values[j];
        }
        values = null;
        values = src;
    }

    int indexOf(int column, int row)
    {
        return row * width + column;
    }

    int capacityHint;
    int headRow;
    int lastIndex;
    short values[];
    int tailIndex;
    byte buffer[];
    int head;
    int count;
    int width;
    /**
     * Eight (x, y) offset pairs: the four orthogonal neighbours followed by the four diagonal
     * ones.
     */
    public static int neighbourOffsets[] = {
        0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 
        1, -1, -1, 1, 1, 1
    };
    int version;
    public static short sizes[];
    public static short nextLinks[];
    public static short keys[];
    public static short prevLinks[];
    public static short nodeSlots[];
    public static int maxNodes = 1000;
    public static int bucketCount = 100;
    public static int growMargin = 10;
}
