/*
 * Builds a PromoMessage from JSON text by reading the title and message_body strings inside a
 * promo_message object, and wraps any failure in the unchecked PromoParseException.
 */
package telrino.com.telrino.promo;

import org.json.JSONObject;

public class PromoParser implements Parser<PromoMessage> {

  private void requireNotNull(String name, String val) {
    if (val == null) {
      throw new IllegalArgumentException(name + "Cannot be null");
    }
  }

  /**
   * Example: {"promo_message":{"title":"Hi","message_body":"Sale"}} gives title Hi and body Sale;
   * malformed text or a missing key throws inside the try and comes out as PromoParseException
   * with the original exception as its cause.
   */
  @Override
  public PromoMessage parse(String data) {
    try {
      JSONObject promoMessage = new JSONObject(data);
      promoMessage = promoMessage.getJSONObject("promo_message");
      String title = promoMessage.getString("title");
      String messageBody = promoMessage.getString("message_body");
      requireNotNull("title", title);
      requireNotNull("message_body", messageBody);
      PromoMessage message = new PromoMessage();
      message.setTitle(title);
      message.setMessageBody(messageBody);
      return message;
    } catch (Exception e) {
      throw new PromoParseException(e);
    }
  }
}
