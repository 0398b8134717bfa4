/*
 * Steps through a sequence of frames whose lengths come from Engine.sequenceLengths, and draws,
 * measures or searches the tiles of the current frame. startSequence must run before advance,
 * render, measureBounds or findAt, because it loads frameLengths and rewinds the position. advance
 * moves an accumulator forward or backward and walks frameIndex across frame edges. drawSequence
 * reads the frame's parts and cells from the Engine tables, remaps each cell through the group
 * chosen by groupSlot, and applies the flip and swap flags and the offset. Measuring and searching
 * write to the static bounds, hitX and hitY, so every player shares one result at a time.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence from the Engine tables: tableSet picks the table set, and groupSlot picks the
 * remap group used in drawSequence.
 */
public final class AnimationPlayer {
    /**
     * Set only while render runs, so drawSequence can draw without the Graphics being passed down;
     * it is cleared again afterwards.
     */
    static Graphics graphics;
    /**
     * Filled by measureBounds as minimum x, minimum y, maximum x, maximum y, width, height.
     */
    public static int[] bounds = new int[6];
    /**
     * Search state for findAt: the tile group wanted, which match to stop at, and how many matches
     * have been seen so far.
     */
    private static int searchGroup;
    private static int searchIndex;
    private static int searchCount;
    /**
     * Position of the tile found by findAt; stays 0 when nothing matches.
     */
    public static int hitX;
    public static int hitY;
    int tableSet;
    int groupSlot;
    int sequence;
    /**
     * In drawSequence, bit 0x2 mirrors x, bit 0x1 mirrors y and bit 0x4 swaps the axes.
     */
    private int flags;
    int offsetX;
    int offsetY;
    /**
     * When bit 0x10 is set, Engine.hookTile sees each tile first, and a true return skips the
     * default handling. It starts at 0, and findAt clears it while searching.
     */
    private int drawMode;
    int[] frameLengths;
    private boolean looping;
    private int direction;
    /**
     * accum is the playhead. prevPos and pos bound the current frame, and pos is the edge the
     * playhead crosses next in the current direction.
     */
    private int accum;
    private int prevPos;
    private int pos;
    private int frameCount;
    private int frameIndex;
    private int totalLength;
    /**
     * One scratch triple of tile id, x offset and y offset, reused for every cell and shared by
     * all players.
     */
    private static short[][] tmpTriple = new short[1][3];

    public AnimationPlayer() {
        this(0, 0);
    }

    private AnimationPlayer(int x, int y) {
        setTables(0, 0);
    }

    public final void setTables(int set, int slot) {
        tableSet = set;
        groupSlot = slot;
    }

    public final void setGroupSlot(int slot) {
        groupSlot = slot;
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final void resetMode() {
        drawMode = 16;
    }

    /**
     * The argument is used as the sequence number; the current looping and flags are kept.
     */
    public final void start(int option) {
        startSequence(option, looping, flags);
    }

    public final void playSequence(int sequence, boolean looping) {
        startSequence(sequence, looping, flags);
    }

    /**
     * Sums frameLengths into totalLength (lengths 3, 5, 2 give 10), then rewinds to the first
     * frame going forward.
     */
    public final void startSequence(int sequence, boolean looping, int flags) {
        this.sequence = sequence;
        frameLengths = Engine.sequenceLengths[tableSet][this.sequence];
        frameCount = frameLengths.length;
        totalLength = 0;
        for (int i = 0; i < frameCount; i++) {
            totalLength += frameLengths[i];
        }
        this.looping = looping;
        setDirection(1);
        this.flags = flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns true only when a non-looping sequence reaches its end during this call. With lengths
     * 3, 5, 2 from the start, advance(4) sets accum to 4, crosses edge 3 into frame 1 with pos 8,
     * and stops. advance(7) then sets accum to 11 and enters frame 2 with pos 10. Because that is
     * the last frame, a non-looping player clamps accum to 10 and returns true.
     */
    public final boolean advance(int delta) {
        if (isFinished() || delta == 0) {
            return false;
        }
        accum += direction * delta;
        while ((direction > 0 && accum >= pos) || (direction < 0 && accum <= pos)) {
            if (frameIndex == (direction > 0 ? frameCount - 1 : 0)) {
                if (looping) {
                    // Wrapping subtracts one full length, so accum 11 with a total of 10 carries
                    // on from 1 on frame 0.
                    accum -= direction * totalLength;
                    resetPosition(direction);
                } else {
                    accum = (direction > 0 ? totalLength : 0);
                    return true;
                }
            } else {
                frameIndex += direction;
                prevPos = pos;
                pos += direction * frameLengths[frameIndex];
            }
        }
        return false;
    }

    public final void render(Graphics g) {
        graphics = g;
        drawSequence(0);
        graphics = null;
    }

    /**
     * The offset is added for this draw only and then removed, so the stored offset is unchanged
     * afterwards.
     */
    public final void renderAt(Graphics g, int x, int y) {
        offsetX += x;
        offsetY += y;
        render(g);
        offsetX -= x;
        offsetY -= y;
    }

    public final void measureBounds() {
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MAX_VALUE;
        bounds[2] = Integer.MIN_VALUE;
        bounds[3] = Integer.MIN_VALUE;
        drawSequence(2);
        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final void restart() {
        setDirection(direction);
    }

    public final void reverse() {
        flipDirection();
    }

    /**
     * Swapping prevPos and pos keeps the playhead in the same frame, while the edge to cross
     * becomes the frame's other end.
     */
    public final void flipDirection() {
        int p2 = prevPos;
        prevPos = pos;
        pos = p2;
        direction = -direction;
    }

    /**
     * Rewinds, then advances by the summed lengths of the frames before the target. With lengths
     * 3, 5, 2 and frame 2 this gives 8, which crosses edges 3 and 8 and stops on frame 2.
     */
    public final void seek(int frame) {
        int index = 0;
        int start = 0;
        setDirection(direction);
        if (direction > 0) {
            start = 0;
        } else {
            start = frameCount - 1;
        }
        for (int i = 0; i < direction * (frame - start); i++) {
            int frameAt = direction * (i - start);
            index += frameLengths[frameAt];
        }
        advance(index);
    }

    public final boolean isLooping() {
        return looping;
    }

    /**
     * Holds only for a non-looping player on the last frame in its direction, with accum exactly
     * on that frame's far edge, which is where advance clamps it.
     */
    public final boolean isFinished() {
        return !looping && (frameIndex == (direction > 0 ? frameCount - 1 : 0)) && accum == pos;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * Searches with drawMode 0 so hookTile is skipped, counting tiles of the group in drawing
     * order; match number index, counted from 0, sets hitX and hitY.
     */
    public final void findAt(int group, int index) {
        searchGroup = group;
        searchIndex = index;
        searchCount = 0;
        hitX = (hitY = 0);
        int oldMode = drawMode;
        drawMode = 0;
        drawSequence(3);
        drawMode = oldMode;
    }

    // mode 0 draws, 2 measures bounds, 3 searches for a tile of the search group
    private void drawSequence(int mode) {
        int frame = Engine.sequenceFrames[tableSet][sequence][frameIndex];
        // Parts and cells are walked from last to first, so in mode 0 the first entries are drawn
        // last and end up on top.
        for (int part = Engine.partCounts[tableSet][frame] - 1; part >= 0; part--) {
            short partId = Engine.partIds[tableSet][frame][part];
            // partPos packs a signed x in the high 16 bits and a signed y in the low 16 bits;
            // 0xFFFE0003 gives x -2 and y 3.
            int partX = Engine.partPos[tableSet][frame][part] >> 16;
            short partY = (short) Engine.partPos[tableSet][frame][part];
            for (int cell = Engine.cellCounts[tableSet][partId] - 1; cell >= 0; cell--) {
                short cellId = Engine.cellIds[tableSet][partId][cell];
                short[][] cells;
                byte group;
                if ((group = Engine.groupMap[tableSet][groupSlot]) != -1) {
                    // binary search of the cell among the group's sorted keys
                    short[] keys = Engine.remapKeys[group];
                    short key = cellId;
                    int high = keys.length - 1;
                    int low = 0;
                    int found = -1;
                    for (;;) {
                        if (low > high) {
                            found = -1;
                            break;
                        }
                        int mid = low + high >> 1;
                        short value;
                        if ((value = keys[mid]) == key) {
                            found = mid;
                            break;
                        }
                        if (key < value) {
                            high = mid - 1;
                            continue;
                        }
                        if (key > value) {
                            low = mid + 1;
                        }
                    }
                    int index;
                    // A cell missing from the group's keys is drawn unchanged, with no extra
                    // offset.
                    if ((index = found) == -1) {
                        setTriple(tmpTriple[0], cellId, (short) 0, (short) 0);
                        cells = tmpTriple;
                    } else {
                        // A found key replaces the tile id and adds the group's x and y offsets.
                        short mappedId = Engine.remapCells[group][index];
                        short mappedX = Engine.remapOffsetX[group][index];
                        short mappedY = Engine.remapOffsetY[group][index];
                        setTriple(tmpTriple[0], mappedId, mappedX, mappedY);
                        cells = tmpTriple;
                    }
                } else {
                    setTriple(tmpTriple[0], cellId, (short) 0, (short) 0);
                    cells = tmpTriple;
                }
                for (int c = 0; c < cells.length; c++) {
                    short tile = cells[c][0];
                    // Packed like partPos; the cell's offset is added to the part position and the
                    // remap offset.
                    int packed = Engine.cellPacked[tableSet][partId][cell];
                    int tileX = partX + (packed >> 16) + cells[c][1];
                    int tileY = partY + (short) packed + cells[c][2];
                    int size = Engine.tileSize(tile);
                    int width = size >>> 16;
                    int height = size & 0xffff;
                    // A tile at x 5 with width 10 moves to -15, so its whole box is mirrored
                    // around the origin, not just its left edge.
                    if ((flags & 0x2) != 0) {
                        tileX = -(tileX + width);
                    }
                    if ((flags & 0x1) != 0) {
                        tileY = -(tileY + height);
                    }
                    // The swap runs after both flips, so it exchanges the already mirrored
                    // coordinates along with width and height.
                    if ((flags & 0x4) != 0) {
                        int swapPos = tileX;
                        tileX = tileY;
                        tileY = swapPos;
                        int swapSize = width;
                        width = height;
                        height = swapSize;
                    }
                    int drawX = tileX + offsetX;
                    int drawY = tileY + offsetY;
                    if ((drawMode & 0x10) == 0 || !Engine.hookTile(mode, this, tile, drawX, drawY)) {
                        if (mode == 0) {
                            if (Engine.isSpriteTile(tile)) {
                                Engine.getSprite(tile, false).draw(graphics, drawX, drawY, Engine.combineFlags(flags, Engine.tileFlags(tile)));
                            } else {
                                int color;
                                // Non-sprite tiles look up a fill colour at tile minus 724; a
                                // colour of -1 draws nothing.
                                if ((color = Engine.tileColors[tile - 724]) != -1) {
                                    graphics.setColor(color);
                                    graphics.fillRect(drawX, drawY, width, height);
                                }
                            }
                        } else if (mode != 1) {
                            if (mode == 2) {
                                bounds[0] = (drawX < bounds[0] ? drawX : bounds[0]);
                                bounds[2] = ((drawX + width < bounds[2]) ? bounds[2] : drawX + width);
                                bounds[1] = (drawY < bounds[1] ? drawY : bounds[1]);
                                bounds[3] = ((drawY + height < bounds[3]) ? bounds[3] : drawY + height);
                            } else if (mode == 3 && Engine.tileGroup(tile) == searchGroup && searchCount++ == searchIndex) {
                                hitX = drawX;
                                hitY = drawY;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the player at the start for dir. accum takes prevPos, which is 0 going forward and
     * totalLength going backward.
     */
    private void setDirection(int dir) {
        resetPosition(dir);
        accum = prevPos;
        direction = dir;
    }

    /**
     * Going backward the order reverses: lengths 3, 5, 2 start on frame 2 with prevPos 10 and pos
     * 8.
     */
    private void resetPosition(int dir) {
        if (dir == 1) {
            frameIndex = 0;
            prevPos = 0;
            pos = frameLengths[0];
        } else {
            frameIndex = frameCount - 1;
            prevPos = totalLength;
            pos = totalLength - frameLengths[frameCount - 1];
        }
    }

    private static void setTriple(short[] triple, short first, short second, short third) {
        triple[0] = first;
        triple[1] = second;
        triple[2] = third;
    }
}
