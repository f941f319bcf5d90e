/*
 * Hands out reusable items from a growable array, scanning round-robin from the last stop and
 * claiming items through tryAcquire, with the in-use count kept under the object's lock. An
 * optional counter flow mirrors acquires and releases as +1 and -1 adjustments made outside the
 * lock.
 */
package unnamed;

import java.util.Arrays;

public abstract class ObjectPool
{
    public CounterFlow flow;
    public PoolItem[] pool;
    public int nextIndex;
    public int inUse;

    /** Acquire a free pooled item, growing the pool if necessary. */
    public final PoolItem acquire()
    {
        PoolItem item;
        CounterFlow flow;

        synchronized(this)
        {
            PoolItem[] items = this.pool;

            if (items == null)
            {
                items = this.createPool();
                this.pool = items;
            }
            else {
                // The array doubles only when the in-use count reaches its length: with 2 slots
                // and 2 in use, the copy has 4 slots, and the two new ones stay null until they
                // are filled lazily.
                if (this.inUse >= items.length) {
                    final int length = items.length;
                    final PoolItem[] pool = Arrays.copyOf(items, length << 1);
                    this.pool = pool;
                    items = pool;
                }
            }
            int nextIndex = this.nextIndex;
            // The scan starts at nextIndex, wraps to 0 at the end, and continues until an item
            // accepts tryAcquire; the index after that item is where the next scan begins.
            while (true) {
                item = items[nextIndex];
                if (item == null) {
                    item = this.createItem();
                    items[nextIndex] = item;
                }
                if (++nextIndex >= items.length) {
                    nextIndex = 0;
                }
                if (item.tryAcquire(this)) {
                    break;
                }
            }
            this.nextIndex = nextIndex;
            this.inUse++;
            flow = this.flow;
        }
        // The flow is adjusted outside the lock, using the reference read inside it.
        if (flow != null) {
            flow.adjust(1);
        }
        return item;
    }

    public PoolItem createItem() {
        final PoolItemImpl a = new PoolItemImpl();
        a.slot = -1L;
        return a;
    }

    public PoolItem[] createPool()
    {
        return new PoolItemImpl[2];
    }

    public final void release(final PoolItem e)
    {
        int stillInUse;
        Waiter[] waiters;
        CounterFlow flow;
        synchronized (this) {
            stillInUse = --this.inUse;
            flow = this.flow;
            // When the last item comes back, the next scan restarts from slot 0.
            if (stillInUse == 0) {
                this.nextIndex = 0;
            }
            waiters = e.detachWaiters(this);
        }
        // Waiters detached under the lock are woken after the lock is released; null entries are
        // skipped.
        for (int j = 0, length = waiters.length; j < length; ++j) {
            final Waiter waiter = waiters[j];
            if (waiter != null) {
                waiter.wake(Unit.INSTANCE);
            }
        }
        if (flow != null) {
            flow.adjust(-1);
        }
    }

    public final CounterFlow getFlow() {
        synchronized (this) {
            CounterFlow flow = this.flow;
            if (flow == null) {
                final int inUse = this.inUse;
                // Created at most once, with the in-use count at this moment passed to
                // resetReplay.
                flow = new CounterFlow(1, Integer.MAX_VALUE, OverflowPolicy.DROP_OLDEST);
                flow.resetReplay(inUse);
                this.flow = flow;
            }
            return flow;
        }
    }
}
