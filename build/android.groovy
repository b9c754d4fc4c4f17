// Build step for the Android side of the app, run by gmavenplus in generate-sources.
// Maven puts no AAR on a class path, and the androidx POMs pin each other with exact ranges, so
// this script collects the graph of the declared AARs itself (highest version wins), unpacks each
// AAR, runs Debian's aapt over the app's and the libraries' resources (libraries' R classes and the
// resource table for Robolectric), and hands classes.jar back to Maven for compile and test.
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion

def system = session.container.lookup(org.eclipse.aether.RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def handlers = session.container.lookup(org.apache.maven.artifact.handler.manager.ArtifactHandlerManager)

def newer = { String a, String b -> new ComparableVersion(a).compareTo(new ComparableVersion(b)) > 0 }
def plainVersion = { String v ->
    if (v == null) return null
    if (v.startsWith('[') || v.startsWith('(')) {
        def parts = v.substring(1, v.length() - 1).split(',')
        return parts[0].trim() ?: parts[-1].trim()
    }
    v
}
// The -android / -jvm variant of a multiplatform module shares its version.
def baseKey = { String ga -> ga.replaceAll(/-(android|jvm|desktop)$/, '') }

// 1. Collect the graph from the declared AARs (and the AARs that Maven resolved itself).
def chosen = [:]      // ga -> version
def scopeOf = [:]     // ga -> 'compile' | 'test'
def queue = []
def offer = { String g, String a, String v, String scope ->
    def ga = "$g:$a".toString()
    def known = chosen[ga]
    def shared = chosen.find { k, x -> baseKey(k) == baseKey(ga) && k != ga }?.value
    if (shared && newer(shared, v)) v = shared
    boolean again = false
    if (known == null || newer(v, known)) { chosen[ga] = v; again = true }
    if (scopeOf[ga] != 'compile' && scopeOf[ga] != scope) {
        if (scopeOf[ga] == null || scope == 'compile') { scopeOf[ga] = scope; again = true }
    }
    chosen.each { k, x -> if (k != ga && baseKey(k) == baseKey(ga) && newer(chosen[ga], x)) { chosen[k] = chosen[ga]; queue << [k, scopeOf[k]] } }
    if (again) queue << [ga, scopeOf[ga]]
}
project.dependencies.findAll { it.type == 'aar' }.each {
    offer(it.groupId, it.artifactId, it.version, it.scope == 'test' ? 'test' : 'compile')
}
project.artifacts.findAll { it.type == 'aar' }.each {
    offer(it.groupId, it.artifactId, it.version, it.scope == 'test' ? 'test' : 'compile')
}
def seen = [] as Set
while (!queue.isEmpty()) {
    def (ga, scope) = queue.remove(0)
    def v = chosen[ga]
    if (!seen.add("$ga:$v:$scope")) continue
    def (g, a) = ga.split(':')
    def result = system.readArtifactDescriptor(repoSession,
            new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
    result.dependencies.each { d ->
        if (d.optional || !(d.scope in ['compile', 'runtime', ''])) return
        def art = d.artifact
        offer(art.groupId, art.artifactId, plainVersion(art.version), scope)
    }
}

// 2. Resolve each module: its own POM says aar, jar, or only a POM (a multiplatform root).
def packagingOf = { String g, String a, String v ->
    def pom = system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)).artifact.file
    def m = (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
    m.find() ? m.group(1) : 'jar'
}
def jars = []   // [g, a, v, scope, file]
def aars = []   // unpacked folders
chosen.each { ga, v ->
    def (g, a) = ga.split(':')
    def scope = scopeOf[ga]
    def packaging = packagingOf(g, a, v)
    if (packaging == 'pom') return
    def ext = packaging == 'aar' ? 'aar' : 'jar'
    def file
    try {
        file = system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception e) {
        def other = ext == 'aar' ? 'jar' : 'aar'
        try {
            file = system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, other, v), repos, null)).artifact.file
            ext = other
        } catch (Exception ignored) { return }
    }
    if (ext == 'jar') { jars << [g, a, v, scope, file]; return }
    def dir = new File(aarDir, "$g-$a-$v")
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir(); dir.mkdirs()
        new java.util.zip.ZipFile(file).withCloseable { zip ->
            zip.entries().each { e ->
                def out = new File(dir, e.name)
                if (e.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        // Debian's aapt rejects <id name="x"/>.
        if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def t = f.getText('UTF-8')
                def u = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                         .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                if (u != t) f.write(u, 'UTF-8')
            }
        }
        new File(dir, '.done').text = 'ok'
    }
    aars << [dir, scope]
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) jars << [g, a, v, scope, classes]
    if (new File(dir, 'libs').isDirectory()) new File(dir, 'libs').eachFileMatch(~/.*\.jar/) { jars << [g, "$a-${it.name - '.jar'}", v, scope, it] }
}

// 3. aapt: the resource table and the libraries' R classes.
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
def gen = new File(target, 'generated-sources/r')
gen.deleteDir(); gen.mkdirs()
def resDirs = aars.collect { new File(it[0], 'res') }.findAll { it.isDirectory() && it.list().length > 0 }
def packages = aars.findAll { d -> def r = new File(d[0], 'R.txt'); r.exists() && r.length() > 0 }.collect { d ->
    (new File(d[0], 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}.unique() - ['com.galtemex.tbdsports']
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
def includes = ['/usr/share/android-framework-res/framework-res.apk']
def runAapt = {
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path]
    includes.each { cmd += ['-I', it] }
    cmd += ['-J', gen.path, '-F', apk.path, '--extra-packages', packages.join(':'), '-S', new File(project.basedir, 'src/main/res').path]
    resDirs.each { cmd += ['-S', it.path] }
    def p = cmd.execute()
    def out = new StringBuffer(), err = new StringBuffer()
    p.waitForProcessOutput(out, err)
    [p.exitValue(), err.toString()]
}
def (code, err) = runAapt()
def missing = []
def missingIn = { String text ->
    ((text =~ /No resource identifier found for attribute '([^']+)' in package 'android'/).collect { it[1] } +
     (text =~ /unable to find attribute android:([A-Za-z0-9_]+)/).collect { it[1] }).unique()
}
while (code != 0 && !(missingIn(err) - missing).isEmpty()) {
    // Attributes newer than Debian's framework-res: a stub "android" package with their real ids.
    missing = (missing + missingIn(err)).unique()
    def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def attrClass = Class.forName('android.R$attr', false, loader)
    def stub = new File(target, 'android-stub')
    stub.deleteDir(); new File(stub, 'res/values').mkdirs()
    new File(stub, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    new File(stub, 'res/values/attrs.xml').text = '<resources>\n' + missing.collect {
        "<attr name=\"$it\"/>\n<public type=\"attr\" name=\"$it\" id=\"0x${Integer.toHexString(attrClass.getField(it).getInt(null))}\"/>\n"
    }.join('') + '</resources>\n'
    def p = ['aapt', 'package', '-f', '-x', '-M', "$stub/AndroidManifest.xml", '-S', "$stub/res", '-I', includes[0], '-F', "$stub/stub.apk"].execute()
    def e = new StringBuffer(); p.waitForProcessOutput(new StringBuffer(), e)
    if (p.exitValue() != 0) throw new RuntimeException("aapt (stub) failed:\n$e")
    includes = [includes[0], "$stub/stub.apk".toString()]
    (code, err) = runAapt()
}
if (code != 0) throw new RuntimeException("aapt failed:\n$err")
// The app's R.java is the hand-written one in src/main/java.
new File(gen, 'com/galtemex/tbdsports/R.java').delete()
project.addCompileSourceRoot(gen.path)

// Robolectric reads the resource table and the manifest from here.
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk.path}
android_merged_manifest=${manifest.path}
android_custom_package=com.galtemex.tbdsports
"""

// 4. Hand the jars to Maven: compile and test class paths both see them.
def resolved = new LinkedHashSet(project.artifacts.findAll { it.type != 'aar' })
def byKey = resolved.collectEntries { [(it.groupId + ":" + it.artifactId), it] }
jars.each { g, a, v, scope, file ->
    def existing = byKey[g + ":" + a]
    if (existing != null) {
        if (!newer(v, existing.version)) return
        resolved.remove(existing)
    }
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', null, handlers.getArtifactHandler('jar'))
    art.file = file
    resolved << art
    byKey[g + ":" + a] = art
}
project.setResolvedArtifacts(resolved)
log.info("android: ${jars.size()} jars, ${aars.size()} AARs, ${packages.size()} R packages")
