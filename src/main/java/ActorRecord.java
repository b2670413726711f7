/**
 * Holds the state of one actor as plain public fields and fills them from a packed binary record
 * through readFrom. Fields are decoded in a fixed stream order that differs from their declaration
 * order, and readFrom returns the offset just past the record so calls can be chained over
 * consecutive records.
 */
public final class ActorRecord {
    public short x;
    public short y;
    public short width;
    public short height;
    public short originX;
    public short vx;
    public short vy;
    public short ax;
    public short ay;
    public short hitWidth;
    public short hitHeight;
    public byte state;
    public byte frame;
    public byte facing;
    public byte hp;
    public byte cooldown;
    public byte mass;
    public byte team;
    public byte jumps;
    public byte energy;
    public byte armor;
    public byte ammo;
    public byte rank;
    public byte stun;
    public byte burn;
    public byte freeze;
    public byte shield;

    /**
     * The fields are little-endian shorts followed by single bytes. Two 2-byte words at the start
     * and one after originX are skipped, so a record takes 44 bytes.
     */
    public final int readFrom(byte[] data, int offset) {
        offset += 2;
        offset += 2;
        // Each short is little-endian: the low byte is masked with 0xFF so its sign bit does not
        // spread, while the cast keeps the sign of the high byte, so bytes FE FF give -2.
        this.x = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.y = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.width = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.height = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.originX = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        offset += 2;
        // In the stream each velocity is followed by its acceleration, so the order is vx, ax, vy,
        // ay.
        this.vx = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.ax = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.vy = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.ay = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.hitWidth = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        this.hitHeight = (short)(data[offset] & 0xFF | data[offset + 1] << 8);
        offset += 2;
        // Single bytes are stored raw, so a stored value above 127 reads back negative.
        this.state = data[offset++];
        this.frame = data[offset++];
        this.facing = data[offset++];
        this.hp = data[offset++];
        this.mass = data[offset++];
        this.team = data[offset++];
        this.armor = data[offset++];
        this.ammo = data[offset++];
        this.rank = data[offset++];
        this.stun = data[offset++];
        this.burn = data[offset++];
        this.freeze = data[offset++];
        this.shield = data[offset++];
        // cooldown, jumps and energy come last in the stream even though they are declared
        // earlier.
        this.cooldown = data[offset++];
        this.jumps = data[offset++];
        this.energy = data[offset++];
        // The result is the input offset plus 44, which is where any next record starts.
        return offset;
    }
}
