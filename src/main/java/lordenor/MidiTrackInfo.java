/*
 * Collects, for one track of a MIDI file, the sequence number and the track and instrument names
 * from meta events, and keeps 16 ChannelInfo entries. handleMessage takes meta-event bytes, and a
 * channel-prefix event sends later instrument names to one channel. describe then appends the
 * track's display text and has each channel rebuild its label.
 */
package lordenor;

/**
 * Per-track state that holds the description text and the 16 channel entries for one track.
 */
public final class MidiTrackInfo {
    private ByteBuilder trackName;
    private ByteBuilder instrumentName;
    private int track;
    private int sequenceNumber;
    ChannelInfo[] channels;
    ByteBuilder description;
    private int currentChannel;

    public final void describe() {
        // Tracks are shown 1-based. The sequence number is shown only when it is set and differs from
        // the track. Example: track 0 with sequence number 2 gives "1 [3]".
        description.append(String.valueOf(track + 1));
        if (sequenceNumber >= 0) {
            if (sequenceNumber != track) {
                description.append(" [").append(String.valueOf(sequenceNumber + 1)).append("]");
            }
        }
        // Names are added only when non-empty; e.g. track 0 with no sequence number, name Piano
        // and instrument Strings gives 1 Piano (Strings).
        if (trackName.length != 0) {
            description.append(" ").append(trackName);
        }
        if (instrumentName.length != 0) {
            description.append(" (").append(instrumentName).append(")");
        }
        for (ChannelInfo channel : channels) {
            channel.rebuildLabel();
        }
    }

    /**
     * The sequence number and current channel start at -1, meaning not set. Channel index 9 is
     * MIDI channel 10, the General MIDI percussion channel.
     */
    public MidiTrackInfo(int p) {
        trackName = new ByteBuilder();
        instrumentName = new ByteBuilder();
        description = new ByteBuilder();
        sequenceNumber = -1;
        currentChannel = -1;
        track = p;
        channels = new ChannelInfo[16];
        for (int i = 0; i < 16; i++) {
            channels[i] = new ChannelInfo(p, i, this);
        }
        // Channel index 9 is explicitly left untransposed.
        channels[9].transpose = false;
    }

    /**
     * buf[1] is the meta-event type: 0 sequence number, 3 track name, 4 instrument name, 32
     * channel prefix; other types are ignored. buf[2] is used as the text length, and the text
     * starts at buf[3].
     */
    public final void handleMessage(byte[] buf) {
        switch (buf[1]) {
            case 0:
                // Big-endian, e.g. bytes 1 and 2 give 256 + 2 = 258.
                sequenceNumber = (toUnsigned(buf[3]) << 8) + toUnsigned(buf[4]);
                return;
            case 3:
                trackName.append(buf, 3, buf[2]);
                return;
            case 4:
                if (currentChannel < 0) {
                    instrumentName.append(buf, 3, buf[2]);
                    return;
                }
                channels[currentChannel].instrumentName.append(buf, 3, buf[2]);
                // Each channel's instrument name is also registered in the shared per-channel
                // names of ChannelInfo.
                ChannelInfo.namesByChannel[currentChannel].names.add(channels[currentChannel].instrumentName);
                return;
            case 32:
                currentChannel = toUnsigned(buf[3]);
                // A prefix of 16 or more sends later instrument names back to the track itself.
                if (currentChannel >= 16) {
                    currentChannel = -1;
                }
        }
    }

    /**
     * Reads a byte as 0 to 255, e.g. -1 becomes 255.
     */
    private static int toUnsigned(byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }
}
