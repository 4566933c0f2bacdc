package app.paging;

import com.solsatra.android.wrapper.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Record store kept in the app's files folder: record id n of a store is the file
 * "<namePrefix>_<n>", and "<namePrefix>.idx" holds the highest id given out. Ids start at 1.
 */
public final class Archive
{
  private static Hashtable<String, Archive> openStores = new Hashtable<String, Archive>();
  String namePrefix;
  int maxIndex;
  private boolean closed;

  private Archive(String prefix, int index)
  {
    namePrefix = prefix;
    maxIndex = index;
  }

  private static File entry(String entryName)
  {
    return new File(AppContext.getContext().getFilesDir(), entryName);
  }

  static boolean exists(String entryName)
  {
    return entry(entryName).exists();
  }

  /**
   * Opening an open store gives the same object. Without create, a store that was never made
   * throws.
   */
  public static Archive open(String name, boolean create)
    throws CursorException
  {
    Archive store = openStores.get(name);
    if (store != null) {
      return store;
    }
    // '/' cannot stand in a file name
    String prefix = "rms_" + name.replace("%", "%25").replace("/", "%2F");
    File index = entry(prefix + ".idx");
    if (!index.exists()) {
      if (!create) {
        throw new CursorException();
      }
      writeFile(index, toBytes(0), 0, 4);
    }
    byte[] b = readFile(index);
    store = new Archive(prefix, (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF);
    openStores.put(name, store);
    return store;
  }

  /**
   * Closes every open store; their objects throw CursorStateException from then on.
   */
  public static void closeAll()
  {
    for (Archive store : openStores.values()) {
      store.closed = true;
    }
    openStores.clear();
  }

  public int getNumRecords()
    throws CursorException
  {
    checkOpen();
    int count = 0;
    for (int id = 1; id <= maxIndex; id++) {
      if (exists(namePrefix + "_" + id)) {
        count++;
      }
    }
    return count;
  }

  public byte[] getRecord(int id)
    throws CursorException
  {
    return readFile(record(id));
  }

  /**
   * Copies record id into buf at off and returns its length.
   */
  public int getRecord(int id, byte[] buf, int off)
    throws CursorException
  {
    byte[] data = getRecord(id);
    System.arraycopy(data, 0, buf, off, data.length);
    return data.length;
  }

  public int getRecordSize(int id)
    throws CursorException
  {
    return (int) record(id).length();
  }

  public void setRecord(int id, byte[] data, int off, int len)
    throws CursorException
  {
    writeFile(record(id), data, off, len);
  }

  /**
   * Returns the new record's id.
   */
  public int addRecord(byte[] data, int off, int len)
    throws CursorException
  {
    checkOpen();
    int id = maxIndex + 1;
    writeFile(entry(namePrefix + "_" + id), data, off, len);
    writeFile(entry(namePrefix + ".idx"), toBytes(id), 0, 4);
    maxIndex = id;
    return id;
  }

  public IdCursor enumerateRecords(RecordFilter filter, RecordFilter comparator, boolean keepUpdated)
    throws CursorException
  {
    checkOpen();
    return new PrefixCursor(this, filter, comparator);
  }

  private void checkOpen()
    throws CursorStateException
  {
    if (closed) {
      throw new CursorStateException();
    }
  }

  // The file of an existing record; an unknown id throws CursorIndexException.
  private File record(int id)
    throws CursorException
  {
    checkOpen();
    File f = entry(namePrefix + "_" + id);
    if (!f.exists()) {
      throw new CursorIndexException();
    }
    return f;
  }

  private static byte[] toBytes(int v)
  {
    return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
  }

  private static byte[] readFile(File f)
    throws CursorException
  {
    try {
      FileInputStream in = new FileInputStream(f);
      try {
        byte[] data = new byte[(int) f.length()];
        int n = 0;
        while (n < data.length) {
          int r = in.read(data, n, data.length - n);
          if (r < 0) {
            break;
          }
          n += r;
        }
        return data;
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new CursorException();
    }
  }

  // A write that fails counts as a full store.
  private static void writeFile(File f, byte[] data, int off, int len)
    throws CursorException
  {
    try {
      FileOutputStream out = new FileOutputStream(f);
      try {
        out.write(data, off, len);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new CursorLimitException();
    }
  }
}
