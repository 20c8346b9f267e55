/*
 * Holds one outgoing frame with flags saying whether it waits for an acknowledgement and whether
 * it may skip the busy check. Equality is decided by bytes 8 and 9 and the last two bytes of each
 * frame.
 */
package com.drariro.api.ble;

final class Packet {

    /**
     * Kept by reference, not copied, so later changes to the caller's array change this packet.
     */
    protected byte[] data;
    protected boolean expectAck;
    protected boolean bypassBusy;

    public Packet(SportChannel session, byte[] value, boolean bypassBusy, boolean expectAck) {
        this.data = value;
        this.expectAck = expectAck;
        this.bypassBusy = bypassBusy;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj instanceof Packet) {
            byte[] messageData = ((Packet) obj).data;
            // Indices 8 and 9 of both arrays are read, so each frame must hold at least 10 bytes.
            if (messageData[8] == data[8] && messageData[9] == data[9] && messageData[8] == 0x04 && messageData[9] == 0x00) {
                // both are command 0x04 0x00: always equal
            } else if (messageData[messageData.length - 2] == data[data.length - 2] && messageData[messageData.length - 1] == data[data.length - 1]) {
                // same trailing CRC bytes, except for command 0x08 0x00
                if ((data[8] & 0xff) == 0x08 && (data[9] & 0xff) == 0) {
                    result = false;
                }
            } else {

                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }
}
