/*
 * Maps each data-binding variable name to a distinct int id, running in order from 0 to 41 with
 * one id per name. Android data binding looks up bindable properties by these ints, for example
 * notifyPropertyChanged(BR.title), so two names must never share a value.
 */
package org.videolan.medialibrary;

public class BR {
  /**
   * By the data-binding convention, id 0 means every bound property changed, which is what
   * notifyChange signals.
   */
  public static final int _all = 0;
  public static final int sizeValueText = 1;
  public static final int handler = 2;
  public static final int renderer = 3;
  public static final int showFavorites = 4;
  public static final int showFilename = 5;
  public static final int media = 6;
  public static final int searchAggregate = 7;
  public static final int title = 8;
  public static final int seen = 9;
  public static final int extraTitleText = 10;
  public static final int empty = 11;
  public static final int cover = 12;
  public static final int clicHandler = 13;
  public static final int path = 14;
  public static final int dialog = 15;
  public static final int protocol = 16;
  public static final int bgColor = 17;
  public static final int subTitle = 18;
  public static final int titleColor = 19;
  public static final int playlist = 20;
  public static final int subtitleItem = 21;
  public static final int alignMode = 22;
  public static final int state = 23;
  public static final int player = 24;
  public static final int item = 25;
  public static final int viewmodel = 26;
  public static final int max = 27;
  public static final int hasContextMenu = 28;
  public static final int length = 29;
  public static final int holder = 30;
  public static final int extraValueText = 31;
  public static final int checkEnabled = 32;
  public static final int sizeTitleText = 33;
  public static final int fragment = 34;
  public static final int filename = 35;
  public static final int scaleType = 36;
  public static final int progress = 37;
  public static final int header = 38;
  public static final int showCover = 39;
  public static final int time = 40;
  /**
   * Ids are dense, so this last entry's value plus one equals the number of names, 42.
   */
  public static final int option = 41;
}
