/**
 * Fills a layout entry from a 28-byte packed record: five little-endian shorts (left, top, right,
 * bottom, flags), then seventeen single bytes, then one skipped byte. readFrom returns the offset
 * just past the record. It does not set tileX, tileY, tileWidth, tileHeight or columns.
 */
public final class LayoutRecord {
    public short tileX;
    public short tileY;
    public short tileWidth;
    public short flags;
    public short tileHeight;
    public short columns;
    public short left;
    public short top;
    public short right;
    public short bottom;
    public byte kindId;
    public byte frame;
    public byte count;
    public byte delay;
    public byte red;
    public byte green;
    public byte blue;
    public byte alphaId;
    public byte mode;
    public byte loop;
    public byte sound;
    public byte volume;
    public short speedX;
    public short speedY;
    public short hitLeft;
    public short hitTop;
    public short hitRight;

    public final int readFrom(byte[] buffer, int offset) {
        // The low byte is masked with 0xFF and the high byte is shifted into place, and the cast
        // keeps the high byte's sign, so FF 7F gives 32767 and 00 80 gives -32768.
        this.left = (short)(buffer[offset] & 0xFF | buffer[offset + 1] << 8);
        offset += 2;
        this.top = (short)(buffer[offset] & 0xFF | buffer[offset + 1] << 8);
        offset += 2;
        this.right = (short)(buffer[offset] & 0xFF | buffer[offset + 1] << 8);
        offset += 2;
        this.bottom = (short)(buffer[offset] & 0xFF | buffer[offset + 1] << 8);
        offset += 2;
        this.flags = (short)(buffer[offset] & 0xFF | buffer[offset + 1] << 8);
        offset += 2;
        this.kindId = buffer[offset++];
        // speedX through hitRight are shorts filled from one signed byte each, so after this call
        // they hold only -128 to 127.
        this.speedX = buffer[offset++];
        this.speedY = buffer[offset++];
        this.hitLeft = buffer[offset++];
        this.hitTop = buffer[offset++];
        this.hitRight = buffer[offset++];
        this.frame = buffer[offset++];
        this.count = buffer[offset++];
        this.delay = buffer[offset++];
        this.red = buffer[offset++];
        this.green = buffer[offset++];
        this.blue = buffer[offset++];
        this.alphaId = buffer[offset++];
        // In the stream, sound and volume come before mode and loop, unlike the declaration order.
        this.sound = buffer[offset++];
        this.volume = buffer[offset++];
        this.mode = buffer[offset++];
        this.loop = buffer[offset++];
        // The pre-increment skips one trailing byte, so a read at offset 0 returns 28.
        return ++offset;
    }
}
