/*
 * Holds a promo's title and body text as a Serializable bean filled in through setters; every
 * field starts null, and toString prints title, body and date.
 */
package telrino.com.telrino.promo;

import java.io.Serializable;

public class PromoMessage implements Serializable {

  private String messageBody;
  private String title;
  private String date;

  public String getMessageBody() {
    return messageBody;
  }

  public void setMessageBody(String messageBody) {
    this.messageBody = messageBody;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String toString() {
    return "PromoMessage{" +
        "title='" + title + '\'' +
        ", messageBody='" + messageBody + '\'' +
        ", date='" + date + '\'' +
        '}';
  }
}
