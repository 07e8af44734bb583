#!/usr/bin/env python3
"""Run by Maven in generate-sources: unpacks the AARs that Maven resolved, puts their classes
on the class path, compiles the app's and the libraries' resources with Debian's aapt into R
classes and the resource package that Robolectric loads. Installs aapt when it is missing."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1]


def ensure_aapt():
    if shutil.which("aapt") and os.path.exists(FRAMEWORK):
        return
    env = dict(os.environ, DEBIAN_FRONTEND="noninteractive")
    subprocess.run(["apt-get", "update", "-qq"], check=True, env=env)
    subprocess.run(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res"], check=True, env=env)


def aar_list(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def extract_jars(aar, into):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(TARGET, "jar.tmp")
                with open(jar, "wb") as out:
                    out.write(z.read(entry))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(into, [n for n in j.namelist() if not n.startswith("META-INF/")])
                os.remove(jar)


def patch(text, in_layout):
    """Rewrites what aapt v1 (API 29) rejects in newer library resources."""
    text = re.sub(r'<id (name="[^"]+")\s*/>', r'<item type="id" \1/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item \1 type="fraction">\2</item>', text)
    if in_layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def unpack_res(aar, into):
    """Copies the AAR's res/ to into, patched; returns the library's package, or None without res."""
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        for name in names:
            folder = name.split("/")[1]
            version = re.search(r"-v(\d+)$", folder)
            if version and int(version.group(1)) >= 30:
                continue
            path = os.path.join(into, name[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(name)
            if name.endswith(".xml"):
                data = patch(data.decode("utf-8"), folder.startswith("layout")).encode("utf-8")
            with open(path, "wb") as out:
                out.write(data)
    return package if names else None


def main():
    ensure_aapt()
    runtime = aar_list("aar-runtime.txt")
    test_only = [a for a in aar_list("aar-test.txt") if a not in runtime]
    classes = os.path.join(TARGET, "classes")
    for aar in runtime:
        extract_jars(aar, classes)
    for aar in test_only:
        extract_jars(aar, os.path.join(TARGET, "test-aar-classes"))

    res_args, packages = [], []
    for i, aar in enumerate(runtime):
        into = os.path.join(TARGET, "aar-res", str(i))
        shutil.rmtree(into, ignore_errors=True)
        package = unpack_res(aar, into)
        if package:
            packages.append(package)
            res_args += ["-S", into]

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(os.path.join(TARGET, "tmp"), exist_ok=True)
    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
                    "-S", os.path.join(BASE, "src", "main", "res"), *res_args,
                    "-m", "-J", gen, "-F", apk], check=True)

    app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    r_java = open(os.path.join(gen, *app_package.split("."), "R.java")).read()
    for package in set(packages) - {app_package}:
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as out:
            out.write(r_java.replace("package " + app_package + ";", "package " + package + ";", 1))

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                  % (apk, manifest, app_package))


if __name__ == "__main__":
    main()
