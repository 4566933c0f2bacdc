/*
 * Reads, writes, copies, deletes and unpacks the files of popup packages kept under the app's
 * files directory. The relative-directory methods (readText, writeBytes, writeText, unzip) put
 * baseDir() in front of their path themselves, while copyDir and deleteDir take absolute paths.
 * Every file write goes through write, which creates the parent directories first, and every read
 * goes through readAll, which buffers the whole stream in memory. Failures come back as false or
 * null rather than as exceptions, and hash falls back to the name itself.
 */
package com.solsatra.popup;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the downloaded popup packages, under the app's private files directory. Relative
 * directories resolve against baseDir().
 */
final class PopupFiles
{
  /**
   * The app's files directory, ending with "/".
   */
  static String baseDir()
  {
    // Each call asks AppContext for its context again, so AppContext must hold a context before
    // any relative path is built.
    return AppContext.getContext().getFilesDir().getAbsolutePath() + "/";
  }

  static String path(String folder, String name)
  {
    // The parts are not normalised: a folder that ends in '/' gives a double slash, so path("a/",
    // "b") is "a//b".
    return folder + "/" + name;
  }

  /**
   * MD5 hex of the name.
   */
  static String hash(String name)
  {
    try
    {
      StringBuilder hex = new StringBuilder();
      // Each byte becomes two lowercase hex digits, so a successful digest gives 32 characters;
      // the & 0xFF stops negative bytes from sign-extending, so -1 gives "ff".
      for (byte b : MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"))) {
        hex.append(String.format("%02x", b & 0xFF));
      }
      return hex.toString();
    }
    catch (Exception e)
    {
      // If the MD5 or UTF-8 lookup fails, the plain name is returned, so callers still get a
      // string key.
      return name;
    }
  }

  /**
   * Copies srcDir with its contents to dstDir (absolute paths); false when srcDir is no directory
   * or a copy fails.
   */
  static boolean copyDir(String srcDir, String dstDir)
  {
    File src = new File(srcDir);
    // listFiles gives null when the path is not a directory or cannot be listed, which is the
    // false case.
    File[] files = src.listFiles();
    if (files == null) {
      return false;
    }
    new File(dstDir).mkdirs();
    for (File f : files)
    {
      String target = dstDir + "/" + f.getName();
      if (f.isDirectory())
      {
        // The first subtree that fails stops the whole copy, and the files already copied stay in
        // place.
        if (!copyDir(f.getPath(), target)) {
          return false;
        }
      }
      else
      {
        try
        {
          FileInputStream in = new FileInputStream(f);
          try
          {
            write(new File(target), readAll(in));
          }
          finally
          {
            // The input is closed in finally, so it is released even when the write throws.
            in.close();
          }
        }
        catch (Exception e)
        {
          // Any read or write error ends the copy with false, and the files already written stay
          // behind.
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Deletes an absolute path with everything below it; true when nothing is left.
   */
  static boolean deleteDir(String absPath)
  {
    File f = new File(absPath);
    // Children are deleted first because File.delete cannot remove a non-empty directory; their
    // results are ignored, and the exists check below covers them.
    File[] files = f.listFiles();
    if (files != null) {
      for (File child : files) {
        deleteDir(child.getPath());
      }
    }
    f.delete();
    // This is also true when the path never existed.
    return !f.exists();
  }

  /**
   * The text of relDir/file, or null when it is absent.
   */
  static String readText(String relDir, String file)
  {
    try
    {
      // For example, relDir "p1" and file "a.json" give baseDir() + "p1/a.json".
      FileInputStream in = new FileInputStream(baseDir() + relDir + "/" + file);
      String text = new String(readAll(in), "UTF-8");
      in.close();
      return text;
    }
    catch (Exception e)
    {
      // A missing file, a read error and a decoding error all give null.
      return null;
    }
  }

  static boolean writeBytes(String relDir, String file, byte[] data)
  {
    try
    {
      write(new File(baseDir() + relDir + "/" + file), data);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  static boolean writeText(String relDir, String file, String text)
  {
    try
    {
      return writeBytes(relDir, file, text.getBytes("UTF-8"));
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Unpacks relDir/zipName into relDir; false when it is no readable zip.
   */
  static boolean unzip(String relDir, String zipName)
  {
    String dir = baseDir() + relDir + "/";
    ZipInputStream zip = null;
    try
    {
      zip = new ZipInputStream(new FileInputStream(dir + zipName));
      // any stays false for a zip with no entries, so an empty archive reports false.
      boolean any = false;
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        any = true;
        // An entry whose name contains ".." is not written, but it still counts toward any.
        if (entry.getName().contains("..")) {
          continue;
        }
        File out = new File(dir + entry.getName());
        if (entry.isDirectory()) {
          out.mkdirs();
        } else {
          // readAll stops at the end of the current entry, because ZipInputStream returns -1 at
          // each entry's end.
          write(out, readAll(zip));
        }
      }
      zip.close();
      return any;
    }
    catch (Exception e)
    {
      // On failure the stream is closed here, because the close on the success path was skipped.
      if (zip != null) {
        try {
          zip.close();
        } catch (Exception ignored) {
        }
      }
      return false;
    }
  }

  private static byte[] readAll(InputStream in) throws java.io.IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream is read in 4096-byte chunks until read returns -1.
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void write(File file, byte[] data) throws java.io.IOException
  {
    // The parent directories are created first, so nested zip entries and copied files land even
    // when their folders do not exist yet.
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    try
    {
      out.write(data);
    }
    finally
    {
      out.close();
    }
  }
}
