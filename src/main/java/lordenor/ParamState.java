package lordenor;

/**
 * value keeps the parameter data in its low bits; bit 30 records that a data-entry MSB or LSB was
 * seen. sequence is the first order number of its replay.
 */
final class ParamState {
    int value, sequence;

    public ParamState(final int parameterValue, final boolean dataEntry,
                       final int seq) {
        update(parameterValue, dataEntry, seq);
    }

    public ParamState(final int parameterValue, final int seq) {
        value = parameterValue;
        sequence = seq;
    }

    public final void update(final int parameterValue, final boolean dataEntry,
                       final int seq) {
        value = parameterValue;
        // The flag is bit 30, so hasDataEntry stays right only while the data value keeps below
        // 0x40000000 and nonnegative.
        if (dataEntry)
            value += 0x40000000;
        sequence = seq;
    }

    public final boolean hasDataEntry() {
        return (value >= 0x40000000);
    }

}
