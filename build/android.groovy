// Android build step for Maven (no Android Gradle plugin here): puts each resolved AAR's classes on the
// class path, runs Debian's aapt for R and the resource package, and tells Robolectric where that package is.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def aarDir = new File(target, 'aar')
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
[classes, testClasses, aarDir, rDir].each { it.mkdirs() }

def unzipJar = { InputStream input, File dest ->
    def zip = new java.util.zip.ZipInputStream(input)
    def e
    while ((e = zip.nextEntry) != null) {
        if (e.directory || e.name.startsWith('META-INF/')) continue
        def f = new File(dest, e.name)
        f.parentFile.mkdirs()
        f.withOutputStream { it << zip }
    }
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dest = (a.scope == 'test') ? testClasses : classes
    def home = new File(aarDir, "${a.groupId}.${a.artifactId}")
    def stamp = new File(home, '.unpacked')
    def zip = new ZipFile(a.file)
    zip.entries().each { e ->
        if (e.directory) return
        if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            unzipJar(zip.getInputStream(e), dest)
        } else if (!stamp.exists() && (e.name.startsWith('res/') || e.name == 'AndroidManifest.xml' || e.name == 'R.txt')) {
            def f = new File(home, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << zip.getInputStream(e) }
        }
    }
    zip.close()
    home.mkdirs()
    stamp.text = a.version
    if (a.scope == 'test') return
    def res = new File(home, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rtxt = new File(home, 'R.txt')
    def manifest = new File(home, 'AndroidManifest.xml')
    if (rtxt.exists() && rtxt.text.trim() && manifest.exists()) {
        def m = (manifest.text =~ /package="([^"]+)"/)
        if (m.find()) packages << m.group(1)
    }
}

def base = project.basedir
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', rDir.path, '-F', apk.path]
packages << 'com.aliyun.demo.crop'  // the first commit's crop screens use their own package's R
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n" + err + out)
project.addCompileSourceRoot(rDir.path)

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.absolutePath}\n" +
        "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}\n" +
        "android_custom_package=com.cyrevik.app\n"
