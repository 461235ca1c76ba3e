/*
 * Describes one configurable item identified by a key fixed at construction, with title, summary,
 * message and footer text, an icon resource id and enabled and visible flags, all filled in
 * afterwards through setters. It implements Serializable and marks no field transient, so every
 * field is written when an instance is serialized.
 */
package telrino.com.telrino.products;

import java.io.Serializable;

public class WearableConfig implements Serializable {
  private String key;
  private String message;
  private String summary;
  private String title;
  private String footer;
  /**
   * Both flags stay false until their setters are called.
   */
  private boolean enabled;
  /**
   * Stays 0 until setIconResId is called.
   */
  private int iconResId;
  private boolean visible;

  public WearableConfig(String key) {
    this.key = key;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setIconResId(int iconResId) {
    this.iconResId = iconResId;
  }

  public int getIconResId() {
    return iconResId;
  }

  public void setFooter(String footer) {
    this.footer = footer;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getFooter() {
    return footer;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getKey() {
    return key;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSummary() {
    return summary;
  }

  public String getTitle() {
    return title;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isVisible() {
    return visible;
  }
}
