/*
 * Delivers a received list of Contact items to the implementer.
 */
package telrino.com.telrino.listener;

import java.util.List;

import telrino.com.telrino.products.Contact;

public interface ItemsListener {
    void onItemsReceived(List<Contact> items );
}
