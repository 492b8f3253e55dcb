#!/usr/bin/env python3
"""Builds the project's plug-ins as OSGi bundles and starts them in an Eclipse 4.34 IDE.

  python3 eclipse/ide.py start [WORKSPACE]   build, assemble and start the workbench (default workspace: target/workspace)
  python3 eclipse/ide.py check               build, assemble, start the workbench and list each project bundle's state;
                                             exits 1 when one does not resolve or its activator throws
  python3 eclipse/ide.py assemble            build and assemble only (target/eclipse)

The platform is the pinned Eclipse 4.34 set of pom.xml, taken from the local Maven repository. Each project bundle
is bundles/<id>/ (META-INF/MANIFEST.MF, plugin.xml and its other files) plus the compiled classes and resources of
the packages its manifest exports (com.zallador.cis.ide takes the NJX SWT client stand-in of stubs/njx-swt-client,
compiled as a source folder), and the plain library jars its code uses (LIBS). Without a DISPLAY, Xvfb is started.
"""
import glob, os, re, shutil, subprocess, sys, time, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
OUT = os.path.join(TARGET, 'eclipse')
# Plain (non-OSGi) library jars embedded in the bundles whose code uses them (on their Bundle-ClassPath).
LIBS = {
    'com.zallador.naturalone.natural.xmltoolkit': ['castor-xml', 'castor-core', 'castor-xml-schema', 'commons-logging'],
    'com.zallador.cis.ide': ['castor-xml', 'castor-core', 'castor-xml-schema', 'commons-logging'],
    'com.zallador.naturalone.natural.databrowser': ['xercesImpl'],
}
# The runtime proxy runs in a JVM of its own whose class path the debug launch builds from the folders of the
# bundles ndvserveraccess (with lib/icu4j.jar and lib/icu4j-charset.jar), devenv.services, auxiliary and tools: the
# PAL client's JSON library is unpacked into ndvserveraccess (private to it), the ICU jars are copied to its lib/.
UNPACKED = {'com.zallador.naturalone.natural.ndvserveraccess': ['jackson-databind', 'jackson-core', 'jackson-annotations']}
PROXY_LIBS = {'com.zallador.naturalone.natural.ndvserveraccess': ['icu4j', 'icu4j-charset']}
# Plain jars wrapped into one bundle that the e4 CSS engine requires (see ../shared/eclipse-host.md).
BATIK = ['batik-css', 'batik-util', 'batik-shared-resources', 'batik-constants', 'batik-i18n', 'xmlgraphics-commons', 'xml-apis-ext']
# The Tomcat that serves NJX and web I/O: the real distribution from Maven Central, unpacked into the installation
# folder that naturalone.properties names, with the NJX runtime stand-in of stubs/njx-runtime.
TOMCAT = 'org.apache.tomcat:tomcat:9.0.98:zip'
START_LEVELS = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start', 'org.eclipse.update.configurator': '@3:start',
                'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}


def manifest(data):
    """The main section of a manifest as a dict, continuation lines joined."""
    text = re.sub(r'\r?\n ', '', data.decode('utf-8', 'replace'))
    return dict(re.findall(r'^([\w-]+):\s*(.*?)\s*$', text.split('\n\n')[0], re.M))


def artifact(jar):
    """The artifact id of a jar of the local Maven repository (its folder two levels up)."""
    return os.path.basename(os.path.dirname(os.path.dirname(jar)))


def write_manifest(headers):
    lines = []
    for key, value in headers.items():
        line = f'{key}: {value}'
        lines.append(line[:70])
        lines.extend(' ' + line[i:i + 69] for i in range(70, len(line), 69))
    return ('\r\n'.join(lines) + '\r\n\r\n').encode('utf-8')


def build():
    subprocess.run(['mvn', '-B', '-q', 'compile', 'dependency:build-classpath', '-Dmdep.includeScope=runtime',
                    '-Dmdep.outputFile=' + os.path.join(TARGET, 'runtime-cp.txt')], cwd=ROOT, check=True)
    return open(os.path.join(TARGET, 'runtime-cp.txt')).read().strip().split(os.pathsep)


def packages_of(classes):
    """Package name -> files (relative paths) in the compiled output."""
    result = {}
    for path in glob.glob(os.path.join(classes, '**', '*'), recursive=True):
        if os.path.isfile(path):
            rel = os.path.relpath(path, classes)
            result.setdefault(os.path.dirname(rel).replace(os.sep, '.'), []).append(rel)
    return result


def project_bundle(folder, packages, classes, jars, plugins):
    headers = manifest(open(os.path.join(folder, 'META-INF', 'MANIFEST.MF'), 'rb').read())
    bsn = headers['Bundle-SymbolicName'].split(';')[0]
    exported = [p.strip() for p in headers.get('Export-Package', '').split(',') if p.strip()]
    activator = headers.get('Bundle-Activator')
    if activator and not os.path.exists(os.path.join(classes, activator.replace('.', os.sep) + '.class')):
        print(f'note: {bsn}: activator {activator} is not compiled yet; the bundle starts without it')
        del headers['Bundle-Activator']
    libs = [j for j in jars if artifact(j) in LIBS.get(bsn, [])]
    if libs:
        headers['Bundle-ClassPath'] = ','.join(['.'] + ['lib/' + os.path.basename(j) for j in libs])
    target = os.path.join(plugins, f'{bsn}_{headers["Bundle-Version"]}')
    shutil.copytree(folder, target)
    with open(os.path.join(target, 'META-INF', 'MANIFEST.MF'), 'wb') as f:
        f.write(write_manifest(headers))
    for package in exported:
        for rel in packages.pop(package, []):
            os.makedirs(os.path.dirname(os.path.join(target, rel)), exist_ok=True)
            shutil.copy(os.path.join(classes, rel), os.path.join(target, rel))
    for j in libs + [j for j in jars if artifact(j) in PROXY_LIBS.get(bsn, [])]:
        os.makedirs(os.path.join(target, 'lib'), exist_ok=True)
        shutil.copy(j, os.path.join(target, 'lib', artifact(j) + '.jar' if artifact(j) in PROXY_LIBS.get(bsn, []) else os.path.basename(j)))
    for j in jars:
        if artifact(j) in UNPACKED.get(bsn, []):
            with zipfile.ZipFile(j) as z:
                z.extractall(target, [n for n in z.namelist() if not n.startswith('META-INF/') and n != 'module-info.class'])
    return bsn


def gef_legacy(jars, plugins):
    """The fragment of stubs/gef-legacy: platform classes that GEF 3.2 needs and 4.34 no longer has."""
    stub = os.path.join(ROOT, 'stubs', 'gef-legacy')
    target = os.path.join(plugins, 'org.eclipse.gef.legacy_1.0.0')
    sources = glob.glob(os.path.join(stub, 'src', 'main', 'java', '**', '*.java'), recursive=True)
    subprocess.run(['javac', '--release', '17', '-nowarn', '-d', target, '-cp', os.pathsep.join(jars)] + sources, check=True)
    shutil.copytree(os.path.join(stub, 'META-INF'), os.path.join(target, 'META-INF'))


def batik_bundle(jars, plugins):
    embedded = [j for j in jars if artifact(j) in BATIK]
    exports = set()
    for j in embedded:
        for name in zipfile.ZipFile(j).namelist():
            if name.endswith('.class'):
                exports.add(os.path.dirname(name).replace('/', '.'))
    headers = {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': 'org.apache.batik.css',
               'Bundle-Version': '1.18.0', 'Bundle-ClassPath': ','.join(os.path.basename(j) for j in embedded),
               'Export-Package': ','.join(p + (';version="1.3.0"' if p.startswith('org.w3c.css.sac') else ';version="1.18.0"')
                                          for p in sorted(exports))}
    with zipfile.ZipFile(os.path.join(plugins, 'org.apache.batik.css_1.18.0.jar'), 'w') as z:
        z.writestr('META-INF/MANIFEST.MF', write_manifest(headers))
        for j in embedded:
            z.write(j, os.path.basename(j))


def jcip_bundle(jars, plugins):
    """jcip-annotations as a bundle: Nimbus (the OIDC sign-in) imports net.jcip.annotations."""
    jar = [j for j in jars if artifact(j) == 'jcip-annotations'][0]
    headers = {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': 'net.jcip.annotations',
               'Bundle-Version': '1.0.0', 'Bundle-ClassPath': os.path.basename(jar),
               'Export-Package': 'net.jcip.annotations;version="1.0.0"'}
    with zipfile.ZipFile(os.path.join(plugins, 'net.jcip.annotations_1.0.0.jar'), 'w') as z:
        z.writestr('META-INF/MANIFEST.MF', write_manifest(headers))
        z.write(jar, os.path.basename(jar))


def assemble():
    jars = build()
    classes = os.path.join(TARGET, 'classes')
    plugins = os.path.join(OUT, 'plugins')
    os.makedirs(plugins, exist_ok=True)
    shutil.rmtree(plugins, ignore_errors=True)
    os.makedirs(plugins)
    packages = packages_of(classes)
    for folder in sorted(glob.glob(os.path.join(ROOT, 'bundles', '*'))):
        project_bundle(folder, packages, classes, jars, plugins)
    if packages:
        sys.exit('packages in no bundle manifest: ' + ', '.join(sorted(packages)))
    batik_bundle(jars, plugins)
    jcip_bundle(jars, plugins)
    gef_legacy(jars, plugins)
    entries, framework, launcher = [], None, None
    for j in jars + sorted(glob.glob(os.path.join(plugins, '*'))):
        try:
            data = (open(os.path.join(j, 'META-INF', 'MANIFEST.MF'), 'rb').read() if os.path.isdir(j)
                    else zipfile.ZipFile(j).read('META-INF/MANIFEST.MF'))
            bsn = manifest(data).get('Bundle-SymbolicName', '').split(';')[0]
        except (KeyError, OSError, zipfile.BadZipFile):
            continue
        if bsn == 'org.eclipse.osgi':
            framework = j
        elif bsn:
            if bsn == 'org.eclipse.equinox.launcher':
                launcher = j
            entries.append('reference\\:file\\:' + os.path.abspath(j) + START_LEVELS.get(bsn, '').replace(':', '\\:'))
    tomcat()
    feature = os.path.join(OUT, 'features', 'com.zallador.naturalone.natural.ide_1.0.0')
    os.makedirs(feature, exist_ok=True)
    shutil.copy(os.path.join(ROOT, 'eclipse', 'feature.xml'), feature)
    config = os.path.join(OUT, 'configuration')
    # The registry cache written at a clean exit would hide changed plugin.xml files at the next start.
    shutil.rmtree(os.path.join(config, 'org.eclipse.core.runtime'), ignore_errors=True)
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'config.ini'), 'w') as f:
        f.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\n'
                'osgi.bundles.defaultStartLevel=4\n'
                'eclipse.application=org.eclipse.ui.ide.workbench\n'
                'eclipse.product=com.zallador.naturalone.natural.ide\n'
                'eclipse.ignoreApp=false\n'
                'org.eclipse.update.reconcile=false\n'
                'osgi.clean=true\n')
    return framework, launcher, config


def tomcat():
    """The installation folder's Tomcat, NJX folder and naturalone.properties."""
    version = TOMCAT.split(':')[2]
    if not os.path.isdir(os.path.join(OUT, 'apache-tomcat-' + version)):
        subprocess.run(['mvn', '-B', '-q', 'dependency:unpack', '-Dartifact=' + TOMCAT, '-DoutputDirectory=' + OUT],
                       cwd=ROOT, check=True)
    njx = os.path.join(OUT, 'njx')
    os.makedirs(njx, exist_ok=True)
    runtime = os.path.join(ROOT, 'stubs', 'njx-runtime')
    shutil.copy(os.path.join(runtime, 'tomcat.properties'), njx)
    with zipfile.ZipFile(os.path.join(njx, 'cisnatural.war'), 'w') as war:
        for base, _, names in os.walk(os.path.join(runtime, 'cisnatural')):
            for name in names:
                war.write(os.path.join(base, name), os.path.relpath(os.path.join(base, name), os.path.join(runtime, 'cisnatural')))
    with open(os.path.join(runtime, 'naturalone.properties')) as src, open(os.path.join(OUT, 'naturalone.properties'), 'w') as dst:
        dst.write(src.read().replace('tomcat.path=tomcat', 'tomcat.path=apache-tomcat-' + version))


def display():
    """An X display: the current one, or a new Xvfb."""
    if os.environ.get('DISPLAY'):
        return None
    xvfb = subprocess.Popen(['Xvfb', ':97', '-screen', '0', '1600x1000x24', '-nolisten', 'tcp'])
    os.environ['DISPLAY'] = ':97'
    time.sleep(2)
    return xvfb


def main(argv):
    command = argv[1] if len(argv) > 1 else 'start'
    framework, launcher, config = assemble()
    if command == 'assemble':
        return 0
    workspace = os.path.abspath(argv[2] if len(argv) > 2 else os.path.join(TARGET, 'workspace'))
    xvfb = display()
    try:
        if command == 'check':
            return subprocess.run(['java', '-cp', framework, os.path.join(ROOT, 'eclipse', 'WorkbenchCheck.java'),
                                   config, workspace]).returncode
        # Through the Equinox launcher, which stops the framework (bundles save their preferences) and
        # ends the JVM when the workbench closes; EclipseStarter.main alone leaves both running.
        return subprocess.run(['java', '-Dosgi.install.area=file:' + OUT + '/', '-Dosgi.framework=file:' + framework,
                               '-jar', launcher, '-install', OUT, '-configuration', 'file:' + config, '-data', workspace,
                               '-consoleLog']).returncode
    finally:
        if xvfb:
            xvfb.terminate()


if __name__ == '__main__':
    sys.exit(main(sys.argv))
