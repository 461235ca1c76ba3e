/*
 * Carries a speaker mode string with enabled and ask-first flags, all fixed at construction; the
 * two-argument constructor leaves askFirst false.
 */
package telrino.com.telrino.products;

public class SpeakerState {
  private String mode;
  private boolean enabled;
  private boolean askFirst;

  public SpeakerState(String mode, boolean enabled) {
    this.mode = mode;
    this.enabled = enabled;
  }

  public SpeakerState(String mode, boolean enabled, boolean askFirst) {
    this.mode = mode;
    this.enabled = enabled;
    this.askFirst = askFirst;
  }

  public String getMode() {
    return mode;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isAskFirst() {
    return askFirst;
  }
}
