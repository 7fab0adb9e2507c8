/*
 * Stack-based pool: obtain reuses the most recently recycled object or calls newObject. recycle
 * keeps at most 50 objects and drops extras. No method is synchronized.
 */
package mobi.galvorix.utils;

import java.util.Stack;

public abstract class Pool<T> {

    private static final int POOL_SIZE = 50;

    private Stack<T> recycledSlots = new Stack<T>();

    public T obtain() {
        return (!this.recycledSlots.isEmpty() ? this.recycledSlots.pop() : newObject());
    }

    public void recycle(T object) {
        if (this.recycledSlots.size() < POOL_SIZE) {
            this.recycledSlots.add(object);
        }
    }

    protected abstract T newObject();
}
