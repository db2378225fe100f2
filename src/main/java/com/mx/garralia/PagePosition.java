/*
 * Five ordered page positions, from FIRST through CURRENT to LAST.
 */
package com.mx.garralia;

enum PagePosition
{
  FIRST, LEFT, CURRENT, RIGHT, LAST;
  
  private PagePosition() {}
}
