/*
 * Pairs a color description with a color value string, both final and set once in the constructor;
 * toString prints position alongside them.
 */
package telrino.com.telrino.products;

public class WearColor {
  private final String colorDesc;
  private final String colorVal;
  private int position;

  public WearColor(String colorDesc, String colorVal) {
    this.colorDesc = colorDesc;
    this.colorVal = colorVal;
  }

  public String getColorDesc() {
    return colorDesc;
  }

  public String getColorVal() {
    return colorVal;
  }

  @Override
  public String toString() {
    return "WearColor{" +
        "pos=" + position +
        ", colorDesc='" + colorDesc + '\'' +
        ", colorVal='" + colorVal + '\'' +
        '}';
  }
}
