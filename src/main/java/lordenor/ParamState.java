package lordenor;

/**
 * value keeps the parameter data in its low bits; bit 30 records that a data-entry MSB or LSB was
 * seen. sequence is the first order number of its replay.
 */
final class ParamState {
    int value, sequence;

    public ParamState(final int parameterValue, final boolean highOrder,
                       final int seq) {
        update(parameterValue, highOrder, seq);
    }

    public ParamState(final int parameterValue, final int seq) {
        value = parameterValue;
        sequence = seq;
    }

    public final void update(final int parameterValue, final boolean highOrder,
                       final int seq) {
        value = parameterValue;
        // The flag is bit 30, so hasFlag stays right only while the data value keeps below
        // 0x40000000 and nonnegative.
        if (highOrder)
            value += 0x40000000;
        sequence = seq;
    }

    public final boolean hasFlag() {
        return (value >= 0x40000000);
    }

}
