/*
 * Pairs a MIDI message with an order number; the shared byOrder comparator sorts such pairs by
 * ascending order.
 */
package lordenor;

import java.util.Comparator;

import javax.sound.midi.MidiMessage;

final class OrderedMessage {
    MidiMessage message;
    int order;
    static Comparator byOrder;

    static {
        byOrder = new OrderedMessageComparator();
    }

    public OrderedMessage(final MidiMessage amessage, final int aorder) {
        message = amessage;
        order = aorder;
    }
}
