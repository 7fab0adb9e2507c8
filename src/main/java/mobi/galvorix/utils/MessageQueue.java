/*
 * First-in, first-out queue of messages linked through their next field, with every method
 * synchronized on the queue. Messages are appended at tail and taken from head, and
 * pullNextMessage returns null when it is empty.
 */
package mobi.galvorix.utils;

public final class MessageQueue {

    private Message head = null;
    private Message tail = null;

    public synchronized void enqueueMessage(Message message) {
        if (this.head == null) {
            this.tail = this.head = message;
            message.next = null;
        }
        else {
            this.tail.next = message;
            message.next = null;
            this.tail = message;
        }
    }

    /**
     * Links the array in order, then splices it after tail in one step; an empty array throws at
     * index -1.
     */
    public synchronized void enqueueMessages(Message... messages) {
        for (int i = 0; i < messages.length - 1; ++i) {
            messages[i].next = messages[i + 1];
        }
        messages[messages.length - 1].next = null;
        if (head == null) {
            head = messages[0];
        }
        else {
            tail.next = messages[0];
        }
        tail = messages[messages.length - 1];
    }

    public synchronized Message pullNextMessage() {
        Message msg = null;
        if (head != null) {
            msg = head;
            // tail may still reference the removed message, but appends test head first, so it is
            // reset then.
            this.head = this.head.next;
        }
        return msg;
    }
}
