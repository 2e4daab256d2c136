package net.ixtalio.api;

public class Rect
{

  public int left, top, right, bottom;

  public Rect(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /* whether (x, y) lies in this rectangle moved by (offsetX, offsetY), edges included */
  public boolean contains(int x, int y, int offsetX, int offsetY)
  {
    return (x >= left + offsetX) && (x <= right + offsetX) && (y >= top + offsetY) && (y <= bottom + offsetY);
  }
}
