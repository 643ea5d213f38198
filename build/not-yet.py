#!/usr/bin/env python3
"""Rewrites build/not-yet.txt: the source files that do not compile yet, each with its reason.

    python3 build/not-yet.py [ROOT [BUILD_DIR [LIST]]] [--reset]

Compiles (mvn -o compile) all files but those listed, adds each file that fails to the list with
its first error, and each file that uses a listed one with `needs X`, until the rest compiles.
--reset starts from an empty list (entries whose reason starts with `duplicate` stay: they name
the copy of a class that stands twice and is not built). --no-propagate lists only the files that
fail themselves, not their users: slower, but it finds the largest set that compiles.
"""
import os, re, subprocess, sys, collections
ROOT = sys.argv[1] if len(sys.argv) > 1 and not sys.argv[1].startswith('--') else os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = sys.argv[2] if len(sys.argv) > 2 else ROOT + '/target'
SRC = ROOT + '/src/main/java'
NY = sys.argv[3] if len(sys.argv) > 3 else ROOT + '/build/not-yet.txt'
files = []
for d, _, fs in os.walk(SRC):
    for f in fs:
        if f.endswith('.kt') or f.endswith('.java'):
            files.append(os.path.relpath(os.path.join(d, f), SRC))
files.sort()
text = {f: open(os.path.join(SRC, f), encoding='utf-8', errors='replace').read() for f in files}
pkg = {}
decl = collections.defaultdict(set)  # fq name -> files
for f, t in text.items():
    m = re.search(r'^\s*package\s+([\w.]+)', t, re.M)
    p = m.group(1) if m else ''
    pkg[f] = p
    for m in re.finditer(r'^(?:[\w@ ]*\s)?(?:class|interface|object|enum class|annotation class|typealias|data class|sealed class|abstract class|open class|enum)\s+([A-Z]\w*)', t, re.M):
        decl[p + '.' + m.group(1)].add(f)
    base = os.path.basename(f)
    if f.endswith('.java'):
        decl[p + '.' + base[:-5]].add(f)
    # top-level funcs / vals in kotlin
    if f.endswith('.kt'):
        for m in re.finditer(r'^(?:@JvmStatic\s+)?(?:(?:private|internal|public|inline|suspend|operator|infix)\s+)*(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+)', t, re.M):
            if 'private' in m.group(0).split('fun')[0]: continue
            decl[p + '.' + m.group(1)].add(f)
        jn = re.search(r'@file:JvmName\("(\w+)"\)', t)
        if jn: decl[p + '.' + jn.group(1)].add(f)
bypkg = collections.defaultdict(dict)
for fq, fs in decl.items():
    p, _, n = fq.rpartition('.')
    bypkg[p][n] = fs
deps = {}
for f, t in text.items():
    t = re.sub(r'/\*.*?\*/', ' ', t, flags=re.S)
    t = re.sub(r'//[^\n]*', ' ', t)
    d = set()
    for m in re.finditer(r'^import\s+(?:static\s+)?([\w.]+)', t, re.M):
        q = m.group(1)
        while q:
            if q in decl: d |= decl[q]; break
            q = q.rpartition('.')[0]
    toks = set(re.findall(r'\b([A-Za-z_]\w*)\b', t))
    same = bypkg.get(pkg[f], {})
    for tok in toks & set(same):
        d |= same[tok]
    d.discard(f)
    deps[f] = d
rdeps = collections.defaultdict(set)
for f, d in deps.items():
    for g in d: rdeps[g].add(f)

def read_ny():
    r = {}
    if os.path.exists(NY):
        for l in open(NY):
            l = l.rstrip('\n')
            if not l.strip() or l.lstrip().startswith('#'): continue
            path, _, why = l.partition('#')
            r[path.strip()] = why.strip()
    return r

def write_ny(r):
    hdr = [l for l in open(NY)] if os.path.exists(NY) else []
    hdr = [l for l in hdr if l.startswith('#')]
    with open(NY, 'w') as o:
        o.writelines(hdr)
        w = max(len(p) for p in r) if r else 0
        for p in sorted(r):
            o.write(f"{p.ljust(w)}  # {r[p]}\n")

def propagate(r):
    q = [f for f in r if not r[f].startswith('duplicate')]
    while q:
        f = q.pop()
        for g in rdeps[f]:
            if g not in r:
                r[g] = 'needs ' + os.path.basename(f).rsplit('.', 1)[0]
                q.append(g)
    return r

ny = read_ny()
if '--reset' in sys.argv: ny = {k: v for k, v in ny.items() if v.startswith('duplicate')}
it = 0
while True:
    it += 1
    if '--no-propagate' not in sys.argv:
        ny = propagate(ny)
    write_ny(ny)
    print(f"iteration {it}: {len(files)-len(ny)} of {len(files)} staged", flush=True)
    p = subprocess.run(['mvn', '-B', '-o', f'-Dbuild.dir={BUILD}', f'-Dnot.yet={NY}', '-Djavac.extra=-XDshould-stop.ifError=FLOW', 'compile'], cwd=ROOT, capture_output=True, text=True)
    out = p.stdout + p.stderr
    open(BUILD + '/fixpoint.log', 'w').write(out)
    if p.returncode == 0:
        print("compiles"); break
    bad = {}
    for m in re.finditer(r'\[ERROR\] (?:file://)?' + re.escape(BUILD) + r'/staged-src/([^:\s]+\.(?:kt|java))[:\[][^\s]*\s*(.*)', out):
        f, msg = m.group(1), m.group(2).strip()
        if f not in bad: bad[f] = msg[:100]
    if not bad:
        print(out[-3000:]); sys.exit(1)
    for f, msg in bad.items():
        m = re.search(r"Unresolved reference '([^']*)'", msg) or re.search(r'cannot find symbol', msg)
        ny[f] = ('unresolved ' + m.group(1)) if m and m.groups() else msg.replace('#', '')
    print(f"  {len(bad)} files failed", flush=True)
