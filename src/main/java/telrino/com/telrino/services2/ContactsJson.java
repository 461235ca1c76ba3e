/*
 * Converts contact lists to and from one JSON string. toJson writes an object whose
 * "contactsArray" holds one entry per contact with "firstName", "lookup_key", "contact_id", an
 * optional "phoneNumberToCall" object and a "phoneNumberArray" of number objects, and fromJson
 * reads that shape back into new Contact objects. Both methods catch failures per contact, so one
 * bad entry drops only that contact and the rest of the list survives.
 */
package telrino.com.telrino.services2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;

public class ContactsJson {

    public String toJson(List<Contact> contacts) {

        JSONObject payload = new JSONObject();
        JSONArray contactsJson = new JSONArray();

        try {
            // The array is attached before it is filled, and org.json keeps the array reference,
            // so contacts added in the loop still appear in the returned string.
            payload.put("contactsArray", contactsJson);
        } catch (Exception e) {
            e.printStackTrace();
            return payload.toString();
        }

        for (Contact contact : contacts) {
            try {
                JSONObject contactJson = new JSONObject();
                String firstName = contact.getFirstName();
                // Contacts whose first name is null or only whitespace are left out of the payload
                // entirely.
                if (firstName == null || firstName.trim().length() < 1) {
                    continue;
                }

                String lookUpKey = contact.getLookupKey();
                String contactId = contact.getDisplayName();

                contactJson.put("firstName", firstName);
                contactJson.put("lookup_key", lookUpKey);
                // "contact_id" carries the contact's display-name field, and fromJson puts it back
                // there. With org.json a null value removes the key, so a contact with a null
                // lookup key or display name is written without that key and fromJson later drops
                // the contact.
                contactJson.put("contact_id", contactId);

                // We need to prepare the phone numbers to call
                PhoneNumber phoneNumberToCall = contact.getNumberToCall();
                if (phoneNumberToCall != null) {
                    JSONObject numberToCallJson = new JSONObject();
                    numberToCallJson.put("phoneNumber", phoneNumberToCall.getPhoneNumber());
                    contactJson.put("phoneNumberToCall", numberToCallJson);
                }

                // We need to build the array of available phone numbers
                JSONArray phoneNumbersJson = new JSONArray();

                // If in-case we get two same numbers, we need to display it once
                List<String> phoneNumberStrings = new ArrayList<>();

                for (PhoneNumber contactPhoneNumber : contact.getPhoneNumbers()) {
                    String phoneNumberString = contactPhoneNumber.getPhoneNumber();

                    // Blank numbers are skipped, so every entry in the array has text.
                    if (phoneNumberString == null || phoneNumberString.trim().length() < 1) {
                        continue;
                    }

                    // Duplicates are matched by exact string, so "555 1234" and "5551234" both
                    // stay. A contact with numbers A, A, B yields two entries, A then B.
                    if (!phoneNumberStrings.contains(phoneNumberString)) {
                        JSONObject phoneNumberJson = new JSONObject();
                        phoneNumberJson.put("phoneNumber", phoneNumberString);
                        phoneNumberStrings.add(phoneNumberString);
                        phoneNumbersJson.put(phoneNumberJson);
                    }

                }

                contactJson.put("phoneNumberArray", phoneNumbersJson);
                // The entry is added only after every field has been written, so an exception
                // above leaves this contact out rather than writing a partial entry.
                contactsJson.put(contactJson);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return payload.toString();
    }


    public List<Contact> fromJson(String jsonStr) {

        List<Contact> contacts = new ArrayList<>();
        JSONArray jsonArray;

        try {
            // An unparsable payload, or one without "contactsArray", yields an empty list.
            JSONObject payload = new JSONObject(jsonStr);
            jsonArray = payload.getJSONArray("contactsArray");
        } catch (Exception e) {
            e.printStackTrace();
            return contacts;
        }

        for (int index = 0; index < jsonArray.length(); index++) {
            Contact contact = new Contact();
            try {
                JSONObject contactJson = jsonArray.getJSONObject(index);

                // getString throws when any of these three keys is missing, and the outer catch
                // then skips the contact.
                String contactId = contactJson.getString("contact_id");
                String firstName = contactJson.getString("firstName");
                String lookupKey = contactJson.getString("lookup_key");

                contact.setDisplayName(contactId);
                contact.setFirstName(firstName);
                contact.setLookupKey(lookupKey);

                try {
                    // getJSONObject throws when "phoneNumberToCall" is absent. This inner catch
                    // keeps the contact, just without a number to call.
                    JSONObject numberToCallJson = contactJson.getJSONObject("phoneNumberToCall");
                    if (numberToCallJson != null) {
                        PhoneNumber phoneNumberToCall = new PhoneNumber();
                        phoneNumberToCall.setPhoneNumber(numberToCallJson.getString("phoneNumber"));
                        contact.setNumberToCall(phoneNumberToCall);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike the number to call, "phoneNumberArray" is required. If it, or any entry's
                // "phoneNumber", is missing, the whole contact is dropped, including numbers
                // already added to it.
                JSONArray phoneNumbersJson = contactJson.getJSONArray("phoneNumberArray");
                for (int phoneNIndex = 0; phoneNIndex < phoneNumbersJson.length(); phoneNIndex++) {
                    JSONObject numberJson = phoneNumbersJson.getJSONObject(phoneNIndex);
                    String phoneNumberString = numberJson.getString("phoneNumber");
                    PhoneNumber phoneNumber = new PhoneNumber();
                    phoneNumber.setPhoneNumber(phoneNumberString);
                    contact.addPhoneNumber(phoneNumber);
                }

                contacts.add(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return contacts;
    }



}
