/*
 * Plain data for one image tile: a title, an optional subtitle and the URL of its image.
 */
package com.solraren.common;

public final class ImageItem {

  public String title;
  public String subtitle;
  public String imageUrl;
}
