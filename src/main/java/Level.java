import javax.microedition.lcdui.Graphics;

/**
 * One level of the game: a map of 16x16 tiles over the void, and the ball that the player steers
 * across it from its start to the goal. A level block of o.bin holds the ball as an ActorRecord
 * (x and y its start centre in pixels, width and height its size, vx and vy its speed at the
 * start in pixels per second, ax and ay the pull of the direction keys in pixels per second per
 * second), then one byte for the columns, one for the rows, and a tile code per cell, row by row.
 */
public final class Level {
    // o.bin blocks of the background and of the tile image of chapters 0, 1 and 2, the worlds W01,
    // W02 and W03 of resourceNames
    public static final int[] chapterBackgrounds = {58, 56, 57};
    public static final int[] chapterTiles = {51, 53, 52};

    // Tile codes. A hole shows the background; any other code is the frame code - 1 of the
    // chapter's tile image.
    public static final byte HOLE = 0;
    public static final byte FLOOR = 1;
    public static final byte BURST = 2;
    public static final byte GOAL = 3;
    public static final int TILE_SIZE = 16;

    // in pixels per second
    public static final int MAX_SPEED = 96;
    public static final int VIEW_SPEED = 160;

    public int index;
    public int chapter;
    // 0 in play, 2 the intro, 4 fell, 8 burst, 16 time over, 32 goal reached
    public int status;
    // time played, in 1/1024 seconds like delta
    public int time;
    public int columns;
    public int rows;
    public byte[] map;
    public ActorRecord ball;
    // ball centre in 1/256 pixels of the map, and its speed in 1/256 pixels per second
    public int ballX;
    public int ballY;
    public int speedX;
    public int speedY;
    // top left corner of the view on the map, in pixels
    public int viewX;
    public int viewY;

    public final void init(int index) {
        this.index = index;
        // the world number of the level's name, W01..W03
        chapter = GameData.resourceNames[index].charAt(2) - '1';
        byte[] data = GameData.readResource(index);
        ball = new ActorRecord();
        int offset = ball.readFrom(data, 0);
        // Both sizes are read unsigned, so a byte of -1 means 255. The tile codes follow right
        // after them and must fill columns * rows bytes, or arraycopy throws.
        columns = data[offset++] & 0xFF;
        rows = data[offset++] & 0xFF;
        map = new byte[columns * rows];
        System.arraycopy(data, offset, map, 0, map.length);
        // This scales the start position to 1/256 pixels. For example, x 40 becomes 10240.
        ballX = ball.x << 8;
        ballY = ball.y << 8;
        speedX = ball.vx << 8;
        speedY = ball.vy << 8;
        time = 0;
        status = 2;
        // levelFinished is set to 1 only when fire is pressed on the goal dialog. A start or a
        // replay puts it back to 0.
        GameData.levelFinished = 0;
        centerView();
    }

    public final void release() {
        map = null;
        ball = null;
    }

    // the tile under a map pixel; past the map's edge there is no floor
    public final int tileAt(int x, int y) {
        // This check comes before any indexing, so negative or far coordinates never reach map and
        // count as a fall.
        if (x < 0 || y < 0 || x >= columns * TILE_SIZE || y >= rows * TILE_SIZE) {
            return HOLE;
        }
        // Row-major index. For example, x 40 and y 20 on a 10-column map give row 1, column 2,
        // index 12.
        return map[y / TILE_SIZE * columns + x / TILE_SIZE];
    }

    public final void update(int delta) {
        // While paused, the ball and the clock stand still and the direction keys move the view.
        if (FreeFallCanvas.gamePaused) {
            if (FreeFallCanvas.left) {
                // One key at a time, with left winning. With delta 42, 160 * 42 >> 10 moves the
                // view 6 pixels a frame.
                viewX -= VIEW_SPEED * delta >> 10;
            } else if (FreeFallCanvas.right) {
                viewX += VIEW_SPEED * delta >> 10;
            } else if (FreeFallCanvas.up) {
                viewY -= VIEW_SPEED * delta >> 10;
            } else if (FreeFallCanvas.down) {
                viewY += VIEW_SPEED * delta >> 10;
            }
            clampView();
            return;
        }
        // Each dialog waits for fire: the intro starts the play, the goal leaves the level, and a
        // lost ball plays the level again from its start.
        if (status != 0) {
            if (FreeFallCanvas.fire) {
                // The press is consumed so that one fire answers only one dialog and is not read
                // again on the next frame.
                FreeFallCanvas.fire = false;
                if (status == 2) {
                    status = 0;
                } else if (status == 32) {
                    GameData.levelFinished = 1;
                } else {
                    // This puts the ball back on its start, sets the clock to 0 and shows the
                    // intro again.
                    init(index);
                }
            }
            return;
        }
        // The clock runs only in play, so it stands still at the goal and behind every dialog.
        time += delta;
        speedX = steer(speedX, FreeFallCanvas.left, FreeFallCanvas.right, ball.ax, delta);
        speedY = steer(speedY, FreeFallCanvas.up, FreeFallCanvas.down, ball.ay, delta);
        // At full speed, 24576 * 42 >> 10 = 1008, about 3.9 pixels a frame. The product stays
        // within int while delta is below 87381.
        ballX += speedX * delta >> 10;
        ballY += speedY * delta >> 10;
        centerView();
        // Only the tile under the ball's centre counts, so the ball may hang half over a hole.
        int tile = tileAt(ballX >> 8, ballY >> 8);
        // In challenge mode the level's par, in seconds, is the time allowed.
        if (GameData.getGameMode() == 1 && time > GameData.parTimes[index][1] << 10) {
            status = 16;
        } else if (tile == HOLE) {
            status = 4;
            FreeFallCanvas.vibrate(status, 300);
        } else if (tile == BURST) {
            status = 8;
            FreeFallCanvas.vibrate(status, 600);
        } else if (tile == GOAL) {
            status = 32;
        }
    }

    // A held key pulls the speed along its axis; with neither key held the ball slows down at the
    // same rate.
    public static final int steer(int speed, boolean decrease, boolean increase, int pull, int delta) {
        // The step is the speed change of this frame. For example, a pull of 64 with delta 42
        // gives 16384 * 42 >> 10 = 672.
        int step = (pull << 8) * delta >> 10;
        // Decrease wins when both keys are held.
        if (decrease) {
            speed -= step;
        } else if (increase) {
            speed += step;
        } else if (speed > step) {
            speed -= step;
        } else if (speed < -step) {
            speed += step;
        } else {
            speed = 0;
        }
        if (speed > MAX_SPEED << 8) {
            speed = MAX_SPEED << 8;
        } else if (speed < -MAX_SPEED << 8) {
            speed = -MAX_SPEED << 8;
        }
        return speed;
    }

    public final void onPauseKey() {
        // This brings the view back on the ball after the keys moved it during the pause.
        centerView();
    }

    public final void centerView() {
        // For example, a ball at x 200 with a 176-pixel view gives viewX 112 before clamping.
        viewX = (ballX >> 8) - (FreeFallCanvas.A_VIEW_W >> 1);
        viewY = (ballY >> 8) - (FreeFallCanvas.A_VIEW_H >> 1);
        clampView();
    }

    // keeps the view on the map; a map narrower than the view stays at its left edge
    public final void clampView() {
        // The far edges are clamped first so that the clamp to 0 has the last word on a small map.
        if (viewX > columns * TILE_SIZE - FreeFallCanvas.A_VIEW_W) {
            viewX = columns * TILE_SIZE - FreeFallCanvas.A_VIEW_W;
        }
        if (viewY > rows * TILE_SIZE - FreeFallCanvas.A_VIEW_H) {
            viewY = rows * TILE_SIZE - FreeFallCanvas.A_VIEW_H;
        }
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
    }

    public final void paint(Graphics g) {
        // These give the screen position of the map's top left corner.
        int left = FreeFallCanvas.A_VIEW_X - viewX;
        int top = FreeFallCanvas.A_VIEW_Y - viewY;
        if (FreeFallCanvas.backgroundOff) {
            g.setColor(0);
            g.fillRect(FreeFallCanvas.A_VIEW_X, FreeFallCanvas.A_VIEW_Y, FreeFallCanvas.A_VIEW_W,
                    FreeFallCanvas.A_VIEW_H);
        } else {
            // sprites[k] holds o.bin block 51 + k. Chapter 0's background, block 58, is
            // sprites[7].
            SpriteSheet background = GameData.sprites[chapterBackgrounds[chapter] - 51];
            // The background is tiled from the view's corner and does not scroll with the map.
            for (int y = FreeFallCanvas.A_VIEW_Y; y < FreeFallCanvas.A_VIEW_Y + FreeFallCanvas.A_VIEW_H;
                    y += background.height) {
                for (int x = FreeFallCanvas.A_VIEW_X; x < FreeFallCanvas.A_VIEW_X + FreeFallCanvas.A_VIEW_W;
                        x += background.width) {
                    background.paint(g, x, y, 0, false);
                }
            }
        }
        SpriteSheet tiles = GameData.sprites[chapterTiles[chapter] - 51];
        // viewX and viewY are never negative after clampView, so the division gives the first
        // visible tile. The rows and columns limits keep the loops inside map.
        for (int row = viewY / TILE_SIZE; row < rows && row * TILE_SIZE < viewY + FreeFallCanvas.A_VIEW_H; row++) {
            for (int column = viewX / TILE_SIZE; column < columns
                    && column * TILE_SIZE < viewX + FreeFallCanvas.A_VIEW_W; column++) {
                int tile = map[row * columns + column];
                if (tile != HOLE) {
                    // Frames lie side by side along the top of the tile image: FLOOR at x 0, BURST
                    // at 16, GOAL at 32.
                    tiles.paintRegion(g, (tile - 1) * TILE_SIZE, 0, left + column * TILE_SIZE,
                            top + row * TILE_SIZE, TILE_SIZE, TILE_SIZE, 0, false);
                }
            }
        }
        // the ball is the top left frame of the sprite image
        GameData.sprites[9].paintRegion(g, 0, 0, left + (ballX >> 8) - (ball.width >> 1),
                top + (ballY >> 8) - (ball.height >> 1), ball.width, ball.height, 0, false);
        String text = FreeFallCanvas.formatTime(time);
        // The clock is centred on viewCenterX, 2 pixels below the top of the view.
        FreeFallCanvas.drawShadowedString(g, text, FreeFallCanvas.viewCenterX - g.getFont().stringWidth(text) / 2,
                FreeFallCanvas.A_VIEW_Y + 2, 255, 255, 255, true, false);
    }
}
