/*
 * Draws a scrolling tile map through an off-screen buffer a little larger than the view. load
 * reads the map bytes and paints the whole buffer through redraw, and setScrollPosition jumps and
 * repaints. scrollBy and the timed scrollTo/update pair move the view and, through scrollColumn
 * and scrollRow, paint only the tile column or row that comes into view, reusing the buffer as a
 * ring. paint copies the visible part of that ring to the screen in up to four pieces. The dirty
 * flag is raised while these methods change the buffer, and paint draws nothing while it is set.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class TileMap {

    /**
     * Tile sheet for layer 0; its width alone fixes tilesPerRow, which the overlay sheet is
     * indexed with too.
     */
    public Image background = null;
    private Image overlayImage = null;
    private int tileSize = 0;
    /**
     * Tile index v is read from sheet column v % tilesPerRow and sheet row v / tilesPerRow.
     */
    private int tilesPerRow = 0;
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    /**
     * Buffer size in tiles, two more than the whole tiles in the view; e.g. tileSize 16 and
     * viewWidth 176 give 13 tiles and a 208-pixel buffer.
     */
    private int viewTilesX = 0;
    private int viewTilesY = 0;
    private int bufferWidth = 0;
    private int bufferHeight = 0;
    /**
     * Map tile window held in the buffer, firstTile to lastTile inclusive.
     */
    private int firstTileX = 0;
    private int firstTileY = 0;
    /**
     * Map pixel of firstTile's top-left corner; scroll minus origin is how far the view sits into
     * the window.
     */
    private int bufferOriginX = 0;
    private int bufferOriginY = 0;
    private int lastTileX = 0;
    private int lastTileY = 0;
    private int drawWidth = 0;
    private int drawHeight = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Physical buffer slot, in tiles and pixels, holding firstTileX/Y; map column firstTileX + k
     * lives in slot (ringTileX + k) % viewTilesX, and rows likewise.
     */
    private int ringTileX = 0;
    private int ringTileY = 0;
    private int ringPixelX = 0;
    private int ringPixelY = 0;
    public int mapCols = 0;
    public int mapRows = 0;
    private int mapPixelWidth = 0;
    private int mapPixelHeight = 0;
    /**
     * Indexed [layer][row][col]; layer 1 exists only when an overlay sheet is given.
     */
    public short[][][] tileData = null;
    private int screenX = 0;
    private int screenY = 0;
    /**
     * Map pixel shown at the view's top-left corner.
     */
    public int scrollX = 0;
    public int scrollY = 0;
    private boolean scrolling = false;
    /**
     * Timed-scroll state: velocity is signed pixels per second and fraction holds thousandths of a
     * pixel not yet moved.
     */
    private int targetX = 0;
    private int targetY = 0;
    private int velocityX = 0;
    private int velocityY = 0;
    /**
     * Stamps of Midlet.moveTime used to measure the time between update calls.
     */
    private long lastTime = 0L;
    private long timeMark = 0L;
    private int fractionX = 0;
    private int fractionY = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Centring offset on an axis where the whole map fits inside the view.
     */
    public int marginX = 0;
    public int marginY = 0;
    /**
     * While true, paint draws nothing.
     */
    private boolean dirty = true;
    /**
     * False on an axis where the map fits within the view.
     */
    private boolean scrollableX = true;
    private boolean scrollableY = true;

    /**
     * Buffer size depends only on the view, so it is fixed for the object's life; with
     * createBuffer false the first load makes the buffer instead.
     */
    public TileMap(int tileSize, int screenX, int screenY, int viewWidth, int viewHeight, boolean createBuffer) {
        this.tileSize = tileSize;
        this.screenX = screenX;
        this.screenY = screenY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewTilesY = this.viewHeight / tileSize + 2;
        this.viewTilesX = this.viewWidth / tileSize + 2;
        this.bufferWidth = this.viewTilesX * tileSize;
        this.bufferHeight = this.viewTilesY * tileSize;
        if (this.buffer == null && createBuffer) {
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
            ImageRegistry.register(this.buffer);
        }
    }

    /**
     * Reads the map resource and paints the buffer; any exception is printed and swallowed,
     * leaving whatever state had been set before it.
     */
    public final void load(String fileName, Image tiles, Image overlay, int cols, int rows) {
        // All scroll, ring and centring state goes back to its start so offsets from a previous map
        // cannot carry over.
        this.marginX = this.marginY = 0;
        this.scrollableX = this.scrollableY = true;
        this.firstTileX = this.firstTileY = this.bufferOriginX = this.bufferOriginY = this.lastTileX = this.lastTileY = this.drawWidth = this.drawHeight = this.offsetX = this.offsetY = this.ringTileX = this.ringTileY = this.ringPixelX = this.ringPixelY = this.scrollX = this.scrollY = this.targetX = this.targetY = this.velocityX = this.velocityY = this.fractionX = this.fractionY = 0;
        this.scrolling = false;
        this.lastTime = this.timeMark = 0L;
        InputStream stream = null;

        try {
            this.background = tiles;
            this.overlayImage = overlay;
            this.mapCols = cols;
            this.mapRows = rows;
            this.mapPixelWidth = cols * this.tileSize;
            this.mapPixelHeight = rows * this.tileSize;
            // The overlay sheet is indexed with this same column count.
            this.tilesPerRow = tiles.getWidth() / this.tileSize;
            // E.g. viewWidth 176 and a map of 8 columns of 16 pixels give marginX (176 - 128) / 2
            // = 24, and that axis no longer scrolls.
            if (this.viewWidth >= this.mapPixelWidth) {
                this.marginX = (this.viewWidth - this.mapPixelWidth) / 2;
                this.scrollableX = false;
            }

            if (this.viewHeight >= this.mapPixelHeight) {
                this.marginY = (this.viewHeight - this.mapPixelHeight) / 2;
                this.scrollableY = false;
            }

            // A buffer skipped by the constructor or dropped by release is made here.
            if (this.buffer == null) {
                this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
                this.bufferGraphics = this.buffer.getGraphics();
                this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
                ImageRegistry.register(this.buffer);
            }

            int layerCount = this.overlayImage != null ? 2 : 1;
            this.tileData = new short[layerCount][this.mapRows][this.mapCols];
            stream = Midlet.openResource("/res/" + fileName);

            // One byte per tile, layer by layer, row by row
            for(int layer = 0; layer < layerCount; ++layer) {
                for(int row = 0; row < this.mapRows; ++row) {
                    for(int col = 0; col < mapCols; ++col) {
                        // The mask maps read's end-of-stream value of -1 to 255, the value the
                        // overlay layer treats as empty.
                        this.tileData[layer][row][col] = (short)(stream.read() & 255);
                    }
                }
            }

            // Paints the full window at scroll 0, 0 before the first frame.
            this.redraw();
        } catch (Exception e) {
            System.err.println("Error loading map: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    System.gc();
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Jumps straight to x, y, cancelling any timed scroll, and repaints the whole buffer only when
     * the tile window changes.
     */
    public final void setScrollPosition(int x, int y) {
        this.dirty = true;
        this.scrolling = false;
        boolean clampedX = false;
        boolean clampedY = false;
        this.scrollX = x;
        this.scrollY = y;
        // This bound keeps the whole buffer on the map; e.g. a 640-pixel map and a 208-pixel
        // buffer cap scrollX at 431.
        if (this.scrollX > this.mapPixelWidth - this.bufferWidth - 1) {
            this.scrollX = this.mapPixelWidth - this.bufferWidth - 1;
            clampedX = true;
        }

        // A negative result wins over the upper clamp and clears its flag, so a map narrower than
        // the buffer is shown from 0 with no extra push.
        if (this.scrollX < 0) {
            this.scrollX = 0;
            clampedX = false;
        }

        if (this.scrollY > this.mapPixelHeight - this.bufferHeight - 1) {
            this.scrollY = this.mapPixelHeight - this.bufferHeight - 1;
            clampedY = true;
        }

        if (this.scrollY < 0) {
            this.scrollY = 0;
            clampedY = false;
        }

        int newFirstTileX = this.scrollX / this.tileSize;
        int newFirstTileY = this.scrollY / this.tileSize;
        int newLastTileX = newFirstTileX + this.viewTilesX - 1;
        int newLastTileY = newFirstTileY + this.viewTilesY - 1;
        if (newFirstTileX != this.firstTileX || newFirstTileY != this.firstTileY || newLastTileX != this.lastTileX || newLastTileY != this.lastTileY) {
            this.redraw();
            // After a clamp, the view is pushed on by the buffer's spare width: 431 plus 208 - 176
            // = 32 gives 463, under scrollColumn's cap of 640 - 176 = 464, and its offset of 47
            // past origin 416 exceeds the 32-pixel slack, so one new column is painted into the
            // ring.
            if (clampedX) {
                this.dirty = true;
                this.scrollColumn(this.bufferWidth - this.viewWidth);
            }

            if (clampedY) {
                this.dirty = true;
                this.scrollRow(this.bufferHeight - this.viewHeight);
            }
        }

        this.dirty = false;
    }

    // Repaints the whole off-screen buffer from the current scroll position
    private void redraw() {
        this.dirty = true;
        // The black fill leaves the margins, and any buffer area past the map's last row or
        // column, black.
        this.bufferGraphics.setColor(0, 0, 0);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        this.firstTileX = this.scrollX / this.tileSize;
        this.firstTileY = this.scrollY / this.tileSize;
        this.lastTileX = this.firstTileX + this.viewTilesX - 1;
        this.lastTileY = this.firstTileY + this.viewTilesY - 1;
        // Near the right or bottom edge the window would run off the map, so the last tile is held
        // to the map and the rest of the buffer stays filled.
        if (this.lastTileX >= this.mapCols) {
            this.lastTileX = this.mapCols - 1;
        }

        if (this.lastTileY >= this.mapRows) {
            this.lastTileY = this.mapRows - 1;
        }

        this.bufferOriginX = this.firstTileX * this.tileSize;
        this.bufferOriginY = this.firstTileY * this.tileSize;
        // Resetting the ring puts firstTileX/Y in slot 0, the layout the loop below draws and
        // paint's single-piece path reads.
        this.ringTileX = this.ringPixelX = this.ringTileY = this.ringPixelY = 0;

        for(int col = this.firstTileX; col <= this.lastTileX; ++col) {
            for(int row = this.firstTileY; row <= this.lastTileY; ++row) {
                // The index picks a source square on the sheet: index 21 with 8 sheet columns and
                // 16-pixel tiles reads from x = 5 * 16 = 80, y = 2 * 16 = 32.
                TileRenderer.drawRegion(this.bufferGraphics, this.background, this.tileData[0][row][col] % this.tilesPerRow * this.tileSize, this.tileData[0][row][col] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + (col - this.firstTileX) * this.tileSize, this.marginY + (row - this.firstTileY) * this.tileSize, 0);
                // Overlay value 255 means no overlay tile, so the layer-0 tile shows through.
                if (this.overlayImage != null && this.tileData[1][row][col] != 255) {
                    TileRenderer.drawRegion(this.bufferGraphics, this.overlayImage, this.tileData[1][row][col] % this.tilesPerRow * this.tileSize, this.tileData[1][row][col] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + (col - this.firstTileX) * this.tileSize, this.marginY + (row - this.firstTileY) * this.tileSize, 0);
                }
            }
        }

        this.dirty = false;
    }

    // Scrolls horizontally; a newly exposed tile column is drawn into the ring buffer
    private void scrollColumn(int dx) {
        // Only the view, not the whole buffer, has to stay on the map here, so the cap is map
        // width minus view width.
        this.scrollX += dx;
        if (this.scrollX > this.mapPixelWidth - this.viewWidth) {
            this.scrollX = this.mapPixelWidth - this.viewWidth;
        } else if (this.scrollX < 0) {
            this.scrollX = 0;
        }

        // The window shifts once the view's offset from the buffer origin exceeds the spare width,
        // and at most one column moves per call; scrollBy keeps its steps within one tile.
        if (this.scrollX - this.bufferOriginX > this.bufferWidth - this.viewWidth && dx > 0) {
            ++this.firstTileX;
            this.bufferOriginX = this.firstTileX * this.tileSize;
            ++this.lastTileX;

            for(int row = this.firstTileY; row <= this.lastTileY; ++row) {
                // The new right column lands in the slot the dropped left column held, ringPixelX,
                // and each row goes to its wrapped slot (row - firstTileY + ringTileY) %
                // viewTilesY so it lines up with rows placed by scrollRow.
                TileRenderer.drawRegion(this.bufferGraphics, this.background, this.tileData[0][row][this.lastTileX] % this.tilesPerRow * this.tileSize, this.tileData[0][row][this.lastTileX] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + this.ringPixelX, this.marginY + ((row - this.firstTileY + this.ringTileY) % this.viewTilesY) * this.tileSize, 0);
                if (this.overlayImage != null && this.tileData[1][row][this.lastTileX] != 255) {
                    TileRenderer.drawRegion(this.bufferGraphics, this.overlayImage, this.tileData[1][row][this.lastTileX] % this.tilesPerRow * this.tileSize, this.tileData[1][row][this.lastTileX] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + this.ringPixelX, this.marginY + ((row - this.firstTileY + this.ringTileY) % this.viewTilesY) * this.tileSize, 0);
                }
            }

            // Advancing the ring keeps firstTileX in slot ringTileX; with 13 slots, slot 12 wraps
            // to 0.
            this.ringTileX = this.ringTileX < this.viewTilesX - 1 ? this.ringTileX + 1 : 0;
            this.ringPixelX = this.ringTileX * this.tileSize;
        } else if (this.scrollX < this.bufferOriginX && dx < 0) {
            --this.firstTileX;
            this.bufferOriginX = this.firstTileX * this.tileSize;
            --this.lastTileX;
            // Moving left, the ring steps back before drawing, so the new first column overwrites
            // the slot the old last column held.
            this.ringTileX = this.ringTileX > 0 ? this.ringTileX - 1 : this.viewTilesX - 1;
            this.ringPixelX = this.ringTileX * this.tileSize;

            for(int row = this.firstTileY; row <= this.lastTileY; ++row) {
                TileRenderer.drawRegion(this.bufferGraphics, this.background, this.tileData[0][row][this.firstTileX] % this.tilesPerRow * this.tileSize, this.tileData[0][row][this.firstTileX] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + this.ringPixelX, this.marginY + ((row - this.firstTileY + this.ringTileY) % this.viewTilesY) * this.tileSize, 0);
                if (this.overlayImage != null && this.tileData[1][row][this.firstTileX] != 255) {
                    TileRenderer.drawRegion(this.bufferGraphics, this.overlayImage, this.tileData[1][row][this.firstTileX] % this.tilesPerRow * this.tileSize, this.tileData[1][row][this.firstTileX] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + this.ringPixelX, this.marginY + ((row - this.firstTileY + this.ringTileY) % this.viewTilesY) * this.tileSize, 0);
                }
            }
        }

    }

    // Scrolls vertically; a newly exposed tile row is drawn into the ring buffer
    private void scrollRow(int dy) {
        // Mirrors scrollColumn on rows and the Y ring; the cap stops 16 pixels short of map height
        // minus view height, the same bound scrollTo uses.
        this.scrollY += dy;
        if (this.scrollY > this.mapPixelHeight - this.viewHeight - 16) {
            this.scrollY = this.mapPixelHeight - this.viewHeight - 16;
        } else if (this.scrollY < 0) {
            this.scrollY = 0;
        }

        if (this.scrollY - this.bufferOriginY > this.bufferHeight - this.viewHeight && dy > 0) {
            ++this.firstTileY;
            this.bufferOriginY = this.firstTileY * this.tileSize;
            ++this.lastTileY;

            for(int col = this.firstTileX; col <= this.lastTileX; ++col) {
                TileRenderer.drawRegion(this.bufferGraphics, this.background, this.tileData[0][this.lastTileY][col] % this.tilesPerRow * this.tileSize, this.tileData[0][this.lastTileY][col] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + ((col - this.firstTileX + this.ringTileX) % this.viewTilesX) * this.tileSize, this.marginY + this.ringPixelY, 0);
                if (this.overlayImage != null && this.tileData[1][this.lastTileY][col] != 255) {
                    TileRenderer.drawRegion(this.bufferGraphics, this.overlayImage, this.tileData[1][this.lastTileY][col] % this.tilesPerRow * this.tileSize, this.tileData[1][this.lastTileY][col] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + ((col - this.firstTileX + this.ringTileX) % this.viewTilesX) * this.tileSize, this.marginY + this.ringPixelY, 0);
                }
            }

            this.ringTileY = this.ringTileY < this.viewTilesY - 1 ? this.ringTileY + 1 : 0;
            this.ringPixelY = this.ringTileY * this.tileSize;
        } else if (this.scrollY < this.bufferOriginY && dy < 0) {
            --this.firstTileY;
            this.bufferOriginY = this.firstTileY * this.tileSize;
            --this.lastTileY;
            this.ringTileY = this.ringTileY > 0 ? this.ringTileY - 1 : this.viewTilesY - 1;
            this.ringPixelY = this.ringTileY * this.tileSize;

            for(int col = this.firstTileX; col <= this.lastTileX; ++col) {
                TileRenderer.drawRegion(this.bufferGraphics, this.background, this.tileData[0][this.firstTileY][col] % this.tilesPerRow * this.tileSize, this.tileData[0][this.firstTileY][col] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + ((col - this.firstTileX + this.ringTileX) % this.viewTilesX) * this.tileSize, this.marginY + this.ringPixelY, 0);
                if (this.overlayImage != null && this.tileData[1][this.firstTileY][col] != 255) {
                    TileRenderer.drawRegion(this.bufferGraphics, this.overlayImage, this.tileData[1][this.firstTileY][col] % this.tilesPerRow * this.tileSize, this.tileData[1][this.firstTileY][col] / this.tilesPerRow * this.tileSize, this.tileSize, this.tileSize, 0, this.marginX + ((col - this.firstTileX + this.ringTileX) % this.viewTilesX) * this.tileSize, this.marginY + this.ringPixelY, 0);
                }
            }
        }

    }

    // Moves the view by at most one tile in each direction
    public final void scrollBy(int dx, int dy) {
        // Cancels any timed scroll started by scrollTo.
        this.dirty = true;
        this.scrolling = false;
        // Capping to one tile keeps each step within what scrollColumn and scrollRow can repaint
        // with a single new column or row.
        if (dx > this.tileSize) {
            dx = this.tileSize;
        } else if (dx < -this.tileSize) {
            dx = -this.tileSize;
        }

        if (dy > this.tileSize) {
            dy = this.tileSize;
        } else if (dy < -this.tileSize) {
            dy = -this.tileSize;
        }

        // An axis whose map fits the view stays centred on its margin and never scrolls.
        if (this.scrollableX) {
            this.scrollColumn(dx);
        }

        if (this.scrollableY) {
            this.scrollRow(dy);
        }

        this.dirty = false;
    }

    // Starts a smooth scroll to x, y at speed pixels a second, which update carries out. The
    // target is held within the limits that scrollColumn and scrollRow keep, and an axis that
    // cannot scroll stays where it is, so the view always arrives.
    public final void scrollTo(int x, int y, int speed) {
        this.targetX = this.scrollableX ? Math.max(0, Math.min(x, this.mapPixelWidth - this.viewWidth)) : this.scrollX;
        this.targetY = this.scrollableY ? Math.max(0, Math.min(y, this.mapPixelHeight - this.viewHeight - 16)) : this.scrollY;
        // When already at the target the sign does not matter: update's overshoot test sees zero
        // distance and stops that axis.
        this.velocityX = this.targetX > this.scrollX ? speed : -speed;
        this.velocityY = this.targetY > this.scrollY ? speed : -speed;
        // Zeroed stamps make the first update restart timing rather than count time from an
        // earlier run.
        this.fractionX = this.fractionY = 0;
        this.lastTime = this.timeMark = 0L;
        this.scrolling = true;
    }

    /**
     * Meant to be called once a frame; advances a scrollTo run by the time since the last call and
     * ends the run when both axes reach their targets.
     */
    public final void update() {
        if (this.scrolling) {
            this.dirty = true;
            // scrollTo zeroes timeMark, so once moveTime is past 1000 the first call here resets
            // it, and a zero lastTime is set to it so that call's elapsed time is zero.
            if (Midlet.moveTime - this.timeMark > 1000L) {
                this.timeMark = Midlet.moveTime;
                if (this.lastTime == 0L) {
                    this.lastTime = this.timeMark;
                }
            }

            long elapsed = Midlet.moveTime - this.lastTime;
            this.lastTime = Midlet.moveTime;
            // Velocities are in pixels per second; fractions keep the sub-pixel remainder
            this.fractionX = (int)(this.fractionX + this.velocityX * elapsed);
            // E.g. at 120 pixels a second and 30 ms elapsed, fractionX goes from 0 to 3600, stepX
            // is 3 and 600 stays for the next frame.
            int stepX = this.fractionX / 1000;
            // A product of zero or less means this step would reach or carry the view past the
            // target, so the step is cut to the remaining distance and the velocity on that axis
            // stops.
            if ((this.targetX - this.scrollX) * (this.targetX - this.scrollX - stepX) <= 0) {
                stepX = this.targetX - this.scrollX;
                this.velocityX = 0;
            }

            // The remainder is trimmed only when a step is taken, so short frames build up until
            // they make a whole pixel: 600 plus another 3600 gives a step of 4 with 200 left.
            if (this.scrollableX && stepX != 0) {
                this.scrollColumn(stepX);
                this.fractionX %= 1000;
            }

            if (elapsed != 0L) {
                this.fractionY = (int)(this.fractionY + this.velocityY * elapsed);
            }

            // Same overshoot rule on Y: target 100 from 95 with stepY 6 gives 5 × -1 < 0, so the
            // step becomes 5 and velocityY drops to 0.
            int stepY = this.fractionY / 1000;
            if ((this.targetY - this.scrollY) * (this.targetY - this.scrollY - stepY) <= 0) {
                stepY = this.targetY - this.scrollY;
                this.velocityY = 0;
            }

            if (this.scrollableY && stepY != 0) {
                this.scrollRow(stepY);
                this.fractionY %= 1000;
            }

            // The run ends only when both coordinates equal their targets exactly, which the
            // clamped targets from scrollTo allow.
            if (this.targetX == this.scrollX && this.targetY == this.scrollY) {
                this.scrolling = false;
            }

            this.dirty = false;
        }

    }

    /**
     * Drops the buffer, its graphics and the map data; load must run again before scrolling or
     * painting, and it makes a fresh buffer because it finds buffer null.
     */
    public final void release() {
        this.buffer = null;
        this.bufferGraphics = null;
        this.tileData = null;
        this.background = null;
        System.gc();
        Thread.yield();
    }

    /**
     * Moving both stamps forward by delta shortens the next elapsed time by delta, so that span is
     * not turned into scroll distance.
     */
    public final void advanceTime(long delta) {
        this.lastTime += delta;
        this.timeMark += delta;
    }

    /**
     * Copies the view-sized part of the buffer to screenX, screenY, skipping the frame while dirty
     * is set.
     */
    public final void paint(Graphics graphics) {
        if (!this.dirty) {
            // offset is how far the view sits into the logical window; ringPixel plus offset is
            // where that point lies in the physical buffer.
            this.offsetX = this.scrollX - this.bufferOriginX;
            this.offsetY = this.scrollY - this.bufferOriginY;
            // If the view would cross the buffer's right edge, drawWidth is the part before the
            // edge and the rest wraps to buffer x 0; bufferWidth 208, ringPixelX 48, offsetX 10
            // and viewWidth 176 give 234, so drawWidth is 150 and 26 pixels come from the left.
            if (this.ringPixelX + this.offsetX + this.viewWidth < this.bufferWidth) {
                this.drawWidth = this.viewWidth;
            } else {
                this.drawWidth = this.bufferWidth - this.ringPixelX - this.offsetX;
            }

            if (this.ringPixelY + this.offsetY + this.viewHeight < this.bufferHeight) {
                this.drawHeight = this.viewHeight;
            } else {
                this.drawHeight = this.bufferHeight - this.ringPixelY - this.offsetY;
            }

            // A wrapped ring buffer is drawn in up to four pieces
            if (this.ringTileX != 0 || this.ringTileY != 0) {
                // Main piece, from the ring position up to the buffer edges, at the view's
                // top-left.
                if (this.drawWidth > 0 && this.drawHeight > 0) {
                    TileRenderer.drawRegion(graphics, this.buffer, this.ringPixelX + this.offsetX, this.ringPixelY + this.offsetY, this.drawWidth, this.drawHeight, 0, this.screenX, this.screenY, 0);
                }

                // Right piece, wrapped round to buffer x 0.
                if (this.drawHeight > 0 && this.drawWidth < this.viewWidth) {
                    TileRenderer.drawRegion(graphics, this.buffer, 0, this.ringPixelY + this.offsetY, this.viewWidth - this.drawWidth, this.drawHeight, 0, this.screenX + this.drawWidth, this.screenY, 0);
                }

                // Bottom piece, wrapped round to buffer y 0.
                if (this.drawWidth > 0 && this.drawHeight < this.viewHeight) {
                    TileRenderer.drawRegion(graphics, this.buffer, this.ringPixelX + this.offsetX, 0, this.drawWidth, this.viewHeight - this.drawHeight, 0, this.screenX, this.screenY + this.drawHeight, 0);
                }

                // Corner piece, wrapped on both axes from the buffer's origin.
                if (this.drawHeight < this.viewHeight && this.drawWidth < this.viewWidth) {
                    TileRenderer.drawRegion(graphics, this.buffer, 0, 0, this.viewWidth - this.drawWidth, this.viewHeight - this.drawHeight, 0, this.screenX + this.drawWidth, this.screenY + this.drawHeight, 0);
                }
            } else {
                // With the ring at slot 0 on both axes, physical and logical positions agree, so
                // one copy at the offset covers the view.
                TileRenderer.drawRegion(graphics, this.buffer, this.scrollX - this.bufferOriginX, this.scrollY - this.bufferOriginY, this.viewWidth, this.viewHeight, 0, this.screenX, this.screenY, 0);
            }

        }
    }
}
