#!/usr/bin/env python3
"""Rewrites the old support-library names in a jar's classes to their AndroidX names (what
Android's Jetifier does for an app): `python3 build/jetify.py classes.jar`. Only the class files'
constant pools change; every reference goes through them."""
import struct, sys, zipfile, os

MAP = [(b'android/support/v7/widget/', b'androidx/recyclerview/widget/'),
       (b'android/support/v4/util/LongSparseArray', b'androidx/collection/LongSparseArray')]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, index = [data[:10]], 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in MAP:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            size = SIZES[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


path = sys.argv[1]
with zipfile.ZipFile(path) as jar:
    entries = [(info, jar.read(info.filename)) for info in jar.infolist()]
with zipfile.ZipFile(path + '.tmp', 'w', zipfile.ZIP_DEFLATED) as jar:
    for info, data in entries:
        jar.writestr(info, jetify(data) if info.filename.endswith('.class') else data)
os.replace(path + '.tmp', path)
