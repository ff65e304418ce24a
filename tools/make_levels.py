#!/usr/bin/env python3
"""Writes the blank placeholder packs the scene loaders read (run from the repository root):

  /8        sine table            (ResourceLoader.initSinTable)
  /6        string table          (TextUtil.loadStrings)
  /0 .. /4  level pack per scene  (TileMap.loadLevel entries 1-8, GameWorld.runLoadStep entries 0, 9)

Pack layout (ResourceLoader.openResource/seekEntry, all header numbers little-endian):
  u16 total, u16 chunkCount (1 here), u16 chunkStart[chunkCount],
  i32 offset[total + 1] = absolute file position of each entry (the last closes the last entry),
  then each entry = 1 ignored leading byte + its data.
"""
import math
import os
import struct

OUT = os.path.join("src", "main", "resources")

# Level size in 16-pixel tiles: the court needs x up to 603 + (W > 40).
W, H = 41, 25

# Scripts per scene: more than the highest StageData column-2 id of that scene.
SCRIPT_COUNTS = [16, 7, 5, 6, 3]

# Command 31 pairs (GameCanvas.runCommand) a script runs at tick 1, by (scene, script):
# chapters of trigger type -1 (StageData rows 3 and 8) start only when the script of the chapter
# before queues them with 998, otherwise the story would stop there; chapter 1 opens a two-line
# dialog (state 21, strings 289-290); chapter 3 prompts the skill key (-9: units = tutorial step 6,
# the rest = sprite 1000, the first home player), the one match tutorial step no trigger teaches.
COMMANDS = {(0, 2): [(289, 290)], (0, 4): [(998, 5)], (0, 5): [(-9, 10006)], (0, 9): [(998, 10)]}

STRING_COUNT = 670  # highest id used is 669


def pack(entries):
    header = struct.pack("<HHH", len(entries), 1, 0)
    pos = len(header) + 4 * (len(entries) + 1)
    offsets = []
    for data in entries:
        offsets.append(pos)
        pos += 1 + len(data)
    offsets.append(pos)
    body = b"".join(b"\0" + data for data in entries)
    return header + struct.pack("<%di" % len(offsets), *offsets) + body


def sine_table():
    values = [int(round(math.sin(2 * math.pi * i / 256) * 256)) for i in range(256)]
    return struct.pack("<256i", *values)


def string_table():
    # 6 skipped bytes, big-endian count, then DataOutputStream.writeUTF strings. Each id gets a
    # neutral placeholder; 'T' is not a speaker code, so dialog lines keep their whole text.
    out = b"\0" * 6 + struct.pack(">h", STRING_COUNT)
    for i in range(STRING_COUNT):
        text = ("T%d" % i).encode("utf-8")
        out += struct.pack(">H", len(text)) + text
    return out


def record(*fields):
    # u8 field count, then i16 little-endian fields.
    return struct.pack("<B%dh" % len(fields), len(fields), *fields)


def level_objects():
    # Type 12 = basket (Basket): x < 320 is the home basket, the other one the away basket.
    # Fields: type, kind, x, z, instance id, anim, flags (bit 0 = facing), power, palette.
    return record(12, 1, 40, 256, 0, 0, 0, 0, 0) + record(12, 2, 603, 256, 1, 0, 0, 0, 0)


def script(scene, index):
    # One camera track with one step that ends at tick 1: the script neither ends inside
    # startScript's first pass (that would clear the next chapter too) nor needs any art.
    # A script with commands ends one step later, at tick 2, after its dialog or prompt is done.
    pairs = COMMANDS.get((scene, index), [])
    commands = b"".join(struct.pack("<bhh", 31, x, y) for x, y in pairs)
    steps = struct.pack("<HB", 1, len(pairs)) + commands
    if pairs:
        steps += struct.pack("<HB", 2, 0)
    track = struct.pack("<BBH", 1, 0, 1 + (len(pairs) > 0)) + steps
    return struct.pack("<HBBB", index, 1, 0, 0) + track


def scripts(scene):
    n = SCRIPT_COUNTS[scene]
    return struct.pack("<B", n) + b"".join(script(scene, i) for i in range(n))


def level_pack(scene):
    size = struct.pack("<HH", W, H)
    free = b"\0" * (W * H)          # collision layer, 0 = free
    empty = b"\xff" * (W * H)       # tile and overlay layers, 255 = nothing drawn
    flips = b"\0" * ((W * H + 3) // 4)
    return pack([level_objects(), free, size, empty, size, flips, empty, size, flips, scripts(scene)])


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    if not os.path.isdir(OUT):
        os.makedirs(OUT)
    write("8", pack([sine_table()]))
    write("6", pack([string_table()]))
    for scene in range(len(SCRIPT_COUNTS)):
        write(str(scene), level_pack(scene))


if __name__ == "__main__":
    main()
