#!/usr/bin/env python3
"""Writes the silent music placeholders that unnamed.MusicPlayer loads: /snd0.mid .. /snd11.mid.
Each is a type-0 standard MIDI file holding one bar of silence, so a looping track idles
instead of restarting at once. Run from the repository root: python3 tools/make_music.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
TRACKS = range(12)  # 0 menus, GameData.sceneTracks values for matches, 11 the start jingle

# tempo 500000 us per quarter note at delta 0, end of track after 384 ticks (one 4/4 bar)
EVENTS = bytes([0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,
                0x83, 0x00, 0xFF, 0x2F, 0x00])


def silent_midi():
    header = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
    return header + b'MTrk' + struct.pack('>I', len(EVENTS)) + EVENTS


def main():
    os.makedirs(OUT, exist_ok=True)
    for track in TRACKS:
        with open(os.path.join(OUT, 'snd%d.mid' % track), 'wb') as f:
            f.write(silent_midi())


if __name__ == '__main__':
    main()
