#!/usr/bin/env python3
"""Symlinks src/main/java, less the Ant patterns of build/excluded-sources.txt, into target/src-build."""
import os, re, shutil

SRC, OUT, EXCL = "src/main/java", "target/src-build", "build/excluded-sources.txt"


def ant_regex(pattern):
    p = pattern + "**" if pattern.endswith("/") else pattern
    out, i = "", 0
    while i < len(p):
        if p.startswith("**/", i):
            out, i = out + "(?:.*/)?", i + 3
        elif p.startswith("**", i):
            out, i = out + ".*", i + 2
        elif p[i] in "*?":
            out, i = out + ("[^/]*" if p[i] == "*" else "[^/]"), i + 1
        else:
            out, i = out + re.escape(p[i]), i + 1
    return re.compile(out + "$")


lines = open(EXCL).read().splitlines() if os.path.exists(EXCL) else []
patterns = [ant_regex(l.strip()) for l in lines if l.strip() and not l.startswith("#")]
shutil.rmtree(OUT, ignore_errors=True)
count = 0
for d, _, names in os.walk(SRC):
    for n in names:
        rel = os.path.relpath(os.path.join(d, n), SRC)
        if n.endswith((".kt", ".java")) and not any(p.match(rel) for p in patterns):
            os.makedirs(os.path.join(OUT, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join(SRC, rel)), os.path.join(OUT, rel))
            count += 1
# The stand-ins of outside code (stubs/) are compiled too; kcheck reads them under generated-sources.
STUBS = "target/generated-sources/stubs"
shutil.rmtree(STUBS, ignore_errors=True)
os.makedirs(STUBS)
for d, _, names in os.walk("stubs"):
    for n in names:
        if n.endswith((".kt", ".java")):
            rel = os.path.relpath(os.path.join(d, n), "stubs")
            os.makedirs(os.path.join(STUBS, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join("stubs", rel)), os.path.join(STUBS, rel))
print(f"sources.py: {count} files in the build")
