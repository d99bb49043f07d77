package lordenor;

import java.util.Arrays;

/**
 * Holds one position twice: as absoluteTick, and as barNumber, turn, runningBar and step. Each
 * from method fills the other side from the one already set. It returns false when the position
 * cannot be resolved.
 */
public final class BarBeatCursor {
    int barNumber, turn, runningBar, step, subStep;
    long absoluteTick;
    MeterMap meter;
    TickOrder[] regions;

    public BarBeatCursor(final MeterMap meter, final TickOrder[] regions) {
        this.meter = meter;
        this.regions = regions;
    }

    /**
     * With shift, absoluteTick stays as it is and bar and turn are recomputed under the new
     * regions.
     */
    public final void setRegions(final TickOrder[] r, final boolean shift) {
        regions = r;
        if (shift)
            fromTick(false);
    }

    /**
     * This finds the region holding barNumber on turn, maps it to a running bar, then resolves the
     * cursor without wrapping. The last region has no end, so it is checked on its own.
     */
    public final boolean fromBarNumber() {
        TickOrder region = null;
        for (int i = 0; i < regions.length-1; i++) {
            int offset = barNumber - regions[i].barNumber;
            // Example: regions start at running bars 0 and 8, and the first is numbered from 0.
            // Bar 5 gives offset 5, which is below 8, so it lies in the first region.
            if (offset >= 0 && offset < (regions[i+1].runningBar - regions[i].runningBar)
                && regions[i].turn == turn)
            {
                region = regions[i];
                break;
            }
        }
        if (region==null && regions[regions.length-1].barNumber <= barNumber
            && regions[regions.length-1].turn == turn)
            region = regions[regions.length-1];

        if (region==null)
            return false;
        // This maps a region-local position to a global bar. runningBar is overwritten before the
        // meter resolves it.
        runningBar = region.runningBar + barNumber - region.barNumber;
        return meter.resolveTick(this, false);
    }

    /**
     * wrap goes to the meter unchanged. A negative running bar gives false.
     */
    public final boolean fromRunningBar(final boolean wrap) {
        if (!meter.resolveTick(this, wrap))
            return false;
        TickOrder r = regionAt(runningBar);
        if (r==null)
            return false;
        // This is the inverse of the mapping in fromBarNumber: global bar back to region-local bar.
        barNumber = r.barNumber +runningBar - r.runningBar;
        turn = r.turn;
        return true;
    }

    public final boolean fromTick(final boolean align) {
        if (!meter.resolveBar(this, align))
            return false;
        TickOrder r = regionAt(runningBar);
        barNumber = r.barNumber + runningBar - r.runningBar;
        turn = r.turn;
        return true;
    }

    /**
     * regions must be sorted by runningBar. Example: regions start at 0, 8 and 16, and the bar is
     * 10. binarySearch returns -3, so -i-2 is 1, the region that starts at 8.
     */
    private TickOrder regionAt(final int runningBar) {
        if (runningBar<0) return null;
        // The search uses each TickOrder's own ordering against an Integer bar. -i-2 picks the
        // region starting before the bar.
        int i=Arrays.binarySearch(regions, Integer.valueOf(runningBar));
        return regions[i < 0 ? -i-2 : i];
    }
}
