package cn.lanvavik.adatafintech.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Unpacks the zip at zipPath into destDir, keeping the folders inside the zip.
 */
class Decompress(private val zipPath: String, private val destDir: String) {

    fun unzip() {
        val dest = File(destDir)
        dest.mkdirs()
        val destPath = dest.canonicalPath + File.separator
        ZipInputStream(FileInputStream(zipPath)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(dest, entry.name)
                // An entry may not reach outside destDir (e.g. "../x").
                if (!file.canonicalPath.startsWith(destPath)) {
                    throw IOException("Bad zip entry: ${entry.name}")
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { zip.copyTo(it) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }
}
