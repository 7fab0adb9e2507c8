/*
 * Pooled message objects carrying a code, two ints, a Bundle and an object. obtain() pops a
 * message from a static free list linked through next, or allocates one when the list is empty.
 * recycle() clears every field and pushes the instance back.
 */
package mobi.galvorix.utils;

import android.os.Bundle;

public final class Message {

    private static Message messagePool = null;
    /**
     * The empty array serves only as the lock shared by obtain and recycle around the free list.
     */
    private static byte[] poolSync = new byte[0];

    public int what;
    public int arg1;
    public int arg2;
    public Bundle data;
    public Object obj;

    /**
     * Package-private link used both for the free list and for MessageQueue chains, so recycle
     * should follow removal from any queue.
     */
    Message next;

    public static Message obtain() {
        synchronized (poolSync) {
            if (messagePool == null) {
                return new Message();
            }
            else {
                Message msg = messagePool;
                messagePool = msg.next;
                return msg;
            }
        }
    }

    /**
     * Each overload sets only the given fields; the rest are zero or null, since recycled
     * instances are cleared before reuse.
     */
    public static Message obtain(int what) {
        Message msg = obtain();
        msg.what = what;
        return msg;
    }

    public static Message obtain(int what, int arg1) {
        Message msg = obtain();
        msg.what = what;
        msg.arg1 = arg1;
        return msg;
    }

    public static Message obtain(int what, int arg1, int arg2) {
        Message msg = obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    public static Message obtain(int what, Object obj) {
        Message msg = obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    public static Message obtain(int what, Bundle data) {
        Message msg = obtain();
        msg.what = what;
        msg.data = data;
        return msg;
    }

    private void clearForRecycle() {
        arg2 = 0;
        arg1 = 0;
        what = 0;
        data = null;
        obj = null;
        next = null;
    }

    public void recycle() {
        synchronized (poolSync) {
            clearForRecycle();
            next = messagePool;
            messagePool = this;
        }
    }
}
