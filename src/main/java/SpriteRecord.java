/**
 * Fills a sprite entry from a 14-byte packed record of thirteen signed bytes plus one skipped
 * byte, returning the offset just past it. Only the byte fields read below are set; spriteId,
 * group, mask, reserved, originX, originY and spriteSize keep their previous values.
 */
public final class SpriteRecord {
    public short spriteId;
    public byte kind;
    public byte speed;
    public byte direction;
    public byte state;
    public byte lives;
    public byte timer;
    public byte alpha;
    public byte flip;
    public byte animation;
    public byte priority;
    public byte layer;
    public byte group;
    public byte variant;
    public byte tint;
    public byte mask;
    public byte reserved;
    public short originX;
    public short originY;
    public short spriteSize;

    public final int readFrom(byte[] buffer, int offset) {
        this.kind = buffer[offset++];
        this.speed = buffer[offset++];
        // In the stream, state comes before direction.
        this.state = buffer[offset++];
        this.direction = buffer[offset++];
        this.lives = buffer[offset++];
        this.timer = buffer[offset++];
        this.alpha = buffer[offset++];
        this.flip = buffer[offset++];
        this.animation = buffer[offset++];
        this.priority = buffer[offset++];
        this.layer = buffer[offset++];
        this.variant = buffer[offset++];
        this.tint = buffer[offset++];
        // one unused byte follows the record
        offset++;
        return offset;
    }
}
