#!/usr/bin/env python3
"""Writes src/main/resources/game.dat, read by Engine.load, and tiles.png, the placeholder art."""
import struct
import zlib

def pos(x, y):
    return ((x & 0xffff) << 16) | (y & 0xffff)

# Table set 0. Sequences: (frame, length) pairs.
SEQUENCES = [[(0, 300), (1, 500)], [(1, 200), (0, 400), (1, 600)]]
# Frames: (part, x, y); parts: (tile, x, y).
FRAMES = [[(0, 0, 0), (1, 0, 16)], [(1, 0, 0), (0, 8, 16)]]
PARTS = [[(0, 0, 0), (724, 16, 0)], [(1, 0, 0), (725, 8, 8)]]
GROUP_MAP = [0, -1]  # player groupSlot 0 uses remap group 0, groupSlot 1 none
# Remap group 0: sorted keys, their cells and offsets.
REMAP = [([724, 725], [726, 724], [2, 0], [1, 0])]
# Sprite tiles: (width, height, group, flags); colour tiles from 724: (width, height, group, colour).
SPRITES = [(16, 16, 0, 0), (8, 16, 1, 2)]
COLOURS = [(8, 8, 1, 0xff0000), (8, 8, 0, -1), (8, 8, 1, 0x00ff00)]
# Touch zones: x, y, width, height, action, param.
ZONES = [(0, 180, 44, 40, 0, 0), (44, 180, 44, 40, 1, 0), (88, 180, 44, 40, 2, 1), (132, 180, 44, 40, 3, 0)]
# Layers of keyframes: time, x, y, spanX, spanY, enabled, set, sequence, shiftX, shiftY.
LAYERS = [
    [(0, 8, 8, 100, 60, 1, 0, 0, 16384, 0), (3000, 24, 40, 140, 100, 1, 0, 0, 81920, 65536),
     (6000, 8, 8, 100, 60, 1, 0, 1, 16384, 0)],
    [(1000, 0, 120, 176, 50, 0, 0, 1, 0, 0), (2000, 0, 120, 176, 50, 1, 0, 1, 0, 0),
     (5000, 30, 150, 120, 40, 1, 0, 1, 131072, 32768), (8000, 0, 120, 176, 50, 1, 0, 0, 0, 0)],
]

out = struct.pack(">b", 1) + struct.pack(">h", len(SEQUENCES))
for seq in SEQUENCES:
    out += struct.pack(">h", len(seq)) + b"".join(struct.pack(">h", f) for f, _ in seq)
    out += b"".join(struct.pack(">h", n) for _, n in seq)
for lists in (FRAMES, PARTS):
    out += struct.pack(">h", len(lists))
    for items in lists:
        out += struct.pack(">h", len(items)) + b"".join(struct.pack(">hi", i, pos(x, y)) for i, x, y in items)
out += struct.pack(">b", len(GROUP_MAP)) + struct.pack(">%db" % len(GROUP_MAP), *GROUP_MAP)
out += struct.pack(">b", len(REMAP))
for columns in REMAP:
    out += struct.pack(">h", len(columns[0])) + b"".join(struct.pack(">h", v) for c in columns for v in c)
out += struct.pack(">hh", len(SPRITES), len(COLOURS))
out += b"".join(struct.pack(">ibb", pos(w, h), g, f) for w, h, g, f in SPRITES)
out += b"".join(struct.pack(">ibi", pos(w, h), g, c) for w, h, g, c in COLOURS)
out += struct.pack(">b", len(ZONES)) + b"".join(struct.pack(">hhhhbb", *z) for z in ZONES)
out += struct.pack(">b", len(LAYERS))
for keys in LAYERS:
    out += struct.pack(">bh", 0, len(keys))
    for t, x, y, sx, sy, enabled, s, seq, shx, shy in keys:
        out += struct.pack(">ihhbhhbbbbbiii", t, x, y, 0, sx, sy, 0, s, 0, seq, enabled, 0, shx, shy)
open("src/main/resources/game.dat", "wb").write(out)

# A plain grey 16x16 PNG.
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
rows = b"".join(b"\0" + b"\x80" * 48 for _ in range(16))
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIbbbbb", 16, 16, 8, 2, 0, 0, 0))
png += chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")
open("src/main/resources/tiles.png", "wb").write(png)
