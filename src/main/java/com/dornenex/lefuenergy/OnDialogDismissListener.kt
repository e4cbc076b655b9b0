/*
 * Abstract dismiss listener that is also Parcelable, so it can be stored in a Bundle. Nothing is
 * written to the parcel. Restoring it through CREATOR yields an anonymous subclass whose onDismiss
 * does nothing, so the subclass's dismiss logic does not survive being restored.
 */
package com.dornenex.lefuenergy

import android.content.DialogInterface
import android.os.Parcel
import android.os.Parcelable

abstract class OnDialogDismissListener : DialogInterface.OnDismissListener, Parcelable {
    constructor()

    protected constructor(source: Parcel)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes nothing, so the Parcel constructor has nothing to read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnDialogDismissListener> =
            object : Parcelable.Creator<OnDialogDismissListener> {
                // The listener itself cannot be restored, so a no-op listener is returned
                override fun createFromParcel(source: Parcel): OnDialogDismissListener {
                    return object : OnDialogDismissListener(source) {
                        override fun onDismiss(dialog: DialogInterface) {
                        }
                    }
                }

                // Returns a null-filled array of the requested size.
                override fun newArray(size: Int): Array<OnDialogDismissListener?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
