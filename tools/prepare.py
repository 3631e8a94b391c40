#!/usr/bin/env python3
"""Prepares what Maven cannot do for an Android build, before `mvn` runs (build.sh calls it).

1. Android libraries come as AARs. Every AAR in the dependency tree is downloaded and its
   classes.jar written beside it in the local repository as the .jar that Maven puts on the class
   path (.mvn/aar maps the type aar to that jar).
2. The resources of those AARs, of expo-splash-screen and of the app are packaged by aapt into
   build/app.apk, which Robolectric loads through build/test-config, and the libraries' R classes
   are generated into build/generated-r. The committed com.brivevia.limit.R and
   androidx.recyclerview.R stay the only R of their packages.
3. The parts of AsyncStorage that the app uses ("next" storage) are copied to build/async-storage.
"""
import os
import re
import shutil
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.join(ROOT, "build")
REPO = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
# Debian's framework-res is API 29 and lacks attributes that the libraries name (android:lStar,
# android:windowSplashScreen*); aapt reads the framework resources of Robolectric's API 33 jar.
FRAMEWORK = ("org.robolectric", "android-all", "", "13-robolectric-9030017")
COMMITTED_R = ["com.brivevia.limit", "androidx.recyclerview"]
ASYNC_STORAGE = "node_modules/@react-native-async-storage/async-storage/android/src"
ASYNC_STORAGE_SOURCES = [
    ("main/java", "com/reactnativecommunity/asyncstorage/next"),
    ("main/java", "com/reactnativecommunity/asyncstorage/SerialExecutor.java"),
    ("oldarch/java", "com/reactnativecommunity/asyncstorage/NativeAsyncStorageModuleSpec.java"),
    ("kotlinPackage/java", "com/reactnativecommunity/asyncstorage/AsyncStoragePackage.kt"),
]


def run(cmd, cwd=ROOT):
    print("+", " ".join(cmd[:3]), "...", flush=True)
    subprocess.run(cmd, cwd=cwd, check=True)


def dependency_tree():
    """(group, artifact, type, classifier, version, scope) of every dependency of the project."""
    out = os.path.join(BUILD, "tree.txt")
    run(["mvn", "-q", "-B", "dependency:tree", "-DoutputFile=" + out])
    deps = []
    for line in open(out).read().splitlines()[1:]:
        parts = re.sub(r"^[| +\\-]*", "", line).split(":")
        if len(parts) == 5:
            parts.insert(3, "")
        deps.append(tuple(parts[:6]))
    return deps


def base_path(group, artifact, classifier, version):
    name = artifact + "-" + version + ("-" + classifier if classifier else "")
    return os.path.join(REPO, group.replace(".", "/"), artifact, version, name)


def is_aar(group, artifact, kind, version):
    if kind == "aar":
        return True
    pom = os.path.join(REPO, group.replace(".", "/"), artifact, version, artifact + "-" + version + ".pom")
    return os.path.exists(pom) and "<packaging>aar</packaging>" in open(pom).read()


def download(aars, kind="aar"):
    """Fetches the files in one Maven run outside this project, where the type aar is the .aar file."""
    deps = "".join(
        "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>"
        "<type>%s</type>%s<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        "</exclusion></exclusions></dependency>"
        % (g, a, v, kind, "<classifier>%s</classifier>" % c if c else "")
        for g, a, c, v in aars)
    with tempfile.TemporaryDirectory() as tmp:
        with open(os.path.join(tmp, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId>"
                    "<artifactId>aars</artifactId><version>1</version><dependencies>%s"
                    "</dependencies></project>" % deps)
        run(["mvn", "-q", "-B", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"], cwd=tmp)


def write_classes_jar(path):
    jar = path + ".jar"
    with zipfile.ZipFile(path + ".aar") as aar:
        with open(jar, "wb") as out:
            out.write(aar.read("classes.jar"))
    # Tells Maven's local repository that the jar stands for the remote artifact.
    with open(os.path.join(os.path.dirname(path), "_remote.repositories"), "a") as f:
        f.write("%s>central=\n" % os.path.basename(jar))


def extract_resources(path, dest):
    """Unpacks an AAR's res/ and returns its package name, or None when it has no resources."""
    with zipfile.ZipFile(path + ".aar") as aar:
        names = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            return None
        package = ET.fromstring(aar.read("AndroidManifest.xml")).get("package")
        for name in names:
            target = os.path.join(dest, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            data = aar.read(name).decode("utf-8") if name.endswith(".xml") else None
            if data is not None:
                # This aapt reads ids declared as <item type="id">, not as <id>.
                data = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', data)
                open(target, "w", encoding="utf-8").write(data)
            else:
                open(target, "wb").write(aar.read(name))
    return package


def framework_apk():
    """The framework's resources.arsc and manifest, zipped as the apk that aapt takes with -I."""
    jar = base_path(*FRAMEWORK) + ".jar"
    if not os.path.exists(jar):
        download([FRAMEWORK], "jar")
    apk = os.path.join(BUILD, "framework.apk")
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(apk, "w") as out:
        for name in ("resources.arsc", "AndroidManifest.xml"):
            out.writestr(name, src.read(name))
    return apk


def copy_async_storage():
    dest = os.path.join(BUILD, "async-storage")
    shutil.rmtree(dest, ignore_errors=True)
    for root, rel in ASYNC_STORAGE_SOURCES:
        src = os.path.join(ROOT, ASYNC_STORAGE, root, rel)
        if os.path.isdir(src):
            shutil.copytree(src, os.path.join(dest, rel))
        else:
            os.makedirs(os.path.dirname(os.path.join(dest, rel)), exist_ok=True)
            shutil.copy(src, os.path.join(dest, rel))


def main():
    os.makedirs(BUILD, exist_ok=True)
    aars = [(g, a, c, v, s) for g, a, t, c, v, s in dependency_tree() if is_aar(g, a, t, v)]
    missing = [(g, a, c, v) for g, a, c, v, _ in aars if not os.path.exists(base_path(g, a, c, v) + ".aar")]
    if missing:
        download(missing)
    for g, a, c, v, _ in aars:
        path = base_path(g, a, c, v)
        if not os.path.exists(path + ".jar"):
            write_classes_jar(path)

    res_root = os.path.join(BUILD, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs, packages = [], []
    for g, a, c, v, scope in aars:
        if scope == "test":
            continue
        dest = os.path.join(res_root, g + "_" + a)
        package = extract_resources(base_path(g, a, c, v), dest)
        if package:
            res_dirs.append(os.path.join(dest, "res"))
            packages.append(package)

    generated = os.path.join(BUILD, "generated-r")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", "src/main/AndroidManifest.xml", "-I", framework_apk(), "-J", generated,
           "-F", os.path.join(BUILD, "app.apk"), "-S", "src/main/res",
           "-S", "node_modules/expo-splash-screen/android/src/main/res",
           "--extra-packages", ":".join(p for p in sorted(set(packages)) if p not in COMMITTED_R)]
    for d in res_dirs:
        cmd += ["-S", d]
    run(cmd)
    for package in COMMITTED_R:
        r = os.path.join(generated, package.replace(".", "/"), "R.java")
        if os.path.exists(r):
            os.remove(r)

    config = os.path.join(BUILD, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\n" % (
            os.path.join(BUILD, "app.apk"), os.path.join(ROOT, "src/main/AndroidManifest.xml")))

    copy_async_storage()


if __name__ == "__main__":
    sys.exit(main())
