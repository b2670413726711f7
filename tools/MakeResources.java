import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: o.bin (the 50 levels, the menu music and
 * the 12 images, each block an int length then its bytes, in GameData.resourceNames order) and the
 * splash and soft key images. The images are blank placeholders, a flat colour for each frame.
 * Run from the project's root: java tools/MakeResources.java
 */
public class MakeResources {
    static final File OUT = new File("src/main/resources");

    /**
     * The map of every level, a character a 16x16 tile: S the ball's start (on floor), # floor,
     * X a tile that bursts the ball, G the goal, a space a hole. Level n gets n % 6 more rows of
     * the corridor marked with >.
     */
    static final String[] MAP = {
        "              ",
        " #####        ",
        " ##S##        ",
        " #####        ",
        " ##X##        ",
        " #####        ",
        " ## ##        ",
        " #####        ",
        " ##########   ",
        " ##########   ",
        " ##########   ",
        "       ####   ",
        ">      ####   ",
        "       #X##   ",
        "       ####   ",
        "       ##G#   ",
        "              ",
    };

    public static void main(String[] args) throws IOException {
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bin);
        for (int i = 0; i < 50; i++) {
            block(out, level(i));
        }
        block(out, theme());
        int[] floors = {0x9a6b3c, 0x3c7ab4, 0x5a9a4a};
        int[] backs = {0x141440, 0x143220, 0x321432};
        // Monde1, Monde3, Monde2: floor, bursting tile and goal frames of worlds 1, 3 and 2
        for (int world : new int[] {0, 2, 1}) {
            block(out, png(cells(48, 16, 16, 16, floors[world], 0xdc2828, 0xf0dc28)));
        }
        // Intro, the title
        block(out, png(cells(150, 100, 150, 100, 0x285aa0)));
        // Lang_flags: en fr it de es pt, 30x20 each, three a row
        block(out, png(cells(90, 40, 30, 20, 0xc81e1e, 0x1e3cc8, 0x1ea03c, 0xe6c81e, 0xe6781e, 0x1ea0a0)));
        // Fond2, Fond3, Fond1: backgrounds of worlds 2, 3 and 1
        for (int world : new int[] {1, 2, 0}) {
            block(out, png(cells(32, 32, 32, 32, backs[world])));
        }
        // Menu, the tiled menu background
        block(out, png(cells(32, 32, 32, 32, 0x3c285a)));
        // Sprite01: 32 cells of 16x8, four a row, each its own colour; the ball is its top left 16x16
        int[] hues = new int[32];
        for (int i = 0; i < 32; i++) {
            hues[i] = Color.HSBtoRGB(i / 32f, 0.8f, 0.95f);
        }
        BufferedImage sprite = cells(64, 64, 16, 8, hues);
        fill(sprite, 0, 0, 16, 16, 0xf0f0f0);
        block(out, png(sprite));
        // HBack: the dialog frame, a light box with a dark edge
        BufferedImage frame = cells(24, 24, 24, 24, 0x5a3c1e);
        fill(frame, 2, 2, 20, 20, 0xdcdcc8);
        block(out, png(frame));
        // Ergo: level select arrows, 12x10 at x 0 and x 22
        BufferedImage arrows = new BufferedImage(34, 10, BufferedImage.TYPE_INT_ARGB);
        fill(arrows, 0, 0, 12, 10, 0xff8c00);
        fill(arrows, 22, 0, 12, 10, 0x00c8ff);
        block(out, png(arrows));
        write("o.bin", bin.toByteArray());
        // soft key icons: OK, back, pause
        write("SoftKeys.png", png(cells(48, 12, 16, 12, 0x28b428, 0xc82828, 0x2850c8)));
        write("Alten8.png", png(cells(120, 60, 120, 60, 0xc8c8c8)));
        write("Core.png", png(cells(120, 60, 120, 60, 0xf0c850)));
    }

    static byte[] level(int index) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (String row : MAP) {
            if (row.startsWith(">")) {
                row = MAP[11];
                for (int i = 0; i < index % 6; i++) {
                    rows.append(row);
                }
            }
            rows.append(row);
        }
        int columns = MAP[0].length();
        int start = rows.indexOf("S");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // the ball, an ActorRecord: little-endian shorts at the offsets its readFrom takes
        byte[] ball = new byte[44];
        le(ball, 4, start % columns * 16 + 8);
        le(ball, 6, start / columns * 16 + 8);
        le(ball, 8, 12);
        le(ball, 10, 12);
        le(ball, 18, 192);
        le(ball, 22, 192);
        data.write(ball);
        data.write(columns);
        data.write(rows.length() / columns);
        for (int i = 0; i < rows.length(); i++) {
            data.write(" #XG".indexOf(rows.charAt(i) == 'S' ? '#' : rows.charAt(i)));
        }
        return data.toByteArray();
    }

    static void le(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
    }

    // the menu music: a type string's length, the type, then a short MIDI tune
    static byte[] theme() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int[] notes = {60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65};
        for (int note : notes) {
            track.write(new byte[] {0, (byte) 0x90, (byte) note, 100, 0x60, (byte) 0x80, (byte) note, 0});
        }
        track.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        String type = "audio/midi";
        out.writeByte(type.length());
        out.writeBytes(type);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        track.writeTo(out);
        return data.toByteArray();
    }

    // an image of cells of the given size, row by row, each filled with the next colour
    static BufferedImage cells(int width, int height, int cellWidth, int cellHeight, int... colours) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int perRow = width / cellWidth;
        for (int i = 0; i < colours.length; i++) {
            fill(image, i % perRow * cellWidth, i / perRow * cellHeight, cellWidth, cellHeight, colours[i]);
        }
        return image;
    }

    static void fill(BufferedImage image, int x, int y, int width, int height, int colour) {
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                image.setRGB(i, j, 0xff000000 | colour);
            }
        }
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ImageIO.write(image, "png", data);
        return data.toByteArray();
    }

    static void block(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    static void write(String name, byte[] data) throws IOException {
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            out.write(data);
        }
    }
}
