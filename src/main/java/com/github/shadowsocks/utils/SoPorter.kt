/*
 * Copies the installed APK to files/base.zip, then extracts each .so entry from that copy into
 * filesDir under the same relative path. Local.useLocalNativeSo is set only when both steps return
 * true. Each step skips work whose target already matches by size: the APK copy when base.zip has
 * the APK's length, and a library when its file has the entry's uncompressed size. Both steps
 * build the same base.zip path, so extraction reads whatever the copy step left there.
 */
package com.github.shadowsocks.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object SoPorter {
    private const val TAG = "SoPorter"

    fun portSo(context: Context) {
        val copyApkFromDataApp = copyApkFromDataApp(context)
        // A failed copy stops here, leaving the flag unchanged and skipping extraction.
        if (!copyApkFromDataApp){
            return
        }
        val unZipSoFiles = unZipSoFiles(context)
        if (!unZipSoFiles){
            return
        }
        Local.useLocalNativeSo = true
    }


    private fun copyApkFromDataApp(context: Context):Boolean{
        val zipPath = "" + context.filesDir.path + File.separator + "base.zip"
        val resourcePath: String = context.packageResourcePath
        val file = File(resourcePath)
        val zipFile = File(zipPath)
        // On first run the new empty file has length 0, which differs from the APK's length and
        // forces a full copy.
        if (!zipFile.exists()) {
            zipFile.createNewFile()
        }
        if (zipFile.length() != file.length()) {
            try {
                val fis = FileInputStream(resourcePath)
                val fos = FileOutputStream(zipPath)
                val buf = ByteArray(1024)
                var len = 0
                // read returns -1 at end of stream; otherwise len holds the count just read, at
                // most 1024.
                while (-1 != fis.read(buf).also { len = it }) {
                    fos.write(buf, 0, len)
                }
                fis.close()
                fos.flush()
                fos.close()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    private fun unZipSoFiles(context: Context):Boolean{
        val zipPath = "" + context.filesDir.path + File.separator + "base.zip"
        // Opened before the try block, so an error opening the archive is thrown to the caller
        // rather than turned into false.
        val zipFile = ZipFile(zipPath)
        val path = context.filesDir.path
        try {
            val list: List<ZipEntry> =
                Collections.list(zipFile.entries())
            for (entry in list) {
                val fileName = entry.toString()
                if (fileName.endsWith(".so")) {
                    // The entry name keeps its archive directories, so for example
                    // lib/arm64-v8a/libx.so becomes filesDir/lib/arm64-v8a/libx.so.
                    val file = File(path, entry.toString())
                    val splitDirs: List<String> = file.path.split(File.separator)
                    val soFileName: String = splitDirs.last()
                    // Removes the file name to leave the parent directory path; replace drops
                    // every occurrence of that name in the path.
                    var splitDirName: String = file.path.replace(soFileName, "")
                    val dir = File(splitDirName)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    if (!file.exists()) {
                       file.createNewFile()
                        file.setExecutable(true)
                    }
                    // entry.size is the uncompressed size, so a file already fully extracted is
                    // not rewritten.
                    if (file.length() != entry.size) {
                        val `is` = zipFile.getInputStream(entry)
                        val fileOutputStream = FileOutputStream(file)
                        val buf = ByteArray(1024)
                        var len = 0
                        while (-1 != `is`.read(buf).also { len = it }) {
                            fileOutputStream.write(buf, 0, len)
                        }
                        `is`.close()
                        fileOutputStream.flush()
                        fileOutputStream.close()
                        Log.i(TAG,
                            "unZipSoFiles: file = " + soFileName + " " + (file.length() == entry.size) + " " + file
                        )
                    } else {
                        Log.i(
                            TAG,
                            "unZipSoFiles: is UnZipEd " + context.applicationInfo.nativeLibraryDir
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // Runs on success and on failure, so the archive handle is released either way.
            zipFile.close()
        }
        return true
    }
}
