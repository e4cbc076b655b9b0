package com.norveto.ppscale.util

import java.io.File

object FileUtilsKotlin {

    /**
     * Writes content to "<deviceName>_<mac>_<time>.txt" in dirPath and hands the file's path on.
     */
    fun createFileAndWrite(dirPath: String, deviceName: String?, mac: String?, content: String, callBack: FileUtilCallBack?) {
        val dir = File(dirPath)
        dir.mkdirs()
        val file = File(dir, "${deviceName}_${mac?.replace(":", "")}_${System.currentTimeMillis()}.txt")
        file.writeText(content)
        callBack?.callBack(file.absolutePath)
    }
}
