/*
 * Plain data holder for an entry's title, URL and tag array.
 */
package com.mx.garralia;

final class EntryData {
    String title;
    String url;
    String[] tags;

}
