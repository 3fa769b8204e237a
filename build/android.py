#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied into target/aar-files: their classes.jar and
   libs/*.jar go to target/classes (main) or target/aar-classes-test (test-only, on surefire's class path),
   their res/ folders are kept.
2. Runs Debian's aapt v1 over src/main/res and every library's res/, making R for the app and for each
   library package (target/generated-sources/r) and the resource apk Robolectric loads.
3. Makes the self-signed certificate of the web-service stand-in for every host name in stubs/hosts.
"""
import os, re, shutil, subprocess, zipfile

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(kind, classes):
    folder = os.path.join(TARGET, "aar-files", kind)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if not name.endswith(".aar"):
            continue
        out = os.path.join(TARGET, "aar", name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            aar.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else []
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [m for m in z.namelist() if not m.startswith("META-INF/")])
        res = os.path.join(out, "res")
        r_txt = os.path.join(out, "R.txt")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as m:
                packages.append(re.search(r'package="([^"]+)"', m.read()).group(1))
    return res_dirs, packages


def aapt(res_dirs, packages):
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    os.makedirs(os.path.join(TARGET, "android"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-I", FRAMEWORK, "-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", "src/main/assets", "--extra-packages", ":".join(packages), "-J", r_dir,
            "-F", os.path.join(TARGET, "android", "resources.ap_")]
    subprocess.run(cmd, check=True)


def certificate():
    store = os.path.join(TARGET, "standin.p12")
    if os.path.isfile(store):
        return
    with open("stubs/hosts", encoding="utf-8") as f:
        names = [line.split()[1] for line in f if line.strip() and not line.startswith("#")]
    subprocess.run(["keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + names[0], "-ext",
                    "SAN=" + ",".join("dns:" + n for n in names), "-storetype", "PKCS12",
                    "-keystore", store, "-storepass", "lettrix", "-keypass", "lettrix"], check=True)


def main():
    for d in ("classes", "aar-classes-test"):
        os.makedirs(os.path.join(TARGET, d), exist_ok=True)
    res_dirs, packages = unpack("main", os.path.join(TARGET, "classes"))
    unpack("test", os.path.join(TARGET, "aar-classes-test"))
    aapt(res_dirs, packages)
    certificate()


if __name__ == "__main__":
    main()
