package lordenor;

import java.util.Arrays;

public final class BarBeatCursor {
    int tick, layer, bar, step, subStep;
    long absoluteTick;
    MeterMap meter;
    TickOrder[] regions;

    public BarBeatCursor(final MeterMap meter, final TickOrder[] regions) {
        this.meter = meter;
        this.regions = regions;
    }

    public final void setRegions(final TickOrder[] r, final boolean shift) {
        regions = r;
        if (shift)
            retreat(false);
    }

    /**
     * This finds the region holding tick on layer, maps it to a bar, then resolves the cursor
     * without wrapping. The last region has no end, so it is checked on its own.
     */
    public final boolean syncToTick() {
        TickOrder currentRank;
        int tk = tick, ly = layer;

        currentRank = null;
        for (int i = 0; i < regions.length-1; i++) {
            int offset = tk - (int)regions[i].index;
            if (offset >= 0 && offset < (regions[i+1].tick - regions[i].tick)
                && regions[i].rank == ly)
            {
                currentRank = regions[i];
                break;
            }
        }
        if (currentRank==null && regions[regions.length-1].index <= tk
            && regions[regions.length-1].rank == ly)
            currentRank = regions[regions.length-1];

        if (currentRank==null)
            return false;
        // This maps a region-local position to a global bar. bar is overwritten before the meter
        // resolves it.
        bar = currentRank.tick + tick - currentRank.index;
        return meter.advanceCursor(this, false);
    }

    public final boolean advance(final boolean wrap) {
        if (!meter.advanceCursor(this, wrap))
            return false;
        TickOrder r = regionAt(bar);
        if (r==null)
            return false;
        // This is the inverse of the mapping in syncToTick: global bar back to region-local tick.
        tick = r.index +bar - r.tick;
        layer = r.rank;
        return true;
    }

    public final boolean retreat(final boolean align) {
        if (!meter.locateCursor(this, align))
            return false;
        TickOrder r = regionAt(bar);
        tick = r.index + bar - r.tick;
        layer = r.rank;
        return true;
    }

    private TickOrder regionAt(final int bar) {
        if (bar<0) return null;
        // The search uses each TickOrder's own ordering against an Integer bar. -i-2 picks the
        // region starting before the bar.
        int i=Arrays.binarySearch(regions, Integer.valueOf(bar));
        return regions[i < 0 ? -i-2 : i];
    }
}
