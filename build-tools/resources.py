#!/usr/bin/env python3
"""Build step run by Maven in generate-sources.

1. Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes.jar and
   libs/*.jar go into target/classes (Maven puts no AAR on a class path), their res/ folders
   into target/libres/.
2. Rewrites the parts of the libraries' resources that Debian's aapt (v1, framework API 29)
   rejects.
3. Runs aapt once over the app's res (first) and every library's res: it writes com.gardelio.R
   and the libraries' R classes to target/generated-sources/r, and target/resources.apk, which
   Robolectric loads through src/test/resources/com/android/tools/test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
from xml.dom import minidom

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AAR_DIR = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
LIBRES = os.path.join(TARGET, "libres")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.apk")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SKIP_ENTRY = re.compile(r"^META-INF/(MANIFEST\.MF|[^/]*\.(SF|RSA|DSA|EC)|versions/.*)$")


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or SKIP_ENTRY.match(entry.filename):
                continue
            path = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(entry))


def unpack_aars():
    """Returns the libraries' packages, and whether their res/ folders were unpacked anew."""
    aars = sorted(glob.glob(os.path.join(AAR_DIR, "*.aar")))
    stamp = os.path.join(LIBRES, "unpacked.txt")
    listing = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and os.path.exists(os.path.join(CLASSES, "androidx")):
        with open(stamp) as f:
            done = f.read().split("\n--\n")
        if done[0] == listing:
            return done[1].split(), False
    packages = []
    shutil.rmtree(LIBRES, ignore_errors=True)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for entry in names:
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unpack_jar(z.read(entry), CLASSES)
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                dest = os.path.join(LIBRES, name)
                for entry in res:
                    path = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as out:
                        out.write(z.read(entry))
                manifest = z.read("AndroidManifest.xml").decode("utf-8", "replace")
                package = re.search(r'package="([^"]+)"', manifest).group(1)
                packages.append(package)
    with open(stamp, "w") as f:
        f.write(listing + "\n--\n" + " ".join(packages))
    return packages, True


API_LEVEL = re.compile(r"-v(\d+)(?=$|-)")
DIMEN_PERCENT = re.compile(r'<dimen name="([^"]*)"[^>]*>([^<]*%)</dimen>\s*')
MACRO = re.compile(r"<macro\b[^>]*?(/>|>.*?</macro>)\s*", re.S)
ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>')
STYLEABLE_ANDROID_FORMAT = re.compile(r'<attr\b(?=[^>]*name="android:)([^>]*?)\s+format="[^"]*"')
MACRO_DEF = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')
MACRO_REF = re.compile(r'@((?:macro|dimen)/[A-Za-z0-9_.]+)')
INLINE_AAPT = re.compile(r'<aapt:attr name="([^"]+)">\s*(<(\w[\w-]*)\b.*?</\3>)\s*</aapt:attr>', re.S)
NEW_ATTRS = re.compile(r'\s*<item name="android:(lStar|[a-zA-Z]+Api3\d)"[^>]*>[^<]*</item>')
SYSTEM_COLOUR = re.compile(r'\s*<(color|item)\b[^>]*>@android:color/system_[^<]*</(color|item)>')


# Framework attributes newer than aapt's framework-res (API 29), with their ids in android-all 35.
# Their styleable entries are taken out before aapt runs and put back into the R classes after it.
NEW_FRAMEWORK_ATTRS = {"lStar": 0x01010647}
REMOVED_ATTRS = set()
REMOVED_LIST = os.path.join(LIBRES, "removed-attrs.txt")


def restore_removed_attrs():
    """Puts the removed android: attributes back into the generated styleable arrays, in id order."""
    with open(REMOVED_LIST) as f:
        removed = [line.split() for line in f if line.strip()]
    for r_file in glob.glob(os.path.join(GEN, "**", "R.java"), recursive=True):
        with open(r_file, encoding="utf-8") as f:
            text = f.read()
        for styleable, attr in removed:
            array = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % styleable, text)
            if not array:
                continue
            old = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", array.group(2))]
            new = sorted(old + [NEW_FRAMEWORK_ATTRS[attr]])
            body = "\n            " + ", ".join("0x%08x" % v for v in new) + "\n        "
            text = text[:array.start(2)] + body + text[array.end(2):]

            def renumber(m):
                return "%s%d;" % (m.group(1), new.index(old[int(m.group(2))]))
            text = re.sub(r"(public static final int %s_\w+ = )(\d+);" % styleable, renumber, text)
            text = text.replace(array.group(1), "public static final int %s_android_%s = %d;\n        %s"
                                % (styleable, attr, new.index(NEW_FRAMEWORK_ATTRS[attr]), array.group(1)), 1)
        with open(r_file, "w", encoding="utf-8") as f:
            f.write(text)


def collect_macros(res_dirs):
    macros = {}
    for res_dir in res_dirs:
        for file in glob.glob(os.path.join(res_dir, "values*", "*.xml")):
            with open(file, encoding="utf-8") as f:
                text = f.read()
            macros.update(("macro/" + k, v) for k, v in MACRO_DEF.findall(text))
            # aapt v1 takes no percent dimens: their references get the value itself.
            macros.update(("dimen/" + k, v) for k, v in DIMEN_PERCENT.findall(text))
    for _ in range(5):
        macros = {k: MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), v) for k, v in macros.items()}
    return macros


def extract_inline(file, folder_path):
    """Moves each inline <aapt:attr> element into a file of its own, as aapt2 would."""
    doc = minidom.parse(file)
    root = doc.documentElement
    base = os.path.splitext(os.path.basename(file))[0]
    count = 0
    while True:
        inline = [e for e in doc.getElementsByTagName("aapt:attr")
                  if not e.getElementsByTagName("aapt:attr")]
        if not inline:
            break
        for element in inline:
            child = next(c for c in element.childNodes if c.nodeType == c.ELEMENT_NODE)
            for name, value in root.attributes.items():
                if name.startswith("xmlns:") and not child.hasAttribute(name):
                    child.setAttribute(name, value)
            name = "%s__aapt_%d" % (base, count)
            count += 1
            with open(os.path.join(folder_path, name + ".xml"), "w", encoding="utf-8") as out:
                out.write('<?xml version="1.0" encoding="utf-8"?>\n' + child.toxml())
            kind = os.path.basename(folder_path).split("-")[0]
            element.parentNode.setAttribute(element.getAttribute("name"), "@%s/%s" % (kind, name))
            element.parentNode.removeChild(element)
    with open(file, "w", encoding="utf-8") as out:
        out.write(doc.toxml())


def sanitize(res_dir, macros):
    for folder in os.listdir(res_dir):
        path = os.path.join(res_dir, folder)
        level = API_LEVEL.search(folder)
        if level and int(level.group(1)) >= 30:
            shutil.rmtree(path)
            continue
        for file in glob.glob(os.path.join(path, "*.xml")):
            with open(file, encoding="utf-8") as f:
                text = f.read()
            new = MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), text)
            if folder.startswith("values"):
                new = MACRO.sub("", new)
                new = ID_TAG.sub(r'<item type="id" name="\1"/>', new)
                new = DIMEN_PERCENT.sub("", new)
                new = STYLEABLE_ANDROID_FORMAT.sub(r"<attr\1", new)
                new = NEW_ATTRS.sub("", new)
                new = SYSTEM_COLOUR.sub("", new)
                new = new.replace("?android:attr/lStar", "1.0")
                for styleable in re.findall(r'<declare-styleable name="([^"]+)">(?:(?!</declare-styleable>).)*<attr name="android:lStar"\s*/>', new, re.S):
                    REMOVED_ATTRS.add((styleable, "lStar"))
                new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
            else:
                new = new.replace('"@id/', '"@+id/')
                new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
            if new != text:
                with open(file, "w", encoding="utf-8") as f:
                    f.write(new)
            if "<aapt:attr" in new:
                extract_inline(file, path)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    packages, fresh = unpack_aars()
    lib_res = [os.path.join(LIBRES, lib, "res") for lib in sorted(os.listdir(LIBRES))
               if os.path.isdir(os.path.join(LIBRES, lib))]
    if fresh:
        macros = collect_macros(lib_res)
        for res_dir in lib_res:
            sanitize(res_dir, macros)
        with open(REMOVED_LIST, "w") as f:
            f.write("".join("%s %s\n" % pair for pair in sorted(REMOVED_ATTRS)))
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN, exist_ok=True)
    extra = sorted(set(p for p in packages if p != "com.gardelio"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN, "-F", APK,
           "--extra-packages", ":".join(extra), "-S", APP_RES]
    for res_dir in lib_res:
        cmd += ["-S", res_dir]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    result = subprocess.run(cmd, capture_output=True, text=True)
    sys.stdout.write(result.stdout)
    sys.stderr.write(result.stderr)
    if result.returncode == 0:
        restore_removed_attrs()
    return result.returncode


if __name__ == "__main__":
    sys.exit(main())
