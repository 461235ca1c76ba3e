/*
 * Wraps one phone number string in a mutable bean; it stays null until setPhoneNumber is called
 * and is kept exactly as given.
 */
package telrino.com.telrino.products;

/**
 * A single phone number.
 *
 */
public class PhoneNumber {
  private String phoneNumber;

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @Override
  public String toString() {
    return "PhoneNumber{" +
        "phoneNumber='" + phoneNumber + '\'' +
        '}';
  }
}
