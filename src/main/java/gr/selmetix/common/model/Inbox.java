/*
 * Wraps a list of push inbox messages; the getter returns the same list given to the constructor,
 * not a copy.
 */
package gr.selmetix.common.model;

import co.syvitro.opal.sdk.push.model.InboxMessage;

import java.util.ArrayList;

public class Inbox extends WModel {

    private ArrayList<InboxMessage> messages;

    public Inbox(ArrayList<InboxMessage> inbox) {
        this.messages = inbox;
    }

    public ArrayList<InboxMessage> getInbox() {
        return messages;
    }

}
