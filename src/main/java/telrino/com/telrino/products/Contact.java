/*
 * Holds one contact as a mutable bean: name strings, a lookup key, a list of phone numbers, one
 * chosen number to call, and a clicked flag marking it as selected. The list is created with the
 * object and only grows through addPhoneNumber.
 */
package telrino.com.telrino.products;

import java.util.ArrayList;
import java.util.List;

/**
 * A single contact entry of a user.
 * 
 */
public class Contact {
  private String lookupKey;
  private String firstName;
  private String lastName;
  private String displayName;
  private PhoneNumber numberToCall;
  /**
   * Starts empty; addPhoneNumber appends in call order and keeps duplicates.
   */
  private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
  private boolean clicked;

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void addPhoneNumber(PhoneNumber phoneNumber) {
    phoneNumbers.add(phoneNumber);
  }

  public void setClicked(boolean clicked) {
    this.clicked = clicked;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setNumberToCall(PhoneNumber numberToCall) {
    this.numberToCall = numberToCall;
  }

  public String getLookupKey() {
    return lookupKey;
  }

  public void setLookupKey(String lookupKey) {
    this.lookupKey = lookupKey;
  }

  public PhoneNumber getNumberToCall() {
    return numberToCall;
  }

  /**
   * Returns the list itself, not a copy, so changes the caller makes show up in this contact.
   */
  public List<PhoneNumber> getPhoneNumbers() {
    return phoneNumbers;
  }

  public boolean isClicked() {
    return clicked;
  }

  /**
   * Two contacts are equal when clicked, displayName, lookupKey, firstName and lastName all match;
   * the phone number list and numberToCall are not compared, so contacts with different numbers
   * can be equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Contact.class != o.getClass()) return false;

    Contact contact = (Contact) o;

    if (clicked != contact.clicked) return false;
    if (!displayName.equals(contact.displayName)) return false;
    if (lookupKey != null ? !lookupKey.equals(contact.lookupKey) : contact.lookupKey != null)
      return false;
    if (firstName != null ? !firstName.equals(contact.firstName) : contact.firstName != null)
      return false;
    return !(lastName != null ? !lastName.equals(contact.lastName) : contact.lastName != null);

  }

  /**
   * Combines the same five fields as equals, multiplying by 31 at each step, so equal contacts
   * hash alike; because clicked is included, calling setClicked changes the hash.
   */
  @Override
  public int hashCode() {
    int result = displayName.hashCode();
    result = 31 * result + (lookupKey != null ? lookupKey.hashCode() : 0);
    result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
    result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
    result = 31 * result + (clicked ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Contact{" +
        "lookupKey='" + lookupKey + '\'' +
        ", firstName='" + firstName + '\'' +
        ", lastName='" + lastName + '\'' +
        ", phoneNumbers=" + phoneNumbers +
        ", numberToCall=" + numberToCall +
        ", clicked=" + clicked +
        '}';
  }
}
