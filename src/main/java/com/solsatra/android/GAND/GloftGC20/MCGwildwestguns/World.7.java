package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

public final class World extends GLLib implements GameConfig
{
  static int fadeAlpha;
  static boolean fadeOutActive;
  static boolean fadeInActive;
  static int fadeColor;
  static byte[] levelStatus;
  public static boolean mediaEnabled;
  static boolean needsRefresh;
  static boolean endSequenceDone;
  public static int languageIndex;
  static int scoreValue;
  static boolean exitFlag;
  static int selectionValue;
  static boolean selectionActive;
  static boolean gameOver;
  static int initialValue;

  // Formats the number with the thousands separator of the current language.
  private static String formatScore(int paramInt)
  {
    String separator = " ";
    
    switch (languageIndex)
    {
    case 2: 
    case 4: 
    case 6: 
    case 10: 
      // Four-digit numbers get no separator here: 1234 stays "1234", while 12345 becomes "12 345".
      separator = paramInt < 10000 ? "" : " ";
      break;
    case 1: 
    case 3: 
    case 5: 
      separator = ".";
      break;
    case 0: 
    case 7: 
    case 8: 
    case 9: 
      separator = ",";
      break;
    case 11: 
    case 14: 
      if (paramInt >= 10000)
      {
        separator = ".";
      }
      else
      {
        separator = "";
      }
      break;
    // These languages keep the default space separator.
    case 12: 
    case 13: 
      break;
    default: 
      return String.valueOf(paramInt);
    }
    
    // Negative values also return here, so the grouping loop only sees non-negative input.
    if (paramInt < 1000)
    {
      return String.valueOf(paramInt);
    }

    String scoreText = "";
    int leftDigits = paramInt % 1000 < 0 ? -(paramInt % 1000) : paramInt % 1000;
    int remaining = paramInt / 1000;
    
    // Groups are built from the right. For 1234567 this gives "567", then ",567", then "234,567",
    // and the top group 1 is added unpadded to give "1,234,567".
    while ((leftDigits != 0) || (remaining != 0))
    {
      // Inner groups are zero-padded to three digits, so 1000 becomes "1,000".
      if (leftDigits < 10)
      {
        scoreText = "00" + (leftDigits < 0 ? -leftDigits : leftDigits) + scoreText;
      }
      else if (leftDigits < 100)
      {
        scoreText = "0" + (leftDigits < 0 ? -leftDigits : leftDigits) + scoreText;
      }
      else
      {
        scoreText = (leftDigits < 0 ? -leftDigits : leftDigits) + scoreText;
      }
      
      leftDigits = remaining % 1000;
      remaining /= 1000;
      
      if (remaining != 0)
      {
        scoreText = separator + scoreText;
      }
      else if (leftDigits != 0)
      {
        scoreText = leftDigits + separator + scoreText;
        leftDigits = 0;
      }
    }
    
    return scoreText;
  }

  // Loads or unloads the slot's resource as its status bits ask; an empty status counts as done.
  private static boolean checkSlot(int slotIndex)
  {
    if (levelStatus[slotIndex] == 0)
    {
      return true;
    }
    // Load bits are tested before unload bits, so a status with both set only loads.
    if ((levelStatus[slotIndex] & 0x5) != 0)
    {
      if (ResourceManager.isLoaded(slotIndex))
      {
        return true;
      }
      try
      {
        ResourceManager.load("/37", slotIndex);
        // Bit 0 is cleared only after a successful load. If the load throws, the status is
        // unchanged and the load is retried on the next call.
        levelStatus[slotIndex] = ((byte)(levelStatus[slotIndex] & 0xFFFFFFFE));
      } catch (Exception ex) {
        // ignored
      }
      // A load attempt always reports not done, even when it succeeds.
      return false;
    }
    else if ((levelStatus[slotIndex] & 0xA) != 0)
    {
      if (!ResourceManager.isLoaded(slotIndex))
      {
        return true;
      }
      try
      {
        ResourceManager.unload(slotIndex);
      }
      catch (Exception ex)
      {
        // ignored
      }
      // Unloading counts as done even if it throws.
      return true;
    }
    
    // A status with none of the low four bits set never reports done.
    return false;
  }

  public static void startPhaseOne(int paramInt)
  {
    dispatchPhase(1, paramInt, false);
  }

  public static void startPhaseTwo(int paramInt)
  {
    dispatchPhase(2, paramInt, false);
  }

  public static void startPhaseThree(int paramInt)
  {
    dispatchPhase(3, paramInt, false);
  }
  
  private static void refreshRoute(int paramInt)
  {
    if (mediaEnabled)
    {
      ResourceManager.stop(0);
    }
  }
  
  private static void applyState(int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      selectionActive = false;
      gameOver = false; break;
    case 3: 
      needsRefresh = true; break;
    case 4: 
      needsRefresh = false; break;
    case 5: 
      scoreValue = 0; break;
    case 6: 
      gameOver = true; break;
    case 1: 
      scoreValue = 10; break;
    case 2: 
      scoreValue = 12; break;
    case 7: 
      selectionActive = true;
      selectionValue = initialValue;
    }
  }

  private static void startFadeOut(int paramInt)
  {
    // Alpha is masked off because fadeAlpha holds it separately. A value of 0 picks black and
    // anything else picks white.
    fadeColor = (paramInt == 0 ? -16777216 : -1) & 0xFFFFFF;
    fadeAlpha = 255;
    fadeOutActive = true;
    endSequenceDone = false;
    exitFlag = false;
  }

  private static void startFadeIn(int paramInt)
  {
    fadeAlpha = 0;
    fadeInActive = true;
    fadeColor = (paramInt == 0 ? -16777216 : -1) & 0xFFFFFF;
  }
}
