#!/usr/bin/env python3
"""Unpacks the AARs Maven listed and makes R and the resource package with Debian's aapt.

Maven puts no AAR on a class path, so each AAR's classes.jar (and libs/*.jar) is unpacked into
target/classes (target/test-classes for test-only AARs). aapt then links src/main/res with every
AAR's res/ and writes R for this app, the AAR packages and the library R packages the code imports.
Usage: aar.py <target dir> <framework-res.apk>
"""
import os, re, subprocess, sys, zipfile

# Library R packages that the app's code imports; their resources live in src/main/res.
LIBRARY_PACKAGES = ['color.support.v7.appcompat', 'color.support.design', 'oppo']


def listed(path):
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith('.aar')]


def unpack(aar, into, classes):
    if not os.path.isdir(into):
        with zipfile.ZipFile(aar) as z:
            z.extractall(into)
        for dirpath, _, names in os.walk(os.path.join(into, 'res')):
            for name in names:
                if os.path.basename(dirpath).startswith('values'):
                    mend_values(os.path.join(dirpath, name))
    jars = [os.path.join(into, 'classes.jar')]
    libs = os.path.join(into, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    manifest = open(os.path.join(into, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def mend_values(path):
    """aapt 1 knows neither <id name="x"/> in values nor the android:lStar attribute."""
    text = open(path, encoding='utf-8').read()
    mended = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    mended = re.sub(r'\n\s*<attr name="android:lStar"\s*/>', '', mended)
    if mended != text:
        open(path, 'w', encoding='utf-8').write(mended)


def main():
    target, framework = sys.argv[1], sys.argv[2]
    main_aars = listed(os.path.join(target, 'aars-main.txt'))
    test_aars = [a for a in listed(os.path.join(target, 'aars-test.txt')) if a not in main_aars]
    packages, res_dirs = [], []
    for aar in main_aars + test_aars:
        into = os.path.join(target, 'aars', os.path.basename(aar)[:-4])
        classes = os.path.join(target, 'classes' if aar in main_aars else 'test-classes')
        os.makedirs(classes, exist_ok=True)
        package = unpack(aar, into, classes)
        res = os.path.join(into, 'res')
        if aar in main_aars and os.path.isdir(res) and os.listdir(res):
            packages.append(package)
            res_dirs.append(res)
    gen = os.path.join(target, 'generated-sources', 'aapt')
    os.makedirs(gen, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-I', framework, '-S', 'src/main/res']
    for res in res_dirs:
        command += ['-S', res]
    command += ['--extra-packages', ':'.join(packages + LIBRARY_PACKAGES), '-J', gen,
                '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(command, check=True)
    # The lStar attribute was dropped above; androidx.core still reads its styleable index.
    for dirpath, _, names in os.walk(gen):
        for name in names:
            path = os.path.join(dirpath, name)
            text = open(path, encoding='utf-8').read()
            m = re.search(r'public static( final)? int ColorStateListItem_lStar\s*=\s*(\d+);', text)
            if m and 'ColorStateListItem_android_lStar' not in text:
                text = text.replace(m.group(0), m.group(0) + '\n        public static%s int '
                                    'ColorStateListItem_android_lStar=%s;' % (m.group(1) or '', m.group(2)))
                open(path, 'w', encoding='utf-8').write(text)


if __name__ == '__main__':
    main()
