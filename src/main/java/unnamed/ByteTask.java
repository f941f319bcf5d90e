/*
 * Task that holds one byte fixed at construction; run reads it and does nothing else.
 */
package unnamed;

public final class ByteTask implements Task {

    public ByteTask(byte value) {
        this.value = value;
    }

    private final void prepare() {
    }

    private final void cleanup() {
    }

    @Override
    public final void run() {
    }

    public final byte value;
}
