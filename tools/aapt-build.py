#!/usr/bin/env python3
"""Build step (generate-sources): packs src/main/res with aapt under the ids that the committed
R.java gives. Copies res to target/res, writes values/public.xml (one <public> per resource that
res defines, with R.java's id) and values/ids_generated.xml (each @+id not declared in values),
runs aapt, and writes Robolectric's test_config.properties. Fails when res defines a resource that R.java lacks."""
import os, re, shutil, subprocess, sys, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC, OUT = os.path.join(ROOT, "src/main/res"), os.path.join(ROOT, "target/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/selbetor/pw/R.java")

ids, cls = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;", line)
    if m and cls != "styleable":
        ids[(cls, m.group(1))] = m.group(2)

shutil.rmtree(OUT, ignore_errors=True)
shutil.copytree(SRC, OUT)
found, new_ids, declared_ids = set(), set(), set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "plurals": "plurals", "drawable": "drawable"}
for d in sorted(os.listdir(SRC)):
    rtype = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(SRC, d))):
        path = os.path.join(SRC, d, f)
        if rtype == "values":
            for el in ET.parse(path).getroot():
                name = el.get("name")
                if el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), name))
                    if el.get("type") == "id":
                        declared_ids.add(name)
                elif el.tag == "declare-styleable":
                    for a in el.findall("attr"):
                        found.add(("attr", a.get("name")))
                elif el.tag in VALUE_TAGS and name:
                    found.add((VALUE_TAGS[el.tag], name))
        else:
            found.add((rtype, f.split(".")[0]))
            if f.endswith(".xml"):
                new_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
for i in new_ids:
    found.add(("id", i))

missing = sorted(t + "/" + n for t, n in found if (t, n.replace(".", "_")) not in ids)
if missing:
    sys.exit("resources not in R.java: " + ", ".join(missing))
os.makedirs(os.path.join(OUT, "values"), exist_ok=True)
with open(os.path.join(OUT, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for t, n in sorted(found):
        out.write('  <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n.replace(".", "_"))]))
    out.write("</resources>\n")
with open(os.path.join(OUT, "values/ids_generated.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for n in sorted(new_ids - declared_ids):
        out.write('  <item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")

gen = os.path.join(ROOT, "target/generated-sources/r")
os.makedirs(gen, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
                "-S", OUT, "-I", "/usr/share/android-framework-res/framework-res.apk", "--custom-package", "com.bridarix",
                "-J", gen, "-F", os.path.join(ROOT, "target/resources.ap_")], check=True)
cfg = os.path.join(ROOT, "target/test-classes/com/android/tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as out:
    out.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selbetor.pw\n"
              % (os.path.join(ROOT, "target/resources.ap_"), os.path.join(ROOT, "src/main/AndroidManifest.xml")))
