package lordenor;

/**
 * Per-port state that holds the description text and the 16 channel entries for one port.
 */
public final class MidiTrackInfo {
    private ByteBuilder bankText;
    private ByteBuilder programText;
    private int port;
    private int bank;
    ChannelInfo[] channels;
    ByteBuilder text;
    private int currentChannel;

    public final void describe() {
        // Ports are shown 1-based. The bank is shown only when it is set and differs from the
        // port. Example: port 0 with bank 2 gives "1 [3]".
        text.append(String.valueOf(port + 1));
        if (bank >= 0) {
            if (bank != port) {
                text.append(" [").append(String.valueOf(bank + 1)).append("]");
            }
        }
        if (bankText.length != 0) {
            text.append(" ").append(bankText);
        }
        if (programText.length != 0) {
            text.append(" (").append(programText).append(")");
        }
        ChannelInfo[] newArray = channels;
        int arrayLength = newArray.length;
        for (int i = 0; i < arrayLength; i++) {
            ChannelInfo channel;
            (channel = newArray[i]).rebuildLabel();
        }
    }

    public MidiTrackInfo(int p) {
        bankText = new ByteBuilder();
        programText = new ByteBuilder();
        text = new ByteBuilder();
        bank = -1;
        currentChannel = -1;
        port = p;
        channels = new ChannelInfo[16];
        for (int i = 0; i < 16; i++) {
            channels[i] = new ChannelInfo(p, i, this);
        }
        // Channel index 9 is explicitly left unmuted.
        channels[9].muted = false;
    }

    public final void handleMessage(byte[] buf) {
        // buf[1] is the event type, buf[2] is the data length, and the data starts at buf[3].
        switch (buf[1]) {
            case 0:
                // Two bytes, big-endian: 0x01, 0x02 gives 258.
                bank = (toUnsigned(buf[3]) << 8) + toUnsigned(buf[4]);
                return;
            case 3:
                bankText.append(buf, 3, buf[2]);
                return;
            case 4:
                // Without a channel prefix, the text belongs to the track. Otherwise it belongs to
                // that channel.
                if (currentChannel < 0) {
                    programText.append(buf, 3, buf[2]);
                    return;
                }
                channels[currentChannel].programSet.append(buf, 3, buf[2]);
                ChannelInfo.channels[currentChannel].set.add(channels[currentChannel].programSet);
                return;
            case 32:
                currentChannel = toUnsigned(buf[3]);
                // An out-of-range channel sends later text back to the track level.
                if (currentChannel >= 16) {
                    currentChannel = -1;
                }
        }
    }

    private static int toUnsigned(byte b) {
        // Maps signed bytes to 0..255: -1 becomes 255.
        if (b < 0) {
            return b + 256;
        }
        return b;
    }
}
