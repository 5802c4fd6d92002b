// Runs inside Maven (gmavenplus, phase generate-sources). For the AndroidX libraries in ivy.xml:
//  1. resolve them with Apache Ivy (newest version wins; AAR and jar alike),
//  2. unpack each AAR, put its classes.jar (and libs/*.jar) on Maven's compile/test classpath,
//  3. run Debian's aapt on src/main/res + every AAR's res -> R.java for the app and all AAR packages
//     (one id space) and target/android/resources.ap_,
//  4. write com/android/tools/test_config.properties so Robolectric loads that resource table.
import groovy.xml.XmlSlurper
import org.apache.ivy.Ivy
import org.apache.ivy.core.resolve.ResolveOptions
import org.apache.ivy.core.settings.IvySettings
import org.apache.ivy.plugins.resolver.IBiblioResolver
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.VersionRange

def base = project.basedir
def out = new File(project.build.directory, 'android')
def prop = { String k, String d -> project.properties.getProperty(k, d) }

def settings = new IvySettings()
settings.setDefaultCache(new File(System.getProperty('user.home'), '.ivy2/cache'))
def central = new IBiblioResolver()
central.name = 'central'; central.m2compatible = true; central.usepoms = true
central.root = project.remoteArtifactRepositories.find { it.id == 'central' }.url
settings.addResolver(central)
settings.setDefaultResolver('central')
def ivy = Ivy.newInstance(settings)
ivy.loggerEngine.setDefaultLogger(new org.apache.ivy.util.DefaultMessageLogger(org.apache.ivy.util.Message.MSG_WARN))
def opts = new ResolveOptions().setConfs(['main', 'test'] as String[]).setOutputReport(false)
def report = ivy.resolve(new File(base, 'ivy.xml').toURI().toURL(), opts)
if (report.hasError()) throw new IllegalStateException('Ivy: ' + report.allProblemMessages.join('\n'))

def frameworkRes = prop('android.framework.res', '/usr/share/android-framework-res/framework-res.apk')
def fwAttrs = (['aapt', 'dump', 'resources', frameworkRes].execute().text =~ /android:attr\/(\w+):/).collect { it[1] } as Set

def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.language = 'java'
def injected = new LinkedHashSet()
def fromMaven = project.artifacts.findAll { it.artifactHandler.addedToClasspath }.collect { "$it.groupId:$it.artifactId" } as Set
def resDirs = [], packages = [] as LinkedHashSet, seen = [] as Set
['main', 'test'].each { conf ->
  report.getConfigurationReport(conf).allArtifactsReports.each { adr ->
    def mrid = adr.artifact.moduleRevisionId
    def key = "${mrid.organisation}:${mrid.name}:${adr.artifact.ext}"
    if (adr.localFile == null || !seen.add(key) || "${mrid.organisation}:${mrid.name}" in fromMaven) return
    def scope = conf == 'main' ? 'compile' : 'test'
    def jars = []
    if (adr.artifact.ext == 'aar') {
      def dir = new File(out, "aar/${mrid.organisation}-${mrid.name}-${mrid.revision}")
      if (!dir.exists()) {
        new java.util.zip.ZipFile(adr.localFile).withCloseable { zip ->
          zip.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.bytes = zip.getInputStream(e).bytes }
          }
        }
        // Old aapt vs. aapt2-era AAR res: <id name="x"/> -> <item type="id" name="x"/>; framework attrs newer
        // than framework-res.apk (API 29, e.g. android:lStar): styleable entries become a local attr with the
        // same R field name (Styleable_android_x), style items are dropped.
        if (new File(dir, 'res').directory) new File(dir, 'res').eachFileRecurse { f ->
          if (!f.name.endsWith('.xml') || !f.parentFile.name.startsWith('values')) return
          f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
              .replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, n -> n in fwAttrs ? all :
                  "<attr name=\"android_$n\" format=\"reference|color|float|dimension|integer|string|boolean\"/>" }
              .replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in fwAttrs ? all : '' }
        }
      }
      if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
      (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }.each { jars << it }
      def res = new File(dir, 'res')
      if (conf == 'main' && res.directory && res.list().length > 0) {
        resDirs << res
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
      }
    } else if (adr.artifact.ext == 'jar') {
      jars << adr.localFile
    }
    jars.eachWithIndex { File jar, int i ->
      def a = new DefaultArtifact(mrid.organisation, mrid.name, VersionRange.createFromVersion(mrid.revision),
          scope, 'jar', i == 0 ? null : jar.name - '.jar', handler)
      a.file = jar
      injected << a
    }
  }
}
def all = new LinkedHashSet(project.artifacts)
all.addAll(injected)
project.resolvedArtifacts = all
log.info("android.groovy: ${injected.size()} AndroidX jars on the classpath, ${resDirs.size()} AAR res dirs")

// aapt: app res first (it wins), then the AARs' res; one R per package, same ids.
def gen = new File(out, 'r'); gen.mkdirs()
def apk = new File(out, 'resources.ap_')
def cmd = [prop('aapt', 'aapt'), 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml",
           '-I', frameworkRes,
           '-S', "$base/src/main/res"] + resDirs.collectMany { ['-S', it.path] } +
          ['--extra-packages', packages.join(':'), '-J', gen.path, '-F', apk.path]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuilder()
proc.waitForProcessOutput(System.out, err)
if (proc.exitValue() != 0) throw new IllegalStateException("aapt failed (${proc.exitValue()}):\n$err")
project.addCompileSourceRoot(gen.path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=com.dorvofen.gameaccelerator
"""
