/*
 * Reads three optional application properties from the JAD into public static fields that
 * otherwise keep their defaults. Call getJadParameters with the running MIDlet before reading the
 * fields.
 */
package net.ixtalio.api;

import javax.microedition.midlet.MIDlet;

public class GMG
{

  /* The "get more games" link, as the JAD gives it */

  public static String GET_MORE_GAMES_URL = null;
  public static String GET_MORE_GAMES_LABEL = "Get More Games";
  /**
   * Set true only when a GMG-URL property is present.
   */
  public static boolean DISPLAY_GET_MORE_GAMES_LINK = false;
  public static boolean IGNORE_PLATFORM_REQUEST_EXIT = false;

  public static void getJadParameters(MIDlet parent)
  {
    try
    {
      String property = parent.getAppProperty("GMG-URL");
      if (property != null)
      {
        GET_MORE_GAMES_URL = property.trim();
        DISPLAY_GET_MORE_GAMES_LINK = true;
      }
      property = parent.getAppProperty("GMG-Label");
      if (property != null)
      {
        GET_MORE_GAMES_LABEL = property.trim();
      }
      property = parent.getAppProperty("GMG-Ignore-Exit");
      if (property != null)
      {
        // Lower-cased first, so "TRUE" also counts; any other value leaves the flag false.
        property = property.toLowerCase().trim();
        if (property.equals("true"))
        {
          IGNORE_PLATFORM_REQUEST_EXIT = true;
        }
      }

    } catch (Exception exception)
    {
      // An exception skips the remaining reads; fields already set keep their values.
      exception.printStackTrace();
    }
  }
}
