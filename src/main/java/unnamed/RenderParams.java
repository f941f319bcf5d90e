/*
 * Captures every argument of one StyledText.render call so it can be replayed later as a
 * composable function; apply casts the composer, refreshes two flag words and forwards all stored
 * values in the same order.
 */
package unnamed;

public final class RenderParams implements ComposableFunction {
    
    public final String name;
    
    public final ModifierChain source;
    
    public final long offset;
    
    public final long length;
    
    public final FontWeightValue format;
    
    public final long position;
    
    public final TextIndentValue tag;
    
    public final long duration;
    
    public final boolean repeat;
    
    public final boolean shuffle;
    
    public final int volume;
    
    public final boolean reverse;
    
    public final CodecSpec codec;
    
    public final int bufferSize;
    
    public final short priority;
    
    public final int flags;
    
    /**
     * repeat and reverse arrive as ints and are kept as booleans, with any nonzero value meaning
     * true; apply turns them back into 1 or 0, so a caller passing 2 gets 1 on replay.
     */
    public RenderParams(String name, ModifierChain source, long offset, long length, FontWeightValue format, long position, 
                      TextIndentValue tag, long duration, int repeat, boolean shuffle, 
                      int volume, int reverse, CodecSpec codec, int bufferSize, int priority, int flags) {
        this.name = name;
        this.source = source;
        this.offset = offset;
        this.length = length;
        this.format = format;
        this.position = position;
        this.tag = tag;
        this.duration = duration;
        this.repeat = repeat != 0;
        this.shuffle = shuffle;
        this.volume = volume;
        this.reverse = reverse != 0;
        this.codec = codec;
        this.bufferSize = bufferSize;
        // The cast keeps only the low 16 bits, so 70000 is stored as 4464 before it is widened
        // again in apply.
        this.priority = (short) priority;
        this.flags = flags;
    }
    
    @Override
    public final Object apply(Object composer, Object changed) {
        UiComposer currentComposer = (UiComposer) composer;
        // bufferSize is combined with 1 before updateChangedFlags, while priority is passed as
        // stored; the changed argument of apply is not read.
        int updatedFlags = ComposeValues.updateChangedFlags(bufferSize | 1);
        int updatedPriority = ComposeValues.updateChangedFlags(priority);
        StyledText.render(name, source, offset, length, format, position, tag, 
          duration, repeat ? 1 : 0, shuffle, volume, reverse ? 1 : 0, codec, currentComposer, updatedFlags, updatedPriority, flags);
        return Unit.INSTANCE;
    }
}
