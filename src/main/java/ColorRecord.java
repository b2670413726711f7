/**
 * Copies five consecutive signed bytes into red, green, blue, alphaValue and brightness and
 * returns the offset just past them, so records can be read back to back.
 */
public final class ColorRecord {
    public byte red;
    public byte green;
    public byte blue;
    public byte alphaValue;
    public byte brightness;

    public final int readFrom(byte[] buffer, int offset) {
        this.red = buffer[offset++];
        this.green = buffer[offset++];
        this.blue = buffer[offset++];
        this.alphaValue = buffer[offset++];
        this.brightness = buffer[offset++];
        return offset;
    }
}
