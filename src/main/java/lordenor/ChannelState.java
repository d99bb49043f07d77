/*
 * Per-channel record of the selected RPN or NRPN parameter, split into 7-bit halves.
 */
package lordenor;

final class ChannelState
{
    boolean active;
    boolean rpn;
    int paramMsb, paramLsb;

    ChannelState()
    {
    }
}
