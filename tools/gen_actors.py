#!/usr/bin/env python3
"""Writes the placeholder sprite sheets in the Actor format (see unnamed/Actor.java):
/m0../m19 (menu sheets), /s0../s49 (match sheets), /sr (rain) and the "/7" tileset pack.
All art is plain rectangles. Run from the repository root: python3 tools/gen_actors.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
NONE = 255


class Sheet:
    def __init__(self, palettes):
        self.palettes = palettes      # list of colour lists (ARGB)
        self.modules = []             # (w, h, fill, line)
        self.frames = []              # ([(module, transform, dx, dy)], [rects])
        self.anims = []               # [(frame, duration)]

    def module(self, w, h, fill, line=1):
        key = (w, h, fill, line)
        if key not in self.modules:
            self.modules.append(key)
        return self.modules.index(key)

    def frame(self, parts, rects=None):
        """parts: (w, h, dx, dy, fill, line); rects default to the frame bounds."""
        entries = [(self.module(w, h, f, l), 0, dx, dy) for (w, h, dx, dy, f, l) in parts]
        if rects is None:
            x0 = min(p[2] for p in parts)
            y0 = min(p[3] for p in parts)
            x1 = max(p[2] + p[0] for p in parts)
            y1 = max(p[3] + p[1] for p in parts)
            rects = [(x0, y0, x1, y1), (x0, y0, x1, y1)]
        self.frames.append((entries, rects))
        return len(self.frames) - 1

    def anim(self, steps):
        self.anims.append(steps)
        return len(self.anims) - 1

    def box_anim(self, w, h, dx, dy, fill, line=1, duration=8, frames=1, label=None):
        """An animation of `frames` frames, each one rectangle (anchor-relative); with `label`
        (a colour index) the rectangle shows its number in small segment digits."""
        digits = number(len(self.anims), w, h, dx, dy, label) if label is not None else []
        f = self.frame([(w, h, dx, dy, fill, line)] + digits)
        return self.anim([(f, duration)] * frames)

    def data(self):
        b = bytearray()
        ncol = max(len(p) for p in self.palettes)
        b += struct.pack('<BB', len(self.palettes), ncol)
        for p in self.palettes:
            for c in p + [0] * (ncol - len(p)):
                b += struct.pack('<I', c & 0xFFFFFFFF)
        b += struct.pack('<H', len(self.modules))
        for (w, h, f, l) in self.modules:
            assert 0 < w < 256 and 0 < h < 65536, (w, h)
            b += struct.pack('<BHBB', w, h, f, l)
        b += struct.pack('<H', len(self.frames))
        for entries, rects in self.frames:
            b += struct.pack('<B', len(entries))
            for (m, t, dx, dy) in entries:
                b += struct.pack('<BBhh', m, t, dx, dy)
            b += struct.pack('<B', len(rects))
            for r in rects:
                b += struct.pack('<hhhh', *r)
        b += struct.pack('<H', len(self.anims))
        for steps in self.anims:
            b += struct.pack('<B', len(steps))
            for (f, d) in steps:
                b += struct.pack('<BB', f, d)
        return bytes(b)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as fh:
        fh.write(data)


# Colour indices used below: 0 fill, 1 outline, 2 mark, 3 second fill.
def pal(fill, line=0xFF000000, mark=0xFFFFFFFF, fill2=0xFF404040):
    return [fill, line, mark, fill2]


def generic(n, w, h, palette, duration=8, filled=False, label=None):
    """n animations, each one centred rectangle; sizes vary a little so neighbours differ."""
    s = Sheet([palette])
    for i in range(n):
        ww, hh = w - (i % 4) * 4, h - (i % 3) * 4
        s.box_anim(ww, hh, -ww // 2, -hh // 2, 0 if filled else NONE, 1, duration, label=label)
    return s


# ---- /m0: digit font: 7-segment glyphs built from rectangle modules --------------------------
SEGS = {'0': 'abcdef', '1': 'bc', '2': 'abdeg', '3': 'abcdg', '4': 'bcfg', '5': 'acdfg',
        '6': 'acdefg', '7': 'abc', '8': 'abcdefg', '9': 'abcdfg'}


def segments(ch, gw, gh, t, x=0, y=0, colour=0):
    mid = (gh - t) // 2
    seg = {'a': (gw, t, 0, 0), 'd': (gw, t, 0, gh - t), 'g': (gw, t, 0, mid),
           'f': (t, mid + t, 0, 0), 'b': (t, mid + t, gw - t, 0),
           'e': (t, gh - mid, 0, mid), 'c': (t, gh - mid, gw - t, mid)}
    return [(sw, sh, x + sx, y + sy, colour, NONE) for (sw, sh, sx, sy) in (seg[k] for k in SEGS[ch])]


def number(n, w, h, dx, dy, colour):
    """The digits of n, as large as fit (at most 11 high), at the top left inside a rectangle."""
    text = str(n)
    for gh in range(min(11, h - 4), 4, -1):
        gw, t = max(3, gh * 6 // 11), max(1, gh // 5)
        if len(text) * (gw + 2) - 2 <= w - 4:
            return [p for i, ch in enumerate(text) for p in segments(ch, gw, gh, t, dx + 2 + i * (gw + 2), dy + 2, colour)]
    return []


def glyph(s, ch, w, h):
    t = max(1, h // 8)
    gw, gh = max(3, w - 2), h
    parts = [(w, h, 0, 0, NONE, NONE)]       # first module = advance cell (invisible)
    mid = (gh - t) // 2
    if ch in SEGS:
        parts += segments(ch, gw, gh, t)
    elif ch == '+':
        parts += [(gw, t, 0, mid, 0, NONE), (t, gw, (gw - t) // 2, mid - (gw - t) // 2, 0, NONE)]
    elif ch == '-':
        parts.append((gw, t, 0, mid, 0, NONE))
    elif ch == '/':
        parts.append((t, gh, (gw - t) // 2, 0, 0, NONE))
    elif ch == ':':
        parts += [(t, t, gw // 2, gh // 4, 0, NONE), (t, t, gw // 2, 3 * gh // 4, 0, NONE)]
    elif ch == '%':
        parts += [(t, t, 0, 0, 0, NONE), (t, gh, (gw - t) // 2, 0, 0, NONE), (t, t, gw - t, gh - t, 0, NONE)]
    else:
        parts.append((gw, gh, 0, 0, NONE, 1))
    return s.frame(parts)


def digit_sheet():
    s = Sheet([pal(0xFFFFFFFF, 0xFF000000)])
    # style first frame -> (cell width, height); see TextUtil.drawDigits
    styles = {0: (22, 27), 10: (8, 8), 24: (16, 16), 38: (8, 8), 121: (7, 9), 131: (10, 15)}
    chars = '0123456789+-/:%'
    table = {}
    for start in sorted(styles):
        for k, ch in enumerate(chars):
            table[start + k] = (ch, styles[start])
    for i in range(146):
        ch, (w, h) = table.get(i, ('?', (8, 8)))
        glyph(s, ch, w, h)
    for i in range(146):
        s.anim([(i, 8)])
    return s


def title_sheet():          # /m3: 0 splash screen, 1 and 2 logos, 3 title bar (anchor top-left)
    s = Sheet([pal(0xFF101030, 0xFF000000, 0xFF2050FF, 0xFF405080) + [0xFFFFFFFF]])
    s.box_anim(240, 320, 0, 0, 0, 1, label=4)
    s.box_anim(160, 80, 40, 120, 2, 1, label=4)
    s.box_anim(160, 80, 40, 120, 3, 1, duration=24, label=4)
    s.box_anim(240, 24, 0, 0, 3, 1, label=4)
    return s


def backdrop_sheet():       # /m1: 0 full backdrop (anchor bottom-left), menu entries, 2/3 arrows
    s = Sheet([pal(0xFF203050, 0xFF000000, 0xFFFFFFFF, 0xFF80A0FF)])
    for i in range(24):
        if i == 0:
            s.box_anim(240, 320, 0, -320, 0, 1)
        elif i == 2:
            s.box_anim(10, 16, -90, -8, 2, 1)
        elif i == 3:
            s.box_anim(10, 16, 80, -8, 2, 1)
        else:
            s.box_anim(140, 24, -70, -12, 3, 1, label=1)
    return s


def arrow_sheet():          # /m6: 0 ring under the unit, 1 arrow above, 2 edge arrow, 3+ hints
    s = Sheet([pal(0xFFFFFF00, 0xFF000000)])
    s.box_anim(24, 8, -12, -4, NONE, 0, 4)
    s.box_anim(8, 12, -4, -12, 0, 1, 4)
    s.box_anim(12, 12, 0, -6, 0, 1, 4)
    for i in range(5):
        s.box_anim(10, 14, -5, -14, 0, 1, 4, label=1)
    return s


def icon_sheet():           # /m8: items 0-24, greyed 25-49, 51 chest (6 frames), 53 money
    s = Sheet([pal(0xFFC08040, 0xFF000000, 0xFFFFE000, 0xFF808080)])
    for i in range(60):
        if i == 51:
            frames = [s.frame([(24, 20 - k, -12, -10 + k, 0, 1)]) for k in range(6)]
            s.anim([(f, 3) for f in frames])
        elif i == 53:
            s.box_anim(14, 14, -7, -7, 2, 1, label=1)
        else:
            s.box_anim(26 - (i % 3) * 2, 26 - (i % 2) * 2, -13, -13, 3 if 25 <= i < 50 else 0, 1, label=1)
    return s


def box_sheet():            # /m14: menu rows, panels, popups, labels; mostly centred outlines
    s = Sheet([pal(0xFF3060C0, 0xFFFFFFFF, 0xFFFFE000, 0xFF202840)])
    for i in range(90):
        if i < 8:           # pause menu rows; odd = highlighted
            s.box_anim(180, 30, -90, -15, 0 if i % 2 else NONE, 1, label=2)
        elif i == 8:
            s.box_anim(190, 34, -95, -17, NONE, 2)
        elif i in (23, 24):
            s.box_anim(10, 16, -5, -8, 2, 1, label=2)
        elif i == 53:       # money animation, 4 frames
            frames = [s.frame([(12 - k, 12, -6 + k // 2, -6, 2, 1)]) for k in range(4)]
            s.anim([(f, 2) for f in frames])
        elif i in (0x34, 0x36):
            s.box_anim(12, 12, -6, -6, 2, 1, label=2)
        elif i == 51:       # scoreboard strip, anchor bottom centre
            s.box_anim(240, 38, -120, -38, 3, 1)
        elif i in (0x4E,):
            s.box_anim(10, 14, -5, -7, 2, 1, label=2)
        elif i in (0x15, 0x16, 21, 77):
            s.box_anim(40, 40, -20, -20, NONE, 1, label=2)
        elif 65 <= i <= 76:  # soft-key labels
            s.box_anim(44, 16, -22, -8, 3, 1, label=2)
        elif i in (0x54, 0x55):  # difficulty bar: 6 steps of 17 px, empty and full
            s.box_anim(102, 17, -51, 0, 2 if i == 0x55 else NONE, 1)
        elif i in (79, 81, 0x52, 0x53):
            s.box_anim(210, 180, -105, -90, 3, 1)
        elif i in (44, 45, 47, 48, 50):
            s.box_anim(200, 120, -100, -60, NONE, 2, duration=10, label=2)
        elif i == 31:
            s.box_anim(200, 100, -100, -50, 3, 1, label=2)
        else:
            s.box_anim(200 - (i % 5) * 10, 140 - (i % 4) * 10, -(100 - (i % 5) * 5), -(70 - (i % 4) * 5), NONE, 1, label=2)
    return s


def logo_sheet():           # /m17: opponent logos 0-6, 7, scoreboard logos 8-14, 15/16 markers
    cols = [0xFFE02020, 0xFF20A020, 0xFFE0E020, 0xFFFF8000, 0xFFA020C0, 0xFF20C0C0, 0xFF804020, 0xFFFFFFFF]
    s = Sheet([cols])
    for i in range(20):
        if i < 7:           # street cards, anchor top left
            s.box_anim(66, 96, 0, 0, i, 7, label=7)
        elif i == 7:        # "VS"
            s.box_anim(56, 30, 0, 0, 7, NONE)
        elif i < 15:
            s.box_anim(24, 16, -12, -8, i - 8, NONE)
        elif i == 15:       # selection frame around a card
            s.anim([(s.frame([(70, 100, -2, -2, NONE, 2), (72, 102, -3, -3, NONE, 2)]), 8)])
        else:               # lock mark on a card
            s.box_anim(30, 20, -15, -10, 6, 7)
    return s


def hub_sheet():            # /m5: hub map (anchor bottom centre); animation 1+2k lights spot k
    s = Sheet([pal(0xFF305030, 0xFFFFFFFF, 0xFFFFE000, 0xFF40A040)])
    spots = [(55, -275), (-50, -230), (80, -170), (-70, -130), (55, -65)]   # GameCanvas.hubHintOffsets
    for i in range(11):
        parts = [(150, 360, -150, -360, 0, NONE), (150, 360, 0, -360, 0, NONE)]
        for k, (x, y) in enumerate(spots):
            parts.append((44, 24, x - 22, y - 12, 2 if i == 2 * k + 1 else 3, 1))
            parts += number(k, 44, 24, x - 22, y - 12, 1)
        s.anim([(s.frame(parts), 4)])
    return s


def banner_sheet(n, w, h, colour, duration):
    s = Sheet([pal(colour, 0xFFFFFFFF)])
    for i in range(n):
        s.box_anim(w, h - i * 4, -w // 2, -(h - i * 4) // 2, 0, 1, duration, label=1)
    return s


def partner(colour):
    """A linked sheet: carries the colour table the primary is built with."""
    s = Sheet([pal(colour, 0xFFFFFFFF, 0xFFFFE000, 0xFF202020)])
    s.box_anim(8, 8, -4, -4, 0, 1)
    return s


def menu_sheets():
    m = {}
    m[0] = digit_sheet()
    m[1] = backdrop_sheet()
    m[2] = generic(8, 120, 60, pal(0xFF606060))
    m[3] = title_sheet()
    m[4] = generic(8, 120, 60, pal(0xFF606060))
    m[5] = hub_sheet()
    m[6] = arrow_sheet()
    m[7] = generic(8, 120, 60, pal(0xFF606060))
    m[8] = icon_sheet()
    m[9] = generic(8, 120, 60, pal(0xFF606060))
    m[10] = banner_sheet(4, 120, 30, 0xFFFF8000, 16)       # score popups +2 / +3
    m[11] = partner(0xFFFF8000)
    m[12] = banner_sheet(3, 180, 40, 0xFF2050FF, 24)       # ready / half time / full time
    m[13] = partner(0xFF2050FF)
    m[14] = box_sheet()
    m[15] = generic(4, 240, 120, pal(0xFF204020, 0xFFFFFFFF), filled=True)
    m[16] = partner(0xFF204020)
    m[17] = logo_sheet()
    m[18] = Sheet([pal(0xFF2050FF, 0xFFFFFFFF)])
    m[18].box_anim(166, 60, 0, 20, 0, 1, duration=12, label=1)
    m[19] = partner(0xFF2050FF)
    return m


# ---- match sheets ----------------------------------------------------------------------------
# Player body types 0 "aizi", 1 "shouzi", 2 "pangzi": width, height (art faces -X).
BODY = {0: (18, 45), 1: (16, 52), 2: (26, 60)}
LYING = (19, 20, 21, 23)
RAISED = (6, 7, 11, 12, 13, 14, 15, 16, 17, 30, 31, 32, 35, 36, 37)


def player_sheet(body, jersey):
    """Body sheets hold head and legs; the jersey sheet fills the torso between them."""
    w, h = BODY[body]
    s = Sheet([pal(0xFFC89060, 0xFF000000, 0xFF202020, 0xFFFFFFFF)])
    hh, lh = h * 22 // 100, h * 30 // 100      # head and leg heights; the torso is the rest
    th = h - hh - lh
    # rect 0 = body box, rect 1 = reach box (in front of the unit, toward -X)
    reach = lambda x0, y0, x1, y1: [(x0, y0, x1, y1), (x0 - 16, y0, x1, y1 - h // 3)]
    if jersey:
        stand = s.frame([(w, th, -w // 2, -h + hh, 0, 1)], reach(-w // 2, -h, w // 2, 0))
        lying = s.frame([(th, w, -h // 2 + hh, -w, 0, 1)], reach(-h // 2, -w, h // 2, 0))
        raised = stand
    else:
        head = (w - 4, hh, -w // 2 + 2, -h, 0, 1)
        face = (4, 4, -w // 2, -h + hh // 3, 2, NONE)   # the face mark shows the facing (-X)
        legs = (w, lh, -w // 2, -lh, 0, 1)
        stand = s.frame([head, face, legs], reach(-w // 2, -h, w // 2, 0))
        lying = s.frame([(hh, w - 4, -h // 2, -w + 2, 0, 1), (lh, w, h // 2 - lh, -w, 0, 1)],
                        reach(-h // 2, -w, h // 2, 0))
        raised = s.frame([head, face, legs, (4, 10, -w // 2, -h - 10, 0, 1), (4, 10, w // 2 - 4, -h - 10, 0, 1)],
                         reach(-w // 2, -h - 10, w // 2, 0))
    for a in range(38):
        f = lying if a in LYING else raised if a in RAISED else stand
        s.anim([(f, 12)])
    return s


def ball_sheet():
    s = Sheet([pal(0xFFFF8000, 0xFF000000)])
    f = s.frame([(8, 8, -4, -8, 0, 1)])
    for a in range(24):
        s.anim([(f, 4)])
    return s


def basket_sheet():
    """Pole and board behind the rim; the rim opens toward -X. 9-12 make, 13-17 miss, 22 idle."""
    s = Sheet([pal(0xFFFFFFFF, 0xFF000000, 0xFFFF4000, 0xFF808080)])
    pole = (4, 120, 14, -120, 3, 1)
    board = (4, 36, 10, -110, 0, 1)
    rim = (18, 4, -8, -88, 2, NONE)
    net = (12, 10, -5, -84, 0, 1)
    idle = s.frame([pole, board, rim, net], [(-8, -110, 14, -84), (-8, -110, 14, -84)])
    shake = s.frame([pole, board, (18, 4, -8, -86, 2, NONE), (12, 12, -5, -82, 0, 1)],
                    [(-8, -110, 14, -84), (-8, -110, 14, -84)])
    for a in range(24):
        if 9 <= a <= 17:
            s.anim([(shake, 6), (idle, 6)])
        else:
            s.anim([(idle, 6)])
    return s


def effect_sheet(colour, w, h, n=8, frames=16):
    """Effects: every animation has `frames` frames (type 21 waits for frame 15)."""
    s = Sheet([pal(colour, 0xFFFFFFFF)])
    for a in range(n):
        fs = [s.frame([(w - k % 4, h - k % 4, -(w - k % 4) // 2, -(h - k % 4), 0, 1)]) for k in range(4)]
        s.anim([(fs[k % 4], 1) for k in range(frames)])
    return s


def shadow_sheet():          # slot 42: animations 0-13 by size (2-9 in the air, 11-13 on the floor)
    s = Sheet([pal(0x80000000, 0x80000000)])
    for a in range(16):
        w = 30 - min(a, 13) * 2 if a < 10 else (28 if a == 11 else 22 if a == 12 else 18)
        s.box_anim(w, 6, -w // 2, -3, 0, NONE, 4)
    return s


def dialog_sheet():          # slot 32: 0 dialog frame (anchor bottom-left), 1 message box, 2-6 portraits
    s = Sheet([pal(0xC0000000, 0xFFFFFFFF, 0xFFE0C090, 0xFF404040)])
    s.box_anim(240, 70, 0, -70, 0, 1)
    s.box_anim(240, 80, 0, -40, 0, 1, duration=8)
    for i in range(5):
        s.box_anim(48, 56, -52, -56, 2, 1)
    return s


def match_sheets():
    s = {}
    for t in range(3):
        s[2 * t] = player_sheet(t, False)
        s[2 * t + 1] = player_sheet(t, True)
        s[2 * t + 1].palettes = [pal(0xFFFFFFFF), pal(0xFF808080), pal(0xFF2050FF)]
    s[6] = ball_sheet()
    s[8] = basket_sheet()
    effects = {10: (0xFFFFFF00, 30, 30), 12: (0xFFFF4040, 40, 40), 13: (0xFF40FFFF, 40, 40),
               15: (0xFFFF80FF, 24, 24), 17: (0xFF80FF80, 40, 30), 19: (0xFFFFC040, 40, 30),
               21: (0xFFC0C0FF, 30, 30), 23: (0xFFFF2020, 20, 20), 33: (0xFFFFE000, 36, 36),
               35: (0xFFFFFFFF, 60, 60), 36: (0xFF606080, 40, 24), 27: (0xFF80C0FF, 30, 30)}
    for k, (c, w, h) in effects.items():
        s[k] = effect_sheet(c, w, h)
    s[32] = dialog_sheet()
    s[40] = generic(8, 16, 16, pal(0xFFFFFFFF), filled=True)
    s[42] = shadow_sheet()
    for k, p in ((6, 7), (8, 9), (10, 11), (13, 14), (15, 16), (17, 18), (19, 20), (21, 22),
                 (23, 24), (36, 37), (27, 28)):
        s[p] = partner(0)   # the partner carries the colours its primary is built with
        s[p].palettes = s[k].palettes
    for k in range(50):
        if k not in s:      # spare slots
            s[k] = partner(0xFF808080)
    return s


def rain_sheet():            # "/sr": frames 1-2 drops, animation 0 = splash of 3 frames
    s = Sheet([pal(0xFFA0C0FF, 0xFFFFFFFF)])
    f0 = s.frame([(6, 2, -3, -1, 0, NONE)])
    f1 = s.frame([(1, 8, 0, -8, 0, NONE)])
    f2 = s.frame([(1, 12, 0, -12, 0, NONE)])
    s.anim([(f0, 1), (f1, 1), (f2, 1)])
    s.anim([(f1, 2)])
    s.anim([(f2, 2)])
    return s


def tileset(colours):        # 16x16 tiles, one module (and frame) each
    s = Sheet([colours])
    for i in range(len(colours)):
        s.frame([(16, 16, 0, 0, i, NONE)])
    return s


def pack(entries):
    """ResourceLoader pack, one chunk: u16 total, u16 1, u16 0, (n+1) i32 offsets, entries."""
    n = len(entries)
    head = struct.pack('<HHH', n, 1, 0)
    pos = len(head) + 4 * (n + 1)
    offsets = []
    for e in entries:
        offsets.append(pos)
        pos += 1 + len(e)
    offsets.append(pos)
    body = b''.join(b'\0' + e for e in entries)
    return head + b''.join(struct.pack('<i', o) for o in offsets) + body


def main():
    os.makedirs(OUT, exist_ok=True)
    for k, sheet in menu_sheets().items():
        write('m%d' % k, sheet.data())
    for k, sheet in match_sheets().items():
        write('s%d' % k, sheet.data())
    write('sr', rain_sheet().data())
    court = [0xFFC08850, 0xFFA87040, 0xFFFFFFFF, 0xFFB04030, 0xFF306030, 0xFF404050, 0xFF202020, 0xFF808080]
    over = [0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFF0000FF]
    write('7', pack([tileset(court).data(), tileset(over).data()]))


if __name__ == '__main__':
    main()
