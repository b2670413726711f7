/**
 * Copies five consecutive signed bytes into its fields in declaration order and returns the offset
 * five bytes further on, ready for the next read.
 */
public final class FiveByteRecord {
    public byte first;
    public byte second;
    public byte third;
    public byte fourth;
    public byte fifth;

    public final int readFrom(byte[] buffer, int offset) {
        this.first = buffer[offset++];
        this.second = buffer[offset++];
        this.third = buffer[offset++];
        this.fourth = buffer[offset++];
        this.fifth = buffer[offset++];
        return offset;
    }
}
