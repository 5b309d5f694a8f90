#!/usr/bin/env python3
"""Build step between Maven and Robolectric (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar go into target/classes (Maven puts no AAR on a class path).
2. Copies the res/ of the AARs that aapt must see to target/aar-res/, with the mechanical
   fixes that aapt v1 needs, and packages them with src/main/res and the manifest through
   Debian's aapt into target/resources.ap_ (with src/main/assets), generating R for the app and --extra-packages.
3. Writes com/android/tools/test_config.properties so that Robolectric loads that .ap_.
4. Packages the Wear app (wear/AndroidManifest.xml, wear/res) into target/wear.ap_ with its R, and
   writes wear/test_config.properties for stubs.wearable.WearTestRunner.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Packages whose R the project's code imports.
PROJECT_PACKAGES = ['com.ralrevik.android.wink.core', 'com.ralrevik.android.wink.api', 'com.norrefen.common', 'com.norrefen.onboarding']
# Support-library res clashes with androidx res: their R gets the same ids through --extra-packages.
NO_RES = re.compile(r'^(com\.android\.support|android\.arch)\.')


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    classes = os.path.join(T, 'classes')
    for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith('META-INF/') or n.endswith('.kotlin_module'):
                        z.extract(n, classes)


def fix_values(text):
    text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, out = set(), []
        for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                continue
            seen.add(name)
            out.append('<attr name="%s"/>' % name if name.startswith('android:') else a.group(0))
        return m.group(1) + '\n'.join(out) + '</declare-styleable>'
    return re.sub(r'(<declare-styleable[^>]*[^/>]>)(.*?)</declare-styleable>', styleable, text, flags=re.S)


def copy_res(src, dest, ids):
    for path in glob.glob(os.path.join(src, '**', '*'), recursive=True):
        if os.path.isdir(path):
            continue
        out = os.path.join(dest, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if path.endswith('.xml'):
            text = open(path, encoding='utf-8').read()
            if '/values' in path:
                text = fix_values(text)
            ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
            open(out, 'w', encoding='utf-8').write(text)
        else:
            shutil.copy(path, out)


def main():
    aars = sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))
    packages, res_dirs, ids = [], [], set()
    fresh = False
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, 'aar', name)
        out = os.path.join(T, 'aar-res', name)
        if not os.path.isdir(dest):
            fresh = True
            unpack(aar, dest)
            if os.path.isdir(os.path.join(dest, 'res')) and not NO_RES.match(name):
                copy_res(os.path.join(dest, 'res'), out, ids)
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if package not in packages:
            packages.append(package)
        if os.path.isdir(out) and os.listdir(out):
            res_dirs.append(out)
    ids_file = os.path.join(T, 'aar-res', 'ids', 'values', 'ids.xml')
    if fresh:
        if os.path.exists(ids_file):
            ids.update(re.findall(r'name="([^"]+)"', open(ids_file).read()))
        os.makedirs(os.path.dirname(ids_file), exist_ok=True)
        with open(ids_file, 'w') as f:
            f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    res_dirs.append(os.path.join(T, 'aar-res', 'ids'))

    app_package = re.search(r'package="([^"]+)"', open(os.path.join(ROOT, 'src/main/AndroidManifest.xml')).read()).group(1)
    extra = [p for p in PROJECT_PACKAGES + packages if p != app_package]
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src/main/res'), '-A', os.path.join(ROOT, 'src/main/assets')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(extra), '-F', os.path.join(T, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)

    # The Wear app (package com.ralrevik.android.wink.wink): its own manifest and res, with Play
    # services' res for @integer/google_play_services_version, into target/wear.ap_ and its R.
    wear_manifest = os.path.join(ROOT, 'wear', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', wear_manifest, '-S', os.path.join(ROOT, 'wear', 'res')]
    for d in res_dirs:
        if 'play-services-basement' in d:
            cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(T, 'wear.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)

    # Read by stubs.wearable.WearTestRunner, which runs the Wear app's tests and launcher on it.
    config = os.path.join(T, 'test-classes', 'wear', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' % (
            os.path.join(T, 'wear.ap_'), wear_manifest, 'com.ralrevik.android.wink.wink'))

    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n' % (
            os.path.join(T, 'resources.ap_'), os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
            os.path.join(ROOT, 'src/main/assets'), app_package))


if __name__ == '__main__':
    main()
