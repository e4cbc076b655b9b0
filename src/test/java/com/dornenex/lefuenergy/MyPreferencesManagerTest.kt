/*
 * Runs MyPreferencesManager through a save, read, check and remove of one key. It then reads back
 * values of mixed types written straight into the MyPreferences file. Finally it backs everything
 * up, clears it and restores it, comparing the whole map each time.
 */
package com.dornenex.lefuenergy

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyPreferencesManagerTest {
    @Test
    fun savesReadsRemovesAndRestoresTheBackup() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val manager = MyPreferencesManager(app)
        // Starts empty so that the whole-map comparisons see only the keys written here.
        manager.removeAllData()
        manager.saveData("name", "Ann")
        assertEquals("Ann", manager.getData("name"))
        assertTrue(manager.checkData("name"))
        manager.removeData("name")
        assertFalse(manager.checkData("name"))
        // A removed key reads back as null.
        assertNull(manager.getData("name"))

        manager.saveData("name", "Ann")
        // These values are written with the typed putters, bypassing saveData, to check how
        // getAllData types each value.
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
            .putInt("age", 30).putFloat("fat", 21.5f).putBoolean("male", true)
            .putFloat("goal", 60f).putLong("steps", 8000L).commit()
        // A whole float and a long within int range come back with their own types
        val all = mapOf("name" to "Ann", "age" to 30, "fat" to 21.5f, "male" to true, "goal" to 60f, "steps" to 8000L)
        assertEquals(all, manager.getAllData())

        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        manager.saveAllData()
        manager.removeAllData()
        assertTrue(manager.getAllData().isEmpty())
        // Restoring after the clear gives back the same six entries with the same types.
        manager.loadAllData()
        assertEquals(all, manager.getAllData())
        // The round trip leaves no data_backup.json in the public Downloads folder.
        assertFalse(File(downloads, "data_backup.json").exists())
    }
}
