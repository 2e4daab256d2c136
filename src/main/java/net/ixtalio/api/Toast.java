package net.ixtalio.api;

public class Toast
{

  /* A short message shown over the screen until its time runs out */

  private String message;
  private long expiryTime;

  public Toast(String message, int durationMs)
  {
    this.message = message;
    expiryTime = System.currentTimeMillis() + durationMs;
  }

  public String getMessage()
  {
    return message;
  }

  public boolean hasExpired()
  {
    return System.currentTimeMillis() >= expiryTime;
  }
}
