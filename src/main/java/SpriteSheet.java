/*
 * Decodes encoded image bytes into a sprite sheet held either as an Image or, in keepPixels mode,
 * as an ARGB pixel array, and draws whole sheets or frame regions from it. In pixel mode,
 * paintRegion draws alpha frames straight from the array with drawRGB, and draws other frames from
 * an opaque Image built from the array on first use and reused after that. release drops both the
 * array and the Image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public int[] pixels;
    public Image image;
    public short width;
    public short height;

    /**
     * A pixel buffer is allocated only in keepPixels mode. Otherwise the class relies on image,
     * so pixels is cleared.
     */
    public final void setSize(int width, int height, boolean keepPixels) {
        this.width = (short)width;
        this.height = (short)height;
        if (keepPixels) {
            this.pixels = new int[this.width * this.height];
        } else {
            this.pixels = null;
        }
    }

    public SpriteSheet(byte[] bytes, boolean keepPixels) {
        Image original = Image.createImage(bytes, 0, bytes.length);
        this.setSize(original.getWidth(), original.getHeight(), keepPixels);
        if (keepPixels) {
            // A copy of the ARGB pixels is kept so that frames can be drawn with drawRGB and
            // alpha blending.
            original.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        } else {
            this.pixels = null;
            this.image = original;
        }
    }

    public final void release() {
        this.pixels = null;
        this.image = null;
    }

    public final void paintRegion(Graphics g, int srcX, int srcY, int destX, int destY, int frameWidth, int frameHeight, int transform, boolean alpha) {
        if (this.pixels != null) {
            if (alpha) {
                // srcX + srcY*width is the frame's top-left pixel in the row-major array and width
                // is the row stride, so on a 64-wide sheet a frame at 16,8 starts at index 528.
                // drawRGB takes no transform, so transform is not applied here.
                g.drawRGB(this.pixels, srcX + srcY * this.width, this.width, destX, destY, frameWidth, frameHeight, true);
            } else {
                if (this.image == null) {
                    // The Image is built once with alpha processing off, so only the drawRGB path
                    // above keeps transparency.
                    this.image = Image.createRGBImage(this.pixels, this.width, this.height, false);
                }
                g.drawRegion(this.image, srcX, srcY, frameWidth, frameHeight, transform, destX, destY, 0);
            }
        } else {
            g.drawRegion(this.image, srcX, srcY, frameWidth, frameHeight, transform, destX, destY, 0);
        }
    }

    public final void paint(Graphics g, int destX, int destY, int transform, boolean alpha) {
        // Draws the full sheet as one region from its top-left corner.
        this.paintRegion(g, 0, 0, destX, destY, this.width, this.height, transform, alpha);
    }

    /**
     * Draws a region of any Image with anchor 0, which MIDP treats as top-left.
     */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int destX, int destY, int frameWidth, int frameHeight, int transform) {
        g.drawRegion(image, srcX, srcY, frameWidth, frameHeight, transform, destX, destY, 0);
    }
}
