/*
 * Plain holder of a title, summary, URL and integer type.
 */
package com.mx.garralia;

public final class ItemData
{
  public String title;
  public String summary;
  public String url;
  public int type;
}
