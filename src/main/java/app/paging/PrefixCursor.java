package app.paging;

import com.solsatra.android.wrapper.AppContext;

final class PrefixCursor
  implements IdCursor
{
  private int lastIndex = 0;
  private Archive store;
  private int count;
  
  public PrefixCursor(Archive archive, RecordFilter first, RecordFilter second)
  {
    if ((first != null) || (second != null)) {
      boolean enabledFlag = AppContext.enabled;
    }
    store = archive;
    count = 0;
  }
  
  private boolean hasIndex(int id)
  {
    // Ids map to entries named "<prefix>_<id>": prefix "lvl" and id 3 give "lvl_3".
    return Archive.exists(store.namePrefix + "_" + id);
  }
  
  // Advances to the next index whose "<prefix>_<index>" entry exists.
  @Override
  public final int next()
    throws ExhaustedException
  {
    // The first call tries 1, since lastIndex starts at 0.
    int i = lastIndex + 1;
    if ((i > store.maxIndex) || (!hasIndex(i)))
    {
      // Skips gaps: with entries 1, 2 and 5 and lastIndex 2, this returns 5.
      while ((i <= store.maxIndex) && (!hasIndex(i))) {
        i++;
      }
      if (i > store.maxIndex)
      {
        new StringBuilder("id: ").append(i);
        throw new ExhaustedException();
      }
      count += 1;
      lastIndex = i;
      return i;
    }
    count += 1;
    lastIndex = i;
    return i;
  }
  
  @Override
  public final void reset()
  {
    count = 0;
  }
}
